/*
 * Starts or stops the daily run of MyReceiver whenever a broadcast arrives, depending on the
 * general "notificar" flag. fijarAlarma sets a repeating alarm with request code 30001 and also
 * broadcasts to MyReceiver at once; desactivarAlarma cancels that alarm with the same intent and
 * request code.
 */
package com.priravex.horariodeclases;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class ReceiverOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferencesGeneral = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        if(sharedPreferencesGeneral.getBoolean("notificar", true)) {
            fijarAlarma(context);
        } else {
            desactivarAlarma(context);
        }
    }
    public void fijarAlarma(Context context){
        Calendar calendarReference = Calendar.getInstance();
        calendarReference.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(context, MyReceiver.class);

        // Midnight today has almost always passed, so the first trigger moves to tomorrow: at
        // 14:37:12 it becomes tomorrow at 00:00:12, since seconds are not reset. The immediate
        // broadcast sets today's reminders.
        if(calendar.before(calendarReference)){
            calendar.add(Calendar.DATE, 1);
            context.sendBroadcast(intent);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmManager != null){
            // Repeats every INTERVAL_DAY. From API 19 on, repeating alarms are inexact, so a run
            // may be delayed.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
    public void desactivarAlarma(Context context){
        Intent intent = new Intent(context, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null){
            alarmManager.cancel(pendingIntent);
        }
    }
}
