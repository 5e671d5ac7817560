/*
 * Drives the home-screen widget provider HorarioAppWidget through Robolectric's shadow
 * AppWidgetManager, shadow NotificationManager and shadow application. Before each test the
 * database holds one schedule, which the tests address as "1", and one subject for it. Each test
 * then adds hours, averages or events, and creates widget ids. It then drives them with update,
 * options-changed and deleted broadcasts and with clicks on picker rows. Finally it reads back the
 * views the shadow inflated, the rows built by the AdaptadorHorariosWidget and
 * AdaptadorEventosWidget factories, the posted notifications and the activities started by taps.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The home-screen widget, run through Robolectric's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Calendar.SUNDAY (1) picks index 0 and
     * Calendar.SATURDAY (7) picks index 6; these letters are the day values passed to
     * insertarHoras.
     */
    private static final String[] DIAS = {"D", "L", "M", "X", "J", "V", "S"};
    private Application app;
    private DataBaseManager db;
    /**
     * Creates widget ids and returns the view each id currently shows, rebuilt from the
     * RemoteViews the provider last pushed.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * Lets the tests fetch a posted notification by its id, or get null once it has been
     * cancelled.
     */
    private ShadowNotificationManager notificaciones;

    /**
     * The second argument pair to modificarHorarioNotificacionBloqueo and the colour string are
     * stored as given; the tests later expect notification 201 for this schedule.
     */
    @Before
    public void horario() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notificaciones = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        db = new DataBaseManager(app);
        db.insertarHorarios("Semestre", "08:00", "18:00", "1", "1", "1", "1", "1", "1", "1");
        db.modificarHorarioNotificacionBloqueo("1", "1");
        db.insertarAsignaturas("1", "Mat", "Ana", String.valueOf(Color.BLUE));
    }

    /**
     * Calendar.add rolls across week, month and year ends, so if today is Saturday, dia(1) lands
     * on Sunday, DAY_OF_WEEK 1, and returns DIAS[0].
     */
    private static String dia(int masDias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, masDias);
        return DIAS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Reads whatever view the widget shows now, so call it only after the broadcast that renders
     * it has been idled; the cast fails if the id is not a TextView.
     */
    private String texto(int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id in the widget's current
     * view.
     */
    private int visible(int widget, int id) {
        return widgets.getViewFor(widget).findViewById(id).getVisibility();
    }

    // The row shown as the host shows a collection row, inside the widget's list.
    private static View enLista(ListView lista, RemoteViews fila) {
        // With this flag, apply inflates the row as a list child, so fill-in click intents set on
        // the row combine with the list's template as they do on a real host.
        fila.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        final View vista = fila.apply(lista.getContext(), lista);
        // The one-item adapter returns the single applied row for its only position and ignores
        // the resource id 0 and the recycled view.
        lista.setAdapter(new ArrayAdapter<String>(lista.getContext(), 0, new String[]{""}) {
            @Override
            public View getView(int posicion, View reciclada, ViewGroup padre) {
                return vista;
            }
        });
        // Measuring and laying out make the ListView create and attach its child; without them
        // getChildAt(0) would be null and the row would not be parented by the list for item
        // clicks.
        lista.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 500, 500);
        return lista.getChildAt(0);
    }

    /**
     * Mimics the host: the service is set up by Robolectric and asked for a factory with the
     * widget id in the intent. onCreate then runs before onDataSetChanged, so getCount and
     * getViewAt see data loaded for that widget.
     */
    private static RemoteViewsService.RemoteViewsFactory fabrica(Class<? extends RemoteViewsService> servicio, int widget) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), servicio).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        RemoteViewsService.RemoteViewsFactory fabrica = Robolectric.setupService(servicio).onGetViewFactory(intent);
        fabrica.onCreate();
        fabrica.onDataSetChanged();
        return fabrica;
    }

    // The broadcast a row of the picker sends (template plus fill-in), or a plain update.
    private void enviar(String accion, int widget, String idHorario) {
        // AppWidgetProvider hands an update to onUpdate with the id array and a delete to
        // onDeleted with the single id, so both extras are set for either action.
        Intent intent = new Intent(accion).setClass(app, HorarioAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget});
        // A null schedule id sends a plain update, which re-renders whatever schedule the widget
        // is already bound to.
        if (idHorario != null) intent.putExtra(HorarioAppWidget.IDHORARIO, idHorario);
        app.sendBroadcast(intent);
        // The broadcast is only queued; idling the main looper runs the receiver so the assertions
        // see the new views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the maximum height, in dp, is put into the options bundle.
     */
    private void alto(int widget, int dp) {
        Bundle opciones = new Bundle();
        opciones.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, dp);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, HorarioAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, opciones));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The schedule that a tap on the widget opens.
    private String abre(int widget) {
        // The click fires the layout's pending intent; getNextStartedActivity removes the intent
        // it returns, so each call consumes one started activity.
        widgets.getViewFor(widget).findViewById(R.id.layoutWidget).performClick();
        return shadowOf(app).getNextStartedActivity().getStringExtra("idHorario");
    }

    @Test
    public void eligeHorarioYMuestraSuProximaClasePromedioYEventos() throws Exception {
        // The class at 23:59 must still be ahead: in the day's last minutes, wait for the next day.
        while (!LocalTime.now().isBefore(LocalTime.of(23, 58))) Thread.sleep(1000);
        db.insertarHoras("1", dia(0), "23:59", "23:59", "A1");
        db.modificarPromedio("1", "5.5", "", "100");
        // The event falls two days ahead: now plus 2 × 86,400,000 ms, formatted as "yyyy-MM-dd
        // HH:mm".
        db.insertarEvento("1", "Prueba", "A",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 2 * 86400_000L)), "");
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean("mostrar_promedio", true).apply();

        // A fresh widget has no schedule bound yet, so it opens on the picker.
        int widget = widgets.createWidget(HorarioAppWidget.class, R.layout.horario_app_widget);
        assertEquals(View.VISIBLE, visible(widget, R.id.sinHorarioWidget));
        assertEquals(View.GONE, visible(widget, R.id.conHorarioWidget));
        alto(widget, 300);

        RemoteViewsService.RemoteViewsFactory horarios = fabrica(AdaptadorHorariosWidget.class, widget);
        assertEquals(1, horarios.getCount());
        ListView lista = widgets.getViewFor(widget).findViewById(R.id.lvwHW_Horarios);
        View fila = enLista(lista, horarios.getViewAt(0));
        assertEquals("Semestre", ((TextView) fila.findViewById(R.id.listTitulo)).getText().toString());
        // The click goes through the row's fill-in intent to HorarioAppWidget, and idling lets
        // that broadcast bind schedule "1" and render it.
        lista.performItemClick(fila, 0, horarios.getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, visible(widget, R.id.conHorarioWidget));
        assertEquals(app.getString(R.string.titulo_widget) + ": 23:59 hrs", texto(widget, R.id.tituloWidget));
        assertEquals("Mat", texto(widget, R.id.listWidgetTituloAsignatura));
        assertEquals("23:59 - 23:59", texto(widget, R.id.listWidgetHorasAsignatura));
        assertEquals(View.VISIBLE, visible(widget, R.id.layoutPromedio));
        assertEquals("5.5", texto(widget, R.id.listWidgetPromedioAsignatura));
        assertEquals(View.VISIBLE, visible(widget, R.id.sectionWidgetEventos));
        RemoteViewsService.RemoteViewsFactory eventos = fabrica(AdaptadorEventosWidget.class, widget);
        assertEquals(1, eventos.getCount());
        View evento = eventos.getViewAt(0).apply(app, lista);
        assertEquals("Prueba", ((TextView) evento.findViewById(R.id.listWidgetTituloEvento)).getText().toString());
        assertEquals("A", ((TextView) evento.findViewById(R.id.iconWidgetEventos)).getText().toString());

        // Notification 201 belongs to schedule "1"; the two-widget test finds schedule "2" under
        // 202.
        Notification persistente = notificaciones.getNotification(201);
        assertEquals("Próxima clase: 23:59 hrs", persistente.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((persistente.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        widgets.getViewFor(widget).findViewById(R.id.layoutWidget).performClick();
        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(HorarioAsignaturas.class.getName(), abierta.getComponent().getClassName());
        assertEquals("1", abierta.getStringExtra("idHorario"));

        // Deleting the widget must also cancel the ongoing notification for its schedule.
        enviar(AppWidgetManager.ACTION_APPWIDGET_DELETED, widget, null);
        assertNull(notificaciones.getNotification(201));
    }

    @Test
    public void sinClasesHoyMuestraManana_sinNingunaRetiraLaNotificacion_sinHorarioVuelveAElegir() {
        // The only class is tomorrow's, so the title and the notification speak of mañana rather
        // than a time today.
        db.insertarHoras("1", dia(1), "08:00", "09:30", "B2");
        int widget = widgets.createWidget(HorarioAppWidget.class, R.layout.horario_app_widget);
        enviar(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget, "1");
        assertEquals(app.getString(R.string.titulo_widget) + ": mañana", texto(widget, R.id.tituloWidget));
        assertEquals("08:00 - 09:30", texto(widget, R.id.listWidgetHorasAsignatura));
        assertEquals("Próxima clase: mañana a las 08:00 hrs", notificaciones.getNotification(201).extras.getString(Notification.EXTRA_TITLE));

        // With the hours gone, the schedule stays bound, but the widget shows its no-classes text
        // and the notification is withdrawn.
        db.eliminarHora("1");
        enviar(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget, null);
        assertEquals(View.GONE, visible(widget, R.id.conClasesWidget));
        assertEquals(app.getString(R.string.sin_clases_widget), texto(widget, R.id.sinClasesWidget));
        assertNull(notificaciones.getNotification(201));

        // Once the bound schedule no longer exists, a plain update falls back to the picker.
        db.eliminarHorario("1");
        enviar(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget, null);
        assertEquals(View.VISIBLE, visible(widget, R.id.sinHorarioWidget));
        assertEquals(View.GONE, visible(widget, R.id.conHorarioWidget));
    }

    @Test
    public void dosWidgetsCadaUnoConSuHorarioSuAvisoYSuTamano() {
        // Inserted second, this schedule is the one the test addresses as "2", with its own
        // subject and class.
        db.insertarHorarios("Otro", "08:00", "18:00", "1", "1", "1", "1", "1", "1", "1");
        db.modificarHorarioNotificacionBloqueo("2", "1");
        db.insertarAsignaturas("2", "Fis", "Luis", String.valueOf(Color.RED));
        db.insertarHoras("1", dia(1), "08:00", "09:30", "B2");
        db.insertarHoras("2", dia(1), "10:00", "11:00", "C3");
        int uno = widgets.createWidget(HorarioAppWidget.class, R.layout.horario_app_widget);
        int dos = widgets.createWidget(HorarioAppWidget.class, R.layout.horario_app_widget);
        alto(uno, 300);
        alto(dos, 100);
        // Both show the picker; a row picked in the first binds the first.
        RemoteViewsService.RemoteViewsFactory horarios = fabrica(AdaptadorHorariosWidget.class, uno);
        ListView lista = widgets.getViewFor(uno).findViewById(R.id.lvwHW_Horarios);
        // Row 1, not row 0, holds "Semestre" once two schedules exist, so the picked index depends
        // on the order the factory lists them in.
        View fila = enLista(lista, horarios.getViewAt(1));
        assertEquals("Semestre", ((TextView) fila.findViewById(R.id.listTitulo)).getText().toString());
        lista.performItemClick(fila, 1, horarios.getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The second widget is bound to schedule "2" through the same broadcast a picker row
        // sends.
        enviar(AppWidgetManager.ACTION_APPWIDGET_UPDATE, dos, "2");

        assertEquals("1", abre(uno));
        assertEquals("2", abre(dos));
        // NotificacionesTest.abre yields the intent each notification opens, showing that each
        // schedule's notification opens that schedule.
        assertEquals("1", NotificacionesTest.abre(notificaciones.getNotification(201)).getStringExtra("idHorario"));
        assertEquals("2", NotificacionesTest.abre(notificaciones.getNotification(202)).getStringExtra("idHorario"));
        assertEquals(View.VISIBLE, visible(uno, R.id.sectionWidgetEventos));
        assertEquals(View.GONE, visible(dos, R.id.sectionWidgetEventos));

        // A resize changes only the events section; the rest stays as it was.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        alto(uno, 100);
        assertEquals("08:00 - 09:30", texto(uno, R.id.listWidgetHorasAsignatura));
    }
}
