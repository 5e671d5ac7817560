/*
 * Serves the list inside a home-screen widget, creating one factory per binding intent and reading
 * the widget id from that intent. The widget framework calls onCreate first, which opens the
 * preference file, a database manager and an empty event list. onDataSetChanged then reloads the
 * events for the schedule id saved under the widget's key. It orders the events by priority or by
 * time according to a preference, and rewrites each stored date from year-month-day form into
 * day/month/year plus hours:minutes. getCount reports every loaded event, but getViewAt fills text
 * and a coloured priority tile only for the first five positions. All state lives in the factory's
 * fields, shared across these callbacks.
 */
package com.priravex.horariodeclases;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.priravex.horariodeclases.Models.ClaseEventos;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**Adaptador de los Eventos para el Widget*/
public class AdaptadorEventosWidget extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request builds a new factory bound to the widget id carried by the intent.
        return new EventosWidgetListView(getApplicationContext(), intent);
    }

    class EventosWidgetListView implements RemoteViewsService.RemoteViewsFactory {

        private Context context = null;
        private int appWidgetId;
        private Cursor cursorEventos;
        private DataBaseManager db;
        private int cantidad;
        private List<ClaseEventos> eventos;
        private SharedPreferences sp;
        private String idHorario;

        public EventosWidgetListView(Context context, Intent intent) {
            this.context = context;
            // A missing extra yields INVALID_APPWIDGET_ID, which is 0, so the lookup key below
            // becomes "0-widget".
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        //Crear Conexiones
        @Override
        public void onCreate() {
            // Opens the named preference file whose name comes from the preference_file_key
            // string, the same one AdaptadorAsignaturas opens; it holds the per-widget schedule
            // ids and the event ordering.
            sp = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            db = new DataBaseManager(context);
            eventos = new ArrayList<>();
        }

        //Cargar Datos
        @Override
        public void onDataSetChanged() {

            // The previous cursor is closed before a new query, so repeated refreshes do not leave
            // cursors open.
            if (cursorEventos != null) {
                cursorEventos.close();
            }

            // The list is emptied so a reload replaces the old events instead of appending to
            // them.
            if (eventos.size() > 0)
                eventos.clear();

            // The key is the widget id followed by "-widget", e.g. id 7 reads "7-widget"; an
            // absent key gives the empty string.
            idHorario = sp.getString("" + appWidgetId + "-widget", "");
            if(idHorario != null){
                // An empty id or "-1" means no schedule is assigned, so the list stays empty and
                // the widget shows no rows.
                if((!idHorario.isEmpty()) && (!idHorario.equals("-1"))) {

                    // Any value other than "prioridad", including the default "tiempo", takes the
                    // time-ordered query.
                    String ordenarEventos = sp.getString("ordenar_eventos", "tiempo");
                    if (ordenarEventos.equals("prioridad"))
                        cursorEventos = db.obtenerEventosPrioridad(idHorario);
                    else
                        cursorEventos = db.obtenerEventosTiempo(idHorario);

                    Calendar calendario = GregorianCalendar.getInstance();
                    // Column 4 of the cursor must be in year-month-day hours:minutes form for this
                    // parser.
                    DateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String dia, mes, hora, minuto, fecha, horario;
                    Date date = null;

                    try {
                        // An empty cursor makes moveToFirst return false, leaving the list empty.
                        if (cursorEventos.moveToFirst()) {
                            // A parse failure aborts the loop, keeping only the events already
                            // added.
                            date = formatoEntrada.parse(cursorEventos.getString(4));
                            calendario.setTime(date);
                            // Calendar months start at 0, so one is added; January gives 0 + 1 =
                            // 1, padded below to "01".
                            int m = (calendario.get(Calendar.MONTH)) + 1;

                            // Day, month, hour and minute are each left-padded to two digits, so
                            // day 7 becomes "07" and minute 5 becomes "05".
                            if (calendario.get(Calendar.DAY_OF_MONTH) < 10)
                                dia = String.valueOf("0" + calendario.get(Calendar.DAY_OF_MONTH));
                            else
                                dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
                            if (m < 10)
                                mes = String.valueOf("0" + m);
                            else
                                mes = String.valueOf(m);

                            if (calendario.get(Calendar.HOUR_OF_DAY) < 10)
                                hora = String.valueOf("0" + calendario.get(Calendar.HOUR_OF_DAY));
                            else
                                hora = String.valueOf(calendario.get(Calendar.HOUR_OF_DAY));
                            if (calendario.get(Calendar.MINUTE) < 10)
                                minuto = String.valueOf("0" + calendario.get(Calendar.MINUTE));
                            else
                                minuto = String.valueOf(calendario.get(Calendar.MINUTE));

                            // The year is appended unpadded, giving the day/month/year form that
                            // the list adapters parse.
                            fecha = dia + "/" + mes + "/" + calendario.get(Calendar.YEAR);
                            horario = hora + ":" + minuto;

                            // Columns are passed in the order 0, 2, 3, then the rebuilt date and
                            // time, then 5, 6 and 1.
                            eventos.add(new ClaseEventos(cursorEventos.getString(0), cursorEventos.getString(2), cursorEventos.getString(3), fecha, horario, cursorEventos.getString(5), cursorEventos.getString(6), cursorEventos.getString(1)));

                            // Every following row repeats the same parsing, padding and building
                            // steps as the first.
                            while (cursorEventos.moveToNext()) {
                                date = formatoEntrada.parse(cursorEventos.getString(4));
                                calendario.setTime(date);
                                int n = (calendario.get(Calendar.MONTH)) + 1;

                                if (calendario.get(Calendar.DAY_OF_MONTH) < 10)
                                    dia = String.valueOf("0" + calendario.get(Calendar.DAY_OF_MONTH));
                                else
                                    dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
                                if (n < 10)
                                    mes = String.valueOf("0" + n);
                                else
                                    mes = String.valueOf(n);

                                if (calendario.get(Calendar.HOUR_OF_DAY) < 10)
                                    hora = String.valueOf("0" + calendario.get(Calendar.HOUR_OF_DAY));
                                else
                                    hora = String.valueOf(calendario.get(Calendar.HOUR_OF_DAY));
                                if (calendario.get(Calendar.MINUTE) < 10)
                                    minuto = String.valueOf("0" + calendario.get(Calendar.MINUTE));
                                else
                                    minuto = String.valueOf(calendario.get(Calendar.MINUTE));


                                fecha = dia + "/" + mes + "/" + calendario.get(Calendar.YEAR);
                                horario = hora + ":" + minuto;

                                eventos.add(new ClaseEventos(cursorEventos.getString(0), cursorEventos.getString(2), cursorEventos.getString(3), fecha, horario, cursorEventos.getString(5), cursorEventos.getString(6), cursorEventos.getString(1)));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            // Closes whatever cursor the last reload left open.
            if (cursorEventos != null) cursorEventos.close();
        }

        @Override
        public int getCount() {
            // Counts every loaded event, even though getViewAt fills only the first five rows.
            return eventos.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {

            // Every position gets a new RemoteViews from the same layout.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.eventos_listview_widget);

            //Solo se llenan los primeros cinco eventos
            if(position < 5) {
                rv.setTextViewText(R.id.listWidgetTituloEvento, eventos.get(position).getTitulo());
                rv.setTextViewText(R.id.listWidgetFechaEvento, eventos.get(position).getFecha() + " "
                        + eventos.get(position).getHora() + " " + context.getResources().getString(R.string.notificacion_hrs));
                rv.setTextViewText(R.id.listWidgetAsignaturaEvento, eventos.get(position).getAsignatura());

                String prioridad = eventos.get(position).getPrioridad();

                // Each of "A", "B" and "C" sets a letter string and a tile colour; other values
                // leave the tile as laid out, and a null priority throws NullPointerException.
                switch (prioridad) {
                    case "A":
                        rv.setTextViewText(R.id.iconWidgetEventos, context.getResources().getString(R.string.alta_letra));
                        rv.setInt(R.id.iconWidgetEventos, "setBackgroundColor", Color.parseColor("#ff0000"));
                        break;
                    case "B":
                        rv.setTextViewText(R.id.iconWidgetEventos, context.getResources().getString(R.string.media_letra));
                        rv.setInt(R.id.iconWidgetEventos, "setBackgroundColor", Color.parseColor("#f57f17"));
                        break;
                    case "C":
                        rv.setTextViewText(R.id.iconWidgetEventos, context.getResources().getString(R.string.baja_letra));
                        rv.setInt(R.id.iconWidgetEventos, "setBackgroundColor", Color.parseColor("#43a047"));
                        break;
                }
            }

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Only one row layout is used, so a single view type is reported.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return eventos.get(position).getIntId();
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from each event's integer id and are reported as stable.
            return true;
        }
    }
}
