/*
 * Builds and shows the schedule-entry dialogs: one that creates an entry and three that edit an
 * existing one, each tied to a different caller that it refreshes after a save. Every dialog
 * inflates the same dialog_horarios layout and fills a name field, start and end fields, and seven
 * day toggles. It also wires image buttons to time pickers that write "HH:mm" text back into the
 * start and end fields. The save button is hooked after the dialog is shown, so a failed check
 * leaves the dialog open with a toast. The two Calendar fields are shared state: each dialog
 * method resets them, and both pickers read them as their starting hour and minute.
 */
package com.priravex.horariodeclases.Dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.priravex.horariodeclases.DataBaseManager;
import com.priravex.horariodeclases.Horario;
import com.priravex.horariodeclases.HorarioAsignaturas;
import com.priravex.horariodeclases.MainActivity;
import com.priravex.horariodeclases.Models.ClaseHorarios;
import com.priravex.horariodeclases.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One instance holds a single Context and can build any number of dialogs, but all of those
 * dialogs share the two Calendar fields below. The pickers therefore open at the times of the most
 * recently built dialog.
 */
public class DialogHorarios {
    /**
     * Used for every inflation, string lookup, DataBaseManager, Toast, AlertDialog.Builder and
     * TimePickerDialog in this class, so it must be a context able to show dialog windows.
     */
    private Context context;
    /**
     * Start time the start picker opens at. The create dialog sets it to 08:00 and the edit
     * dialogs set it to the entry's stored start. Picking a time never updates it.
     */
    private Calendar horaInicio;
    /**
     * End time the end picker opens at. The create dialog sets it to 18:00 and the edit dialogs
     * set it to the entry's stored end. Like horaInicio, it is never updated by a pick.
     */
    private Calendar horaFin;

    /**
     * Only stores the context. Both Calendars stay null until a dialog method runs, and the picker
     * helpers read them without a null check, so the helpers are only reached through buttons that
     * those methods wire up.
     */
    public DialogHorarios(Context context) {
        this.context=context;
    }

    /**
     * Opens the create dialog with Monday to Friday selected and the pickers seeded at 08:00 and
     * 18:00. On a valid save it inserts a new row and calls instance.cargarHorarios() so the
     * MainActivity list reloads. The text fields start empty, so both times must be picked or
     * typed before saving.
     */
    public void dialogNuevoHorario(final MainActivity instance) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it later, so
        // the root element's layout parameters are not applied at this point.
        View subView=inflater.inflate(R.layout.dialog_horarios, null);
        // getInstance starts from the current date and time. Only hour and minute are overwritten,
        // which is enough because the pickers read just HOUR_OF_DAY and MINUTE.
        horaInicio=GregorianCalendar.getInstance();
        horaFin=GregorianCalendar.getInstance();
        horaInicio.set(Calendar.HOUR_OF_DAY,8);
        horaInicio.set(Calendar.MINUTE,0);
        horaFin.set(Calendar.HOUR_OF_DAY,18);
        horaFin.set(Calendar.MINUTE,0);

        // The three text fields are what the save handler validates and stores. The day toggles
        // are read back with isChecked at save time.
        final EditText txtDH_Nombre= subView.findViewById(R.id.txtDH_Nombre);
        final EditText txtDH_HoraInicio= subView.findViewById(R.id.txtDH_HoraInicio);
        final EditText txtDH_HoraFin= subView.findViewById(R.id.txtDH_HoraFin);

        final RadioButton rdbDH_Lunes= subView.findViewById(R.id.rdbDH_Lunes);
        final RadioButton rdbDH_Martes = subView.findViewById(R.id.rdbDH_Martes);
        final RadioButton rdbDH_Miercoles = subView.findViewById(R.id.rdbDH_Miercoles);
        final RadioButton rdbDH_Jueves = subView.findViewById(R.id.rdbDH_Jueves);
        final RadioButton rdbDH_Viernes = subView.findViewById(R.id.rdbDH_Viernes);
        final RadioButton rdbDH_Sabado = subView.findViewById(R.id.rdbDH_Sabado);
        final RadioButton rdbDH_Domingo = subView.findViewById(R.id.rdbDH_Domingo);

        // Image buttons that open the time pickers. They are separate from the dialog's own
        // positive and negative buttons.
        ImageButton btnHoraInicio= subView.findViewById(R.id.btnDH_TPHoraInicio);
        ImageButton btnHoraFin= subView.findViewById(R.id.btnDH_TPHoraFin);

        // These initial checks must match the flags in dias below (weekdays on, weekend off). The
        // toggle listeners read dias, not the widget, so a mismatch would make the first click
        // appear to do nothing: a checked widget with a false flag stays checked and only the flag
        // changes.
        rdbDH_Lunes.setChecked(true);
        rdbDH_Martes.setChecked(true);
        rdbDH_Miercoles.setChecked(true);
        rdbDH_Jueves.setChecked(true);
        rdbDH_Viernes.setChecked(true);
        rdbDH_Sabado.setChecked(false);
        rdbDH_Domingo.setChecked(false);

        // Mirror of the seven day toggles, in Monday-to-Sunday constructor order. A RadioButton
        // outside a group cannot normally be unchecked by a click, so each listener sets the
        // widget from this mirror. Example: with Lunes at true, a click sets the button to false
        // and flips the flag to false, and a second click restores both to true.
        final ClaseHorarios dias= new ClaseHorarios(true,true,true,true,true,false,false);
        rdbDH_Lunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The widget is set from the old flag before the flag flips. Swapping these two
                // lines would leave the button one state behind the flag on every click.
                rdbDH_Lunes.setChecked(!dias.isLunes());
                dias.setLunes(!dias.isLunes());
            }
        });
        rdbDH_Martes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Martes.setChecked(!dias.isMartes());
                dias.setMartes(!dias.isMartes());
            }
        });
        rdbDH_Miercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Miercoles.setChecked(!dias.isMiercoles());
                dias.setMiercoles(!dias.isMiercoles());
            }
        });
        rdbDH_Jueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Jueves.setChecked(!dias.isJueves());
                dias.setJueves(!dias.isJueves());
            }
        });
        rdbDH_Viernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Viernes.setChecked(!dias.isViernes());
                dias.setViernes(!dias.isViernes());
            }
        });
        rdbDH_Sabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Sabado.setChecked(!dias.isSabado());
                dias.setSabado(!dias.isSabado());
            }
        });
        // Sunday follows the same set-then-flip pattern. The save handler reads the widgets'
        // isChecked, not dias, so only the widgets decide what gets stored.
        rdbDH_Domingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Domingo.setChecked(!dias.isDomingo());
                dias.setDomingo(!dias.isDomingo());
            }
        });

        // Both buttons get null listeners here so that AlertDialog creates them. The real handlers
        // are attached in onShow, where replacing each button's click listener also removes
        // AlertDialog's automatic close on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView)
                .setTitle(context.getResources().getString(R.string.dialog_horarios_titulo_ingresar))
                .setPositiveButton(context.getResources().getString(R.string.dialog_guardar), null)
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancelar), null);
        // create() is used instead of show() so that the dialog reference exists for the onShow
        // listener, getButton and the dismiss calls inside the handlers.
        final AlertDialog dialog =builder.create();

        // Each picker writes only into its own text field. These buttons work at any time while
        // the dialog is open, independently of save and cancel.
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraInicio(txtDH_HoraInicio);
            }
        });
        btnHoraFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraFin(txtDH_HoraFin);
            }
        });
        // getButton only returns the buttons once the dialog has been shown, which is why the
        // handlers are attached here rather than right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // Fetched inside onShow and not stored, so each showing re-attaches the handlers
                // to the buttons of this dialog.
                Button botonGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button botonCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // The save handler runs its checks in this order: non-empty fields, parseable
                // times, start strictly before end, at least one day. It stops at the first
                // failure with a toast.
                botonGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three fields must be non-empty, otherwise the else branch shows
                        // error_vacios and the dialog stays open. A name made only of spaces is
                        // not empty and passes.
                        if(!txtDH_Nombre.getText().toString().isEmpty() &&
                            !txtDH_HoraInicio.getText().toString().isEmpty() &&
                            !txtDH_HoraFin.getText().toString().isEmpty()){
                            DataBaseManager manager = new DataBaseManager(context);
                            // These local Strings shadow the Calendar fields of the same names, so
                            // inside this handler horaInicio and horaFin mean the typed text.
                            String horaInicio= txtDH_HoraInicio.getText().toString();
                            String horaFin= txtDH_HoraFin.getText().toString();
                            // Both times parse onto the same 1970-01-01 base day, so the
                            // comparison is by clock time. "08:00" against "18:00" passes, while
                            // "10:00" against "10:00" fails because before() is strict. The
                            // lenient default parser also reads "8:5" as 08:05, and text like
                            // "abc" throws ParseException, handled below.
                            DateFormat df = new SimpleDateFormat("HH:mm");
                            try{
                                Date dateHoraInicio = df.parse(horaInicio);
                                Date dateHoraFin= df.parse(horaFin);

                                // Condición para asegurarnos de guardar una hora mayor con respecto a su inicio.
                                if(dateHoraInicio.before(dateHoraFin)){
                                    // Counts the selected days from the widgets. The default
                                    // Monday-to-Friday selection gives 5, while unchecking all
                                    // seven gives 0 and blocks the insert with
                                    // error_cantidad_dias.
                                    int cantidadDias=0;
                                    if(rdbDH_Lunes.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Martes.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Miercoles.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Jueves.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Viernes.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Sabado.isChecked()==true)cantidadDias++;
                                    if(rdbDH_Domingo.isChecked()==true)cantidadDias++;

                                    if(cantidadDias>0){
                                        // Days are passed as "1" or "0" strings in
                                        // Monday-to-Sunday order, after name, start and end. The
                                        // times stored are the raw field text, not a reformatted
                                        // parse result, so "8:5" would be saved exactly as typed.
                                        manager.insertarHorarios(txtDH_Nombre.getText().toString(),
                                                txtDH_HoraInicio.getText().toString(),
                                                txtDH_HoraFin.getText().toString(),
                                                rdbDH_Lunes.isChecked()?"1":"0",
                                                rdbDH_Martes.isChecked()?"1":"0",
                                                rdbDH_Miercoles.isChecked()?"1":"0",
                                                rdbDH_Jueves.isChecked()?"1":"0",
                                                rdbDH_Viernes.isChecked()?"1":"0",
                                                rdbDH_Sabado.isChecked()?"1":"0",
                                                rdbDH_Domingo.isChecked()?"1":"0"
                                        );
                                        // Reloads the caller's list while the dialog is still
                                        // open. The dialog keeps no copy of the new row.
                                        instance.cargarHorarios();
                                    }else{
                                        Toast.makeText(context,context.getResources().getString(R.string.error_cantidad_dias),Toast.LENGTH_LONG).show();
                                        // Every rejection returns before dialog.dismiss(), so the
                                        // user can correct the input in place without losing what
                                        // was entered.
                                        return;
                                    }
                                }else{
                                    Toast.makeText(context,context.getResources().getString(R.string.error_hora),Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }catch(ParseException e){
                                e.printStackTrace();
                                // A parse failure also keeps the dialog open, with error_formato
                                // shown after the stack trace is printed.
                                Toast.makeText(context,context.getResources().getString(R.string.error_formato),Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Reached only after the insert has run, because every failure path
                            // above returns first.
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context,context.getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();
                        }
                    }
                });
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel needs an explicit dismiss because the listener set here replaced
                        // the button's default closing behaviour.
                        dialog.dismiss();
                    }
                });
            }
        });
        // Showing the dialog fires onShow, which is the moment the save and cancel handlers are
        // installed.
        dialog.show();
    }

    /**
     * Edit dialog for an entry opened from MainActivity. It pre-fills every control from horario
     * and, on save, runs two database checks before calling modificarHorario with the entry's id
     * and then instance.cargarHorarios(). The horario object is only read: its values seed the
     * controls and the dias copy.
     */
    public void dialogModificarHorario(final MainActivity instance, final ClaseHorarios horario) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Uses the same layout as the create dialog, so every view id looked up below is shared by
        // all four dialog methods.
        View subView = inflater.inflate(R.layout.dialog_horarios, null);

        final EditText txtDH_Nombre = subView.findViewById(R.id.txtDH_Nombre);
        final EditText txtDH_HoraInicio = subView.findViewById(R.id.txtDH_HoraInicio);
        final EditText txtDH_HoraFin = subView.findViewById(R.id.txtDH_HoraFin);
        final RadioButton rdbDH_Lunes = subView.findViewById(R.id.rdbDH_Lunes);
        final RadioButton rdbDH_Martes = subView.findViewById(R.id.rdbDH_Martes);
        final RadioButton rdbDH_Miercoles = subView.findViewById(R.id.rdbDH_Miercoles);
        final RadioButton rdbDH_Jueves = subView.findViewById(R.id.rdbDH_Jueves);
        final RadioButton rdbDH_Viernes = subView.findViewById(R.id.rdbDH_Viernes);
        final RadioButton rdbDH_Sabado = subView.findViewById(R.id.rdbDH_Sabado);
        final RadioButton rdbDH_Domingo = subView.findViewById(R.id.rdbDH_Domingo);
        ImageButton btnHoraInicio = subView.findViewById(R.id.btnDH_TPHoraInicio);
        ImageButton btnHoraFin = subView.findViewById(R.id.btnDH_TPHoraFin);

        // The stored start and end strings go straight into the fields, so an entry can be saved
        // unchanged without opening the pickers.
        txtDH_Nombre.setText(horario.getNombre());
        txtDH_HoraInicio.setText(horario.getHoraInicio());
        txtDH_HoraFin.setText(horario.getHoraFin());
        // The checked states come from the entry's flags and must agree with the dias copy built
        // next.
        rdbDH_Lunes.setChecked(horario.isLunes());
        rdbDH_Martes.setChecked(horario.isMartes());
        rdbDH_Miercoles.setChecked(horario.isMiercoles());
        rdbDH_Jueves.setChecked(horario.isJueves());
        rdbDH_Viernes.setChecked(horario.isViernes());
        rdbDH_Sabado.setChecked(horario.isSabado());
        rdbDH_Domingo.setChecked(horario.isDomingo());

        // Built from the same getters as the widgets above, so flag and widget agree before the
        // first click. Clicks then change only this copy and the widgets, never horario.
        final ClaseHorarios dias = new ClaseHorarios(
                horario.isLunes(),
                horario.isMartes(),
                horario.isMiercoles(),
                horario.isJueves(),
                horario.isViernes(),
                horario.isSabado(),
                horario.isDomingo()
        );
        rdbDH_Lunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a pre-checked day here turns it off, and the save handler then asks the
                // database whether that day may be cleared.
                rdbDH_Lunes.setChecked(!dias.isLunes());
                dias.setLunes(!dias.isLunes());
            }
        });
        rdbDH_Martes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Martes.setChecked(!dias.isMartes());
                dias.setMartes(!dias.isMartes());
            }
        });
        rdbDH_Miercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Miercoles.setChecked(!dias.isMiercoles());
                dias.setMiercoles(!dias.isMiercoles());
            }
        });
        rdbDH_Jueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Jueves.setChecked(!dias.isJueves());
                dias.setJueves(!dias.isJueves());
            }
        });
        rdbDH_Viernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Viernes.setChecked(!dias.isViernes());
                dias.setViernes(!dias.isViernes());
            }
        });
        rdbDH_Sabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Sabado.setChecked(!dias.isSabado());
                dias.setSabado(!dias.isSabado());
            }
        });
        rdbDH_Domingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Domingo.setChecked(!dias.isDomingo());
                dias.setDomingo(!dias.isDomingo());
            }
        });
        //Extraer la fecha
        horaInicio=GregorianCalendar.getInstance();
        horaFin=GregorianCalendar.getInstance();
        // Seeds the shared Calendars from the stored "HH:mm" text so the pickers open at the
        // entry's times. For example, "09:30" gives HOUR_OF_DAY 9 and MINUTE 30. If the start
        // fails to parse, the end parse is skipped and both stay at the current time; if only the
        // end fails, just horaFin stays at the current time.
        try{
            DateFormat df = new SimpleDateFormat("HH:mm");
            horaInicio.setTime(df.parse(horario.getHoraInicio()));
            horaFin.setTime(df.parse(horario.getHoraFin()));
        }catch(ParseException e){
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same button setup as the create dialog. Only the title resource differs.
        builder.setView(subView)
                .setTitle(context.getResources().getString(R.string.dialog_horarios_titulo_modificar))
                .setPositiveButton(context.getResources().getString(R.string.dialog_guardar), null)
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancelar), null);
        final AlertDialog dialog = builder.create();
        // The pickers read the Calendars this method has just reset, so they open at this entry's
        // start and end.
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraInicio(txtDH_HoraInicio);
            }
        });
        btnHoraFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraFin(txtDH_HoraFin);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button botonGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button botonCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                botonGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same empty-field check as the create dialog. A blank field shows
                        // error_vacios before any database access.
                        if (!txtDH_Nombre.getText().toString().isEmpty() &&
                                !txtDH_HoraInicio.getText().toString().isEmpty() &&
                                !txtDH_HoraFin.getText().toString().isEmpty()) {
                            // A new DataBaseManager is created on each save click, and nothing
                            // from an earlier click is reused.
                            DataBaseManager manager = new DataBaseManager(context);
                            String horaInicio = txtDH_HoraInicio.getText().toString();
                            String horaFin = txtDH_HoraFin.getText().toString();
                            DateFormat df = new SimpleDateFormat("HH:mm");
                            // The id is passed as text to both checks and to the update, so all
                            // three calls refer to the same row.
                            String idHorario = String.valueOf(horario.getId());
                            try {
                                Date dateHoraInicio = df.parse(horaInicio);
                                Date dateHoraFin = df.parse(horaFin);
                                // Condición para asegurarnos de guardar una hora mayor con respecto a su inicio.
                                if (dateHoraInicio.before(dateHoraFin)) {
                                    // Comprobar que no haiga un horario con esa duracion;
                                    Cursor comprobar = manager.comprobarHoras(idHorario,horaInicio,horaFin);
                                    // comprobarHoras receives the entry's id and the new times.
                                    // Any returned row rejects the save with
                                    // dialog_horarios_error_horas. The cursor is closed on both
                                    // branches before anything else runs.
                                    if (comprobar.moveToFirst()) {
                                        comprobar.close();
                                        Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_horas), Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        comprobar.close();
                                        // From here, each unchecked day is looked up with
                                        // comprobarDias under a one-letter code: L, M, X, J, V, S,
                                        // D for Monday to Sunday, in the order checked. A returned
                                        // row means that day may not be cleared, and the save
                                        // stops with a toast naming the day. Checked days skip the
                                        // lookup and only raise cantidadDias.
                                        int cantidadDias=0;
                                        // The checks run Monday to Sunday and stop at the first
                                        // blocked day. If Monday and Wednesday are both blocked,
                                        // only Monday is reported.
                                        if(!rdbDH_Lunes.isChecked()){
                                            if (manager.comprobarDias(idHorario,"L").moveToFirst()){
                                                // dialog_horarios_error_dia is a format string whose
                                                // argument is the day name taken from the matching
                                                // tab_text_* resource.
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_lunes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }
                                        if(!rdbDH_Martes.isChecked()){
                                            if (manager.comprobarDias(idHorario,"M").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_martes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        else{
                                            cantidadDias++;
                                        }
                                        if(!rdbDH_Miercoles.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"X").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_miercoles)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Jueves.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"J").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_jueves)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Viernes.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"V").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_viernes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Sabado.isChecked()){
                                            if(manager.comprobarDias(idHorario,"S").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_sabado)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Domingo.isChecked()){
                                            if(manager.comprobarDias(idHorario,"D").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_domingo)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }
                                        // cantidadDias counts only checked days. Tuesday and
                                        // Thursday checked gives 2 and allows the update, while
                                        // everything unchecked with no blocking rows gives 0 and
                                        // shows error_cantidad_dias.
                                        if(cantidadDias>0){
                                            // The arguments follow insertarHorarios with the id in
                                            // front. The times are the raw field text, and days
                                            // are "1" or "0" in Monday-to-Sunday order.
                                            manager.modificarHorario(
                                                    idHorario,
                                                    txtDH_Nombre.getText().toString(),
                                                    txtDH_HoraInicio.getText().toString(),
                                                    txtDH_HoraFin.getText().toString(),
                                                    rdbDH_Lunes.isChecked() ? "1" : "0",
                                                    rdbDH_Martes.isChecked() ? "1" : "0",
                                                    rdbDH_Miercoles.isChecked() ? "1" : "0",
                                                    rdbDH_Jueves.isChecked() ? "1" : "0",
                                                    rdbDH_Viernes.isChecked() ? "1" : "0",
                                                    rdbDH_Sabado.isChecked() ? "1" : "0",
                                                    rdbDH_Domingo.isChecked() ? "1" : "0"
                                            );
                                            // Refreshes MainActivity's list of entries before the
                                            // dialog closes.
                                            instance.cargarHorarios();
                                            dialog.dismiss();
                                        }else{
                                            Toast.makeText(context,context.getResources().getString(R.string.error_cantidad_dias),Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.error_hora), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getResources().getString(R.string.error_formato), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only reachable after the update branch, since every other path
                            // inside the try returns.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Shows the dialog, and onShow then wires the save and cancel buttons for this entry.
        dialog.show();
    }

    /**
     * Same edit flow as dialogModificarHorario for a caller of type Horario; after a successful
     * update it refreshes through instance.cargarHorario(). Validation order is: non-empty fields,
     * parseable and strictly increasing times, no row from comprobarHoras, no blocked unchecked
     * day, and at least one checked day.
     */
    public void dialogModificarHorarioVistaGrafica(final Horario instance, final ClaseHorarios horario) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflates the shared dialog_horarios layout, so the views below have the same ids as in
        // the other dialogs.
        View subView=inflater.inflate(R.layout.dialog_horarios,null);

        final EditText txtDH_Nombre= subView.findViewById(R.id.txtDH_Nombre);
        final EditText txtDH_HoraInicio= subView.findViewById(R.id.txtDH_HoraInicio);
        final EditText txtDH_HoraFin= subView.findViewById(R.id.txtDH_HoraFin);
        final RadioButton rdbDH_Lunes=subView.findViewById(R.id.rdbDH_Lunes);
        final RadioButton rdbDH_Martes=subView.findViewById(R.id.rdbDH_Martes);
        final RadioButton rdbDH_Miercoles=subView.findViewById(R.id.rdbDH_Miercoles);
        final RadioButton rdbDH_Jueves=subView.findViewById(R.id.rdbDH_Jueves);
        final RadioButton rdbDH_Viernes=subView.findViewById(R.id.rdbDH_Viernes);
        final RadioButton rdbDH_Sabado=subView.findViewById(R.id.rdbDH_Sabado);
        final RadioButton rdbDH_Domingo=subView.findViewById(R.id.rdbDH_Domingo);
        ImageButton btnHoraInicio= subView.findViewById(R.id.btnDH_TPHoraInicio);
        ImageButton btnHoraFin= subView.findViewById(R.id.btnDH_TPHoraFin);

        // Pre-fills name and times from the entry, so saving without edits submits the stored
        // values again.
        txtDH_Nombre.setText(horario.getNombre());
        txtDH_HoraInicio.setText(horario.getHoraInicio());
        txtDH_HoraFin.setText(horario.getHoraFin());
        rdbDH_Lunes.setChecked(horario.isLunes());
        rdbDH_Martes.setChecked(horario.isMartes());
        rdbDH_Miercoles.setChecked(horario.isMiercoles());
        rdbDH_Jueves.setChecked(horario.isJueves());
        rdbDH_Viernes.setChecked(horario.isViernes());
        rdbDH_Sabado.setChecked(horario.isSabado());
        rdbDH_Domingo.setChecked(horario.isDomingo());

        // Local day mirror seeded from horario. The toggle listeners below flip it together with
        // the widgets.
        final ClaseHorarios dias= new ClaseHorarios(
                horario.isLunes(),
                horario.isMartes(),
                horario.isMiercoles(),
                horario.isJueves(),
                horario.isViernes(),
                horario.isSabado(),
                horario.isDomingo()
                );
        // Same set-then-flip toggle. The widget is set from the old flag, then the flag flips.
        rdbDH_Lunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Lunes.setChecked(!dias.isLunes());
                dias.setLunes(!dias.isLunes());
            }
        });
        rdbDH_Martes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Martes.setChecked(!dias.isMartes());
                dias.setMartes(!dias.isMartes());
            }
        });
        rdbDH_Miercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Miercoles.setChecked(!dias.isMiercoles());
                dias.setMiercoles(!dias.isMiercoles());
            }
        });
        rdbDH_Jueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Jueves.setChecked(!dias.isJueves());
                dias.setJueves(!dias.isJueves());
            }
        });
        rdbDH_Viernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Viernes.setChecked(!dias.isViernes());
                dias.setViernes(!dias.isViernes());
            }
        });
        rdbDH_Sabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Sabado.setChecked(!dias.isSabado());
                dias.setSabado(!dias.isSabado());
            }
        });
        rdbDH_Domingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Domingo.setChecked(!dias.isDomingo());
                dias.setDomingo(!dias.isDomingo());
            }
        });
        //Extraer la fecha
        horaInicio=GregorianCalendar.getInstance();
        horaFin=GregorianCalendar.getInstance();
        // If the stored times do not parse, the pickers open at the current clock time instead of
        // the entry's times.
        try{
            DateFormat df = new SimpleDateFormat("HH:mm");
            horaInicio.setTime(df.parse(horario.getHoraInicio()));
            horaFin.setTime(df.parse(horario.getHoraFin()));
        }catch(ParseException e){
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive and negative buttons again get null listeners, and the onShow handler below
        // supplies their behaviour.
        builder.setView(subView)
                .setTitle(context.getResources().getString(R.string.dialog_horarios_titulo_modificar))
                .setPositiveButton(context.getResources().getString(R.string.dialog_guardar),null)
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancelar),null);
        final AlertDialog dialog = builder.create();

        // Both pickers read the shared Calendars, which this method has just reset to this entry's
        // times.
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraInicio(txtDH_HoraInicio);
            }
        });
        btnHoraFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraFin(txtDH_HoraFin);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button botonGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button botonCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                botonGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank name or time shows error_vacios and skips all parsing and
                        // database work.
                        if(!txtDH_Nombre.getText().toString().isEmpty() &&
                                !txtDH_HoraInicio.getText().toString().isEmpty() &&
                                !txtDH_HoraFin.getText().toString().isEmpty()){
                            DataBaseManager manager = new DataBaseManager(context);
                            String horaInicio= txtDH_HoraInicio.getText().toString();
                            String horaFin= txtDH_HoraFin.getText().toString();
                            // The "HH:mm" pattern matches what the pickers write, so picked times
                            // always parse here.
                            DateFormat df = new SimpleDateFormat("HH:mm");
                            String idHorario=String.valueOf(horario.getId());
                            try{
                                Date dateHoraInicio = df.parse(horaInicio);
                                Date dateHoraFin= df.parse(horaFin);
                                // Condición para asegurarnos de guardar una hora mayor con respecto a su inicio.
                                if(dateHoraInicio.before(dateHoraFin)){
                                    // Comprobar que no haiga un horario con esa duracion;
                                        Cursor comprobar = manager.comprobarHoras(idHorario,horaInicio,horaFin);
                                        // A row from comprobarHoras ends the save immediately, and
                                        // nothing is written.
                                        if (comprobar.moveToFirst()) {
                                            comprobar.close();
                                            Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_horas), Toast.LENGTH_LONG).show();
                                            return;
                                        } else {
                                            comprobar.close();
                                            int cantidadDias=0;
                                            // Unchecking a day triggers a comprobarDias lookup for
                                            // that day's letter. A checked day needs no lookup and
                                            // counts toward cantidadDias.
                                            if(!rdbDH_Lunes.isChecked()){
                                                if (manager.comprobarDias(idHorario,"L").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_lunes)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }
                                            if(!rdbDH_Martes.isChecked()){
                                                if (manager.comprobarDias(idHorario,"M").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_martes)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }
                                            else{
                                                cantidadDias++;
                                            }
                                            if(!rdbDH_Miercoles.isChecked()) {
                                                if(manager.comprobarDias(idHorario,"X").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_miercoles)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }if(!rdbDH_Jueves.isChecked()) {
                                                if(manager.comprobarDias(idHorario,"J").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_jueves)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }if(!rdbDH_Viernes.isChecked()) {
                                                if(manager.comprobarDias(idHorario,"V").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_viernes)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }if(!rdbDH_Sabado.isChecked()){
                                                if(manager.comprobarDias(idHorario,"S").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_sabado)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }if(!rdbDH_Domingo.isChecked()){
                                                // Sunday is checked last, so a blocked Sunday is
                                                // only reported when no earlier day was blocked.
                                                if(manager.comprobarDias(idHorario,"D").moveToFirst()){
                                                    Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_domingo)), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }else{
                                                cantidadDias++;
                                            }
                                            if(cantidadDias>0){
                                                // Writes the edited values to the row with this id.
                                                // Times are stored as typed, and days as "1" or "0".
                                                manager.modificarHorario(
                                                    idHorario,
                                                    txtDH_Nombre.getText().toString(),
                                                    txtDH_HoraInicio.getText().toString(),
                                                    txtDH_HoraFin.getText().toString(),
                                                    rdbDH_Lunes.isChecked()?"1":"0",
                                                    rdbDH_Martes.isChecked()?"1":"0",
                                                    rdbDH_Miercoles.isChecked()?"1":"0",
                                                    rdbDH_Jueves.isChecked()?"1":"0",
                                                    rdbDH_Viernes.isChecked()?"1":"0",
                                                    rdbDH_Sabado.isChecked()?"1":"0",
                                                    rdbDH_Domingo.isChecked()?"1":"0"
                                                );
                                                // Refreshes the Horario caller through
                                                // cargarHorario() before the dialog closes.
                                                instance.cargarHorario();
                                                dialog.dismiss();
                                            }else{
                                                Toast.makeText(context,context.getResources().getString(R.string.error_cantidad_dias),Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                }else{
                                    Toast.makeText(context,context.getResources().getString(R.string.error_hora),Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }catch (ParseException e){
                                e.printStackTrace();
                                Toast.makeText(context,context.getResources().getString(R.string.error_formato),Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only reached after the update branch, since each failing check above
                            // returns first.
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context,context.getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();
                        }
                    }

                });
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Same edit flow for a caller of type HorarioAsignaturas. After a successful update it calls
     * instance.inicializarHorario() instead of a load method. All other checks, codes and messages
     * match the two edit dialogs above.
     */
    public void dialogModificarHorarioLista(final HorarioAsignaturas instance, final ClaseHorarios horario) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // The layout and view ids are the same as in the other three dialogs, so a layout change
        // affects all of them.
        View subView=inflater.inflate(R.layout.dialog_horarios,null);

        final EditText txtDH_Nombre= subView.findViewById(R.id.txtDH_Nombre);
        final EditText txtDH_HoraInicio= subView.findViewById(R.id.txtDH_HoraInicio);
        final EditText txtDH_HoraFin= subView.findViewById(R.id.txtDH_HoraFin);
        final RadioButton rdbDH_Lunes=subView.findViewById(R.id.rdbDH_Lunes);
        final RadioButton rdbDH_Martes=subView.findViewById(R.id.rdbDH_Martes);
        final RadioButton rdbDH_Miercoles=subView.findViewById(R.id.rdbDH_Miercoles);
        final RadioButton rdbDH_Jueves=subView.findViewById(R.id.rdbDH_Jueves);
        final RadioButton rdbDH_Viernes=subView.findViewById(R.id.rdbDH_Viernes);
        final RadioButton rdbDH_Sabado=subView.findViewById(R.id.rdbDH_Sabado);
        final RadioButton rdbDH_Domingo=subView.findViewById(R.id.rdbDH_Domingo);
        ImageButton btnHoraInicio= subView.findViewById(R.id.btnDH_TPHoraInicio);
        ImageButton btnHoraFin= subView.findViewById(R.id.btnDH_TPHoraFin);

        // Fields start with the entry's stored text, and the day widgets with its flags.
        txtDH_Nombre.setText(horario.getNombre());
        txtDH_HoraInicio.setText(horario.getHoraInicio());
        txtDH_HoraFin.setText(horario.getHoraFin());
        rdbDH_Lunes.setChecked(horario.isLunes());
        rdbDH_Martes.setChecked(horario.isMartes());
        rdbDH_Miercoles.setChecked(horario.isMiercoles());
        rdbDH_Jueves.setChecked(horario.isJueves());
        rdbDH_Viernes.setChecked(horario.isViernes());
        rdbDH_Sabado.setChecked(horario.isSabado());
        rdbDH_Domingo.setChecked(horario.isDomingo());

        // Copy of the entry's day flags, so the toggles can change without touching the horario
        // passed in.
        final ClaseHorarios dias= new ClaseHorarios(
                horario.isLunes(),
                horario.isMartes(),
                horario.isMiercoles(),
                horario.isJueves(),
                horario.isViernes(),
                horario.isSabado(),
                horario.isDomingo()
        );
        // Toggle listener driven by the mirror: a click sets the widget to the negated flag, then
        // flips the flag.
        rdbDH_Lunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Lunes.setChecked(!dias.isLunes());
                dias.setLunes(!dias.isLunes());
            }
        });
        rdbDH_Martes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Martes.setChecked(!dias.isMartes());
                dias.setMartes(!dias.isMartes());
            }
        });
        rdbDH_Miercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Miercoles.setChecked(!dias.isMiercoles());
                dias.setMiercoles(!dias.isMiercoles());
            }
        });
        rdbDH_Jueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Jueves.setChecked(!dias.isJueves());
                dias.setJueves(!dias.isJueves());
            }
        });
        rdbDH_Viernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Viernes.setChecked(!dias.isViernes());
                dias.setViernes(!dias.isViernes());
            }
        });
        rdbDH_Sabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Sabado.setChecked(!dias.isSabado());
                dias.setSabado(!dias.isSabado());
            }
        });
        rdbDH_Domingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdbDH_Domingo.setChecked(!dias.isDomingo());
                dias.setDomingo(!dias.isDomingo());
            }
        });
        //Extraer la fecha
        horaInicio=GregorianCalendar.getInstance();
        horaFin=GregorianCalendar.getInstance();
        // Parses the stored times into the shared Calendars. If parsing fails, the pickers fall
        // back to the current time.
        try{
            DateFormat df = new SimpleDateFormat("HH:mm");
            horaInicio.setTime(df.parse(horario.getHoraInicio()));
            horaFin.setTime(df.parse(horario.getHoraFin()));
        }catch(ParseException e){
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title, save and cancel labels come from the same resources as the other edit dialogs.
        builder.setView(subView)
                .setTitle(context.getResources().getString(R.string.dialog_horarios_titulo_modificar))
                .setPositiveButton(context.getResources().getString(R.string.dialog_guardar),null)
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancelar),null);
        final AlertDialog dialog = builder.create();

        // The start picker writes into the start field only. The Calendar it opens from is not
        // updated by the pick.
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraInicio(txtDH_HoraInicio);
            }
        });
        btnHoraFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerHoraFin(txtDH_HoraFin);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button botonGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button botonCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Save handler for this caller. Only the refresh call at the end differs from the
                // other edit dialogs.
                botonGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!txtDH_Nombre.getText().toString().isEmpty() &&
                                !txtDH_HoraInicio.getText().toString().isEmpty() &&
                                !txtDH_HoraFin.getText().toString().isEmpty()){
                            // A new DataBaseManager is created on each save click, and nothing
                            // from an earlier click is reused.
                            DataBaseManager manager = new DataBaseManager(context);
                            String horaInicio= txtDH_HoraInicio.getText().toString();
                            String horaFin= txtDH_HoraFin.getText().toString();
                            DateFormat df = new SimpleDateFormat("HH:mm");
                            // This id string identifies the row in comprobarHoras, in each
                            // comprobarDias lookup and in the update.
                            String idHorario=String.valueOf(horario.getId());
                            try{
                                Date dateHoraInicio = df.parse(horaInicio);
                                Date dateHoraFin= df.parse(horaFin);
                                // Condición para asegurarnos de guardar una hora mayor con respecto a su inicio.
                                if(dateHoraInicio.before(dateHoraFin)){
                                    // Comprobar que no haiga un horario con esa duracion;
                                    Cursor comprobar = manager.comprobarHoras(idHorario,horaInicio,horaFin);
                                    // Any row returned for this id and the new times stops the
                                    // save with dialog_horarios_error_horas.
                                    if (comprobar.moveToFirst()) {
                                        comprobar.close();
                                        Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_horas), Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        comprobar.close();
                                        int cantidadDias=0;
                                        // Day checks run in Monday-to-Sunday order, and the first
                                        // unchecked day with a matching row ends the save.
                                        if(!rdbDH_Lunes.isChecked()){
                                            if (manager.comprobarDias(idHorario,"L").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_lunes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }
                                        if(!rdbDH_Martes.isChecked()){
                                            if (manager.comprobarDias(idHorario,"M").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_martes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        else{
                                            cantidadDias++;
                                        }
                                        if(!rdbDH_Miercoles.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"X").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_miercoles)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Jueves.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"J").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_jueves)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Viernes.isChecked()) {
                                            if(manager.comprobarDias(idHorario,"V").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_viernes)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Sabado.isChecked()){
                                            if(manager.comprobarDias(idHorario,"S").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_sabado)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }if(!rdbDH_Domingo.isChecked()){
                                            if(manager.comprobarDias(idHorario,"D").moveToFirst()){
                                                Toast.makeText(context, context.getResources().getString(R.string.dialog_horarios_error_dia, context.getResources().getString(R.string.tab_text_domingo)), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }else{
                                            cantidadDias++;
                                        }
                                        // At least one checked day is required. Zero checked days
                                        // shows error_cantidad_dias and writes nothing.
                                        if(cantidadDias>0){
                                            manager.modificarHorario(
                                                    idHorario,
                                                    txtDH_Nombre.getText().toString(),
                                                    txtDH_HoraInicio.getText().toString(),
                                                    txtDH_HoraFin.getText().toString(),
                                                    rdbDH_Lunes.isChecked()?"1":"0",
                                                    rdbDH_Martes.isChecked()?"1":"0",
                                                    rdbDH_Miercoles.isChecked()?"1":"0",
                                                    rdbDH_Jueves.isChecked()?"1":"0",
                                                    rdbDH_Viernes.isChecked()?"1":"0",
                                                    rdbDH_Sabado.isChecked()?"1":"0",
                                                    rdbDH_Domingo.isChecked()?"1":"0"
                                            );
                                            // Rebuilds the HorarioAsignaturas view after the
                                            // update, then closes the dialog.
                                            instance.inicializarHorario();
                                            dialog.dismiss();
                                        }else{
                                            Toast.makeText(context,context.getResources().getString(R.string.error_cantidad_dias),Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                }else{
                                    Toast.makeText(context,context.getResources().getString(R.string.error_hora),Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }catch (ParseException e){
                                e.printStackTrace();
                                Toast.makeText(context,context.getResources().getString(R.string.error_formato),Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only reached after the update branch, since every failing path above
                            // returns first.
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context,context.getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();
                        }
                    }

                });
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Shows the dialog, and onShow then installs the save and cancel handlers for this entry.
        dialog.show();
    }

    /**
     * Opens a 24-hour TimePickerDialog at the shared horaInicio time and writes the chosen time
     * into the given field as zero-padded "HH:mm". For example, hour 7 and minute 5 become
     * "07:05", and hour 14 with minute 30 stays "14:30". horaInicio must already be set by a
     * dialog method, since it is read directly here.
     */
    private void obtenerHoraInicio(final EditText txtDH_HoraInicio) {
        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hora, int minutos) {
                String h,m;
                // The picker gives hours 0 to 23 and minutes 0 to 59, so one leading zero below 10
                // is enough for two digits.
                if(hora<10)h="0"+hora;
                else h=""+hora;
                if(minutos<10)m="0"+minutos;
                else m=""+minutos;
                // Only the text field changes. horaInicio keeps its old value, so reopening the
                // picker starts from the dialog's initial time, not the last pick.
                txtDH_HoraInicio.setText(h+":"+m);
            }
        },horaInicio.get(Calendar.HOUR_OF_DAY),horaInicio.get(Calendar.MINUTE),true);
        // The picker is a separate dialog stacked over the schedule dialog. Cancelling it leaves
        // the field unchanged.
        tpd.show();
    }

    /**
     * Counterpart of obtenerHoraInicio for the end field, seeded from horaFin, which the create
     * dialog sets to 18:00 and the edit dialogs set to the entry's stored end.
     */
    private void obtenerHoraFin(final EditText txtDH_HoraFin) {
        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hora, int minutos) {
                String h,m;
                // Same zero-padding as the start picker: hour 9 and minute 0 become "09:00", which
                // the save handlers parse with "HH:mm".
                if(hora<10)h="0"+hora;
                else h=""+hora;
                if(minutos<10)m="0"+minutos;
                else m=""+minutos;
                // Writes only the end field. horaFin is left as it was, so the next opening starts
                // from the same time.
                txtDH_HoraFin.setText(h+":"+m);
            }
        },horaFin.get(Calendar.HOUR_OF_DAY),horaFin.get(Calendar.MINUTE),true);
        tpd.show();
    }
}
