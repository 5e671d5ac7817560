/*
 * Schedules the day's reminder alarms. When the general "notificar" flag is on, onReceive reads
 * today's classes and the upcoming events from DataBaseManager. For each row it sets a one-shot
 * RTC_WAKEUP alarm whose PendingIntent targets NotificationReceiver. Class alarms carry tipo
 * "Hora" and fire a configured number of minutes before the class starts; event alarms carry tipo
 * "Notificacion" and fire today at the event's hour and minute. Each request code is a prefix plus
 * a row id, and desactivarAlarma cancels the alarm that re-invokes this receiver, which
 * ReceiverOnBoot schedules under the same request code.
 */
package com.priravex.horariodeclases;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "notificar" switch lives in the named general preferences file and defaults to true,
        // so notifications are on until the user turns them off.
        SharedPreferences sharedPreferencesGeneral = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if(sharedPreferencesGeneral.getBoolean("notificar",true)) {
            //RECUPERAR ASIGNATURAS DEL DÍA ACTUAL//
            DataBaseManager dataBaseManager = new DataBaseManager(context);
            String diaactual = "";

            //Obtener el día actual
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_WEEK);
            // Maps Calendar's day constant to the one-letter day code used for the class query;
            // Wednesday is "X" so it differs from Tuesday's "M". All seven days are covered, so
            // diaactual always gets a letter.
            switch (day){
                case Calendar.SUNDAY: diaactual = "D";
                    break;
                case Calendar.MONDAY: diaactual = "L";
                    break;
                case Calendar.TUESDAY: diaactual = "M";
                    break;
                case Calendar.WEDNESDAY: diaactual = "X";
                    break;
                case Calendar.THURSDAY: diaactual = "J";
                    break;
                case Calendar.FRIDAY: diaactual = "V";
                    break;
                case Calendar.SATURDAY: diaactual = "S";
                    break;
            }

            //Obtener asignaturas
            try {
                // With no rows for the day letter, moveToFirst is false and no class alarm is set.
                Cursor asignaturas = dataBaseManager.obtenerAsignaturasDia(diaactual);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (asignaturas.moveToFirst()) {
                    do {
                        String inicioHora = asignaturas.getString(3);
                        // Parsing "HH:mm" gives that time on the epoch day, so the date fields are
                        // replaced below. A value not in this form throws ParseException, which
                        // ends the loop for the remaining classes; event scheduling below still
                        // runs.
                        Date parsedate = simpleDateFormat.parse(inicioHora);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(parsedate);

                        //CALCULAR LA HORA DE INICIO
                        int minutosAntes = asignaturas.getInt(11); //minutos ingresados en configuraciones
                        minutosAntes = minutosAntes * -1; //hacer negativo para agregar al calendar
                        // All three date fields are set before add(), the call that recomputes the
                        // time, so today's date is in place before the offset is applied.
                        calendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
                        calendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
                        calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
                        // Example: start "08:30" with 10 minutes configured becomes -10 and gives
                        // 08:20 today. A value of 0 fires at the start time, and an offset that
                        // crosses midnight moves to the previous day.
                        calendar.add(Calendar.MINUTE, minutosAntes);

                        // The "30" prefix keeps class request codes apart from event codes, which
                        // start with "40"; a row value of "12" gives request code 3012. The column
                        // must hold digits short enough for an int, or parseInt throws
                        // NumberFormatException.
                        String idUnico = "30" + asignaturas.getString(7);

                        // Columns are passed in order as name, start text, room, schedule id and
                        // subject id; they become the extras that
                        // NotificationReceiver.notificarAsignatura reads.
                        fijarAlarmaAsignatura(context, calendar, Integer.parseInt(idUnico), asignaturas.getString(1),
                                inicioHora, asignaturas.getString(5), asignaturas.getString(9), asignaturas.getString(0));

                    } while (asignaturas.moveToNext());
                }
                asignaturas.close();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Upcoming events are read independently of the day letter, and each row gets its own
            // alarm.
            Cursor cursorEvent = dataBaseManager.obtenerEventosProximosHorario();
            if(cursorEvent.moveToFirst()){
                do{
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Calendar calendar = GregorianCalendar.getInstance();
                    final String tituloEvento = cursorEvent.getString(2);
                    final String prioridadcode = cursorEvent.getString(3);
                    final String nombreAsignatura = cursorEvent.getString(6);
                    String prioridad = "";
                    // Codes A, B and C map to the localized high, medium and low priority labels;
                    // any other code leaves the label empty.
                    switch (prioridadcode) {
                        case "A": prioridad = context.getResources().getString(R.string.eventos_alta);
                            break;
                        case "B": prioridad = context.getResources().getString(R.string.eventos_media);
                            break;
                        case "C": prioridad = context.getResources().getString(R.string.eventos_baja);
                            break;
                    }

                    try {
                        //Rescatar el id del evento
                        String idnoty = "40" + cursorEvent.getString(0);
                        String idnotysave = "45" + cursorEvent.getString(0);
                        // Column 4 must be in the form "yyyy-MM-dd HH:mm"; otherwise
                        // ParseException skips only this event and the loop goes on to the next
                        // row.
                        Date fechaServidor = format.parse(cursorEvent.getString(4));
                        Calendar calFinal = GregorianCalendar.getInstance();
                        calFinal.setTime(fechaServidor);

                        //Colocar la fecha de hoy para esto
                        calFinal.set(Calendar.DAY_OF_MONTH,c.get(Calendar.DAY_OF_MONTH));
                        calFinal.set(Calendar.MONTH,c.get(Calendar.MONTH));
                        calFinal.set(Calendar.YEAR,c.get(Calendar.YEAR));

                        //sets para obtener "fecha y hora" de la notificacion
                        calendar.setTime(fechaServidor);
                        int mes = calendar.get(Calendar.MONTH) + 1;
                        String dia;
                        String mesF;
                        String hora;
                        String minutos;
                        // Each part is zero-padded to two digits. Day 3 with zero-based month 4
                        // gives "03/05/" plus the year, and hour 9 with minute 5 gives "09:05".
                        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                            dia = String.valueOf("0" + calendar.get(Calendar.DAY_OF_MONTH));
                        } else {
                            dia = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                        }
                        if (mes < 10) {
                            mesF = String.valueOf("0" + mes);
                        } else {
                            mesF = String.valueOf(mes);
                        }
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                            hora = String.valueOf("0" + calendar.get(Calendar.HOUR_OF_DAY));
                        } else {
                            hora = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                        }
                        if (calendar.get(Calendar.MINUTE) < 10) {
                            minutos = String.valueOf("0" + calendar.get(Calendar.MINUTE));
                        } else {
                            minutos = String.valueOf(calendar.get(Calendar.MINUTE));
                        }

                        String FechaNoty = dia + "/" + mesF + "/" + calendar.get(Calendar.YEAR);
                        String HoraNoty = hora + ":" + minutos;

                        // Column 1 is passed as the subject id, which the notification's tap later
                        // hands to Eventos.
                        fijarAlarmaNotificaciones(context, calFinal, idnotysave, Integer.parseInt(idnoty), nombreAsignatura
                                , FechaNoty, HoraNoty, tituloEvento, cursorEvent.getString(1), prioridad);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while(cursorEvent.moveToNext());
            }
            cursorEvent.close();
        }
    }

    /**
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and target,
     * so rescheduling the same row replaces its alarm instead of adding one. AlarmManager.set
     * fires at once when the time has already passed, so a class whose reminder time is over
     * notifies immediately. A null alarm manager schedules nothing.
     */
    public void fijarAlarmaAsignatura(Context context, Calendar calendar, int idUnico,
                                      String nombreAsig, String horaInicio, String salaAsig, String idHorario, String idAsignatura){
        AlarmManager alarmManage = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("nombreAsignatura", nombreAsig);
        intent.putExtra("inicioHora", horaInicio);
        intent.putExtra("salaAsignatura", salaAsig);
        intent.putExtra("idHorario", idHorario);
        intent.putExtra("idAsignatura",idAsignatura);
        intent.putExtra("tipo", "Hora");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idUnico, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmManage != null){
            alarmManage.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
    /**
     * Works like fijarAlarmaAsignatura but with event extras. idUnico travels as a string extra,
     * while idReceiver is the alarm's request code.
     */
    public void fijarAlarmaNotificaciones(Context context, Calendar calendar, String idUnico, int idReceiver,
                                          String nombreAsig, String fechaEvento, String horaEvento,
                                          String tituloEvento, String idAsignatura, String prioridad){
        AlarmManager alarmManage = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("nombreAsignatura",nombreAsig);
        intent.putExtra("fechaEvento",fechaEvento);
        intent.putExtra("horaEvento", horaEvento);
        intent.putExtra("tituloEvento", tituloEvento);
        intent.putExtra("idAsignatura", idAsignatura);
        intent.putExtra("prioridad",prioridad);
        intent.putExtra("idNotificacion",idUnico);
        intent.putExtra("tipo", "Notificacion");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idReceiver, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmManage != null){
            alarmManage.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
    /**
     * Rebuilds the intent and request code 30001 that ReceiverOnBoot.fijarAlarma uses for the
     * daily alarm to this receiver, so the alarm manager matches and cancels that alarm. Class and
     * event alarms that are already set stay in place.
     */
    public void desactivarAlarma(Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmManager != null){
            alarmManager.cancel(pendingIntent);
        }
    }
}
