/*
 * Shows a dialog listing the subjects that clash within one time block, and passes the one the
 * user taps to the Horario instance given at construction. choques fills a header with the block's
 * start and end times, binds the clashing subjects to a list, sets up the tap and close handlers
 * and then shows the dialog.
 */
package com.priravex.horariodeclases.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.priravex.horariodeclases.AdaptadorAsignaturas;
import com.priravex.horariodeclases.Horario;
import com.priravex.horariodeclases.Models.Bloque;
import com.priravex.horariodeclases.R;

import java.util.Calendar;

public class DialogChoques {

    private Context context;
    /**
     * Receives the chosen subject through gestionarHoraAsignatura when a row is tapped.
     */
    private Horario instance;

    public DialogChoques(Context context, Horario instance){
        this.context = context;
        this.instance = instance;
    }

    public void choques(Bloque bloque) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_choques, null);
        TextView lblHoras = layoutView.findViewById(R.id.lblDC_Horas);
        ListView lvwAsignaturas = layoutView.findViewById(R.id.lvwDC_Asignaturas);

        // Both times become zero-padded 24-hour text, so 8:05 in the evening reads 20:05.
        String txtInicio = formatHora(bloque.getHoraInicio());
        String txtFin = formatHora(bloque.getHoraFin());

        lblHoras.setText(context.getResources().getString(R.string.choque_entre_horas,txtInicio,txtFin));

        lvwAsignaturas.setAdapter(new AdaptadorAsignaturas(context, bloque.getAsignaturasEnChoque()));
        lvwAsignaturas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layoutView)
            .setTitle(context.getResources().getString(R.string.choque))
            .setNegativeButton(context.getResources().getString(R.string.dialog_nube_cerrar), null);

        // The dialog is created before the listeners below because the tap handler closes over it
        // to dismiss it.
        final AlertDialog alertDialog = builder.create();

        lvwAsignaturas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list given to the adapter, so it picks the tapped
                // subject only if getAsignaturasEnChoque returns the subjects in the same order.
                // The dialog closes right after the hand-off.
                instance.gestionarHoraAsignatura(bloque.getAsignaturasEnChoque().get(position));
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, which is why this
                // lookup sits in the show listener.
                Button btnCancelar = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    private String formatHora (Calendar valor){

        int hora = valor.get(Calendar.HOUR_OF_DAY);
        int minuto = valor.get(Calendar.MINUTE);
        // Values under 10 get a leading zero, so hour 7 and minute 3 give 07:03.
        String txtHora = hora<10 ?  "0"+hora : String.valueOf(hora);
        String txtMinuto = minuto<10 ?  "0"+minuto : String.valueOf(minuto);

        return txtHora + ":" + txtMinuto;
    }

}
