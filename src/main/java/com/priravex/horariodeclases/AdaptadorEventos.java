/*
 * Builds list rows for events, inflating a fresh row per position from a list held by reference.
 * Each row parses the event's date and time together with one pattern, then fills the title, a
 * priority label, the date and the time. It shows a filled bell when the event lies after the
 * current moment and an outline bell otherwise. The bell is tinted from the theme key in the
 * default shared preferences. If the date or time cannot be parsed, the exception is printed and
 * the row is returned with none of its views filled.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravex.horariodeclases.Models.ClaseEventos;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * Adaptador de la Clase Eventos
 */

public class AdaptadorEventos extends BaseAdapter {

    Context context;
    List<ClaseEventos> eventos;
    /**
     * Default shared preferences are fetched once in the constructor; the theme key is read from
     * them on every getView call.
     */
    private SharedPreferences preferences;

    public AdaptadorEventos(Context context, List<ClaseEventos> eventos) {
        super();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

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
        View v = LayoutInflater.from(context).inflate(R.layout.eventos_listview, null);

        // The pattern must match getFecha() and getHora() joined by a space, that is
        // day/month/year with two-digit day and month, then 24-hour hours:minutes.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The current moment is taken once per row and used only for the future-or-past check
        // below.
        Date fechaActual = Calendar.getInstance().getTime();

        try {
            // A ParseException here skips every later step, so a bad date leaves title, priority
            // and time empty too.
            Date date = dateFormat.parse(eventos.get(position).getFecha() + " " + eventos.get(position).getHora());

            //Unir vistas con el Layout
            TextView tituloEvento = (TextView) v.findViewById(R.id.listTituloEvento);
            TextView detalleEvento = (TextView) v.findViewById(R.id.listPrioridadEvento);
            TextView diaEvento = (TextView) v.findViewById(R.id.listDiaEvento);
            TextView horaEvento = (TextView) v.findViewById(R.id.listHoraEvento);

            //Agregar notificacion si la fecha no a pasado
            ImageView imageViewNotificacion = (ImageView) v.findViewById(R.id.imageViewEvento);

            // Setear el texto arriba de la fecha
            tituloEvento.setText(eventos.get(position).getTitulo());

            String prioridad = eventos.get(position).getPrioridad();

            // Only "A", "B" and "C" set a label; any other value leaves the layout's default text,
            // and a null priority makes the switch throw NullPointerException.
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

            // after() is strict, so an event at exactly the current instant counts as past and
            // gets the outline icon.
            if (date.after(fechaActual)) {
                //Se muestra la notificación con relleno.
                imageViewNotificacion.setImageResource(R.drawable.ic_notifications_black_24dp);
            } else {
                //De lo contrario se muestra la notificación sin relleno.
                imageViewNotificacion.setImageResource(R.drawable.ic_notifications_black_nofill);
            }

            //Colorear el icono según el tema elegido
            String colorTema = preferences.getString("color_tema", "cafe");

            switch (colorTema) {
                case "cafe":
                    imageViewNotificacion.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark));
                    break;
                case "azul":
                    imageViewNotificacion.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkBlue));
                    break;
                case "rojo":
                    imageViewNotificacion.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkRed));
                    break;
                case "verde":
                    imageViewNotificacion.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkGreen));
                    break;
                case "rosa":
                    imageViewNotificacion.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDarkPink));
                    break;
            }
        } catch (ParseException e) {
            // The error is only printed, and the unfilled row is still returned below.
            e.printStackTrace();
        }

        return v;
    }
}
