/*
 * Robolectric tests for the general settings screen. Each test opens the screen from a caller,
 * using the intent that caller starts or one built the same way. cambiarAjustes then changes every
 * field and leaves by the up arrow. The test then checks two things: which activity the returned
 * intent names, and how the saved values show up elsewhere. Those places are the main screen's
 * theme, the grid's text size, both notification dialogs, a new subject's grading row, event order
 * and the widget's average. Values land in two stores, the named preference file and the default
 * preferences, and the assertions read each from the store where it ends up.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** General settings, opened from each of its three callers. */
@RunWith(RobolectricTestRunner.class)
public class AjustesGeneralesTest {

    /** Opens the settings from the intent the caller started, changes every field, and leaves by the up arrow. */
    static Intent cambiarAjustes(Intent abrir) {
        // setup() runs the activity through create, start and resume, so the fields hold their
        // loaded values before they are overwritten.
        AjustesGenerales ajustes = Robolectric.buildActivity(AjustesGenerales.class, abrir).setup().get();
        ((Spinner) ajustes.findViewById(R.id.spAG_Tema)).setSelection(1);
        ((EditText) ajustes.findViewById(R.id.txtAG_NotaMaxima)).setText("10");
        ((EditText) ajustes.findViewById(R.id.txtAG_NotaMinima)).setText("0");
        ((EditText) ajustes.findViewById(R.id.txtAG_NotaAprobacion)).setText("5");
        ((EditText) ajustes.findViewById(R.id.txtAG_AprobacionExamen)).setText("6");
        ((Spinner) ajustes.findViewById(R.id.spAG_Decimales)).setSelection(2);
        ((CheckBox) ajustes.findViewById(R.id.chkAG_Aproximacion)).setChecked(false);
        ((EditText) ajustes.findViewById(R.id.txtAG_MinutosNotificacion)).setText("30");
        ((EditText) ajustes.findViewById(R.id.txtAG_TamanoHorario)).setText("14");
        ((Spinner) ajustes.findViewById(R.id.spAG_OrdenarEventos)).setSelection(1);
        ((CheckBox) ajustes.findViewById(R.id.chkAG_MostrarPromedio)).setChecked(true);
        ((CheckBox) ajustes.findViewById(R.id.chkAG_Sonido)).setChecked(false);
        ((CheckBox) ajustes.findViewById(R.id.chkAG_Vibracion)).setChecked(false);
        // The up arrow leaves the screen. The intent it starts is returned so each caller can
        // check where control goes back to and which extras travel with it.
        shadowOf(ajustes).clickMenuItem(android.R.id.home);
        // Idling runs posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null if nothing was started, so callers that read the
        // component would then throw.
        return shadowOf(ajustes).getNextStartedActivity();
    }

    @Test
    public void seAbreDesdeCadaPantallaGuardaLosAjustesYVuelveAElla() {
        // The schedule is inserted first because the grid and subject-list parts below open it by
        // idHorario "1".
        Context app = RuntimeEnvironment.getApplication();
        new DataBaseManager(app).insertarHorarios("Uno", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ajustes, 0);
        // The intent handed in is the one MainActivity itself started from the drawer's settings
        // item.
        Intent vuelta = cambiarAjustes(shadowOf(main).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
        // Building MainActivity from the return intent checks that a new instance is created in
        // the blue theme.
        assertEquals(app.getColor(R.color.colorPrimaryBlue), colorPrimario(Robolectric.buildActivity(MainActivity.class, vuelta).setup().get()));

        // Each assertion below uses a default different from the value set, so a key that was
        // never written fails instead of passing by chance.
        SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The theme, sound and vibration are read from the default preferences; everything else is
        // read from the named file.
        assertEquals("azul", prefs.getString("color_tema", "cafe"));
        assertEquals("10", sp.getString("notaMaxima", "7"));
        assertEquals("0", sp.getString("notaMinima", "1"));
        assertEquals("5", sp.getString("notaAprobacion", "4"));
        assertEquals("6", sp.getString("aprobacionExamen", "4"));
        assertEquals(2, sp.getInt("decimales", 1));
        assertEquals(false, sp.getBoolean("aproximacion", true));
        assertEquals(30, sp.getInt("minutosNotificacion", 15));
        // tamano_horario is stored as a float and compared with zero tolerance.
        assertEquals(14f, sp.getFloat("tamano_horario", 9), 0);
        assertEquals("prioridad", sp.getString("ordenar_eventos", "tiempo"));
        assertEquals(true, sp.getBoolean("mostrar_promedio", false));
        assertEquals(false, prefs.getBoolean("sonido_notificacion", true));
        assertEquals(false, prefs.getBoolean("vibracion_notificacion", true));

        Intent grid = new Intent(app, Horario.class).putExtra("idHorario", "1");
        Horario horario = Robolectric.buildActivity(Horario.class, grid).setup().get();
        // From the grid, its own settings menu item opens the settings screen.
        shadowOf(horario).clickMenuItem(R.id.action_settings_horario);
        vuelta = cambiarAjustes(shadowOf(horario).getNextStartedActivity());
        assertEquals(Horario.class.getName(), vuelta.getComponent().getClassName());
        // The return intent must carry idHorario back, so the grid reopens the same schedule.
        assertEquals("1", vuelta.getStringExtra("idHorario"));
        // Building the grid from the return intent checks that it starts without error with only
        // that extra.
        Robolectric.buildActivity(Horario.class, vuelta).setup();

        Intent lista = new Intent(app, HorarioAsignaturas.class).putExtra("idHorario", "1");
        HorarioAsignaturas asignaturas = Robolectric.buildActivity(HorarioAsignaturas.class, lista).setup().get();
        shadowOf(asignaturas).clickMenuItem(R.id.action_settings_horario_asignatura);
        vuelta = cambiarAjustes(shadowOf(asignaturas).getNextStartedActivity());
        assertEquals(HorarioAsignaturas.class.getName(), vuelta.getComponent().getClassName());
        // As with the grid, the subject list gets its schedule id back in the return intent.
        assertEquals("1", vuelta.getStringExtra("idHorario"));
        Robolectric.buildActivity(HorarioAsignaturas.class, vuelta).setup();
    }

    /**
     * Resolves colorPrimary from the activity's theme. With resolveRefs true, data holds the final
     * color int, so it can be compared with getColor of a resource.
     */
    static int colorPrimario(AppCompatActivity activity) {
        TypedValue valor = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, valor, true);
        return valor.data;
    }

    /**
     * Depth-first search of the view tree for the first Button whose text starts with inicio.
     * Returns null when none matches.
     */
    static View buscarBoton(View vista, String inicio) {
        if (vista instanceof Button && ((Button) vista).getText().toString().startsWith(inicio)) return vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View hallado = buscarBoton(((ViewGroup) vista).getChildAt(i), inicio);
                if (hallado != null) return hallado;
            }
        }
        return null;
    }

    @Test
    public void laPantallaPrincipalAbiertaSeRecreaEnElNuevoTema() {
        // MainActivity is already open before the settings change; here the settings are opened
        // directly with intent_ajuste "listaHorario".
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        cambiarAjustes(new Intent(RuntimeEnvironment.getApplication(), AjustesGenerales.class).putExtra("intent_ajuste", "listaHorario"));
        // Pausing and resuming the existing instance is the only trigger. The assertion expects
        // the blue primary color afterwards, which the test name ties to the open screen being
        // recreated in the new theme.
        main.pause().resume();
        // Idling lets work posted during resume run before the theme is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.get().getColor(R.color.colorPrimaryBlue), colorPrimario(main.get()));
    }

    /** Grid text size, the minutes offered in both notification dialogs and a new subject's grading settings. */
    @Test
    public void elHorarioUsaElTamanoLosMinutosYLasNotasPorDefecto() {
        Context app = RuntimeEnvironment.getApplication();
        DataBaseManager db = new DataBaseManager(app);
        // All seven day flags are "1", and the loop below adds one 09:00 to 10:00 hour under each
        // day letter, so the subject gets a button in the grid.
        db.insertarHorarios("Uno", "08:00", "14:00", "1", "1", "1", "1", "1", "1", "1");
        // The subject's color is Color.BLUE written as a decimal string.
        db.insertarAsignaturas("1", "Fisica", "Ana", String.valueOf(Color.BLUE));
        for (String dia : new String[]{"L", "M", "X", "J", "V", "S", "D"}) db.insertarHoras("1", dia, "09:00", "10:00", "A1");
        // The settings are opened as the grid would open them: intent_ajuste "Horario" plus
        // idHorario.
        cambiarAjustes(new Intent(app, AjustesGenerales.class).putExtra("intent_ajuste", "Horario").putExtra("idHorario", "1"));

        Horario horario = Robolectric.buildActivity(Horario.class, new Intent(app, Horario.class).putExtra("idHorario", "1")).setup().get();
        Button clase = (Button) buscarBoton(horario.getWindow().getDecorView(), "Fisica");
        // getTextSize returns pixels, so 14 sp is expected as 14 × scaledDensity. For example, a
        // scaledDensity of 1.5 gives 21 px.
        assertEquals(14f * app.getResources().getDisplayMetrics().scaledDensity, clase.getTextSize(), 0.01f);
        shadowOf(horario).clickMenuItem(R.id.action_notificar_activar2);
        // The notification dialog's minutes field starts with the 30 saved as minutosNotificacion.
        assertEquals("30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.notificacionMinutos)).getText().toString());

        HorarioAsignaturas lista = Robolectric.buildActivity(HorarioAsignaturas.class, new Intent(app, HorarioAsignaturas.class).putExtra("idHorario", "1")).setup().get();
        // Idling lets the list finish posted loading before its menu item is used.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lista).clickMenuItem(R.id.action_notificar_activar3);
        assertEquals("30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.notificacionMinutos)).getText().toString());
        // The settings row for subject 1 carries the new defaults by column. Column 3 is the
        // maximum 10, 4 the minimum 0, 5 the pass mark 5, 6 the decimals 2 and 7 the exam pass 6.
        // Column 9 is 0, matching the unchecked rounding box.
        Cursor ajustes = db.obtenerAjustes("1");
        assertTrue(ajustes.moveToFirst());
        assertEquals(10, ajustes.getDouble(3), 0);
        assertEquals(0, ajustes.getDouble(4), 0);
        assertEquals(5, ajustes.getDouble(5), 0);
        assertEquals(2, ajustes.getInt(6));
        assertEquals(6, ajustes.getDouble(7), 0);
        assertEquals(0, ajustes.getInt(9));
    }

    /** Events by priority in the overview and the widget's list, and the widget's average shown. */
    @Test
    public void eventosPorPrioridadYPromedioEnElWidget() {
        Context app = RuntimeEnvironment.getApplication();
        DataBaseManager db = new DataBaseManager(app);
        db.insertarHorarios("Uno", "08:00", "14:00", "1", "1", "1", "1", "1", "1", "1");
        db.insertarAsignaturas("1", "Fisica", "Ana", String.valueOf(Color.BLUE));
        for (String dia : new String[]{"L", "M", "X", "J", "V", "S", "D"}) db.insertarHoras("1", dia, "00:00", "01:00", "A1");
        // Pronto has priority C and the earlier date; Urgente has priority A and a date a year
        // later. Urgente can come first only when events are ordered by priority rather than by
        // time.
        db.insertarEvento("1", "Pronto", "C", "2090-01-01 10:00", "");
        db.insertarEvento("1", "Urgente", "A", "2091-01-01 10:00", "");
        cambiarAjustes(new Intent(app, AjustesGenerales.class).putExtra("intent_ajuste", "listaHorario"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_eventos, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first match in the tree, which is the title of the first event
        // row.
        assertEquals("Urgente", ((TextView) main.findViewById(R.id.listTituloEventoMain)).getText().toString());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget returns the new widget id. The "<id>-widget" preference set to "1" ties
        // that widget to schedule 1 before updateAppWidget draws it.
        int widget = shadowOf(manager).createWidget(HorarioAppWidget.class, R.layout.horario_app_widget);
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(widget + "-widget", "1").commit();
        HorarioAppWidget.updateAppWidget(app, manager, widget);
        // The average layout is visible because mostrar_promedio was saved as true.
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(widget).findViewById(R.id.layoutPromedio).getVisibility());

        // The list factory is built the way the widget's service builds it, from the widget id
        // alone.
        RemoteViewsService.RemoteViewsFactory eventos = Robolectric.setupService(AdaptadorEventosWidget.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // onCreate and then onDataSetChanged load the rows; getViewAt is only called after both.
        eventos.onCreate();
        eventos.onDataSetChanged();
        // apply inflates the RemoteViews into a real view so the row's text can be read.
        View fila = eventos.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Urgente", ((TextView) fila.findViewById(R.id.listWidgetTituloEvento)).getText().toString());
    }

    /** The ringtone picked in the system picker is stored as the String NotificationReceiver parses. */
    @Test
    public void elTonoElegidoSeGuardaParaLaNotificacion() {
        Context app = RuntimeEnvironment.getApplication();
        Intent abrir = new Intent(app, AjustesGenerales.class).putExtra("intent_ajuste", "listaHorario");
        AjustesGenerales ajustes = Robolectric.buildActivity(AjustesGenerales.class, abrir).setup().get();
        // The ringtone button must start the system picker, restricted to notification sounds.
        ajustes.findViewById(R.id.btnAG_Ringtone).performClick();
        Intent selector = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, selector.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, selector.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri tono = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult delivers the picked Uri to the screen the same way the picker would.
        shadowOf(ajustes).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
        // The value is read after leaving with back; the default DEFAULT_SOUND differs from the
        // Uri, so a value that was never saved fails.
        ajustes.onBackPressed();
        assertEquals(tono.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("ringtone_notificacion", "DEFAULT_SOUND"));
    }
}
