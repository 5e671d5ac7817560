/*
 * Robolectric tests that drive MainActivity as a user would: creating, editing and deleting
 * schedules through menus, forms and the list's long-press action mode, switching notifications,
 * the drawer's events overview, the rating prompt, help and opening a schedule. inicio signs out
 * of Firebase and prepares the context, a DataBaseManager for seeding and the preference file, so
 * tests can set rows and preference keys before abrir builds the activity. Results are checked in
 * the database through fila and in toasts, started intents, scheduled alarms and notifications.
 * Each helper that taps something drains the main looper afterwards so posted work has run.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the main screen does with its schedules, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * One day in milliseconds, 86,400,000, used to place events and first-launch dates relative to
     * now.
     */
    private static final long DIA = 24 * 3600_000L;
    private Context ctx;
    private DataBaseManager db;
    private SharedPreferences sp;

    @Before
    public void inicio() {
        FirebaseAuth.getInstance().signOut();
        ctx = RuntimeEnvironment.getApplication();
        db = new DataBaseManager(ctx);
        // Keys written here, such as ordenar_eventos, vista, date_firstlaunch and launch_count,
        // change what the activity does on its next build or action, so the tests depend on this
        // being the file it reads.
        sp = ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    // Create a schedule
    @Test
    public void crearHorario() {
        MainActivity main = abrir();
        AlertDialog d = nuevoHorario(main);
        texto(d, R.id.txtDH_Nombre, "Semestre");
        // The start is set through the time picker, where 7 and 5 become "07:05", while the end is
        // typed directly.
        d.findViewById(R.id.btnDH_TPHoraInicio).performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(7, 5);
        reloj.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        texto(d, R.id.txtDH_HoraFin, "14:30");
        d.findViewById(R.id.rdbDH_Lunes).performClick();
        d.findViewById(R.id.rdbDH_Sabado).performClick();
        // The stored flags "0 1 1 1 1 1 0" show the form starts with Monday to Friday on and that
        // each click toggles its day: Monday goes off, Saturday on.
        guardar(d);

        assertFalse(d.isShowing());
        assertEquals("Semestre 07:05 14:30 0 1 1 1 1 1 0", fila("SELECT titulo||' '||ingreso||' '||salida||' '||lunes||' '||martes||' '||"
                + "miercoles||' '||jueves||' '||viernes||' '||sabado||' '||domingo FROM horarios"));
        ListView lista = main.findViewById(R.id.listViewHorarios);
        // After saving, the list is visible with the one new schedule.
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void crearHorarioRechazaCamposVaciosFormatoHorasYDias() {
        MainActivity main = abrir();
        AlertDialog d = nuevoHorario(main);
        texto(d, R.id.txtDH_Nombre, "Semestre");
        texto(d, R.id.txtDH_HoraInicio, "08:00");
        // With the end empty the form shows error_vacios; "las dos" then fails the format check
        // and equal start and end fail with error_hora, the form staying open each time.
        guardar(d);
        assertEquals(main.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());
        texto(d, R.id.txtDH_HoraFin, "las dos");
        guardar(d);
        assertEquals(main.getString(R.string.error_formato), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        texto(d, R.id.txtDH_HoraFin, "08:00");
        guardar(d);
        assertEquals(main.getString(R.string.error_hora), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // A fresh form with all five default weekdays clicked off has no day left and is refused
        // with error_cantidad_dias; no attempt stored a row.
        d = nuevoHorario(main);
        texto(d, R.id.txtDH_Nombre, "Semestre");
        texto(d, R.id.txtDH_HoraInicio, "08:00");
        texto(d, R.id.txtDH_HoraFin, "14:00");
        for (int dia : new int[]{R.id.rdbDH_Lunes, R.id.rdbDH_Martes, R.id.rdbDH_Miercoles, R.id.rdbDH_Jueves, R.id.rdbDH_Viernes}) {
            d.findViewById(dia).performClick();
        }
        guardar(d);
        assertEquals(main.getString(R.string.error_cantidad_dias), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("0", fila("SELECT count(*) FROM horarios"));
    }

    @Test
    public void conCincoHorariosUnaCuentaGratisVeElLimiteYElAnuncioNoCarga() {
        // With five schedules and no signed-in user, the add item shows the limit dialog instead
        // of the form.
        for (int i = 1; i <= 5; i++) {
            db.insertarHorarios("H" + i, "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        }
        MainActivity main = abrir();
        shadowOf(main).clickMenuItem(R.id.action_add_lista_horario);
        idle();
        AlertDialog limite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.subscripcion_limitehorario_titulo),
                ((TextView) limite.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button ends in the video_carga_fallida toast, and no sixth schedule is
        // added.
        limite.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.video_carga_fallida), ShadowToast.getTextOfLatestToast());
        assertEquals("5", fila("SELECT count(*) FROM horarios"));
    }

    // Edit a schedule
    @Test
    public void editarHorario() {
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        MainActivity main = abrir();
        // The edit item of row 0's action mode opens the form prefilled; the Friday click turns
        // that day off while Thursday stays on.
        accion(main, R.id.action_edit_listview_horario);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Semestre", ((EditText) d.findViewById(R.id.txtDH_Nombre)).getText().toString());
        texto(d, R.id.txtDH_Nombre, "Verano");
        texto(d, R.id.txtDH_HoraFin, "13:00");
        d.findViewById(R.id.rdbDH_Viernes).performClick();
        guardar(d);

        assertFalse(d.isShowing());
        assertEquals("Verano 08:00 13:00 1 0", fila("SELECT titulo||' '||ingreso||' '||salida||' '||jueves||' '||viernes FROM horarios"));
        ListView lista = main.findViewById(R.id.listViewHorarios);
        assertEquals("Verano", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.listTitulo)).getText().toString());
    }

    @Test
    public void editarHorarioNoDejaClasesFueraDeSusHorasNiDeSusDias() {
        // Mat's Tuesday class at 09:00-10:00 bounds the edit: the start cannot pass 09:00 and
        // Tuesday cannot be turned off.
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarAsignaturas("1", "Mat", "Ana", "255");
        db.insertarHoras("1", "M", "09:00", "10:00", "A1");
        MainActivity main = abrir();
        accion(main, R.id.action_edit_listview_horario);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        texto(d, R.id.txtDH_HoraInicio, "09:30");
        guardar(d);
        assertEquals(main.getString(R.string.dialog_horarios_error_horas), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // 15:00 is also past the class, yet the message is error_hora, so start is checked against
        // end before the classes are checked.
        texto(d, R.id.txtDH_HoraInicio, "15:00");
        guardar(d);
        assertEquals(main.getString(R.string.error_hora), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        texto(d, R.id.txtDH_HoraInicio, "08:00");
        // Turning Tuesday off while it has a class gives dialog_horarios_error_dia with the day's
        // name filled in.
        d.findViewById(R.id.rdbDH_Martes).performClick();
        guardar(d);
        assertEquals(main.getString(R.string.dialog_horarios_error_dia, main.getString(R.string.tab_text_martes)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // None of the refused edits reached the database.
        assertEquals("08:00 1", fila("SELECT ingreso||' '||martes FROM horarios"));
    }

    // Delete a schedule
    @Test
    public void eliminarHorarioConTodoLoSuyo() {
        db.insertarHorarios("Borrar", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarHorarios("Queda", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        // Both schedules get the same set of rows; subject ids equal schedule ids here, so h also
        // serves as the subject id for slots, events, grades, settings and blocks.
        for (String h : new String[]{"1", "2"}) {
            db.insertarAsignaturas(h, "Mat" + h, "Ana", "255");
            db.insertarHoras(h, "L", "09:00", "10:00", "A1");
            db.insertarEvento(h, "Examen", "A", "2099-01-01 10:00", null);
            db.insertarNota(h, "7", "50");
            db.insertarAjustes(h, "P", "10", "1", "6", "1", "6", "0", "0");
            db.insertarBloques(h, "1", "08:00", "08:45");
        }
        MainActivity main = abrir();
        // The list is newest first: row 1 is "Borrar".
        accion(main, 1, R.id.action_delete_listview_horario);
        // Confirming deletes schedule 1 with its subject and every slot, event, grade, settings
        // row and block, so each group_concat below finds only schedule 2 or subject 2.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("2 2 2 2 2 2 2", fila("SELECT group_concat(id_horarios) FROM horarios")
                + " " + fila("SELECT group_concat(id_horarios_fk) FROM asignaturas")
                + " " + fila("SELECT group_concat(id_asignatura_fk) FROM horas")
                + " " + fila("SELECT group_concat(id_asignatura_fk) FROM eventos")
                + " " + fila("SELECT group_concat(id_asignatura_fk) FROM notas")
                + " " + fila("SELECT group_concat(id_asignatura_fk) FROM ajustes")
                + " " + fila("SELECT group_concat(id_horarios_fk) FROM bloques"));
        assertEquals(1, ((ListView) main.findViewById(R.id.listViewHorarios)).getAdapter().getCount());
    }

    // Class notifications
    @Test
    public void notificacionesDeClases() {
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        MainActivity main = abrir();
        // Row 0's action mode opens the minutes dialog prefilled with 15; an empty value shows
        // error_vacios and stores nothing.
        ActionMode modo = accion(main, R.id.action_notificar_activar1);
        Dialog minutos = ShadowDialog.getLatestDialog();
        EditText campo = minutos.findViewById(R.id.notificacionMinutos);
        assertEquals("15", campo.getText().toString());
        campo.setText("");
        minutos.findViewById(R.id.botonNotificacionConfirmar).performClick();
        assertEquals(main.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());
        assertEquals("0 15", fila("SELECT notificacion||' '||minutos FROM horarios"));
        // 25 closes the dialog, stores flag 1 with 25 minutes and makes the deactivate item the
        // visible one.
        campo.setText("25");
        minutos.findViewById(R.id.botonNotificacionConfirmar).performClick();
        idle();
        assertFalse(minutos.isShowing());
        assertEquals("1 25", fila("SELECT notificacion||' '||minutos FROM horarios"));
        assertTrue(modo.getMenu().findItem(R.id.action_notificar_desactivar1).isVisible());

        // Deactivating resets the row to flag 0 and puts the minutes back to 15.
        modo.getMenu().performIdentifierAction(R.id.action_notificar_desactivar1, 0);
        assertEquals("0 15", fila("SELECT notificacion||' '||minutos FROM horarios"));
        assertTrue(modo.getMenu().findItem(R.id.action_notificar_activar1).isVisible());

        // The daily alarm: MyReceiver at the next midnight, then every 24 hours.
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Read after both actions, the next scheduled alarm repeats daily, fires at the next local
        // midnight within 24 hours and targets MyReceiver; SimpleDateFormat formats in the default
        // time zone.
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarma.getIntervalMs());
        assertEquals("00:00", new SimpleDateFormat("HH:mm").format(new Date(alarma.getTriggerAtMs())));
        long falta = alarma.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(falta > 0 && falta <= DIA);
        assertEquals(MyReceiver.class.getName(), shadowOf(alarma.operation).getSavedIntent().getComponent().getClassName());
    }

    // Persistent notification
    @Test
    public void notificacionPersistente() {
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        MainActivity main = abrir();
        // Turning the persistent notification on stores 1 in notificacion_bloqueo.
        accion(main, R.id.action_notificacion_bloqueo_1);
        assertEquals("1", fila("SELECT notificacion_bloqueo FROM horarios"));

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test posts id 201 itself; turning the option off has to cancel that id, as the null
        // lookup checks.
        nm.notify(201, new Notification());
        accion(main, R.id.action_sin_notificacion_bloqueo_1);
        assertEquals("0", fila("SELECT notificacion_bloqueo FROM horarios"));
        assertNull(shadowOf(nm).getNotification(201));
    }

    // Events overview
    @Test
    public void resumenDeEventosPorTiempoOPrioridad() {
        // Two schedules, listed newest first as Sin then Con; Con's subject Mat gets events at two
        // days ahead with priority C, five days ahead with priority A, and one a day ago.
        db.insertarHorarios("Con", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarHorarios("Sin", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarAsignaturas("1", "Mat", "Ana", "255");
        evento("Tarea", "C", 2 * DIA);
        evento("Examen", "A", 5 * DIA);
        evento("Pasado", "A", -DIA);
        MainActivity main = abrir();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer's events item hides the schedule list and fills layCM_Eventos; a schedule
        // with no events gets the cm_horario_sin_eventos line, and the past event never appears.
        nav.getMenu().performIdentifierAction(R.id.nav_eventos, 0);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.listViewHorarios).getVisibility());
        assertEquals("Eventos de Sin|" + main.getString(R.string.cm_horario_sin_eventos) + "|Eventos de Con|Tarea Examen", eventos(main));

        // With ordenar_eventos set to prioridad, A sorts before C, so Examen comes first although
        // it is later; the default above orders by date.
        sp.edit().putString("ordenar_eventos", "prioridad").apply();
        nav.getMenu().performIdentifierAction(R.id.nav_eventos, 0);
        idle();
        assertEquals("Eventos de Sin|" + main.getString(R.string.cm_horario_sin_eventos) + "|Eventos de Con|Examen Tarea", eventos(main));
    }

    // Rating prompt and help
    @Test
    public void calificarTrasTresAperturasYTresDias() {
        // First launch four days ago: the first two openings show nothing and the third shows the
        // prompt, because the launch count kept in preferences grows across builds.
        sp.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DIA).apply();
        abrir();
        abrir();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = abrir();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.calificacion_mensaje), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page for this package and sets dontshowagain.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent tienda = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), tienda.getData().toString());
        assertTrue(sp.getBoolean("dontshowagain", false));
    }

    @Test
    public void calificarNoAntesDeTresDiasNiTrasMasTardeONoGracias() {
        // Two days since first launch is too soon, even with five launches counted.
        sp.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DIA).putLong("launch_count", 5).apply();
        abrir();
        assertNull(ShadowDialog.getLatestDialog());

        // "Más tarde" starts the three days again.
        sp.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DIA - 1000).apply();
        abrir();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // ShadowDialog.reset clears the latest dialog, so a null afterwards means the next opening
        // showed nothing.
        ShadowDialog.reset();
        abrir();
        assertNull(ShadowDialog.getLatestDialog());

        // Moved past three days again, the prompt returns; its neutral button stops it for good,
        // even when the first launch is moved to four days ago.
        sp.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DIA - 1000).apply();
        abrir();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ShadowDialog.reset();
        sp.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DIA).apply();
        abrir();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ayuda() {
        // The help item shows ayuda_horarios in an alert.
        MainActivity main = abrir();
        shadowOf(main).clickMenuItem(R.id.action_help1);
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(main.getString(R.string.ayuda_horarios), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    // Open a schedule
    @Test
    public void abrirHorarioEnListaOEnGrilla() {
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        MainActivity main = abrir();
        // With no vista preference a row tap opens HorarioAsignaturas, and with "grafico" it opens
        // the Horario grid, both with the schedule id as text.
        Intent abierto = tocar(main);
        assertEquals(HorarioAsignaturas.class.getName(), abierto.getComponent().getClassName());
        assertEquals("1", abierto.getStringExtra("idHorario"));

        sp.edit().putString("vista", "grafico").apply();
        abierto = tocar(main);
        assertEquals(Horario.class.getName(), abierto.getComponent().getClassName());
        assertEquals("1", abierto.getStringExtra("idHorario"));
    }

    private MainActivity abrir() {
        // The extra idle lets work posted during startup run before the test looks at the list or
        // dialogs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog nuevoHorario(MainActivity main) {
        // The add item's dialog is returned as the latest one; when the limit is reached that is
        // the limit dialog, not the form.
        shadowOf(main).clickMenuItem(R.id.action_add_lista_horario);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void texto(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    private static void guardar(AlertDialog d) {
        // Presses the positive button, then drains the looper; the form stays open when validation
        // fails, so callers check isShowing.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActionMode accion(MainActivity main, int item) {
        // Acts on row 0, the newest schedule.
        return accion(main, 0, item);
    }

    // Long-presses a row, then picks an item of the action mode it opens, as its menu does.
    private ActionMode accion(MainActivity main, int fila, int item) {
        // The long-press listener is called directly with the row's view and the same index as
        // position and id, and the action mode it starts is read from the private field
        // mActionMode; a missing field becomes an AssertionError.
        ListView lista = main.findViewById(R.id.listViewHorarios);
        View vista = lista.getAdapter().getView(fila, null, lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, vista, fila, fila);
        idle();
        try {
            Field f = MainActivity.class.getDeclaredField("mActionMode");
            f.setAccessible(true);
            ActionMode modo = (ActionMode) f.get(main);
            // The item runs through the mode's menu as a tap would, and the mode is returned so
            // tests can check which items are visible afterwards.
            modo.getMenu().performIdentifierAction(item, 0);
            idle();
            return modo;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent tocar(MainActivity main) {
        ListView lista = main.findViewById(R.id.listViewHorarios);
        // Clicks row 0 and returns the next activity intent recorded by the shadow, or null if
        // nothing was started.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private void evento(String titulo, String prioridad, long desdeAhora) {
        // The date is formatted as yyyy-MM-dd HH:mm in the default time zone and attached to
        // subject 1; a negative offset gives a past event.
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + desdeAhora));
        db.insertarEvento("1", titulo, prioridad, fecha, null);
    }

    // The overview as text: titles and "no events" lines by "|", event cards of one schedule by " ".
    private static String eventos(MainActivity main) {
        // Each child must be either a TextView (a title or a no-events line) or a LinearLayout of
        // event cards, each holding listTituloEventoMain; any other view type fails the cast.
        LinearLayout lay = main.findViewById(R.id.layCM_Eventos);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lay.getChildCount(); i++) {
            View v = lay.getChildAt(i);
            if (sb.length() > 0) sb.append("|");
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText());
            } else {
                LinearLayout tarjetas = (LinearLayout) v;
                for (int j = 0; j < tarjetas.getChildCount(); j++) {
                    if (j > 0) sb.append(" ");
                    sb.append(((TextView) tarjetas.getChildAt(j).findViewById(R.id.listTituloEventoMain)).getText());
                }
            }
        }
        return sb.toString();
    }

    private String fila(String sql) {
        SQLiteDatabase base = new DBHelper(ctx).getReadableDatabase();
        // stringForQuery returns the first column of the first row and throws SQLiteDoneException
        // when there is none, so callers query aggregates or tables expected to hold a row.
        return DatabaseUtils.stringForQuery(base, sql, null);
    }
}
