/*
 * Checks how notifications are scheduled and posted, using Robolectric shadows of the alarm and
 * notification services. A boot broadcast to ReceiverOnBoot leaves a daily repeating alarm aimed
 * at MyReceiver, along with alarms aimed at NotificationReceiver for today's class and an upcoming
 * event. Firing those alarms posts the notifications. The helpers find alarms by their target
 * receiver and tipo extra, and read which screen a notification opens. A second test turns the
 * notificar preference off and checks that neither receiver then schedules or posts anything.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The daily alarm, the class and event notifications, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK − 1, which counts Sunday as 1, so Sunday maps to D and
     * Saturday to S; class rows are stored with these day codes.
     */
    private static final String[] DIAS = {"D", "L", "M", "X", "J", "V", "S"};
    private Application app;
    private ShadowAlarmManager alarmas;
    private ShadowNotificationManager notificaciones;

    @Before
    public void servicios() {
        app = RuntimeEnvironment.getApplication();
        alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificaciones = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void arrancar() {
        // An explicit broadcast to ReceiverOnBoot; idling the main looper runs its onReceive
        // before any alarm is inspected.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReceiverOnBoot.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmaDe(Class<?> receptor, String tipo) {
        // Returns the first alarm whose pending intent targets receptor and, unless tipo is null,
        // carries that tipo extra; returns null if no alarm matches.
        for (ShadowAlarmManager.ScheduledAlarm alarma : alarmas.getScheduledAlarms()) {
            Intent intent = shadowOf(alarma.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receptor.getName())
                    && (tipo == null || tipo.equals(intent.getStringExtra("tipo")))) return alarma;
        }
        return null;
    }

    // The screen a notification opens: the last intent of its stack.
    static Intent abre(Notification aviso) {
        Intent[] pila = shadowOf(aviso.contentIntent).getSavedIntents();
        return pila[pila.length - 1];
    }

    /**
     * Today in the default time zone at hora:minuto, with seconds and milliseconds zeroed so it
     * matches alarm times exactly; for example, hoyALas(23, 49) is ten minutes before the 23:59
     * class.
     */
    private static long hoyALas(int hora, int minuto) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hora);
        c.set(Calendar.MINUTE, minuto);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void alArrancarFijaLaAlarmaDiariaQueProgramaClasesYEventosQueSeNotifican() throws Exception {
        // The class at 23:59 must still be ahead: in the day's last minutes, wait for the next day.
        while (!LocalTime.now().isBefore(LocalTime.of(23, 58))) Thread.sleep(1000);
        String hoy = DIAS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        DataBaseManager db = new DataBaseManager(app);
        // Both schedules are inserted the same way, but only schedule 1 gets notification
        // settings; its 10 matches the alarm set 10 minutes before the class, at 23:49.
        db.insertarHorarios("Con avisos", "08:00", "18:00", "1", "1", "1", "1", "1", "1", "1");
        db.insertarHorarios("Sin avisos", "08:00", "18:00", "1", "1", "1", "1", "1", "1", "1");
        db.modificarHorarioNotificacion("1", "1", "10");
        db.insertarAsignaturas("1", "Mat", "Ana", "255");
        db.insertarAsignaturas("2", "Fis", "Luis", "255");
        db.insertarHoras("1", hoy, "23:59", "23:59", "A1");
        db.insertarHoras("2", hoy, "23:59", "23:59", "B2");
        // The event falls two days ahead, yet its alarm is expected today at the event's clock
        // time, 10:30.
        Date enDosDias = new Date(System.currentTimeMillis() + 2 * 86400_000L);
        db.insertarEvento("1", "Prueba", "A", new SimpleDateFormat("yyyy-MM-dd 10:30").format(enDosDias), "");

        arrancar();
        ShadowAlarmManager.ScheduledAlarm diaria = alarmaDe(MyReceiver.class, null);
        assertEquals(AlarmManager.INTERVAL_DAY, diaria.interval);
        long manana = hoyALas(0, 0) + AlarmManager.INTERVAL_DAY;
        // The daily alarm must fall within the first minute after tomorrow's midnight and repeat
        // every day.
        assertTrue(diaria.triggerAtTime >= manana && diaria.triggerAtTime < manana + 60_000);
        // Three alarms in all: the daily one, the class of schedule 1 and the event; the class of
        // schedule 2 gets none.
        assertEquals(3, alarmas.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm clase = alarmaDe(NotificationReceiver.class, "Hora");
        assertEquals(hoyALas(23, 49), clase.triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm evento = alarmaDe(NotificationReceiver.class, "Notificacion");
        assertEquals(hoyALas(10, 30), evento.triggerAtTime);

        // Sending the pending intents runs NotificationReceiver as a fired alarm would; the idle
        // delivers both before the notifications are read.
        clase.operation.send();
        evento.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The class notification is posted under id 1 and the event notification under 451. The
        // event's title names the subject, and its big text holds the event name, date and
        // priority, with A shown as Alta.
        Notification aviso = notificaciones.getNotification(1);
        assertEquals("Próxima clase: 23:59 hrs", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mat - Sala A1", aviso.extras.getString(Notification.EXTRA_TEXT));
        Notification avisoEvento = notificaciones.getNotification(451);
        assertEquals("Evento de Mat se acerca", avisoEvento.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prueba", avisoEvento.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PRUEBA\nFecha: " + new SimpleDateFormat("dd/MM/yyyy").format(enDosDias) + " 10:30 hrs\nPrioridad: Alta",
                avisoEvento.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // From Android 8 the channel, not the sound and vibration settings, decides how they sound.
        assertEquals("default", avisoEvento.getChannelId());

        // A second event's notification, of another subject: each opens its own subject.
        new NotificationReceiver().onReceive(app, new Intent(shadowOf(evento.operation).getSavedIntent())
                .putExtra("idAsignatura", "2").putExtra("idNotificacion", "452"));
        // The first event's target is checked after the 452 notification is posted, which shows
        // the second did not replace the first one's extras.
        assertEquals("1", abre(avisoEvento).getStringExtra("idAsignatura"));
        assertEquals("2", abre(notificaciones.getNotification(452)).getStringExtra("idAsignatura"));
    }

    @Test
    public void conLasNotificacionesApagadasNoHayAlarmasNiAvisos() {
        arrancar();
        assertTrue(alarmaDe(MyReceiver.class, null) != null);
        // With notificar off in the app's preference file, the next boot removes the daily alarm
        // that the first boot set.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean("notificar", false).apply();
        arrancar();
        assertNull(alarmaDe(MyReceiver.class, null));

        DataBaseManager db = new DataBaseManager(app);
        db.insertarHorarios("Con avisos", "00:00", "23:59", "1", "1", "1", "1", "1", "1", "1");
        db.modificarHorarioNotificacion("1", "1", "10");
        db.insertarAsignaturas("1", "Mat", "Ana", "255");
        db.insertarHoras("1", DIAS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], "23:59", "23:59", "A1");
        // Even with a schedule set to notify and a class today, calling the receivers directly
        // neither sets an alarm nor posts a notification while the preference is off.
        new MyReceiver().onReceive(app, new Intent(app, MyReceiver.class));
        assertEquals(0, alarmas.getScheduledAlarms().size());
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class)
                .putExtra("tipo", "Hora").putExtra("nombreAsignatura", "Mat"));
        assertEquals(0, notificaciones.size());
    }
}
