/*
 * Turns a list of subjects into list rows, one fresh row per subject, showing the subject's
 * initial on a coloured tile, its name, teacher, room, hours and grade average. The list is held
 * by reference and indexed directly by position, so every position the list view asks for must
 * exist in it. The average text is parsed as a number and compared against a pass threshold from
 * the subject's settings model. The settings' exam flag picks which threshold applies. A few
 * stored messages further pick the colour of a failing average, and a subject with no average
 * shows a "no grades" text instead.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravex.horariodeclases.Models.ClaseAsignaturas;

import java.util.List;

/**
 *
 * Adaptador de la lista de Asignaturas
 */

public class AdaptadorAsignaturas extends BaseAdapter {

    Context context;
    /**
     * Kept by reference rather than copied, so changes made to this list by its owner appear once
     * the adapter is notified.
     */
    List<ClaseAsignaturas> asignaturas;

    public AdaptadorAsignaturas(Context context, List<ClaseAsignaturas> asignaturas) {
        super();
        this.context = context;
        this.asignaturas = asignaturas;
    }

    @Override
    public int getCount() {
        return asignaturas.size();
    }

    @Override
    public Object getItem(int position) {
        return asignaturas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each subject's own id, not from its position, so they stay tied to the
        // record.
        return asignaturas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SharedPreferences sp_fantasma = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // A new row is inflated on every call and convertView is not used, so each call returns a
        // distinct view.
        View V = LayoutInflater.from(context).inflate(R.layout.asignaturas_listview, null);

        //Inicializar Variables
        TextView tvAsignatura, tvProfesor, tvSala, tvHoras, tvPromedio, tvIcon, tvTextoPromedio;

        //Unirlas con el Layout

        tvIcon = (TextView) V.findViewById(R.id.iconViewAsignatura);
        tvAsignatura = (TextView) V.findViewById(R.id.listTituloAsignatura);
        tvProfesor = (TextView) V.findViewById(R.id.listProfesorAsignatura);
        tvSala = (TextView) V.findViewById(R.id.listSalaAsignatura);
        tvHoras = (TextView) V.findViewById(R.id.listHorasAsignatura);
        tvTextoPromedio = (TextView) V.findViewById(R.id.listTextPromedioAsignatura);
        tvPromedio = (TextView) V.findViewById(R.id.listPromedioAsignatura);

        //Llenar las vistas con su Información
        tvIcon.setBackgroundColor(asignaturas.get(position).getColor());
        // The subject name must hold at least one character; an empty name makes substring(0, 1)
        // throw StringIndexOutOfBoundsException.
        tvIcon.setText(asignaturas.get(position).getAsignatura().substring(0, 1).toUpperCase());
        tvAsignatura.setText(asignaturas.get(position).getAsignatura());
        tvProfesor.setText(context.getResources().getString(R.string.asignaturas_profesor) + ": " + asignaturas.get(position).getProfesor());
        // A null average puts empty text here, which the else branch at the end of the grade check
        // then replaces.
        tvPromedio.setText(asignaturas.get(position).getPromedio());
        tvTextoPromedio.setText(context.getResources().getString(R.string.asignatura_promedio) + ": ");

        String promedio = asignaturas.get(position).getPromedio();
        asignaturas.get(position).getExamen();
        String mensaje = asignaturas.get(position).getMensaje();
        // Both thresholds and the exam flag are read from the subject's settings model, so each
        // subject can be judged by its own settings.
        double aprobacion = asignaturas.get(position).getAjustesModel().getAprobacion();
        double aprobacionExamen = asignaturas.get(position).getAjustesModel().getAprobacionExamen();
        boolean examenEnCalculo = asignaturas.get(position).getAjustesModel().isExamen();

        //Comprobar si el promedio está Aprobado o Reprobado
        if (promedio != null) {
            // A decimal comma is turned into a dot first, so "5,5" parses as 5.5; text that is not
            // a number throws NumberFormatException.
            double promedio_d = Double.parseDouble(promedio.replace(",", "."));
            // Without the exam in the calculation the general threshold applies; with aprobacion
            // 4.0, "3,9" gives 3.9, which is below 4.0 and takes the failing branch.
            if (!examenEnCalculo) {
                if (promedio_d >= aprobacion) {
                    tvPromedio.setTextColor(Color.parseColor("#00c853"));
                } else {
                    if (mensaje != null) {
                        // Only these three resource messages give #e53935; any other non-null
                        // message gives #e96966.
                        if (mensaje.equals(context.getResources().getString(R.string.error_por_menor)) || mensaje.equals(context.getResources().getString(R.string.triste_realidad)) || mensaje.equals(context.getResources().getString(R.string.asignatura_nologrado))) {
                            tvPromedio.setTextColor(Color.parseColor("#e53935"));
                        } else {
                            tvPromedio.setTextColor(Color.parseColor("#e96966"));
                        }

                    } else {
                        // A failing average with no message gets the same colour as the three
                        // listed messages.
                        tvPromedio.setTextColor(Color.parseColor("#e53935"));
                    }
                }
            } else {
                // With the exam counted, only aprobacionExamen decides, and the message is not
                // consulted.
                if (promedio_d >= aprobacionExamen) {
                    tvPromedio.setTextColor(Color.parseColor("#00c853"));
                } else {
                    tvPromedio.setTextColor(Color.parseColor("#e53935"));
                }
            }
        } else {
            // With no average, the text colour is reset and the placeholder string replaces the
            // empty average.
            tvPromedio.setTextColor(Color.parseColor("#000000"));
            tvPromedio.setText(context.getResources().getString(R.string.asignaturas_sin_notas));
        }

        tvSala.setText(context.getResources().getString(R.string.asignaturas_sala) + ": " + asignaturas.get(position).getSala());
        // Start and end are joined as given, with " - " between them.
        tvHoras.setText(asignaturas.get(position).getInicio() + " - " + asignaturas.get(position).getFin());

        return V;
    }
}
