/*
 * Drives a home-screen widget that shows, per widget instance, either a list for picking a horario
 * or the next class of the chosen horario, and keeps a matching ongoing notification. Each
 * widget's choice lives in shared preferences under "<appWidgetId>-widget", where "-1" means none
 * is chosen. onReceive stores a horario id arriving in the IDHORARIO extra, then the base class
 * routes the update broadcast to onUpdate, which calls updateAppWidget for each id.
 * updateAppWidget reads the horario and today's subjects, or the next day's when today has none,
 * through DataBaseManager, fills the RemoteViews, posts or cancels the notification and pushes the
 * views. Resizing only toggles the events section and records that per widget, and deleting a
 * widget cancels its notification.
 */
package com.priravex.horariodeclases;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.priravex.horariodeclases.Models.AjustesModel;

import java.util.Calendar;

/**
 * The provider keeps no fields; per-widget choices are stored in shared preferences keyed by the
 * widget id, which lets one provider class serve several widget instances at once.
 */
@SuppressLint("RemoteViewLayout")
public class HorarioAppWidget extends AppWidgetProvider {

    public static final String TAREA_MODIFICAR = "TAREAMODIFICAR";
    /**
     * Extra key carrying the horario id that onReceive saves for the widget named by
     * EXTRA_APPWIDGET_ID.
     */
    public static final String IDHORARIO = "IDHORARIO";

    //------------------FUNCION PRINCIPAL DE ACTUALIZACION DEL WIDGET--------------------//
    @SuppressLint("Range")
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Builds a complete fresh view for one widget, and the method ends by pushing it with
        // updateAppWidget, which replaces what the widget showed. So each branch below must set
        // every visibility it relies on, since none of the previous views' settings carry over.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.horario_app_widget);

        //preferences
        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // This editor is only written by the next-day branch, which stores "currentHora".
        SharedPreferences.Editor edit = pref.edit();

        // No horario is stored for this widget (getString returns the default "-1" when the key is
        // absent), so the picker list is shown instead of the schedule.
        if (pref.getString(appWidgetId + "-widget", "-1").equals("-1")) {

            views.setViewVisibility(R.id.conHorarioWidget, View.GONE);
            views.setViewVisibility(R.id.sinHorarioWidget, View.VISIBLE);

            // The picker's rows come from AdaptadorHorariosWidget, which is given this widget's id
            // as an extra.
            Intent intentAdapter = new Intent(context, AdaptadorHorariosWidget.class);
            intentAdapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // When intents are compared, the extras are ignored,
            // so we need to embed the extras into the data so that the extras will not be ignored.
            intentAdapter.setData(Uri.parse(intentAdapter.toUri(Intent.URI_INTENT_SCHEME)));

            views.setRemoteAdapter(R.id.lvwHW_Horarios, intentAdapter);
            // The host shows lblHW_SinHorariosWidget in place of the list while the adapter has no
            // rows.
            views.setEmptyView(R.id.lvwHW_Horarios, R.id.lblHW_SinHorariosWidget);

            // The broadcast comes back to this provider as ACTION_APPWIDGET_UPDATE for this widget
            // only. When a row's fill-in intent adds IDHORARIO, onReceive saves it first, and the
            // base class then re-runs onUpdate for this widget.
            Intent actualizarIntent = new Intent(context, HorarioAppWidget.class);
            actualizarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
            actualizarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[] { appWidgetId });
            actualizarIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE );

            // One request code per widget, so each picker keeps its own widget id.
            PendingIntent actualizarPending = PendingIntent.getBroadcast(context,appWidgetId,actualizarIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT );

            // Collection rows cannot hold their own PendingIntent, so the list gets this template
            // and each row supplies only the extras to merge in.
            views.setPendingIntentTemplate(R.id.lvwHW_Horarios,actualizarPending);
            // Makes the list re-query its adapter so the picker reflects the current horarios.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.lvwHW_Horarios);

        }

        else{
            //horarios DB
            DataBaseManager admin = new DataBaseManager(context);
            Intent intent;
            TaskStackBuilder stackBuilder;
            PendingIntent resultPendingIntent;
            String currentDaySplit;
            String nextDaySplit;
            Cursor fila;
            Cursor filaAsig;
            Cursor filaAj;
            AjustesModel ajus;
            // The stored horario id; within this branch it is never "-1".
            String idHor = pref.getString(appWidgetId + "-widget", "-1");

            // Loads the horario row. Column 0 is its id and column 12 is read below as the
            // notification switch. If no row matches, the final else shows the picker again.
            fila = admin.obtenerHorarios(idHor);
            if (fila.moveToFirst()) {

                // Notification id built by prefixing "20" to the horario id: horario "5" gives
                // "205", so notify id 205. It is also the request code of the activity
                // PendingIntent, and onDeleted derives the same value to cancel it.
                String idNoti = "20" + fila.getString(0);

                // Horario found: the schedule panel replaces the picker.
                views.setViewVisibility(R.id.conHorarioWidget, View.VISIBLE);
                views.setViewVisibility(R.id.sinHorarioWidget, View.GONE);

                //current
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
                int day = calendar.get(Calendar.DAY_OF_WEEK);

                // Maps the weekday to the one-letter day codes the subject queries take, and also
                // the following day's code for the fallback. Saturday wraps to "D" and Sunday to
                // "L".
                switch(day) {
                    case Calendar.SUNDAY:
                        currentDaySplit ="D";
                        nextDaySplit = "L";
                        break;
                    case Calendar.MONDAY:
                        currentDaySplit = "L";
                        nextDaySplit = "M";
                        break;
                    case Calendar.TUESDAY:
                        currentDaySplit = "M";
                        nextDaySplit = "X";
                        break;
                    case Calendar.WEDNESDAY:
                        currentDaySplit = "X";
                        nextDaySplit = "J";
                        break;
                    case Calendar.THURSDAY:
                        currentDaySplit = "J";
                        nextDaySplit = "V";
                        break;
                    case Calendar.FRIDAY:
                        currentDaySplit = "V";
                        nextDaySplit = "S";
                        break;
                    case Calendar.SATURDAY:
                        currentDaySplit = "S";
                        nextDaySplit = "D";
                        break;
                    // Not reached for DAY_OF_WEEK values; the empty codes keep both variables
                    // definitely assigned for the compiler.
                    default:
                        currentDaySplit = "";
                        nextDaySplit = "";
                }


                //ACCESO A EVENTOS DESDE EL WIDGET
                if (pref.getBoolean(appWidgetId + "-muestra_eventos",false)) {
                    // "<appWidgetId>-muestra_eventos" is written by resizeWidget from this widget's
                    // height, so this keeps the events section consistent after a full update.
                    views.setViewVisibility(R.id.sectionWidgetEventos, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.sectionWidgetEventos,View.GONE);
                }


                // Subjects for today's day code in the query's order; only the first row is
                // displayed, as the class to show.
                filaAsig = admin.obtenerAsignaturasOrdenado(idHor,currentDaySplit);


                //CREAR VISTAS --//
                if (pref.getString("vista","lista").equals("lista")) {
                    intent = new Intent(context, HorarioAsignaturas.class);
                } else {
                    intent = new Intent(context, Horario.class);
                }

                // Both screens receive the horario id under the extra key "idHorario".
                intent.putExtra("idHorario", idHor);

                stackBuilder = TaskStackBuilder.create(context);
                // addNextIntentWithParentStack places the activity's declared parents ahead of it,
                // so back navigation from the notification goes through the app's parent screens.
                stackBuilder.addNextIntentWithParentStack(intent);

                // The notification id as request code, so each horario's notification keeps its own
                // extras.
                resultPendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(idNoti), PendingIntent.FLAG_UPDATE_CURRENT);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels exist from API 26. Creating a channel whose id already
                // exists only updates its name and description, so repeating this on every update
                // adds no duplicates.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "default";
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "HORARIO DE CLASES", NotificationManager.IMPORTANCE_DEFAULT);

                    notificationChannel.setDescription("Notificaciones de clases proximas");

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                // An empty stored id skips the class card; the else below shows the no-horario
                // message and cancels the notification.
                if (!idHor.isEmpty()) {

                    // Today has at least one subject, so its first row is shown. Columns read
                    // here: 0 subject id, 1 name, 2 profesor, 3 and 4 start and end hours, 5 sala,
                    // 6 icon colour, 9 average as text, 11 estado.
                    if (filaAsig.moveToFirst()) {
                        views.setViewVisibility(R.id.sinClasesWidget,View.GONE);
                        views.setViewVisibility(R.id.conClasesWidget,View.VISIBLE);
                        String asigna = filaAsig.getString(1);
                        // The icon letter is the name's first character upper-cased, e.g.
                        // "historia" shows "H".
                        views.setTextViewText(R.id.iconWidgetAsignatura, asigna.substring(0, 1).toUpperCase());
                        views.setTextViewText(R.id.listWidgetTituloAsignatura, asigna);
                        views.setTextViewText(R.id.listWidgetProfesorAsignatura, context.getResources().getString(R.string.asignaturas_profesor) + ": " + filaAsig.getString(2));
                        views.setTextViewText(R.id.listWidgetSalaAsignatura, context.getResources().getString(R.string.asignaturas_sala) + ": " + filaAsig.getString(5));
                        // The title carries today's start hour, e.g. start "08:00" gives
                        // "<titulo_widget>: 08:00 <notificacion_hrs>".
                        views.setTextViewText(R.id.tituloWidget, context.getResources().getString(R.string.titulo_widget) + ": " + filaAsig.getString(3) + " " + context.getResources().getString(R.string.notificacion_hrs));
                        views.setTextViewText(R.id.listWidgetHorasAsignatura, filaAsig.getString(3) + " - " + filaAsig.getString(4));
                        views.setTextViewText(R.id.listWidgetTextPromedioAsignatura,context.getResources().getString(R.string.asignatura_promedio) +": ");
                        views.setTextViewText(R.id.listWidgetPromedioAsignatura,filaAsig.getString(9));

                        String notaPromedioText = filaAsig.getString(9);
                        String evaTotal = filaAsig.getString(10);
                        String estado = filaAsig.getString(11);
                        double aprueba;
                        double aproExamen;

                        //AJUSTES
                        filaAj = admin.obtenerAjustes(filaAsig.getString(0));
                        // Per-subject grading settings. When no row exists, one is inserted from
                        // the global preferences and read back. The defaults are max 7, min 1,
                        // pass 4, 1 decimal, exam pass 4, the first boolean off, and approximation
                        // on.
                        if (filaAj.moveToFirst()) {

                            ajus = new AjustesModel(filaAj.getString(0),filaAj.getString(1),filaAj.getString(2),
                                    filaAj.getDouble(3), filaAj.getDouble(4),
                                    filaAj.getDouble(5),filaAj.getInt(6),filaAj.getDouble(7),
                                    (filaAj.getInt(8) == 1),(filaAj.getInt(9) == 1));

                        } else {
                            admin.insertarAjustes(filaAsig.getString(0),
                                    "ponderado",
                                    pref.getString("notaMaxima","7"),
                                    pref.getString("notaMinima","1"),
                                    pref.getString("notaAprobacion","4"),
                                    String.valueOf(pref.getInt("decimales", 1)),
                                    pref.getString("aprobacionExamen","4"),
                                    "0",
                                    (pref.getBoolean("aproximacion",true) ? "1" : "0"));
                            // The empty cursor is closed before filaAj is pointed at the re-query;
                            // that second cursor is closed after this block.
                            filaAj.close();
                            filaAj = admin.obtenerAjustes(filaAsig.getString(0));
                            if (filaAj.moveToFirst()) {

                                ajus = new AjustesModel(filaAj.getString(0),filaAj.getString(1),filaAj.getString(2),
                                        filaAj.getDouble(3), filaAj.getDouble(4),
                                        filaAj.getDouble(5),filaAj.getInt(6),filaAj.getDouble(7),
                                        (filaAj.getInt(8) == 1),(filaAj.getInt(9) == 1));

                            } else {
                                // If the inserted row still cannot be read, an in-memory model
                                // with id "-1" and the same preference defaults is built without
                                // another write, so the colouring below still has thresholds.
                                ajus = new AjustesModel("-1",filaAsig.getString(0),
                                        "ponderado",
                                        Double.parseDouble(pref.getString("notaMaxima","7")),
                                        Double.parseDouble(pref.getString("notaMinima","1")),
                                        Double.parseDouble(pref.getString("notaAprobacion","4")),
                                        Integer.parseInt(String.valueOf(pref.getInt("decimales", 1))),
                                        Double.parseDouble(pref.getString("aprobacionExamen","4")),
                                        false,
                                        pref.getBoolean("aproximacion",true));

                            }
                        }
                        filaAj.close();

                        // Pass mark and exam pass mark from the settings, the thresholds that
                        // colour the average.
                        aprueba = ajus.getAprobacion();
                        aproExamen = ajus.getAprobacionExamen();

                        //PROMEDIO EVALUACIONES
                        if (pref.getBoolean("mostrar_promedio",false)) {

                            views.setViewVisibility(R.id.layoutPromedio, View.VISIBLE);

                            if (notaPromedioText != null) {
                                // Averages may be stored with a decimal comma, so "4,5" becomes
                                // "4.5" before parsing.
                                double notaProm = Double.parseDouble(notaPromedioText.replace(",", "."));
                                // When isExamen() is true, the average is compared with
                                // getAprobacion(); at or above it is green. Below it, a missing
                                // estado or one equal to any of three localized strings gives
                                // "#e53935", and any other estado the lighter "#e96966". Example:
                                // pass 4.0, average 3.8, estado not among the three, gives the
                                // lighter colour.
                                if (ajus.isExamen()) {
                                    if (notaProm >= aprueba) {
                                        views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#00c853"));
                                    } else if (estado != null) {
                                        if (estado.equals(context.getResources().getString(R.string.error_por_menor)) ||
                                                estado.equals(context.getResources().getString(R.string.triste_realidad)) ||
                                                estado.equals(context.getResources().getString(R.string.asignatura_nologrado))) {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                        } else  {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e96966"));
                                        }
                                    } else {
                                        views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                    }
                                } else {
                                    // Otherwise the threshold is getAprobacionExamen(): with 4.0,
                                    // an average of 4.0 is green and 3.9 is red.
                                    if (notaProm >= aproExamen) {
                                        views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#00c853"));
                                    } else {
                                        views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                    }
                                }

                            } else {
                                // No average yet: the value is replaced by the
                                // asignaturas_sin_notas text in black.
                                views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#000000"));
                                views.setTextViewText(R.id.listWidgetPromedioAsignatura,context.getResources().getString(R.string.asignaturas_sin_notas));
                            }
                        } else {
                            views.setViewVisibility(R.id.layoutPromedio, View.GONE);
                        }

                        //CREAR NOTIFICACION
                        if (fila.getInt(12) == 1) {
                            String siguiente = filaAsig.getString(7);

                            // The channel id "default" matches the channel created above. Setting
                            // it ongoing keeps it from being swiped away. Posting again under the
                            // same id replaces the earlier content, so there is one notification
                            // per horario.
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(context, "default")
                                            .setSmallIcon(R.drawable.ic_iconhorario)
                                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                            .setContentTitle(context.getResources().getString(R.string.notificacion_titulo) + ": " + filaAsig.getString(3) + " " + context.getResources().getString(R.string.notificacion_hrs))
                                            .setContentText(asigna + " " + context.getResources().getString(R.string.notificacion_sala) + " " + filaAsig.getString(5))
                                            .setOngoing(true)
                                            .setContentIntent(resultPendingIntent)
                                            .setShowWhen(false);

                            NotificationManager notificationManager1 =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (notificationManager1 != null) {
                                notificationManager1.notify(Integer.parseInt(idNoti), mBuilder.build());
                            }
                        }

                        // Column 6 holds a colour int applied as the icon's background.
                        views.setInt( R.id.iconWidgetAsignatura, "setBackgroundColor", filaAsig.getInt(6));

                    } else {
                        // No class today. The ordered cursor is closed before filaAsig is reused
                        // for the next day's query, whose cursor is closed after the branches.
                        filaAsig.close();
                        filaAsig = admin.obtenerAsignaturas(idHor,nextDaySplit);

                        // Same rendering as today's branch, except that the title reads
                        // tomorrow_widget instead of the start hour.
                        if (filaAsig.moveToFirst()) {
                            views.setViewVisibility(R.id.sinClasesWidget, View.GONE);
                            views.setViewVisibility(R.id.conClasesWidget, View.VISIBLE);
                            String asigna = filaAsig.getString(1);
                            views.setTextViewText(R.id.iconWidgetAsignatura, asigna.substring(0, 1).toUpperCase());
                            views.setTextViewText(R.id.listWidgetTituloAsignatura, asigna);
                            views.setTextViewText(R.id.listWidgetProfesorAsignatura, context.getResources().getString(R.string.asignaturas_profesor) + ": " + filaAsig.getString(2));
                            views.setTextViewText(R.id.listWidgetSalaAsignatura, context.getResources().getString(R.string.asignaturas_sala) + ": " + filaAsig.getString(5));
                            views.setTextViewText(R.id.tituloWidget, context.getResources().getString(R.string.titulo_widget) + ": " + context.getResources().getString(R.string.tomorrow_widget));
                            views.setTextViewText(R.id.listWidgetHorasAsignatura, filaAsig.getString(3) + " - " + filaAsig.getString(4));
                            views.setTextViewText(R.id.listWidgetTextPromedioAsignatura,context.getResources().getString(R.string.asignatura_promedio) +": ");
                            views.setTextViewText(R.id.listWidgetPromedioAsignatura,filaAsig.getString(9));

                            String notaPromedioText = filaAsig.getString(9);
                            String evaTotal = filaAsig.getString(10);
                            String estado = filaAsig.getString(11);
                            double aprueba;
                            double aproExamen;

                            //AJUSTES
                            filaAj = admin.obtenerAjustes(filaAsig.getString(0));
                            if (filaAj.moveToFirst()) {

                                ajus = new AjustesModel(filaAj.getString(0),filaAj.getString(1),filaAj.getString(2),
                                        filaAj.getDouble(3), filaAj.getDouble(4),
                                        filaAj.getDouble(5),filaAj.getInt(6),filaAj.getDouble(7),
                                        (filaAj.getInt(8) == 1),(filaAj.getInt(9) == 1));

                            } else {
                                admin.insertarAjustes(filaAsig.getString(0),
                                        "ponderado",
                                        pref.getString("notaMaxima","7"),
                                        pref.getString("notaMinima","1"),
                                        pref.getString("notaAprobacion","4"),
                                        String.valueOf(pref.getInt("decimales", 1)),
                                        pref.getString("aprobacionExamen","4"),
                                        "0",
                                        (pref.getBoolean("aproximacion",true) ? "1" : "0"));
                                Cursor filaAj2 = admin.obtenerAjustes(filaAsig.getString(0));
                                if (filaAj2.moveToFirst()) {

                                    ajus = new AjustesModel(filaAj2.getString(0),filaAj2.getString(1),filaAj2.getString(2),
                                            filaAj2.getDouble(3), filaAj2.getDouble(4),
                                            filaAj2.getDouble(5),filaAj2.getInt(6),filaAj2.getDouble(7),
                                            (filaAj2.getInt(8) == 1),(filaAj2.getInt(9) == 1));

                                } else {
                                    ajus = new AjustesModel("-1",filaAsig.getString(0),
                                            "ponderado",
                                            Double.parseDouble(pref.getString("notaMaxima","7")),
                                            Double.parseDouble(pref.getString("notaMinima","1")),
                                            Double.parseDouble(pref.getString("notaAprobacion","4")),
                                            Integer.parseInt(String.valueOf(pref.getInt("decimales", 1))),
                                            Double.parseDouble(pref.getString("aprobacionExamen","4")),
                                            false,
                                            pref.getBoolean("aproximacion",true));

                                }
                                filaAj2.close();
                            }
                            filaAj.close();

                            aprueba = ajus.getAprobacion();
                            aproExamen = ajus.getAprobacionExamen();

                            //PROMEDIO EVALUACIONES
                            if (pref.getBoolean("mostrar_promedio",false)) {

                                views.setViewVisibility(R.id.layoutPromedio, View.VISIBLE);

                                if (notaPromedioText != null) {
                                    double notaProm = Double.parseDouble(notaPromedioText.replace(",", "."));
                                    // Same colour rules as in today's branch: getAprobacion() when
                                    // isExamen() is true, getAprobacionExamen() otherwise.
                                    if (ajus.isExamen()) {
                                        if (notaProm >= aprueba) {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#00c853"));
                                        } else if (estado != null) {
                                            if (estado.equals(context.getResources().getString(R.string.error_por_menor)) ||
                                                    estado.equals(context.getResources().getString(R.string.triste_realidad)) ||
                                                    estado.equals(context.getResources().getString(R.string.asignatura_nologrado))) {
                                                views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                            } else  {
                                                views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e96966"));
                                            }
                                        } else {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                        }
                                    } else {
                                        if (notaProm >= aproExamen) {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#00c853"));
                                        } else {
                                            views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#e53935"));
                                        }
                                    }

                                } else {
                                    views.setTextColor(R.id.listWidgetPromedioAsignatura, Color.parseColor("#000000"));
                                    views.setTextViewText(R.id.listWidgetPromedioAsignatura,context.getResources().getString(R.string.asignaturas_sin_notas));
                                }
                            } else {
                                views.setViewVisibility(R.id.layoutPromedio, View.GONE);
                            }

                            //CREAR NOTIFICACION
                            if (fila.getInt(12) == 1) {
                                // Besides posting the notification, this branch saves column 7 of
                                // the next day's subject under the global "currentHora"
                                // preference.
                                String siguiente = filaAsig.getString(7);

                                edit.putString("currentHora", siguiente);
                                edit.apply();

                                // The title says the class is the next day and gives its start
                                // hour, e.g. "<notificacion_titulo>: <tomorrow_widget> <a_las>
                                // 08:00 <notificacion_hrs>".
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context, "default")
                                                .setSmallIcon(R.drawable.ic_iconhorario)
                                                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                                .setContentTitle(context.getResources().getString(R.string.notificacion_titulo) + ": " + context.getResources().getString(R.string.tomorrow_widget) + " " + context.getResources().getString(R.string.a_las) + " " + filaAsig.getString(3) + " " + context.getResources().getString(R.string.notificacion_hrs))
                                                .setContentText(asigna + " " + context.getResources().getString(R.string.notificacion_sala) + " " + filaAsig.getString(5))
                                                .setOngoing(true)
                                                .setContentIntent(resultPendingIntent)
                                                .setShowWhen(false);

                                NotificationManager notificationManager1 =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                if (notificationManager1 != null) {
                                    notificationManager1.notify(Integer.parseInt(idNoti), mBuilder.build());
                                }

                            }


                            views.setInt( R.id.iconWidgetAsignatura, "setBackgroundColor", filaAsig.getInt(6));


                        } else {
                            // Neither today nor the next day has a subject. The no-classes text
                            // replaces the card and the horario's notification is cancelled, so no
                            // earlier class stays posted.
                            views.setViewVisibility(R.id.sinClasesWidget, View.VISIBLE);
                            views.setViewVisibility(R.id.conClasesWidget, View.GONE);
                            views.setTextViewText(R.id.sinClasesWidget, context.getResources().getString(R.string.sin_clases_widget));
                            views.setTextViewText(R.id.tituloWidget, context.getResources().getString(R.string.titulo_widget));

                            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager2 != null) {
                                notificationManager2.cancel(Integer.parseInt(idNoti));
                            }
                        }
                    }

                } else {
                    // The stored id is empty: the no-horario text is shown and the notification is
                    // cancelled.
                    views.setViewVisibility(R.id.sinClasesWidget, View.VISIBLE);
                    views.setViewVisibility(R.id.conClasesWidget, View.GONE);
                    views.setTextViewText(R.id.sinClasesWidget, context.getResources().getString(R.string.sin_horario_widget));


                    views.setTextViewText(R.id.tituloWidget, context.getResources().getString(R.string.titulo_widget));

                    NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager2 != null) {
                        notificationManager2.cancel(Integer.parseInt(idNoti));
                    }
                }

                // Closes whichever cursor filaAsig refers to last: today's query, or the next-day
                // query if the fallback ran. Then the horario cursor.
                filaAsig.close();
                // The horario cursor is closed here, after every use of column 12.
                fila.close();

                //ACCESO A EVENTOS DESDE EL WIDGET
                intent = new Intent(context, AdaptadorEventosWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // As with the picker's adapter, the widget id rides in the data URI, so each
                // widget keeps a separate events adapter.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(R.id.eventosLisviewWidget, intent);
                views.setEmptyView(R.id.eventosLisviewWidget, R.id.sinEventosWidget);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.eventosLisviewWidget);

                //INTENT PARA FUNCIONAR EL ONCLICK
                if (!idHor.isEmpty()) {
                    if (pref.getString("vista","lista").equals("lista")) {
                        intent = new Intent(context, HorarioAsignaturas.class);
                    } else {
                        intent = new Intent(context, Horario.class);
                    }
                    intent.putExtra("idHorario", idHor);
                } else {
                    intent = new Intent(context, MainActivity.class);
                }


                // Tapping anywhere on the widget body fires this; it is set on the root layout. The
                // widget id as request code, and the update flag, keep each widget's own horario.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.layoutWidget,pendingIntent);


            } else {
                // The stored id matched no horario row, so the picker is shown again for a new
                // choice. The old id stays in preferences until onReceive saves another.
                views.setViewVisibility(R.id.conHorarioWidget, View.GONE);
                views.setViewVisibility(R.id.sinHorarioWidget, View.VISIBLE);

                Intent intentAdapter = new Intent(context, AdaptadorHorariosWidget.class);
                intentAdapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // When intents are compared, the extras are ignored,
                // so we need to embed the extras into the data so that the extras will not be ignored.
                intentAdapter.setData(Uri.parse(intentAdapter.toUri(Intent.URI_INTENT_SCHEME)));

                views.setRemoteAdapter(R.id.lvwHW_Horarios, intentAdapter);
                views.setEmptyView(R.id.lvwHW_Horarios, R.id.lblHW_SinHorariosWidget);

                Intent actualizarIntent = new Intent(context, HorarioAppWidget.class);
                actualizarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
                actualizarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[] { appWidgetId });
                actualizarIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE );

                PendingIntent actualizarPending = PendingIntent.getBroadcast(context,appWidgetId,actualizarIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT );

                views.setPendingIntentTemplate(R.id.lvwHW_Horarios,actualizarPending);

                // Only the horario cursor was opened on this path, so only it is closed.
                fila.close();

                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.lvwHW_Horarios);
            }

        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    //--------------RECIBE: ES ACTIVADO P0R EL INTENT DE ID DE HORARIO--------------//
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onReceive(Context context, Intent intent){

        // Present only on broadcasts that carry a chosen horario, such as clicks sent through the
        // picker's template. Other broadcasts pass straight to the base class.
        String idHorario = intent.getStringExtra(IDHORARIO);

        if (idHorario!=null){


            //preferences
            SharedPreferences pref =
                    context.getSharedPreferences(
                            context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The id is saved only for a valid widget id, since the key is built as
            // "<appWidgetId>-widget".
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                // apply() updates the in-memory preferences at once, so the update dispatched by
                // super.onReceive below already reads the new horario id. Calling super first
                // would render the old choice.
                edit.putString(appWidgetId+ "-widget",idHorario);
                edit.apply();

            }
        }

        // AppWidgetProvider turns ACTION_APPWIDGET_UPDATE with EXTRA_APPWIDGET_IDS into onUpdate,
        // and other widget actions into their own callbacks.
        super.onReceive(context, intent);
    }

    //--------------------FUNCION AL ACTUALIZAR------------------//
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            // Each widget is rebuilt on its own from its "<id>-widget" preference.
            updateAppWidget(context, appWidgetManager, appWidgetId);

        }

    }


    //-----------------FUNCION AL ENCENDER---------------//
    @Override
    public void onEnabled(Context context) {

    }

    //----------------FUNCION AL CAMBIAR OPCIONES---------------------------//
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Fresh views carrying only the events section's visibility are merged into this widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.horario_app_widget);
        // Only the events section's visibility is written into the fresh views, and it is also
        // recorded, so a later full update in updateAppWidget shows the same state.
        resizeWidget(newOptions,views,context,appWidgetId);

        // A partial update merges these actions into the current widget instead of replacing it,
        // so the class card and lists stay as they were.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    //----------------FUNCION DE RESIZE------------------------//
    private void resizeWidget(Bundle newOptions, RemoteViews views, Context context, int appWidgetId) {

        //preferences
        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // The maximum height in dp reported for the widget; getInt returns 0 if the bundle lacks
        // the key.
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Above 250 dp the events section is shown: 300 shows it, while exactly 250 or 180 hides
        // it.
        if (maxHeight > 250) {
            views.setViewVisibility(R.id.sectionWidgetEventos,View.VISIBLE);
            edit.putBoolean(appWidgetId + "-muestra_eventos",true);
            edit.apply();
        } else {
            views.setViewVisibility(R.id.sectionWidgetEventos,View.GONE);
            edit.putBoolean(appWidgetId + "-muestra_eventos",false);
            edit.apply();
        }
    }


    //----------------FUNCION AL APAGAR---------------------------//
    @Override
    public void onDeleted(Context context,int[] appWidgetIds) {

        // Each removed widget cancels the notification of its own horario.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences pref =
                    context.getSharedPreferences(
                            context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);


            String idHor = pref.getString(appWidgetId + "-widget", "-1");

            // Same id scheme as in updateAppWidget, e.g. horario "5" gives 205.
            String idNoti = "20" + idHor;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "default";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "HORARIO DE CLASES", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription("Notificaciones de clases proximas");

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }


            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A widget without an assigned horario has no notification to cancel
            if (notificationManager2 != null && !idHor.equals("-1")) {
                // With no horario the string would be "20-1", which parseInt cannot read, so the
                // check also keeps parseInt from being reached.
                notificationManager2.cancel(Integer.parseInt(idNoti));
            }

        }


        super.onDeleted(context,appWidgetIds);
    }


}
