/*
 * Edits the grading settings of one subject in a modal dialog. dialogAjustesAsignatura fills the
 * fields from the given model and builds the dialog with a null positive listener; once the dialog
 * is shown it attaches its own save handler. A successful save parses all four numbers, builds a
 * replacement model that keeps the non-edited fields of the original, passes it to the
 * VistaAsignatura instance and closes the dialog.
 */
package com.priravex.horariodeclases.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.priravex.horariodeclases.Models.AjustesModel;
import com.priravex.horariodeclases.R;
import com.priravex.horariodeclases.VistaAsignatura;

/**
 * Settings dialog of one subject, on the dialog_ajustes layout. It edits maxima, minima,
 * aprobacion, decimales, aprobacionExamen and aproximar; a valid save hands a new model with the
 * same id, subject, tipo and examen to instance.setAjustesModel, which stores it.
 */
public class DialogAjustes {
    /**
     * Used to inflate the layout, build the dialog and show the toast.
     */
    private Context context;
    /**
     * Receives the saved model through setAjustesModel.
     */
    private VistaAsignatura instance;

    public DialogAjustes(Context context, VistaAsignatura instance) {
        this.context=context;
        this.instance=instance;
    }

    /**
     * The passed model is only read: its ids, tipo and examen are copied into the new model on
     * save.
     */
    public void dialogAjustesAsignatura(final AjustesModel ajustes) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View subView=inflater.inflate(R.layout.dialog_ajustes, null);

        final EditText txtDA_Maxima = subView.findViewById(R.id.txtDA_Maxima);
        final EditText txtDA_Minima = subView.findViewById(R.id.txtDA_Minima);
        final EditText txtDA_Aprobacion = subView.findViewById(R.id.txtDA_Aprobacion);
        final EditText txtDA_AprobacionExamen = subView.findViewById(R.id.txtDA_AprobacionExamen);
        final Spinner spDA_Decimales = subView.findViewById(R.id.spDA_Decimales);
        final CheckBox chkDA_Aproximar = subView.findViewById(R.id.chkDA_Aproximar);

        txtDA_Maxima.setText(String.valueOf(ajustes.getMaxima()));
        txtDA_Minima.setText(String.valueOf(ajustes.getMinima()));
        txtDA_Aprobacion.setText(String.valueOf(ajustes.getAprobacion()));
        txtDA_AprobacionExamen.setText(String.valueOf(ajustes.getAprobacionExamen()));
        // The spinner offers 0 to 3 decimals; any other stored value is shown as 1, the number
        // VistaAsignatura uses for it.
        int decimales = ajustes.getDecimales();
        spDA_Decimales.setSelection(decimales >= 0 && decimales <= 3 ? decimales : 1);
        chkDA_Aproximar.setChecked(ajustes.isAproximar());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView)
                .setTitle(context.getResources().getString(R.string.dajustes_titulo))
                .setPositiveButton(context.getResources().getString(R.string.dialog_guardar), null)
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancelar), null);
        // The positive button gets a null listener in the builder, because the default listener
        // closes the dialog whether or not the input is valid.
        final AlertDialog dialog = builder.create();

        // The save button is wired once the dialog shows, so an empty or unreadable field shows
        // error_vacios and the dialog stays open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog is shown, which is why this
                // runs in onShow.
                Button botonGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                botonGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // If any of the four fields fails to parse, control jumps to the catch
                            // before setAjustesModel runs, so nothing is saved.
                            double maxima = Double.parseDouble(txtDA_Maxima.getText().toString());
                            double minima = Double.parseDouble(txtDA_Minima.getText().toString());
                            double aprobacion = Double.parseDouble(txtDA_Aprobacion.getText().toString());
                            double aprobacionExamen = Double.parseDouble(txtDA_AprobacionExamen.getText().toString());
                            // The selected position is stored directly as the number of decimals,
                            // from 0 to 3.
                            instance.setAjustesModel(new AjustesModel(ajustes.getIdAjustes(), ajustes.getIdAsignaturaFk(),
                                    ajustes.getTipo(), maxima, minima, aprobacion, spDA_Decimales.getSelectedItemPosition(),
                                    aprobacionExamen, ajustes.isExamen(), chkDA_Aproximar.isChecked()));
                            // Only reached after a successful save; on error the dialog stays open
                            // for correction.
                            dialog.dismiss();
                        } catch (NumberFormatException e) {
                            // The same message is shown for an empty field and for text that is
                            // not a number.
                            Toast.makeText(context,context.getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
