/*
 * Supplies the rows of an app widget's collection view. The service returns a factory that loads
 * every schedule from DataBaseManager into a list and renders each one as a RemoteViews row. The
 * framework calls onCreate first, which builds the database manager and the list. It then calls
 * onDataSetChanged before rows are requested and on each refresh, getCount and getViewAt per row,
 * and finally onDestroy. Each row carries its schedule id as a fill-in extra, which the framework
 * merges into the widget's pending intent template when the row is clicked.
 */
package com.priravex.horariodeclases;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.priravex.horariodeclases.Models.ClaseHorarios;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorHorariosWidget extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets a new factory, bound to the application context and to the intent that
        // names the widget.
        return(new HorariosWidgetListView(getApplicationContext(), intent));
    }

    class HorariosWidgetListView implements RemoteViewsFactory {
        private Context context=null;
        private int appWidgetId;
        private List<ClaseHorarios> horarios;
        private DataBaseManager db;
        private Cursor cursorHorarios;
        private int cantidad;
        private SharedPreferences sp;
        private String idHorario;
        private SharedPreferences.Editor editor;

        public HorariosWidgetListView(Context context, Intent intent) {
            this.context=context;

            // If the intent carries no widget id, INVALID_APPWIDGET_ID is stored.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            // This is the same private preference file the list adapter uses for "horarioActual".
            sp = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), MODE_PRIVATE);
            db = new DataBaseManager(context);
            horarios = new ArrayList<>();
        }

        /**
         * Reloads the whole list. The previous cursor is closed first, and the new one stays open
         * until the next refresh or onDestroy.
         */
        @Override
        public void onDataSetChanged() {
            // The previous cursor is released before its reference is replaced, so repeated
            // refreshes don't leave cursors open.
            if (cursorHorarios != null) cursorHorarios.close();
            // The list is emptied before reloading, so a refresh replaces the rows instead of
            // appending duplicates.
            if (horarios.size() > 0) horarios.clear();
            cursorHorarios = db.obtenerHorarios();

            if (cursorHorarios.moveToFirst()) {
                // Column 0 becomes the id and columns 1 to 3 the text fields. Columns 4 to 12 are
                // read as integers and become true only when exactly 1, so any other stored value
                // counts as false.
                horarios.add(new ClaseHorarios(cursorHorarios.getInt(0), cursorHorarios.getString(1), cursorHorarios.getString(2), cursorHorarios.getString(3),
                        cursorHorarios.getInt(4) == 1, cursorHorarios.getInt(5) == 1, cursorHorarios.getInt(6) == 1, cursorHorarios.getInt(7) == 1,
                        cursorHorarios.getInt(8) == 1, cursorHorarios.getInt(9) == 1, cursorHorarios.getInt(10) == 1, cursorHorarios.getInt(11) == 1, cursorHorarios.getInt(12) == 1));

                // moveToFirst already positioned the cursor on row one, so this loop adds the
                // remaining rows with the same column mapping.
                while (cursorHorarios.moveToNext()) {
                    horarios.add(new ClaseHorarios(cursorHorarios.getInt(0), cursorHorarios.getString(1), cursorHorarios.getString(2), cursorHorarios.getString(3),
                            cursorHorarios.getInt(4) == 1, cursorHorarios.getInt(5) == 1, cursorHorarios.getInt(6) == 1, cursorHorarios.getInt(7) == 1,
                            cursorHorarios.getInt(8) == 1, cursorHorarios.getInt(9) == 1, cursorHorarios.getInt(10) == 1, cursorHorarios.getInt(11) == 1, cursorHorarios.getInt(12) == 1));

                }
            }
        }

        @Override
        public void onDestroy() {
            if (cursorHorarios != null) cursorHorarios.close();
        }

        @Override
        public int getCount() {
            return(horarios.size());
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row=new RemoteViews(context.getPackageName(),
                    R.layout.horarios_listview);

            // Days are built exactly as in the list adapter: Monday to Sunday, joined by " - ",
            // empty when no day is set.
            row.setTextViewText(R.id.listTitulo, horarios.get(position).getNombre());
            String dias_str = "";

            if (horarios.get(position).isLunes()) {
                dias_str += context.getResources().getString(R.string.tab_text_l);
            }
            if (horarios.get(position).isMartes()) {
                if (dias_str.isEmpty()) dias_str += context.getResources().getString(R.string.tab_text_m);
                else dias_str += " - " + context.getResources().getString(R.string.tab_text_m);
            }
            if (horarios.get(position).isMiercoles()) {
                if (dias_str.isEmpty()) dias_str += context.getResources().getString(R.string.tab_text_x);
                else dias_str += " - " + context.getResources().getString(R.string.tab_text_x);
            }
            if (horarios.get(position).isJueves()) {
                if (dias_str.isEmpty()) {
                    dias_str += context.getResources().getString(R.string.tab_text_j);
                } else dias_str += " - " + context.getResources().getString(R.string.tab_text_j);
            }
            if (horarios.get(position).isViernes()) {
                if (dias_str.isEmpty()) dias_str += context.getResources().getString(R.string.tab_text_v);
                else dias_str += " - " + context.getResources().getString(R.string.tab_text_v);
            }
            if (horarios.get(position).isSabado()) {
                if (dias_str.isEmpty()) dias_str += context.getResources().getString(R.string.tab_text_s);
                else dias_str += " - " + context.getResources().getString(R.string.tab_text_s);
            }
            if (horarios.get(position).isDomingo()) {
                if (dias_str.isEmpty()) dias_str += context.getResources().getString(R.string.tab_text_d);
                else dias_str += " - " + context.getResources().getString(R.string.tab_text_d);
            }

            row.setTextViewText(R.id.listDias, dias_str);
            row.setTextViewText(R.id.listInicio, context.getResources().getString(R.string.horario_inicio)+" "+ horarios.get(position).getHoraInicio());
            row.setTextViewText(R.id.listFin, context.getResources().getString(R.string.horario_fin)+" "+ horarios.get(position).getHoraFin());
            row.setImageViewResource(R.id.imageViewHorario, R.drawable.ic_menu_event);
            // The block background is forced to white on every row.
            row.setInt(R.id.lblHL_Bloque, "setBackgroundColor", Color.parseColor("#ffffff"));

            Bundle extras = new Bundle();
            // The id travels as a string under "IDHORARIO"; the receiver of the click intent reads
            // it from there.
            extras.putString("IDHORARIO", String.valueOf(horarios.get(position).getId()));
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);

            row.setOnClickFillInIntent(R.id.lblHL_Bloque, fillInIntent);
            return(row);
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the framework show its default loading row.
            return(null);
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same horarios_listview layout, so one view type is enough.
            return(1);
        }

        @Override
        public long getItemId(int position) {
            return horarios.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids hold because getItemId returns each schedule's database id, which stays
            // with that schedule across refreshes.
            return(true);
        }
    }
}
