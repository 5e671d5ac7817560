/*
 * Turns the alarms scheduled by MyReceiver into notifications. onReceive checks the general
 * "notificar" flag again at delivery time, then routes by the tipo extra: "Hora" builds a class
 * reminder, "Notificacion" builds an event reminder, and any other or missing value is ignored.
 * Both builders register the "default" channel on Android 8.0 and later, attach a tap intent with
 * a synthetic back stack, and apply the sound and vibration switches from the default preferences.
 * Class reminders always reuse notification id 1, while each event uses its own id taken from the
 * alarm's extras.
 */
package com.priravex.horariodeclases;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences sharedPreferencesGeneral = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        // The flag is checked here as well as in MyReceiver, so turning notifications off after
        // alarms were scheduled still suppresses them.
        if(sharedPreferencesGeneral.getBoolean("notificar", true)) {
            String tipo = intent.getExtras().getString("tipo");
            if(tipo != null) {
                switch (tipo) {
                    case "Hora":
                        notificarAsignatura(context, intent);
                        break;
                    case "Notificacion":
                        notificarEventos(context, intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the extras set by MyReceiver.fijarAlarmaAsignatura. An absent string extra comes back
     * as null and is concatenated into the text as "null".
     */
    private void notificarAsignatura(Context context, Intent intent){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences sharedPreferencesGeneral = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        //Rescatar datos del Intent
        String nombreasig = intent.getExtras().getString("nombreAsignatura");
        String horaasign = intent.getExtras().getString("inicioHora");
        String salaAsig = intent.getExtras().getString("salaAsignatura");
        String idHorario = intent.getExtras().getString("idHorario");
        String idasignatura = intent.getExtras().getString("idAsignatura");

        //Intent de la notificacion y pasar el id del horario al clicar sobre esta
        Intent activityNoty;
        // The "vista" setting picks the screen opened on tap. Only the exact value "lista", which
        // is also the default, opens HorarioAsignaturas; any other value opens Horario.
        if(sharedPreferencesGeneral.getString("vista","lista").equals("lista")) {
            activityNoty = new Intent(context, HorarioAsignaturas.class);
        } else {
            activityNoty = new Intent(context, Horario.class);
        }
        activityNoty.putExtra("idHorario", idHorario);

        //Crear la notificacion
        NotificationCompat.Builder mybuilder;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one with an existing id does not duplicate it
        // but applies the newest name and description, so the descriptions set by the two methods
        // replace each other.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "default";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "HORARIO DE CLASES", importance);
            notificationChannel.setDescription("Notificaciones de clases proximas");
            if(notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Agrega la intencion del Activity a la pila artificial
        stackBuilder.addNextIntentWithParentStack(activityNoty);
        // Every class notification shares request code 10001 with FLAG_UPDATE_CURRENT, so the
        // pending tap intent carries the idHorario of the latest class reminder.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(10001, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id "default" must match the one registered above. The chain after the
        // builder reads two switches that both default to true: vibration adds DEFAULT_VIBRATE,
        // sound sets the ringtone URI from "ringtone_notificacion", and lights are always on. On
        // API 26 and later the channel's own settings govern sound and vibration instead.
        mybuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_iconhorario)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getResources().getString(R.string.notificacion_titulo) + ": " + horaasign
                        + " " + context.getResources().getString(R.string.notificacion_hrs))
                .setContentText(nombreasig + " " + context.getResources().getString(R.string.notificacion_sala) + " " + salaAsig);
        //agregar ajuste de sonido y vibracion
        if(sharedPreferences.getBoolean("sonido_notificacion",true) && sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si las dos estan activas
            mybuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setSound(Uri.parse(sharedPreferences.getString("ringtone_notificacion", "DEFAULT_SOUND")));
        } else if(sharedPreferences.getBoolean("sonido_notificacion",true) && !sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si solo esta activo el sonido
            mybuilder.setDefaults(Notification.DEFAULT_LIGHTS).setSound(Uri.parse(sharedPreferences.getString("ringtone_notificacion", "DEFAULT_SOUND")));
        } else if(!sharedPreferences.getBoolean("sonido_notificacion",true) && sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si solo esta activo la vibración
            mybuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {
            //Default
            mybuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        // With the fixed id 1, a new class reminder replaces the previous one instead of stacking.
        // If the manager is null, nothing is posted.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            mNotificationManager.notify(1, mybuilder.build());
        }
    }

    /**
     * Reads the extras set by MyReceiver.fijarAlarmaNotificaciones. idNotificacion must parse as
     * an int, since it serves as both the request code and the notification id.
     */
    private void notificarEventos(Context context, Intent intent){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences sharedPreferencesGeneral = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        //Recuperar los datos del intento que provoco esto
        String nombreAsignatura = intent.getExtras().getString("nombreAsignatura");
        String fechaEvento = intent.getExtras().getString("fechaEvento");
        String horaEvento = intent.getExtras().getString("horaEvento");
        String tituloEvento = intent.getExtras().getString("tituloEvento");
        String idAsignatura = intent.getExtras().getString("idAsignatura");
        String prioridad = intent.getExtras().getString("prioridad");
        String idNotificacion = intent.getExtras().getString("idNotificacion");

        //Crear la notificacion
        NotificationCompat.Builder mybuilder;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same channel id as class reminders, so both kinds share one channel in the
        // system settings.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "default";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "HORARIO DE CLASES", importance);
            notificationChannel.setDescription("Notificaciones de eventos proximos");
            if(notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Tapping opens Eventos with the subject id passed through the alarm.
        Intent activityNoty = new Intent(context, Eventos.class);
        activityNoty.putExtra("idAsignatura", idAsignatura);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Agrega la intencion del Activity a la pila artificial
        stackBuilder.addNextIntentWithParentStack(activityNoty);
        // One request code per notification, so each keeps the subject it was posted for.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(idNotificacion), PendingIntent.FLAG_UPDATE_CURRENT);
        // The collapsed view shows the event title. The expanded BigTextStyle shows the title in
        // upper case, then the date and time, then the priority label chosen in MyReceiver, each
        // on its own line.
        mybuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_iconhorario)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getResources().getString(R.string.evento_titulo_noty) + " " + nombreAsignatura
                        + context.getResources().getString(R.string.evento_titulo_is_approaching))
                .setContentText(tituloEvento)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(tituloEvento.toUpperCase() + "\n"
                + context.getResources().getString(R.string.eventos_fecha) + ": " + fechaEvento + " " + horaEvento + " "
                + context.getResources().getString(R.string.notificacion_hrs) + "\n"
                + context.getResources().getString(R.string.eventos_prioridad) + ": " + prioridad));
        // Makes the same four-way choice as for class reminders: vibration and lights defaults
        // plus the ringtone, depending on the two switches, both defaulting to true.
        if(sharedPreferences.getBoolean("sonido_notificacion",true) && sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si las dos estan activas
            mybuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setSound(Uri.parse(sharedPreferences.getString("ringtone_notificacion", "DEFAULT_SOUND")));
        } else if(sharedPreferences.getBoolean("sonido_notificacion",true) && !sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si solo esta activo el sonido
            mybuilder.setDefaults(Notification.DEFAULT_LIGHTS).setSound(Uri.parse(sharedPreferences.getString("ringtone_notificacion", "DEFAULT_SOUND")));
        } else if(!sharedPreferences.getBoolean("sonido_notificacion",true) && sharedPreferences.getBoolean("vibracion_notificacion",true)) {
            //Si solo esta activo la vibración
            mybuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {
            //Default
            mybuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            // Using the event's own id keeps one notification per event; a later alarm for the
            // same event replaces it instead of adding another.
            mNotificationManager.notify(Integer.parseInt(idNotificacion), mybuilder.build());
        }
    }
}
