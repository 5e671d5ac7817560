/*
 * Backs a list view of schedules. Each ClaseHorarios in the supplied list becomes one freshly
 * inflated row showing its name, its active days joined with " - ", its start and end times, and
 * an icon tinted from the "color_tema" default preference. Before any row is drawn, the
 * constructor makes sure "horarioActual" in the app's private preference file names a schedule
 * that DataBaseManager can return. If it doesn't, the first schedule id from obtenerHorarios() is
 * stored in its place. The list is kept by reference, so changes made to it by the caller show up
 * through getCount and getView.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravex.horariodeclases.Models.ClaseHorarios;

import java.util.List;

public class AdaptadorHorarios extends BaseAdapter {

    Context context;
    List<ClaseHorarios> horarios;
    private SharedPreferences sp;
    private String idHorario;
    private SharedPreferences preferences;

    public AdaptadorHorarios(Context context, List<ClaseHorarios> horarios) {
        this.context = context;
        this.horarios = horarios;
        // Two stores are used: sp is the app-specific file named by preference_file_key and holds
        // "horarioActual", while preferences is the default file and is read only for the theme
        // color in getView.
        sp = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        DataBaseManager db = new DataBaseManager(context);

        // A missing key reads as "", which the check below treats the same as a stored id with no
        // matching schedule.
        idHorario = sp.getString("horarioActual", "");
        // The lookup runs even when the id is empty; its cursor is closed after the fallback in
        // both cases.
        Cursor cursorHorarios = db.obtenerHorarios(idHorario);
        // The fallback is taken when no id is stored, or when the stored id returns no rows (for
        // example, that schedule was deleted).
        if (idHorario.isEmpty() || !cursorHorarios.moveToFirst()) {
            // Si no hay horario actual válido, se toma el primero disponible
            Cursor todosHorarios = db.obtenerHorarios();
            if (todosHorarios.moveToFirst()) {
                // Column 0 of the first row is taken as the schedule id. With no schedules at all,
                // idHorario keeps its old value and nothing is written.
                idHorario = todosHorarios.getString(0);
                editor.putString("horarioActual", idHorario);
                editor.apply();
            }
            todosHorarios.close();
        }
        cursorHorarios.close();

    }

    @Override
    public int getCount() {
        return horarios.size();
    }

    @Override
    public Object getItem(int position) {
        return horarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The model's own id is the row id, so list callbacks receive the schedule id rather than
        // the position.
        return horarios.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates and fills a new row.
        View vista = LayoutInflater.from(context).inflate(R.layout.horarios_listview, null);

        TextView nombre = (TextView) vista.findViewById(R.id.listTitulo);
        TextView dias = (TextView) vista.findViewById(R.id.listDias);
        TextView inicio = (TextView) vista.findViewById(R.id.listInicio);
        TextView fin = (TextView) vista.findViewById(R.id.listFin);
        ImageView miniHorario = (ImageView) vista.findViewById(R.id.imageViewHorario);
        nombre.setText(horarios.get(position).getNombre());
        // Days are appended Monday to Sunday, with " - " added only once the string is non-empty.
        // For example, lunes, miercoles and viernes give the l, x and v labels in that order with
        // two separators. A schedule with no day set shows an empty string.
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

        dias.setText(dias_str);
        inicio.setText(context.getResources().getString(R.string.horario_inicio)+" "+horarios.get(position).getHoraInicio());
        fin.setText(context.getResources().getString(R.string.horario_fin)+" "+horarios.get(position).getHoraFin());
        miniHorario.setImageResource(R.drawable.ic_menu_event);

        // A missing key falls back to "cafe". A value not listed below hits default and leaves the
        // icon untinted.
        String colorActual = preferences.getString("color_tema", "cafe");
        switch (colorActual) {
            case "azul":
                miniHorario.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkBlue));
                break;
            case "cafe":
                miniHorario.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
            case "rojo":
                miniHorario.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkRed));
                break;
            case "verde":
                miniHorario.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkGreen));
                break;
            case "rosa":
                miniHorario.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkPink));
                break;
            default:
                break;
        }

        return vista;
    }
}
