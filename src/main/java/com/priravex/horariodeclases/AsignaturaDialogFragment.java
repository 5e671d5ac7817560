/*
 * Shows a form for creating or editing a subject of one schedule: its title, teacher and color,
 * plus one or more time rows, each with a room, a weekday, a start and an end. The arguments
 * choose the mode. In modify mode the stored rows come from DataBaseManager: the first fills the
 * static views of the layout and each further one fills a row built in code, while the agregar and
 * quitar buttons add or drop rows at the end. Four parallel view lists hold every row's start,
 * end, room and day, and cont counts the rows, so saving walks indexes 0 to cont-1. The toolbar's
 * save action checks every row against the block limits passed in, writes the subject and replaces
 * its hours; delete asks first, and both then ask the host HorarioAsignaturas activity to refresh
 * and pop the back stack.
 */
package com.priravex.horariodeclases;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.priravex.horariodeclases.Models.ClaseAsignaturas;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The host activity must be a HorarioAsignaturas, since several methods cast getActivity() to it.
 * The arguments must carry accion, which is compared with equals in onCreateView,
 * onPrepareOptionsMenu and on save.
 */
public class AsignaturaDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Time at instance creation; hora and minuto below are read from it once, so every time picker
     * opens at the moment the fragment was built, not when a clock button is tapped.
     */
    private final Calendar calendario = Calendar.getInstance();
    private final int hora = calendario.get(Calendar.HOUR_OF_DAY);
    private final int minuto = calendario.get(Calendar.MINUTE);
    private Spinner selectorDia;
    private Button guardar, cancelar, colorBt, agregar, quitar;
    private ImageButton pickerInicio, pickerFin;
    private EditText tituloEd, profesorEd, inicioEd, finEd, salaEd;
    private LinearLayout dinamico;
    private SharedPreferences sp;
    /**
     * Parallel lists from the arguments: arrayDias holds the names shown in the day spinners and
     * arrayLetraDias the day letters at the same positions, so a spinner position maps to a stored
     * letter, and a letter maps back to a position through indexOf.
     */
    private ArrayList<String> arrayDias, arrayLetraDias;
    /**
     * Number of time rows currently on screen, counting the static first row; it is also the index
     * the next row built in code takes in the four view lists and in its clock button tags.
     */
    private int cont;
    /**
     * Index i of horasInicio, horasFin, sala and diasSemana refers to the same row in all four
     * lists; index 0 is the static row from the layout and later indexes are rows built in code.
     */
    private ArrayList<EditText> horasInicio, horasFin, sala;
    private ArrayList<Spinner> diasSemana;
    /**
     * Outer containers of the rows built in code only, so the row at view-list index i sits at
     * index i-1 here.
     */
    private ArrayList<LinearLayout> vistasHoras;
    /**
     * Rows that passed validation during one save attempt; it is emptied after every attempt,
     * successful or not, so a second press does not insert earlier rows twice.
     */
    private ArrayList<ClaseAsignaturas> arrayTodosLosDias;
    /**
     * inicio and fin are the block limits in HH:mm that every row must fit inside; idAsignatura is
     * set only in modify mode.
     */
    private String idHorario, inicio, fin, accion, idAsignatura;
    private boolean modificar;
    private DataBaseManager db;
    private Cursor cursorAsignatura;
    /**
     * Subject color as an ARGB int: colorBlue for a new subject, the stored value in modify mode,
     * and the picker's choice after OK; it is saved as its decimal string.
     */
    private int defaultColor;

    /**
     * Reads the arguments, installs the toolbar as the activity's action bar, binds the static
     * views and registers the static row as row 0; in modify mode it then loads the stored data,
     * which may append more rows. For an accion other than insertar or modificar no row is
     * registered and cont stays 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_asignaturas, container, false);
        Toolbar toolbar;
        toolbar = rootView.findViewById(R.id.toolbarAsignatura);
        // getArguments() must be non-null here; the keys read are arrayDias, arrayLetraDias,
        // inicio, fin, idHorario, accion and, in modify mode, idAsignatura.
        arrayDias = getArguments().getStringArrayList("arrayDias");
        arrayLetraDias = getArguments().getStringArrayList("arrayLetraDias");
        inicio = getArguments().getString("inicio");
        fin = getArguments().getString("fin");
        idHorario = getArguments().getString("idHorario");
        accion = getArguments().getString("accion");
        // Save and delete read the horarioActual and notificar entries of this preference file to
        // decide which refreshes to run.
        sp = getContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        db = new DataBaseManager(getActivity());
        horasInicio = new ArrayList<>();
        horasFin = new ArrayList<>();
        sala = new ArrayList<>();
        diasSemana = new ArrayList<>();
        vistasHoras = new ArrayList<>();
        arrayTodosLosDias = new ArrayList<>();
        //cambio el ícono default del toolbar
        if (accion.equals("insertar"))
            toolbar.setTitle(getResources().getString(R.string.dialog_asignaturas_titulo_ingresar));
        else if (accion.equals("modificar"))
            toolbar.setTitle(getResources().getString(R.string.dialog_asignaturas_titulo_modificar));
        else
            toolbar.setTitle(getResources().getString(R.string.asignatura));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar now serves as the activity's action bar, so a tap on its home button reaches
        // onOptionsItemSelected as android.R.id.home.
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            // The up arrow is swapped for the platform close icon, since that button discards the
            // form.
            ab.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be called, and the save and delete actions would be
        // missing.
        setHasOptionsMenu(true);
        tituloEd = rootView.findViewById(R.id.asignaturasNombres);
        profesorEd = rootView.findViewById(R.id.asignaturasProfesor);
        salaEd = rootView.findViewById(R.id.asignaturasSala);
        inicioEd = rootView.findViewById(R.id.asignaturaInicio);
        finEd = rootView.findViewById(R.id.asignaturaFin);
        colorBt = rootView.findViewById(R.id.asignaturaColorButton);
        agregar = rootView.findViewById(R.id.botonAsignaturaAgregar);
        quitar = rootView.findViewById(R.id.botonAsignaturaQuitar);
        pickerInicio = rootView.findViewById(R.id.timepickerAsignaturaInicio);
        pickerFin = rootView.findViewById(R.id.timepickerAsignaturaFin);
        selectorDia = rootView.findViewById(R.id.asignaturaDia);
        dinamico = rootView.findViewById(R.id.asignaturaDinamico);
        guardar = rootView.findViewById(R.id.botonAsignaturaGuardar);
        cancelar = rootView.findViewById(R.id.botonAsignaturaCancelar);
        //hago invisibles los botones guardar y cancelar
        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);
        //Indico el adapter para el spinner de días
        selectorDia.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrayDias));
        // Position 0 is the default; llenarHorasAsignatura may change it from the stored day
        // letter.
        selectorDia.setSelection(0);
        // Both modes register the static views as row 0 before anything else, so the rows built
        // later get tags and list indexes starting at 1.
        if (accion.equals("insertar")) {
            defaultColor = ContextCompat.getColor(getActivity(),
                    R.color.colorBlue);
            horasInicio.add(inicioEd);
            horasFin.add(finEd);
            sala.add(salaEd);
            diasSemana.add(selectorDia);
            cont = 1;
            modificar = false;
        } else if (accion.equals("modificar")) {
            idAsignatura = getArguments().getString("idAsignatura");
            // The cursor holds one row per stored time of the subject; llenarHorasAsignatura reads
            // it and closes it.
            cursorAsignatura = db.obtenerAsignatura(idAsignatura);
            horasInicio.add(inicioEd);
            horasFin.add(finEd);
            sala.add(salaEd);
            diasSemana.add(selectorDia);
            cont = 1;
            // Must run after cont is set to 1, because each extra row it builds is tagged with,
            // and stored at, the current value of cont.
            llenarHorasAsignatura();
            modificar = true;
        }
        // These are the static controls, which carry no tag and are told apart by id in onClick;
        // clock buttons of rows built in code get their listener when they are created.
        colorBt.setOnClickListener(this);
        agregar.setOnClickListener(this);
        quitar.setOnClickListener(this);
        pickerInicio.setOnClickListener(this);
        pickerFin.setOnClickListener(this);

        return rootView;
    }

    /**
     * Runs whenever the view is torn down, after save, delete or back, and asks the host to
     * restore its navigation bar once the toolbar is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HorarioAsignaturas) getActivity()).fijarBarraDeNavegacion();
    }

    /**
     * The toolbar in the layout acts as the title bar, so the dialog's own title area is removed;
     * requestWindowFeature has to come before the window content is set.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Adds this dialog's actions to the activity's options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dialog_asignatura, menu);
    }

    /**
     * Hides the listed items while the dialog is open, and shows the delete item only in modify
     * mode, where a stored subject exists.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.action_add_horario_asignaturas2).setVisible(false);
        menu.findItem(R.id.action_edit_horario_asignaturas2).setVisible(false);
        menu.findItem(R.id.action_delete_horario_asignaturas2).setVisible(false);
        menu.findItem(R.id.action_bloque_horario_asignaturas2).setVisible(false);
        menu.findItem(R.id.action_grafico_horario_asignaturas2).setVisible(false);
        menu.findItem(R.id.action_help2).setVisible(false);
        menu.findItem(R.id.action_notificacion_bloqueo_2).setVisible(false);
        menu.findItem(R.id.action_sin_notificacion_bloqueo_2).setVisible(false);
        menu.findItem(R.id.action_notificar_activar3).setVisible(false);
        menu.findItem(R.id.action_notificar_desactivar3).setVisible(false);
        if (accion.equals("insertar"))
            menu.findItem(R.id.menu_asignatura_eliminar).setVisible(false);
        else if (accion.equals("modificar"))
            menu.findItem(R.id.menu_asignatura_eliminar).setVisible(true);
    }

    /**
     * Fills the form from cursorAsignatura. The first cursor row goes into the static views, and
     * each further row becomes a new block appended to dinamico and to the view lists, with cont
     * increased per block. Columns read: 1 title, 2 teacher, 3 start, 4 end, 5 room, 6 day letter,
     * 7 color. An empty cursor leaves the form blank. The cursor is closed once its rows are read.
     */
    public void llenarHorasAsignatura() {
        int dias;
        if (cursorAsignatura.moveToFirst()) {
            tituloEd.setText(cursorAsignatura.getString(1));
            profesorEd.setText(cursorAsignatura.getString(2));
            // Title, teacher and color are read from the first row only; later rows supply just
            // their own times, room and day.
            colorBt.setBackgroundColor(cursorAsignatura.getInt(7));
            defaultColor = cursorAsignatura.getInt(7);
            inicioEd.setText(cursorAsignatura.getString(3));
            finEd.setText(cursorAsignatura.getString(4));
            salaEd.setText(cursorAsignatura.getString(5));
            // Maps the stored day letter to 0..6 and then selects the position where that letter
            // sits in arrayLetraDias, so the spinner follows the order of the day list passed in.
            // For example, with arrayLetraDias [D, L, M] a stored M selects position 2. An unknown
            // letter gives -1, and the spinner keeps position 0.
            switch (cursorAsignatura.getString(6)) {
                case "L":
                    dias = 0;
                    break;
                case "M":
                    dias = 1;
                    break;
                case "X":
                    dias = 2;
                    break;
                case "J":
                    dias = 3;
                    break;
                case "V":
                    dias = 4;
                    break;
                case "S":
                    dias = 5;
                    break;
                case "D":
                    dias = 6;
                    break;
                default:
                    dias = -1;
                    break;
            }
            switch (dias) {
                case 0:
                    selectorDia.setSelection(arrayLetraDias.indexOf("L"));
                    break;
                case 1:
                    selectorDia.setSelection(arrayLetraDias.indexOf("M"));
                    break;
                case 2:
                    selectorDia.setSelection(arrayLetraDias.indexOf("X"));
                    break;
                case 3:
                    selectorDia.setSelection(arrayLetraDias.indexOf("J"));
                    break;
                case 4:
                    selectorDia.setSelection(arrayLetraDias.indexOf("V"));
                    break;
                case 5:
                    selectorDia.setSelection(arrayLetraDias.indexOf("S"));
                    break;
                case 6:
                    selectorDia.setSelection(arrayLetraDias.indexOf("D"));
                    break;
                default:
                    break;
            }
            // Each remaining cursor row builds a block with the same layout and parameters used by
            // the agregar button in onClick, then fills it with that row's values.
            while (cursorAsignatura.moveToNext()) {
                // dp values converted to pixels for this screen's density, e.g. 15 dp becomes 30
                // px at density 2.0; 15 dp separates sections, 5 dp separates side-by-side columns
                // and 10 dp surrounds the separator line.
                int conversorEspacioNormalDp =
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                15, getActivity().getResources().getDisplayMetrics());
                int conversorEspacioPequeñoDp =
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                5, getActivity().getResources().getDisplayMetrics());
                int conversorDpColorSeparador =
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10, getActivity().getResources().getDisplayMetrics());
                //Línea separadora entre bloques de horas
                LinearLayout.LayoutParams viewAsignaturas = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // The separator is 1 px high across the full width, with 10 dp of space above and
                // below it.
                viewAsignaturas.setMargins(0, conversorDpColorSeparador, 0, conversorDpColorSeparador);
                View separador = new View(getContext());
                separador.setLayoutParams(viewAsignaturas);
                separador.setBackgroundColor(Color.parseColor("#eaeaea"));

                // Outer vertical container of the block; this is the view stored in vistasHoras
                // and detached by the quitar button.
                LinearLayout todosLayoutAsignaturas = new LinearLayout(getContext());
                LinearLayout.LayoutParams fullLayout = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                fullLayout.setMargins(0, 0, 0, conversorEspacioPequeñoDp);
                todosLayoutAsignaturas.setLayoutParams(fullLayout);
                todosLayoutAsignaturas.setOrientation(LinearLayout.VERTICAL);

                // Horizontal row holding the room column and the day column; baseline alignment is
                // off, so the nested columns are not shifted to line up text baselines.
                LinearLayout formLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams fLayout = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                fLayout.setMargins(0, conversorEspacioNormalDp, 0, 0);
                formLayout.setLayoutParams(fLayout);
                formLayout.setOrientation(LinearLayout.HORIZONTAL);
                formLayout.setBaselineAligned(false);

                //Contenedor de la sala
                LinearLayout salaLayout = new LinearLayout(getContext());
                // Width 0 with weight 1, here and for the day column, splits the row into two
                // equal halves.
                LinearLayout.LayoutParams sLayout = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                sLayout.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                salaLayout.setLayoutParams(sLayout);
                salaLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams parametrosTextView = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView salaText = new TextView(getContext());
                salaText.setLayoutParams(parametrosTextView);
                salaText.setText(getResources().getString(R.string.dialog_asignaturas_sala));
                salaText.setTextSize(18);
                salaText.setTextColor(Color.BLACK);

                EditText salaEt = new EditText(getContext());
                salaEt.setLayoutParams(parametrosTextView);
                salaEt.setTextSize(18);
                salaEt.setTextColor(Color.BLACK);
                salaEt.setInputType(InputType.TYPE_CLASS_TEXT);
                // Room input is limited to 15 characters.
                salaEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

                LinearLayout diaLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams dLayout = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                dLayout.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                diaLayout.setLayoutParams(dLayout);
                diaLayout.setOrientation(LinearLayout.VERTICAL);

                //TextView día
                TextView diaText = new TextView(getContext());
                diaText.setLayoutParams(parametrosTextView);
                diaText.setText(getResources().getString(R.string.dialog_asignaturas_dia));
                diaText.setTextSize(18);
                diaText.setTextColor(Color.BLACK);
                //Spinner día
                Spinner spinnerDia = new Spinner(getContext());
                spinnerDia.setLayoutParams(parametrosTextView);
                // Each spinner gets its own adapter over the same arrayDias list, so a given
                // position means the same day in every row.
                spinnerDia.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_item, arrayDias));
                spinnerDia.setSelection(0);

                LinearLayout horasLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams horaLayout = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                horaLayout.setMargins(0, conversorEspacioNormalDp, 0, 0);
                horasLayout.setLayoutParams(horaLayout);
                horasLayout.setOrientation(LinearLayout.HORIZONTAL);
                horasLayout.setBaselineAligned(false);
                //Contenedor de hora inicio
                LinearLayout inicioLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                iLayout.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                inicioLayout.setLayoutParams(iLayout);
                inicioLayout.setOrientation(LinearLayout.VERTICAL);

                TextView inicioText = new TextView(getContext());
                inicioText.setLayoutParams(parametrosTextView);
                inicioText.setText(getResources().getString(R.string.dialog_horarios_inicio));
                inicioText.setTextSize(18);
                inicioText.setTextColor(Color.BLACK);

                LinearLayout inicioLayout2 = new LinearLayout(getContext());
                LinearLayout.LayoutParams i2Layout = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                inicioLayout2.setLayoutParams(i2Layout);
                inicioLayout2.setOrientation(LinearLayout.HORIZONTAL);

                // Start field: weight 2 beside the clock button's weight 1 gives it two thirds of
                // the column; the 5-character filter fits one HH:mm value such as 08:30.
                EditText inicio = new EditText(getContext());
                LinearLayout.LayoutParams inicioEt = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                inicioEt.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                inicio.setLayoutParams(inicioEt);
                inicio.setTextSize(18);
                inicio.setTextColor(Color.BLACK);
                inicio.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                inicio.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                inicio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                ImageButton pInicio = new ImageButton(getContext());
                LinearLayout.LayoutParams pLayout3 = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                pLayout3.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                pInicio.setLayoutParams(pLayout3);
                // setBackgroundTintList exists only from API 21, so older devices keep the default
                // button background.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    pInicio.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorBlue));
                // If the clock drawable cannot be loaded, the button is hidden and the time can
                // still be typed into the field.
                try {
                    pInicio.setImageResource(R.drawable.ic_clock);
                } catch (Resources.NotFoundException e) {
                    pInicio.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Tag "hi" plus the row index, e.g. "hi2" for the third row; onClick splits it to
                // open the start picker for horasInicio.get(2).
                pInicio.setTag("hi" + cont);
                //Contenedor de hora fin
                LinearLayout finLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams fLayout2 = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                fLayout2.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                finLayout.setLayoutParams(fLayout2);
                finLayout.setOrientation(LinearLayout.VERTICAL);

                TextView finText = new TextView(getContext());
                finText.setLayoutParams(parametrosTextView);
                finText.setText(getResources().getString(R.string.dialog_horarios_fin));
                finText.setTextSize(18);
                finText.setTextColor(Color.BLACK);

                LinearLayout finLayout2 = new LinearLayout(getContext());
                LinearLayout.LayoutParams f2Layout = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                finLayout2.setLayoutParams(f2Layout);
                finLayout2.setOrientation(LinearLayout.HORIZONTAL);

                EditText fin = new EditText(getContext());
                LinearLayout.LayoutParams finEt = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                finEt.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                fin.setLayoutParams(finEt);
                fin.setTextSize(18);
                fin.setTextColor(Color.BLACK);
                fin.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                fin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                fin.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                ImageButton pFin = new ImageButton(getContext());
                LinearLayout.LayoutParams pLayout4 = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                pLayout4.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                pFin.setLayoutParams(pLayout4);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    pFin.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorBlue));
                try {
                    pFin.setImageResource(R.drawable.ic_clock);
                } catch (Resources.NotFoundException e) {
                    pFin.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // The end button's tag follows the same pattern with "hf", pointing into horasFin.
                pFin.setTag("hf" + cont);

                // Views are nested from the inside out: each field and its button go into their
                // row, label and row into the column, the columns into horasLayout and formLayout,
                // and those two with the separator into the block.
                inicioLayout2.addView(inicio);
                inicioLayout2.addView(pInicio);

                finLayout2.addView(fin);
                finLayout2.addView(pFin);

                inicioLayout.addView(inicioText);
                inicioLayout.addView(inicioLayout2);

                finLayout.addView(finText);
                finLayout.addView(finLayout2);

                horasLayout.addView(inicioLayout);
                horasLayout.addView(finLayout);

                salaLayout.addView(salaText);
                salaLayout.addView(salaEt);

                diaLayout.addView(diaText);
                diaLayout.addView(spinnerDia);

                formLayout.addView(salaLayout);
                formLayout.addView(diaLayout);

                todosLayoutAsignaturas.addView(separador);
                todosLayoutAsignaturas.addView(formLayout);
                todosLayoutAsignaturas.addView(horasLayout);

                // Appended at the end of dinamico, so the on-screen order matches the list order.
                dinamico.addView(todosLayoutAsignaturas);

                pInicio.setOnClickListener(this);
                pFin.setOnClickListener(this);

                // Values are set after the block is built; the day spinner is matched with the
                // same letter-to-position lookup used for the static row.
                inicio.setText(cursorAsignatura.getString(3));
                fin.setText(cursorAsignatura.getString(4));
                salaEt.setText(cursorAsignatura.getString(5));
                switch (cursorAsignatura.getString(6)) {
                    case "L":
                        dias = 0;
                        break;
                    case "M":
                        dias = 1;
                        break;
                    case "X":
                        dias = 2;
                        break;
                    case "J":
                        dias = 3;
                        break;
                    case "V":
                        dias = 4;
                        break;
                    case "S":
                        dias = 5;
                        break;
                    case "D":
                        dias = 6;
                        break;
                    default:
                        dias = -1;
                        break;
                }
                switch (dias) {
                    case 0:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("L"));
                        break;
                    case 1:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("M"));
                        break;
                    case 2:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("X"));
                        break;
                    case 3:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("J"));
                        break;
                    case 4:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("V"));
                        break;
                    case 5:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("S"));
                        break;
                    case 6:
                        spinnerDia.setSelection(arrayLetraDias.indexOf("D"));
                        break;
                    default:
                        break;
                }
                // Registered at index cont in each list, matching the tags given above, and then
                // cont moves on to the next index.
                horasInicio.add(inicio);
                horasFin.add(fin);
                sala.add(salaEt);
                diasSemana.add(spinnerDia);
                vistasHoras.add(todosLayoutAsignaturas);
                cont++;
            }
        }
        // Closed whether or not the cursor had rows; the fragment does not read it again.
        cursorAsignatura.close();
    }

    /**
     * Handles the toolbar actions: home closes the dialog, save validates and writes, and delete
     * asks for confirmation. Save and delete fall through to the superclass call once their work
     * is done.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same as pressing back; nothing entered in the form is saved.
                getActivity().onBackPressed();
                return true;
            case R.id.menu_asignatura_guardar:
                // An empty title stops the save before any row is read; the teacher may be left
                // empty.
                if (tituloEd.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                } else {
                    boolean error = false;
                    // Block limits from the arguments, parsed again for every row.
                    String horaInicioBloque = inicio;
                    String horaFinBloque = fin;
                    String horaInicioMateria;
                    String horaFinMateria;
                    String sf;
                    int posicionDia;
                    // Row times and block limits are parsed with the same pattern into Dates on
                    // the same day, so before and after compare times of day.
                    DateFormat dfh = new SimpleDateFormat("HH:mm");
                    // Every row is checked even after one fails, so several error toasts may
                    // appear; valid rows are collected in arrayTodosLosDias but written only if no
                    // row failed.
                    for (int i = 0; i < cont; i++) {
                        horaInicioMateria = horasInicio.get(i).getText().toString();
                        horaFinMateria = horasFin.get(i).getText().toString();
                        sf = sala.get(i).getText().toString();
                        posicionDia = diasSemana.get(i).getSelectedItemPosition();
                        // Start and end are required; the room may be empty.
                        if (horaInicioMateria.isEmpty() || horaFinMateria.isEmpty()) {
                            error = true;
                            Toast.makeText(getContext(), getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                Date dateInicioMateria = dfh.parse(horaInicioMateria);
                                Date dateFinMateria = dfh.parse(horaFinMateria);
                                Date dateInicioBloque = dfh.parse(horaInicioBloque);
                                Date dateFinBloque = dfh.parse(horaFinBloque);
                                // End must be strictly after start, so a row from 10:00 to 10:00
                                // fails with error_hora.
                                if (dateInicioMateria.before(dateFinMateria)) {
                                    // The row must not start before the block start or end after
                                    // the block end, and both limits are inclusive. With a block
                                    // of 08:00 to 14:00, a row of 08:00 to 09:30 passes and a row
                                    // of 13:00 to 14:30 fails with error_limites.
                                    if ((dateInicioBloque.before(dateInicioMateria)) || dateInicioBloque.equals(dateInicioMateria)) {
                                        if ((dateFinBloque.after(dateFinMateria)) || dateFinBloque.equals(dateFinMateria)) {
                                            String nombre = tituloEd.getText().toString();
                                            String profesor = profesorEd.getText().toString();
                                            // Turns the spinner position back into the stored day
                                            // letter, the inverse of the lookup in
                                            // llenarHorasAsignatura.
                                            String dia = arrayLetraDias.get(posicionDia);
                                            // Title, teacher and color are the form's shared
                                            // values; i is the row's index.
                                            ClaseAsignaturas clase = new ClaseAsignaturas(i, nombre, profesor,
                                                    horaInicioMateria, horaFinMateria, sf, dia, defaultColor);
                                            arrayTodosLosDias.add(clase);
                                        } else {
                                            error = true;
                                            Toast.makeText(getContext(), getResources().getString(R.string.error_limites), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        error = true;
                                        Toast.makeText(getContext(), getResources().getString(R.string.error_limites), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    error = true;
                                    Toast.makeText(getContext(), getResources().getString(R.string.error_hora), Toast.LENGTH_LONG).show();
                                }
                            } catch (ParseException e) {
                                // Text that is not in HH:mm form, such as 8.30, fails to parse and
                                // marks the whole save as failed.
                                error = true;
                                e.printStackTrace();
                                Toast.makeText(getContext(), getResources().getString(R.string.error_formato), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // The database is touched only when every row passed.
                    if (!error) {
                        try {
                            String idAsignatura = "";
                            // Insert mode writes the subject and reads back the newest subject id
                            // to link the hours to. Modify mode updates the subject and deletes
                            // all its stored hours, so the loop below re-creates exactly the rows
                            // on screen.
                            if (accion.equals("insertar")) {
                                db.insertarAsignaturas(idHorario, tituloEd.getText().toString(), profesorEd.getText().toString(),
                                        String.valueOf(defaultColor));
                                idAsignatura = db.obtenerUltimaIdAsignatura();
                            } else if (accion.equals("modificar")) {
                                idAsignatura = this.idAsignatura;
                                db.modificarAsignatura(this.idAsignatura, idHorario, tituloEd.getText().toString(),
                                        profesorEd.getText().toString(), String.valueOf(defaultColor));
                                db.eliminarHoras(idAsignatura);
                            }
                            // One hour record is inserted per validated row, in row order.
                            for (int i = 0; i < arrayTodosLosDias.size(); i++) {
                                db.insertarHoras(idAsignatura, arrayTodosLosDias.get(i).getDia(), arrayTodosLosDias.get(i).getInicio(),
                                        arrayTodosLosDias.get(i).getFin(), arrayTodosLosDias.get(i).getSala());
                            }
                            // The widget is refreshed only when the edited schedule is the one
                            // stored as horarioActual.
                            if (sp.getString("horarioActual", "").equals(idHorario)) {
                                ((HorarioAsignaturas) getActivity()).actualizarWidget();
                            }
                            // Alarms are rescheduled unless notificar is stored as false; a
                            // missing entry counts as true.
                            if (sp.getBoolean("notificar", true)) {
                                ((HorarioAsignaturas) getActivity()).fijarAlarma();
                            }
                            ((HorarioAsignaturas) getActivity()).recargarFragment();
                            // Cleared before the dialog is popped, so the list starts empty the
                            // next time.
                            arrayTodosLosDias.clear();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.error_formato), Toast.LENGTH_LONG).show();
                            // Any exception while writing shows the format error, empties the
                            // collected rows and keeps the dialog open for another try.
                            arrayTodosLosDias.clear();
                        }
                    } else {
                        // A failed validation also empties the list, so the rows that passed are
                        // collected again on the next attempt.
                        arrayTodosLosDias.clear();
                    }
                }
                break;
            // Asks for confirmation first. On "yes", the subject, its hours, events, notes and
            // settings are deleted, the same refreshes as a save run, and the dialog is popped.
            case R.id.menu_asignatura_eliminar:
                //AlertDialog en el que se consultará si se está seguro de eliminar la asignatura y la información
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // idAsignatura here is the field set in onCreateView; the delete item is
                        // visible only in modify mode, the only mode where that field is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Si
                                db.eliminarAsignatura(idAsignatura);
                                db.eliminarHoras(idAsignatura);
                                db.eliminarEventos(idAsignatura);
                                db.eliminarNotas(idAsignatura);
                                db.eliminarAjustes(idAsignatura);
                                if (sp.getString("horarioActual", "").equals(idHorario)) {
                                    ((HorarioAsignaturas) getActivity()).actualizarWidget();
                                }
                                if (sp.getBoolean("notificar", true)) {
                                    ((HorarioAsignaturas) getActivity()).fijarAlarma();
                                }
                                ((HorarioAsignaturas) getActivity()).fijarBarraDeNavegacion();
                                ((HorarioAsignaturas) getActivity()).recargarFragment();
                                getActivity().getSupportFragmentManager().popBackStack();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                // The same listener serves both buttons and tells them apart by the which value.
                builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getResources().getString(R.string.asignatura_mensaje_eliminar))
                        .setPositiveButton(getResources().getString(R.string.asignatura_si), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.asignatura_no), dialogClickListener).show();
                break;
        }
        // Reached for every item, including after save and delete; the Fragment default returns
        // false.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes clicks: views with a tag are the clock buttons of rows built in code, and views
     * without one are the static controls, matched by id.
     */
    @Override
    public void onClick(View view) {
        //Los botones de reloj dinámicos llevan como tag "hi"/"hf" seguido de su posición
        if (view.getTag() != null) {
            // The first two characters choose start or end and the rest is the row index, e.g.
            // "hf3" opens the end picker for row 3. The index stays valid because rows are only
            // ever removed from the end.
            String tag = view.getTag().toString().substring(0, 2);
            String posicion = view.getTag().toString().substring(2);
            switch (tag) {
                case "hi":
                    obtenerHoraInicioDinamico(Integer.parseInt(posicion));
                    break;
                case "hf":
                    obtenerHoraFinDinamico(Integer.parseInt(posicion));
                    break;
            }
        } else {
            switch (view.getId()) {
                case R.id.asignaturaColorButton:
                    // The picker opens at the current color; cancel leaves it unchanged.
                    AmbilWarnaDialog dialog = new AmbilWarnaDialog(getContext(), defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            // Stored for the next save and shown on the button at once; nothing is
                            // written until the user saves.
                            defaultColor = color;
                            colorBt.setBackgroundColor(defaultColor);
                        }

                    });
                    dialog.show();
                    break;
                // Builds an empty row block with the same layout as those made by
                // llenarHorasAsignatura and appends it as row cont.
                case R.id.botonAsignaturaAgregar:
                    int conversorEspacioNormalDp =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    15, getActivity().getResources().getDisplayMetrics());
                    int conversorEspacioPequeñoDp =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    5, getActivity().getResources().getDisplayMetrics());
                    int conversorDpColorSeparador =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    10, getActivity().getResources().getDisplayMetrics());
                    //Línea separadora entre bloques de horas
                    LinearLayout.LayoutParams viewAsignaturas = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    viewAsignaturas.setMargins(0, conversorDpColorSeparador, 0, conversorDpColorSeparador);
                    View separador = new View(getContext());
                    separador.setLayoutParams(viewAsignaturas);
                    separador.setBackgroundColor(Color.parseColor("#eaeaea"));

                    LinearLayout todosLayoutAsignaturas = new LinearLayout(getContext());
                    LinearLayout.LayoutParams fullLayout = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    fullLayout.setMargins(0, 0, 0, conversorEspacioPequeñoDp);
                    todosLayoutAsignaturas.setLayoutParams(fullLayout);
                    todosLayoutAsignaturas.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout formLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams fLayout = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    fLayout.setMargins(0, conversorEspacioNormalDp, 0, 0);
                    formLayout.setLayoutParams(fLayout);
                    formLayout.setOrientation(LinearLayout.HORIZONTAL);
                    formLayout.setBaselineAligned(false);

                    //Contenedor de la sala
                    LinearLayout salaLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams sLayout = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    sLayout.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                    salaLayout.setLayoutParams(sLayout);
                    salaLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams parametrosTextView = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView salaText = new TextView(getContext());
                    salaText.setLayoutParams(parametrosTextView);
                    salaText.setText(getResources().getString(R.string.dialog_asignaturas_sala));
                    salaText.setTextSize(18);
                    salaText.setTextColor(Color.BLACK);


                    EditText salaEt = new EditText(getContext());
                    salaEt.setLayoutParams(parametrosTextView);
                    salaEt.setTextSize(18);
                    salaEt.setTextColor(Color.BLACK);
                    salaEt.setInputType(InputType.TYPE_CLASS_TEXT);
                    salaEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

                    LinearLayout diaLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams dLayout = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    dLayout.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                    diaLayout.setLayoutParams(dLayout);
                    diaLayout.setOrientation(LinearLayout.VERTICAL);

                    //TextView día
                    TextView diaText = new TextView(getContext());
                    diaText.setLayoutParams(parametrosTextView);
                    diaText.setText(getResources().getString(R.string.dialog_asignaturas_dia));
                    diaText.setTextSize(18);
                    diaText.setTextColor(Color.BLACK);
                    //Spinner día
                    Spinner spinnerDia = new Spinner(getContext());
                    spinnerDia.setLayoutParams(parametrosTextView);
                    spinnerDia.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_item, arrayDias));
                    spinnerDia.setSelection(0);

                    LinearLayout horasLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams horaLayout = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    horaLayout.setMargins(0, conversorEspacioNormalDp, 0, 0);
                    horasLayout.setLayoutParams(horaLayout);
                    horasLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horasLayout.setBaselineAligned(false);
                    //Contenedor de hora inicio
                    LinearLayout inicioLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    iLayout.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                    inicioLayout.setLayoutParams(iLayout);
                    inicioLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView inicioText = new TextView(getContext());
                    inicioText.setLayoutParams(parametrosTextView);
                    inicioText.setText(getResources().getString(R.string.dialog_horarios_inicio));
                    inicioText.setTextSize(18);
                    inicioText.setTextColor(Color.BLACK);

                    LinearLayout inicioLayout2 = new LinearLayout(getContext());
                    LinearLayout.LayoutParams i2Layout = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    inicioLayout2.setLayoutParams(i2Layout);
                    inicioLayout2.setOrientation(LinearLayout.HORIZONTAL);

                    EditText inicio = new EditText(getContext());
                    LinearLayout.LayoutParams inicioEt = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                    inicioEt.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                    inicio.setLayoutParams(inicioEt);
                    inicio.setTextSize(18);
                    inicio.setTextColor(Color.BLACK);
                    inicio.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                    inicio.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    inicio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    ImageButton pInicio = new ImageButton(getContext());
                    LinearLayout.LayoutParams pLayout3 = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    pLayout3.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                    pInicio.setLayoutParams(pLayout3);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        pInicio.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorBlue));
                    try {
                        pInicio.setImageResource(R.drawable.ic_clock);
                    } catch (Resources.NotFoundException e) {
                        pInicio.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    // Tag uses the current cont, which is the index this row takes in the lists
                    // below.
                    pInicio.setTag("hi" + cont);
                    //Contenedor de hora fin
                    LinearLayout finLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams fLayout2 = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    fLayout2.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                    finLayout.setLayoutParams(fLayout2);
                    finLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView finText = new TextView(getContext());
                    finText.setLayoutParams(parametrosTextView);
                    finText.setText(getResources().getString(R.string.dialog_horarios_fin));
                    finText.setTextSize(18);
                    finText.setTextColor(Color.BLACK);

                    LinearLayout finLayout2 = new LinearLayout(getContext());
                    LinearLayout.LayoutParams f2Layout = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    finLayout2.setLayoutParams(f2Layout);
                    finLayout2.setOrientation(LinearLayout.HORIZONTAL);

                    EditText fin = new EditText(getContext());
                    LinearLayout.LayoutParams finEt = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                    finEt.setMargins(0, 0, conversorEspacioPequeñoDp, 0);
                    fin.setLayoutParams(finEt);
                    fin.setTextSize(18);
                    fin.setTextColor(Color.BLACK);
                    fin.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                    fin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    fin.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    ImageButton pFin = new ImageButton(getContext());
                    LinearLayout.LayoutParams pLayout4 = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    pLayout4.setMargins(conversorEspacioPequeñoDp, 0, 0, 0);
                    pFin.setLayoutParams(pLayout4);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        pFin.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorBlue));
                    try {
                        pFin.setImageResource(R.drawable.ic_clock);
                    } catch (Resources.NotFoundException e) {
                        pFin.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    pFin.setTag("hf" + cont);

                    inicioLayout2.addView(inicio);
                    inicioLayout2.addView(pInicio);

                    finLayout2.addView(fin);
                    finLayout2.addView(pFin);

                    inicioLayout.addView(inicioText);
                    inicioLayout.addView(inicioLayout2);

                    finLayout.addView(finText);
                    finLayout.addView(finLayout2);

                    horasLayout.addView(inicioLayout);
                    horasLayout.addView(finLayout);

                    salaLayout.addView(salaText);
                    salaLayout.addView(salaEt);

                    diaLayout.addView(diaText);
                    diaLayout.addView(spinnerDia);

                    formLayout.addView(salaLayout);
                    formLayout.addView(diaLayout);

                    todosLayoutAsignaturas.addView(separador);
                    todosLayoutAsignaturas.addView(formLayout);
                    todosLayoutAsignaturas.addView(horasLayout);

                    dinamico.addView(todosLayoutAsignaturas);

                    pInicio.setOnClickListener(this);
                    pFin.setOnClickListener(this);
                    // The lists and cont are updated together, so tags, list indexes and cont stay
                    // in step.
                    horasInicio.add(inicio);
                    horasFin.add(fin);
                    sala.add(salaEt);
                    diasSemana.add(spinnerDia);
                    vistasHoras.add(todosLayoutAsignaturas);
                    cont++;
                    break;
                case R.id.botonAsignaturaQuitar:
                    // The static row 0 is never removed, so cont never drops below 1.
                    if (cont > 1) {
                        // Only the last row is removed. With cont 3, for example, the view lists
                        // drop index 2 and vistasHoras drops index 1, the same block, since
                        // vistasHoras has no entry for the static row.
                        horasInicio.remove(cont - 1);
                        horasFin.remove(cont - 1);
                        sala.remove(cont - 1);
                        diasSemana.remove(cont - 1);
                        dinamico.removeView(vistasHoras.get(cont - 2));
                        // After the block leaves dinamico its children are removed too, before its
                        // reference is dropped from vistasHoras.
                        vistasHoras.get(cont - 2).removeAllViewsInLayout();
                        vistasHoras.remove(cont - 2);
                        cont--;
                    }
                    break;
                // The static row's buttons have fixed ids and write into inicioEd and finEd
                // directly.
                case R.id.timepickerAsignaturaInicio:
                    obtenerHoraInicio();
                    break;
                case R.id.timepickerAsignaturaFin:
                    obtenerHoraFin();
                    break;
            }
        }
    }

    /**
     * Opens a 24-hour picker at the stored hora and minuto and writes the choice as HH:mm into the
     * static start field.
     */
    private void obtenerHoraInicio() {
        TimePickerDialog recogerHora = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hora, int minuto) {
                // Pads to two digits, e.g. 9 and 5 give "09:05", the form the save check parses;
                // the listener's hora and minuto parameters hide the fields of the same name.
                String horarioFormateado =
                        (hora < 10) ? String.valueOf("0" + hora) : String.valueOf(hora);
                String minutoFormateado =
                        (minuto < 10) ? String.valueOf("0" + minuto) : String.valueOf(minuto);
                inicioEd.setText(horarioFormateado + ":" + minutoFormateado);
            }
        }, hora, minuto, true);
        recogerHora.show();
    }

    /**
     * Works like obtenerHoraInicio, but writes into the start field of the row at posicion, which
     * comes from a button tag.
     */
    private void obtenerHoraInicioDinamico(final int posicion) {
        TimePickerDialog recogerHora = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hora, int minuto) {
                String horarioFormateado =
                        (hora < 10) ? String.valueOf("0" + hora) : String.valueOf(hora);
                String minutoFormateado =
                        (minuto < 10) ? String.valueOf("0" + minuto) : String.valueOf(minuto);
                // The row is looked up when the time is set, so it must still be in the list at
                // that moment.
                horasInicio.get(posicion).setText(horarioFormateado + ":" + minutoFormateado);
            }
        }, hora, minuto, true);
        recogerHora.show();
    }

    /**
     * End-time counterpart of obtenerHoraInicio, writing into finEd.
     */
    private void obtenerHoraFin() {
        TimePickerDialog recogerHora = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hora, int minuto) {
                String horarioFormateado =
                        (hora < 10) ? String.valueOf("0" + hora) : String.valueOf(hora);
                String minutoFormateado =
                        (minuto < 10) ? String.valueOf("0" + minuto) : String.valueOf(minuto);
                finEd.setText(horarioFormateado + ":" + minutoFormateado);
            }
        }, hora, minuto, true);
        recogerHora.show();
    }

    /**
     * End-time counterpart of obtenerHoraInicioDinamico, writing into horasFin at posicion.
     */
    private void obtenerHoraFinDinamico(final int posicion) {
        TimePickerDialog recogerHora = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hora, int minuto) {
                String horarioFormateado =
                        (hora < 10) ? String.valueOf("0" + hora) : String.valueOf(hora);
                String minutoFormateado =
                        (minuto < 10) ? String.valueOf("0" + minuto) : String.valueOf(minuto);
                horasFin.get(posicion).setText(horarioFormateado + ":" + minutoFormateado);
            }
        }, hora, minuto, true);
        recogerHora.show();
    }
}
