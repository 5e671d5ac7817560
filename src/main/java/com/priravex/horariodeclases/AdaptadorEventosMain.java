/*
 * Builds the main screen's event rows, inflating a fresh row per position from a list held by
 * reference. The date and time are parsed only as a check, and the parsed value itself is
 * discarded. When parsing succeeds, the row gets the title, a priority label, the date, the time,
 * and a tile with the subject's colour and initial. When parsing fails, the exception is printed
 * and the row is returned unfilled.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravex.horariodeclases.Models.ClaseEventos;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 *
 * Adaptador Para la Vista Principal, agrega los Eventos en lista
 */

public class AdaptadorEventosMain extends BaseAdapter {

    Context context;
    List<ClaseEventos> eventos;

    public AdaptadorEventosMain(Context context, List<ClaseEventos> eventos) {
        super();
        this.context = context;
        this.eventos = eventos;
    }

    @Override
    public int getCount() {
        return eventos.size();
    }

    @Override
    public Object getItem(int position) {
        return eventos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the event's integer id, not from its position.
        return eventos.get(position).getIntId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Inicializar Vista
        View v = LayoutInflater.from(context).inflate(R.layout.eventos_listview_main, null);

        // The pattern expects day/month/year and 24-hour hours:minutes, joined by one space as in
        // the parse call below.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar.getInstance().getTime();

        try {
            // Si la fecha no es válida no se llena la vista
            dateFormat.parse(eventos.get(position).getFecha() + " " + eventos.get(position).getHora());

            //Unir vistas con el Layout
            TextView tituloEvento = (TextView) v.findViewById(R.id.listTituloEventoMain);
            TextView detalleEvento = (TextView) v.findViewById(R.id.listPrioridadEventoMain);
            TextView diaEvento = (TextView) v.findViewById(R.id.listDiaEventoMain);
            TextView horaEvento = (TextView) v.findViewById(R.id.listHoraEventoMain);
            TextView iconEvento = (TextView) v.findViewById(R.id.iconEventosMain);

            // Setear el texto arriba de la fecha
            tituloEvento.setText(eventos.get(position).getTitulo());

            String prioridad = eventos.get(position).getPrioridad();

            // Only "A", "B" and "C" set a label; other values keep the layout's text, and a null
            // priority throws NullPointerException.
            switch (prioridad) {
                case "A":
                    detalleEvento.setText(context.getResources().getString(R.string.eventos_prioridad) + ": " + context.getResources().getString(R.string.eventos_alta));
                    break;
                case "B":
                    detalleEvento.setText(context.getResources().getString(R.string.eventos_prioridad) + ": " + context.getResources().getString(R.string.eventos_media));
                    break;
                case "C":
                    detalleEvento.setText(context.getResources().getString(R.string.eventos_prioridad) + ": " + context.getResources().getString(R.string.eventos_baja));
                    break;
            }

            diaEvento.setText(eventos.get(position).getFecha());
            horaEvento.setText(eventos.get(position).getHora() + " " + context.getResources().getString(R.string.notificacion_hrs));

            // The tile's background is the colour stored with the event's subject.
            iconEvento.setBackgroundColor(eventos.get(position).getColorAsignatura());
            // The subject name must hold at least one character; an empty name makes substring(0,
            // 1) throw.
            iconEvento.setText(eventos.get(position).getAsignatura().substring(0, 1).toUpperCase());


        } catch (ParseException e) {
            // The row is still returned, with all its views left at their layout defaults.
            e.printStackTrace();
        }
        return v;
    }
}
