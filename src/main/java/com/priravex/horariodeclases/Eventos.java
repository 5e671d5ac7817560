/*
 * Shows, adds, edits and deletes the events of one subject, whose id arrives in the launching
 * intent as "idAsignatura", keeping them in the local database through DataBaseManager. A tap or
 * the contextual menu fills a shared dialog from the row, the add menu item clears it, and the
 * insertar flag later decides whether saving inserts or updates. Dates are stored as "yyyy-MM-dd
 * HH:mm", shown as "dd/MM/yyyy" plus "HH:mm", and converted back on save. After each save or
 * delete, cargarEventos rebuilds the list and the home widget is told to refresh; saves also
 * reschedule a daily alarm. A Firebase read on start sets the "galleta" preference, which hides or
 * shows the ad area.
 */
package com.priravex.horariodeclases;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;
import com.priravex.horariodeclases.Models.ClaseEventos;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Eventos extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ValueEventListener {

    private Dialog dialogEventos;
    private DataBaseManager db;
    private EditText Enombre;
    private EditText Efecha;
    private EditText Ehora;
    private EditText Edescripcion;
    private TextView titulo;
    private Spinner prioridad;
    private String[] contenido;
    private String idAsignatura;
    private TextView agregarMas;
    private Cursor cursorAsignatura;
    /**
     * True when the dialog was opened from the add menu item, false when it was opened to edit a
     * row; onClick reads it to choose between insertarEvento and modificarEvento.
     */
    private boolean insertar;
    /**
     * Open cursor over this subject's events, kept so that cargarEventos and onDestroy can close
     * it.
     */
    private Cursor cursorEventos;
    private ListView listView;
    /**
     * Rows shown by the list, in cursor order, so a list position indexes straight into this list.
     */
    private ArrayList<ClaseEventos> datos;
    private View CurrentView;
    /**
     * Position of the row last tapped or long-pressed; both editing and deleting read datos at
     * this index.
     */
    private int CurrentPosition;
    /**
     * Non-null only while the contextual action bar is open; onDestroyActionMode resets it to
     * null.
     */
    private ActionMode mActionMode;
    private LinearLayout espacioAnuncio;
    private ImageButton Bfecha;
    private ImageButton Bhora;
    private Button Bguardar;
    private Button Bcancelar;
    /**
     * Hour and minute that the time picker opens with: 08:00 for a new event, or the event's own
     * time when editing.
     */
    private Calendar calendar;
    private String colorOscuro;
    private DatabaseReference databaseReference;
    private FirebaseDatabase firebaseDatabase;
    private FirebaseAuth mAuth;
    private SharedPreferences.Editor editor;
    /**
     * App-private preferences that hold the "galleta" flag, written through the editor field.
     */
    private SharedPreferences sp;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before setContentView so that the layout is inflated with the chosen
        // theme; a value outside the five cases keeps the manifest theme and leaves colorOscuro
        // null.
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String colorTema = prefs.getString("color_tema", "cafe");
        switch (colorTema){
            case "azul":
                setTheme(R.style.AppThemeBlue);
                colorOscuro = "#1565c0";
                break;
            case "rojo":
                setTheme(R.style.AppThemeRed);
                colorOscuro = "#c62828";
                break;
            case "verde":
                setTheme(R.style.AppThemeGreen);
                colorOscuro = "#2e7d32";
                break;
            case "cafe":
                setTheme(R.style.AppTheme);
                colorOscuro = "#6d4c41";
                break;
            case "rosa":
                setTheme(R.style.AppThemePink);
                colorOscuro = "#c2185b";
                break;
        }
        setContentView(R.layout.activity_eventos);
        db = new DataBaseManager(this);

        // The stored "galleta" flag decides the first visibility of the ad area; onDataChange
        // updates the flag and the view once the Firebase read returns.
        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        MobileAds.initialize(this, getResources().getString(R.string.admob));

        mAuth = FirebaseAuth.getInstance();

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("USERS");

        mAdView = (AdView) findViewById(R.id.adView7);
        espacioAnuncio = (LinearLayout) findViewById(R.id.layout_adView7);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if(sp.getBoolean("galleta", false)){
            espacioAnuncio.setVisibility(View.GONE);
        }else espacioAnuncio.setVisibility(View.VISIBLE);

        // Every query and insert in this screen is scoped to this subject id.
        idAsignatura = getIntent().getStringExtra("idAsignatura");

        // The dialog is built once and reused for both adding and editing, so each entry point
        // must reset or refill every field before showing it.
        dialogEventos = new Dialog(this, R.style.AppTheme_Dialog);
        dialogEventos.setContentView(R.layout.dialog_eventos);

        titulo = dialogEventos.findViewById(R.id.textEventoTitulo);
        Enombre = dialogEventos.findViewById(R.id.eventoNombre);
        Efecha = dialogEventos.findViewById(R.id.eventoFecha);
        Ehora = dialogEventos.findViewById(R.id.eventoHora);
        Edescripcion = dialogEventos.findViewById(R.id.eventoDescripcion);
        prioridad = dialogEventos.findViewById(R.id.eventoPrioridad);
        Bfecha = dialogEventos.findViewById(R.id.timepickEventoFecha);
        Bhora = dialogEventos.findViewById(R.id.timepickerEventoHora);
        Bguardar = dialogEventos.findViewById(R.id.botonEventoGuardar);
        Bcancelar = dialogEventos.findViewById(R.id.botonEventoCancelar);

        agregarMas = findViewById(R.id.eventos_agrega_mas);
        listView = findViewById(R.id.listViewEventos);
        // Spinner positions 0, 1 and 2 match the stored priority codes "A", "B" and "C" used in
        // onClick and onItemClick.
        contenido = new String[]{getString(R.string.eventos_alta), getString(R.string.eventos_media), getString(R.string.eventos_baja)};
        prioridad.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, contenido));
        prioridad.setSelection(0);
        // Column 0 of the single subject row becomes the action bar title; with no row the title
        // stays as it was.
        cursorAsignatura = db.obtenerUnicaAsignatura(idAsignatura);
        if(cursorAsignatura.moveToFirst())
            getSupportActionBar().setTitle(cursorAsignatura.getString(0));
        cursorAsignatura.close();
        datos = new ArrayList<>();

        cargarEventos();

        Bguardar.setOnClickListener(this);
        Bcancelar.setOnClickListener(this);
        Bfecha.setOnClickListener(this);
        Bhora.setOnClickListener(this);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * A signed-in user triggers a one-time read of USERS/<uid>/PREMIUM_ACCOUNT, answered in
     * onDataChange. With no user the flag is set to false, but the ad area's visibility is not
     * changed here.
     */
    private void updateUI(FirebaseUser user){
        if(user != null) {
            databaseReference.child(user.getUid()).child("PREMIUM_ACCOUNT").addListenerForSingleValueEvent(this);
        }else {
            editor.putBoolean("galleta", false);
            editor.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // cursorEventos stays open between loads, so it is closed here when the activity ends.
        if (cursorEventos != null) cursorEventos.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_eventos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_add_eventos:
                // Setting insertar makes the next save insert a new row instead of overwriting the
                // one at CurrentPosition.
                insertar = true;
                titulo.setText(getResources().getString(R.string.evento_nuevo));

                Enombre.setText("");
                Efecha.setText("");
                Ehora.setText("");
                Edescripcion.setText("");
                prioridad.setSelection(0);
                // Only hour and minute of the parsed "08:00" are read later by obtenerHora, so its
                // date part does not matter.
                SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
                try {
                    Date fechaDate = formatoHora.parse("08:00");
                    calendar = GregorianCalendar.getInstance();
                    calendar.setTime(fechaDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialogEventos.show();
                break;
            case R.id.action_help5:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.menu_ayuda));
                alertDialog.setMessage(getString(R.string.ayuda_eventos));
                alertDialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a mode is open, a tap only ends it, so the greyed row is repainted and stays the
        // one the mode acts on.
        if (mActionMode != null) {
            mActionMode.finish();
            return;
        }
        // Keeping the view and position lets a later save update this row and lets
        // onDestroyActionMode repaint it.
        CurrentView = view;
        CurrentPosition = position;
        titulo.setText(getResources().getString(R.string.evento_modificar));
        insertar = false;
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
        titulo.setText(getResources().getString(R.string.evento_modificar));
        ClaseEventos claseSeleccionada = datos.get(CurrentPosition);
        Enombre.setText(claseSeleccionada.getTitulo());
        Efecha.setText(claseSeleccionada.getFecha());
        Ehora.setText(claseSeleccionada.getHora());
        Edescripcion.setText(claseSeleccionada.getDescripcion());
        String prioridadSelection = claseSeleccionada.getPrioridad();
        // Priority codes map to spinner positions: "A" to 0, "B" to 1, "C" to 2; any other code
        // leaves -1, and the spinner keeps whatever it showed before.
        int selectSpinner = -1;
        switch (prioridadSelection){
            case "A": selectSpinner = 0; break;
            case "B": selectSpinner = 1; break;
            case "C": selectSpinner = 2; break;
        }
        switch (selectSpinner){
            case 0: prioridad.setSelection(0); break;
            case 1: prioridad.setSelection(1); break;
            case 2: prioridad.setSelection(2); break;
        }
        // The row's "HH:mm" text seeds calendar so the time picker opens at the event's current
        // time; a parse failure leaves calendar as it was.
        try {
            Date fechaDate = formatoHora.parse(claseSeleccionada.getHora());
            calendar = GregorianCalendar.getInstance();
            calendar.setTime(fechaDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dialogEventos.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one contextual mode may exist at a time, so a long press while one is open starts
        // nothing.
        if (mActionMode != null) {
            return false;
        }
        CurrentView = view;
        CurrentPosition = position;
        // The grey background marks the row that the contextual actions apply to, until
        // onDestroyActionMode repaints it white.
        view.setBackgroundColor(Color.parseColor("#e0e0e0"));
        // Start the CAB using the ActionMode.Callback
        mActionMode = startActionMode(mActionModeCallback);
        return true;
    }

    // Contextual action mode for a selected event
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Inflates the edit and delete actions; returning true keeps the mode open.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_listview_eventos, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Edit fills the dialog exactly as onItemClick does, then finishes the mode.
        // CurrentPosition is left unchanged, so the save still targets this row. Delete leaves the
        // mode open until the confirmation is answered.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit_listview_eventos:
                    insertar = false;
                    SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
                    titulo.setText(getResources().getString(R.string.evento_modificar));
                    ClaseEventos claseSeleccionada = datos.get(CurrentPosition);
                    Enombre.setText(claseSeleccionada.getTitulo());
                    Efecha.setText(claseSeleccionada.getFecha());
                    Ehora.setText(claseSeleccionada.getHora());
                    Edescripcion.setText(claseSeleccionada.getDescripcion());
                    String prioridadSelection = claseSeleccionada.getPrioridad();
                    int selectSpinner = -1;
                    switch (prioridadSelection){
                        case "A": selectSpinner = 0; break;
                        case "B": selectSpinner = 1; break;
                        case "C": selectSpinner = 2; break;
                    }
                    switch (selectSpinner){
                        case 0: prioridad.setSelection(0); break;
                        case 1: prioridad.setSelection(1); break;
                        case 2: prioridad.setSelection(2); break;
                    }
                    try {
                        Date fechaDate = formatoHora.parse(claseSeleccionada.getHora());
                        calendar = GregorianCalendar.getInstance();
                        calendar.setTime(fechaDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialogEventos.show();
                    mode.finish();
                    return true;
                case R.id.action_delete_listview_eventos:
                    dialogEliminar();
                    return true;
                default:
                    return false;
            }
        }

        // Runs on every finish, whether from an action, a plain tap or the back key, so the
        // highlighted row is always repainted.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            CurrentView.setBackgroundColor(Color.WHITE);
        }
    };

    public void dialogEliminar(){
        // The event id is captured when the dialog is built, so the row deleted is the one
        // selected at that moment.
        final String idEvento = String.valueOf(datos.get(CurrentPosition).getId());
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        db.eliminarEvento(idEvento);
                        // This dialog is opened only from the contextual mode, so mActionMode is
                        // set here; finishing it before the reload repaints the row that was
                        // highlighted.
                        mActionMode.finish();
                        cargarEventos();
                        actualizarWidget();
                        break;
                    // Declining only closes the dialog, so the contextual mode and its highlighted
                    // row remain.
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.evento_mensaje_eliminar))
                .setPositiveButton(getResources().getString(R.string.asignatura_si), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.asignatura_no), dialogClickListener).show();
    }

    /**
     * Rebuilds datos from the database. Each row's column 4 is parsed as "yyyy-MM-dd HH:mm" and
     * split into a "dd/MM/yyyy" date and an "HH:mm" time; columns 0, 2, 3 and 5 go to ClaseEventos
     * unchanged. With no rows, the list is hidden and the add-more hint is shown instead.
     */
    private void cargarEventos() {
        datos.clear();
        if (cursorEventos != null) cursorEventos.close();
        cursorEventos = db.obtenerEventos(idAsignatura);
        Calendar fecha = GregorianCalendar.getInstance();
        SimpleDateFormat fHora = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fDetalleResultadoBusqueda = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date fechaDate = null;
        try {
            // Also resets calendar to 08:00, so after any reload the time picker defaults to eight
            // o'clock until a row is opened for editing.
            fechaDate = fHora.parse("08:00");
            calendar = GregorianCalendar.getInstance();
            calendar.setTime(fechaDate);

            if(cursorEventos.moveToFirst()){
                agregarMas.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A row whose column 4 does not parse ends the load in the catch block: the rows
                // read before it stay in datos, but no new adapter is set.
                fecha.setTime(fDetalleResultadoBusqueda.parse(cursorEventos.getString(4)));
                // Calendar months are zero-based; for example, month index 2 with day 7 gives mesS
                // "03" and dia "07", and hour 9 with minute 5 gives "09:05".
                int mes = fecha.get(Calendar.MONTH) + 1;
                String dia;
                String mesS;
                String hora;
                String minuto;
                if (fecha.get(Calendar.DAY_OF_MONTH)<10)
                    dia=String.valueOf("0"+fecha.get(Calendar.DAY_OF_MONTH));
                else
                    dia=String.valueOf(fecha.get(Calendar.DAY_OF_MONTH));
                if (mes<10)
                    mesS=String.valueOf("0"+mes);
                else
                    mesS=String.valueOf(mes);
                if (fecha.get(Calendar.HOUR_OF_DAY)<10)
                    hora=String.valueOf("0"+fecha.get(Calendar.HOUR_OF_DAY));
                else
                    hora=String.valueOf(fecha.get(Calendar.HOUR_OF_DAY));
                if (fecha.get(Calendar.MINUTE)<10)
                    minuto=String.valueOf("0"+fecha.get(Calendar.MINUTE));
                else
                    minuto=String.valueOf(fecha.get(Calendar.MINUTE));
                String fecha1 = dia+"/"+mesS+"/"+fecha.get(Calendar.YEAR);
                String tiempo = hora+":"+minuto;
                datos.add(new ClaseEventos(cursorEventos.getString(0), cursorEventos.getString(2), cursorEventos.getString(3), fecha1, tiempo, cursorEventos.getString(5)));
                // Repeats the same padding for every remaining row, since the first row was read
                // by moveToFirst.
                while(cursorEventos.moveToNext()) {
                    fecha.setTime(fDetalleResultadoBusqueda.parse(cursorEventos.getString(4)));
                    mes = fecha.get(Calendar.MONTH) + 1;
                    if (fecha.get(Calendar.DAY_OF_MONTH)<10)
                        dia=String.valueOf("0"+fecha.get(Calendar.DAY_OF_MONTH));
                    else
                        dia=String.valueOf(fecha.get(Calendar.DAY_OF_MONTH));
                    if (mes<10)
                        mesS=String.valueOf("0"+mes);
                    else
                        mesS=String.valueOf(mes);
                    if (fecha.get(Calendar.HOUR_OF_DAY)<10)
                        hora=String.valueOf("0"+fecha.get(Calendar.HOUR_OF_DAY));
                    else
                        hora=String.valueOf(fecha.get(Calendar.HOUR_OF_DAY));
                    if (fecha.get(Calendar.MINUTE)<10)
                        minuto=String.valueOf("0"+fecha.get(Calendar.MINUTE));
                    else
                        minuto=String.valueOf(fecha.get(Calendar.MINUTE));
                    fecha1 = dia+"/"+mesS+"/"+fecha.get(Calendar.YEAR);
                    tiempo = hora+":"+minuto;
                    datos.add(new ClaseEventos(cursorEventos.getString(0), cursorEventos.getString(2), cursorEventos.getString(3), fecha1, tiempo, cursorEventos.getString(5)));
                }
                // A new adapter is set on each successful load, so the list always reflects the
                // datos just rebuilt.
                AdaptadorEventos adaptadorEventos = new AdaptadorEventos(getApplicationContext(), datos);
                listView.setAdapter(adaptadorEventos);
            }else {
                agregarMas.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.botonEventoGuardar:
                String nombre, fecha, hora, descripcion;
                nombre = Enombre.getText().toString();
                fecha = Efecha.getText().toString();
                hora = Ehora.getText().toString();
                descripcion = Edescripcion.getText().toString();

                // The description may be empty; name, date and time may not. On any error the
                // dialog stays open with its text kept.
                if(nombre.isEmpty() || fecha.isEmpty() || hora.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                }
                else {
                    Date fechaDate = null;
                    SimpleDateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    // Spinner position becomes the stored priority code: 0 gives "A", 1 gives "B",
                    // 2 gives "C".
                    int pos = prioridad.getSelectedItemPosition();
                    String prioridades = "";
                    switch (pos){
                        case 0: prioridades = "A"; break;
                        case 1: prioridades = "B"; break;
                        case 2: prioridades = "C"; break;
                    }
                        try {
                            // The text is parsed as "dd/MM/yyyy HH:mm", the format that the date
                            // and time pickers write; typed text in another shape lands in the
                            // catch block and shows the format error.
                            fechaDate = formatoFechaHora.parse(fecha+" "+hora);
                            Calendar fechaCal = GregorianCalendar.getInstance();
                            Date ahora = Calendar.getInstance().getTime();
                            // Only future moments are accepted. The stored string is rebuilt as
                            // "yyyy-MM-dd HH:mm"; for example, day 7 of month index 2 at 9:05
                            // yields "-03-07 09:05" after the year, which is the format
                            // cargarEventos parses back.
                            if(fechaDate.after(ahora)) {
                                fechaCal.setTime(fechaDate);
                                int mes = fechaCal.get(Calendar.MONTH) + 1;
                                String dia;
                                String mesS;
                                String horaS;
                                String minuto;
                                if (fechaCal.get(Calendar.DAY_OF_MONTH) < 10)
                                    dia = String.valueOf("0" + fechaCal.get(Calendar.DAY_OF_MONTH));
                                else
                                    dia = String.valueOf(fechaCal.get(Calendar.DAY_OF_MONTH));
                                if (mes < 10)
                                    mesS = String.valueOf("0" + mes);
                                else
                                    mesS = String.valueOf(mes);
                                if (fechaCal.get(Calendar.HOUR_OF_DAY) < 10)
                                    horaS = String.valueOf("0" + fechaCal.get(Calendar.HOUR_OF_DAY));
                                else
                                    horaS = String.valueOf(fechaCal.get(Calendar.HOUR_OF_DAY));
                                if (fechaCal.get(Calendar.MINUTE) < 10)
                                    minuto = String.valueOf("0" + fechaCal.get(Calendar.MINUTE));
                                else
                                    minuto = String.valueOf(fechaCal.get(Calendar.MINUTE));
                                String fecha1 = fechaCal.get(Calendar.YEAR) + "-" + mesS + "-" + dia + " " + horaS + ":" + minuto;
                                if (insertar) {
                                    db.insertarEvento(idAsignatura, nombre, prioridades, fecha1, descripcion);
                                    cargarEventos();
                                    actualizarWidget();
                                } else {
                                    // An edit updates the event held in datos at CurrentPosition,
                                    // which must still be the row opened in the dialog.
                                    ClaseEventos eventoSeleccionado = datos.get(CurrentPosition);
                                    db.modificarEvento(eventoSeleccionado.getId(), idAsignatura, nombre, prioridades, fecha1, descripcion);
                                    cargarEventos();
                                    actualizarWidget();
                                }
                                // Runs after both inserts and edits, once the database already
                                // holds the new event.
                                fijarAlarma();
                                dialogEventos.dismiss();
                            }else {
                                Toast.makeText(this, getResources().getString(R.string.evento_error_fecha_actual), Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getResources().getString(R.string.evento_error_formato), Toast.LENGTH_LONG).show();
                        }
                }
                break;
            case R.id.botonEventoCancelar:
                dialogEventos.dismiss();
                break;
            case R.id.timepickEventoFecha:
                showDatePickerDialog();
                break;
            case R.id.timepickerEventoHora:
                obtenerHora();
                break;
        }
    }

    /**
     * Targets today's midnight. Hour and minute are zeroed, but seconds and milliseconds keep the
     * current time. When that moment has already passed, the start moves to the next day and
     * MyReceiver is also sent a broadcast right away. The repeating daily alarm uses request code
     * 30001 with FLAG_CANCEL_CURRENT, so each call replaces the pending intent from the previous
     * call.
     */
    public void fijarAlarma(){
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        Intent intent = new Intent(this, MyReceiver.class);
        if (calendar.before(calendar2)) {
            calendar.add(Calendar.DATE, 1);
            sendBroadcast(intent);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to HorarioAppWidget with the ids of all its placed widgets, so
     * every instance redraws with the changed events.
     */
    public void actualizarWidget(){
        Intent intent = new Intent(this, HorarioAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getApplication()).
                getAppWidgetIds(new ComponentName(this, HorarioAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Opens a 24-hour picker at calendar's hour and minute; the choice is written zero-padded, so
     * hour 9 and minute 5 become "09:05", matching the "HH:mm" part that onClick parses.
     */
    private void obtenerHora(){
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                //Formateo el hora obtenido: antepone el 0 si son menores de 10
                String horaFormateada =  (hour < 10)? String.valueOf("0" + hour) : String.valueOf(hour);
                //Formateo el minuto obtenido: antepone el 0 si son menores de 10
                String minutoFormateado = (minute < 10)? String.valueOf("0" + minute) : String.valueOf(minute);
                Ehora.setText(horaFormateada + ":" + minutoFormateado);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        recogerHora.show();
    }

    private void showDatePickerDialog() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, so it is shifted by one; day 7 of month index
                // 2 in a given year becomes "07/03/" followed by the year, the "dd/MM/yyyy" part
                // onClick expects.
                int mes = month + 1;
                String dia, mesS;
                if (day<10) dia=String.valueOf("0"+day);
                else dia=String.valueOf(day);
                if (mes<10) mesS=String.valueOf("0"+mes);
                else mesS=String.valueOf(mes);

                String selectedDate = dia + "/" + mesS + "/" + year;
                Efecha.setText(selectedDate);
            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Any non-null value under PREMIUM_ACCOUNT sets the flag to true and hides the ad area; a
     * missing node sets false and shows it. The flag is saved so the next onCreate starts with the
     * same visibility.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        PremiumAccountDetails postsnapshot = dataSnapshot.getValue(PremiumAccountDetails.class);
        if(postsnapshot != null){
            editor.putBoolean("galleta", true);
            espacioAnuncio.setVisibility(View.GONE);
        }else {
            editor.putBoolean("galleta", false);
            espacioAnuncio.setVisibility(View.VISIBLE);
        }
        editor.apply();
    }

    /**
     * A failed or cancelled read changes nothing, so the flag and ad area keep their previous
     * state.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
