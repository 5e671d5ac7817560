package com.priravex.horariodeclases;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priravex.horariodeclases.Dialogs.DialogChoques;
import com.priravex.horariodeclases.Dialogs.DialogHorarios;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;
import com.priravex.horariodeclases.Models.AjustesModel;
import com.priravex.horariodeclases.Models.Bloque;
import com.priravex.horariodeclases.Models.ClaseAsignaturas;
import com.priravex.horariodeclases.Models.ClaseHorarios;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity itself is the listener for clicks, autocomplete picks, name edits and the Firebase
 * read, so each handler has to tell its source apart by view id, by the view's tag or by the
 * dialog's current state.
 */
public class Horario extends AppCompatActivity  implements View.OnClickListener,AdapterView.OnItemClickListener, TextWatcher, ValueEventListener {

    /**
     * Color saved with the subject on Guardar. It starts as colorBlue and is replaced by the
     * tapped subject's color, by a name match in the autocomplete, or by the color picker. It is
     * reset to colorBlue whenever a free slot is opened.
     */
    private int defaultColor;
    private LinearLayout layAH_Lunes;
    private LinearLayout layAH_Martes;
    private LinearLayout layAH_Miercoles;
    private LinearLayout layAH_Jueves;
    private LinearLayout layAH_Viernes;
    private LinearLayout layAH_Sabado;
    private LinearLayout layAH_Domingo;
    private LinearLayout layAH_columnaLunes;
    private LinearLayout layAH_columnaMartes;
    private LinearLayout layAH_columnaMiercoles;
    private LinearLayout layAH_columnaJueves;
    private LinearLayout layAH_columnaViernes;
    private LinearLayout layAH_columnaSabado;
    private LinearLayout layAH_columnaDomingo;
    private LinearLayout columnBloque;
    private Spinner selectorDia;
    private TextView tituloTV;
    private AutoCompleteTextView nombreEd;
    private EditText salaEd;
    private EditText profesorEd;
    private EditText inicioEd;
    private EditText finEd;
    private Button colorBt;
    private Button guardar;
    private Button cancelar;
    /**
     * Names of every subject in this timetable, refilled by cargarHorario and handed to the name
     * field's autocomplete adapter; it is cleared first so a redraw does not duplicate entries.
     */
    private ArrayList<String> listaAsignaturas;
    private Button eliminar;
    private ImageButton pickerInicio;
    /**
     * Holds the timetable start after cargarHorario, and generarHoras compares against it;
     * gestionarHoraAsignatura then overwrites it with the tapped slot's start so the start picker
     * opens there, so it means the timetable start again only after the next cargarHorario.
     * calendarFin follows the same pattern with end times.
     */
    private Calendar calendarInicio;
    private ImageButton pickerFin;
    private Calendar calendarFin;
    private Dialog dialogAsignaturas;
    private Dialog dialogNotificaciones;
    private EditText minutosN;
    private Button confirmarN;
    private Button cancelarN;
    /**
     * Slot behind the last tapped grid button, set by gestionarHoraAsignatura before the dialog
     * opens and later changed by afterTextChanged and onItemClick. Guardar, Eliminar and the notes
     * button all act on it, and a null subject name marks a slot that has no subject yet.
     */
    private ClaseAsignaturas currentAsignatura;
    /**
     * Seven day labels for the disabled day spinner; positions 0 to 6 line up with the letters L,
     * M, X, J, V, S, D mapped in gestionarHoraAsignatura.
     */
    private String[] contenido;
    private DataBaseManager db;
    private ClaseHorarios horarioActual;
    /**
     * Minutes from timetable start to end, the divisor in every height formula; for 08:00 to 18:30
     * it is 10*60+30 = 630.
     */
    private int tiempoTotal;
    /**
     * Key for every database query in this screen, for the lock-screen notification id and for the
     * intents this screen starts.
     */
    private String idHorario;
    /**
     * One cursor per weekday column, each closed before it is queried again; generarHoras also
     * closes the cursor it receives once the column is drawn.
     */
    private Cursor horarioLunes;
    private Cursor horarioMartes;
    private Cursor horarioMiercoles;
    private Cursor horarioJueves;
    private Cursor horarioViernes;
    private Cursor horarioSabado;
    private Cursor horarioDomingo;
    private Cursor horarioBloque;
    /**
     * Timetable row cursor kept open between redraws; cargarHorario closes the old one before
     * querying again and onDestroy closes the last one.
     */
    private Cursor detallesHorario;
    private DisplayMetrics metrics;
    /**
     * Pixels available for the grid: screen height minus action bar, a 25 dp title strip, a 30 dp
     * day header and, unless "galleta" is true, a 60 dp ad strip. At density 2 on a 1920 px screen
     * with a 112 px action bar: 1920-112-50-60-120 = 1578 with ads, 1698 without.
     */
    private int height;
    private int actionBarHeight;
    private int titleBarHeight;
    private int diaHeight;
    private MenuItem nActivar;
    private MenuItem nDesactivar;
    private MenuItem nLocked;
    private MenuItem nUnLocked;
    private MenuItem nActivarNotificacionBloqueo;
    private MenuItem nDesactivarNotificacionBloqueo;
    private Date dateInicio;
    private Date dateFin;
    /**
     * Text size for class buttons, read from "tamano_horario" with 9 as default; it is passed to
     * setTextSize without a unit, so it is taken as sp.
     */
    private float sizeOfText;
    /**
     * Private preference file holding, among others, "galleta", "bloqueoEdicion",
     * "minutosNotificacion", "tamano_horario", "horarioActual", "vista" and "notificar";
     * obtenerAjustes opens the same file by name. The default preferences in the preferences field
     * supply only the theme choice.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private AdView mAdView;
    private LinearLayout espacioAnuncio;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private FirebaseAuth mAuth;
    private int anuncioHeight;
    private SharedPreferences preferences;
    /**
     * Hex colors for the time-block column, chosen together with the theme in onCreate:
     * colorOscuro fills labeled block cells and colorPrincipal fills the spacers between them.
     */
    private String colorPrincipal;
    private String colorOscuro;
    private Button notasBt;
    /**
     * Full-screen ad loaded once in onCreate and shown, when ready, before the notes screen for
     * accounts without "galleta".
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Sets the theme, binds the grid views and both dialogs, measures the grid height, draws the
     * timetable, then starts ads and wires listeners. The theme must be applied before
     * setContentView so the layout inflates with it, and height must be set before cargarHorario
     * because every block height is computed from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String color = preferences.getString("color_tema","cafe");

        // Each theme name also fixes the two time-block colors; the default value "cafe" selects
        // AppTheme.
        switch (color){
            case "cafe":
                setTheme(R.style.AppTheme);
                colorOscuro= "#542b25";
                colorPrincipal="#69362e";
                break;
            case "azul":
                setTheme(R.style.AppThemeBlue);
                colorOscuro= "#073576";
                colorPrincipal="#0b52b8";
                break;
            case "rojo":
                setTheme(R.style.AppThemeRed);
                colorOscuro= "#a30000";
                colorPrincipal="#cc0000";
                break;
            case "verde":
                setTheme(R.style.AppThemeGreen);
                colorOscuro= "#266a38";
                colorPrincipal="#308446";
                break;
            case "rosa":
                setTheme(R.style.AppThemePink);
                colorOscuro= "#b60063";
                colorPrincipal="#e4007c";
                break;
        }
        setContentView(R.layout.activity_horario);
        MobileAds.initialize(this, getResources().getString(R.string.admob));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        //Nos traemos el ID del Horario para generar la informacion
        Intent intent = getIntent();
        idHorario = intent.getStringExtra("idHorario");
        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),getApplicationContext().MODE_PRIVATE);
        this.editor = sp.edit();
        mAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("USERS");
        db = new DataBaseManager(this);
        listaAsignaturas = new ArrayList<>();
        layAH_columnaLunes = findViewById(R.id.layAH_columnaLunes);
        layAH_columnaMartes = findViewById(R.id.layAH_columnaMartes);
        layAH_columnaMiercoles = findViewById(R.id.layAH_columnaMiercoles);
        layAH_columnaJueves = findViewById(R.id.layAH_columnaJueves);
        layAH_columnaViernes = findViewById(R.id.layAH_columnaViernes);
        layAH_columnaSabado = findViewById(R.id.layAH_columnaSabado);
        layAH_columnaDomingo = findViewById(R.id.layAH_columnaDomingo);
        layAH_Lunes = findViewById(R.id.layAH_Lunes);
        layAH_Martes = findViewById(R.id.layAH_Martes);
        layAH_Miercoles = findViewById(R.id.layAH_Miercoles);
        layAH_Jueves = findViewById(R.id.layAH_Jueves);
        layAH_Viernes = findViewById(R.id.layAH_Viernes);
        layAH_Sabado = findViewById(R.id.layAH_Sabado);
        layAH_Domingo = findViewById(R.id.layAH_Domingo);
        columnBloque = findViewById(R.id.columnBloque);
        // Both dialogs are built once and their child views kept in fields, so every opening
        // reuses and refills the same widgets instead of inflating new ones.
        dialogAsignaturas = new Dialog(this, R.style.AppTheme_Dialog);
        dialogAsignaturas.setContentView(R.layout.dialog_asignaturas_horario);
        tituloTV = dialogAsignaturas.findViewById(R.id.textAsignaturaHTitulo);
        nombreEd = dialogAsignaturas.findViewById(R.id.asignaturasHNombres);
        profesorEd = dialogAsignaturas.findViewById(R.id.asignaturasHProfesor);
        salaEd = dialogAsignaturas.findViewById(R.id.asignaturasHSala);
        inicioEd = dialogAsignaturas.findViewById(R.id.asignaturaHInicio);
        finEd = dialogAsignaturas.findViewById(R.id.asignaturaHFin);
        colorBt = dialogAsignaturas.findViewById(R.id.asignaturaHColorButton);
        pickerInicio = dialogAsignaturas.findViewById(R.id.timepickerAsignaturaHInicio);
        pickerFin = dialogAsignaturas.findViewById(R.id.timepickerAsignaturaHFin);
        selectorDia = dialogAsignaturas.findViewById(R.id.asignaturaHDia);
        guardar = dialogAsignaturas.findViewById(R.id.botonAsignaturaHGuardar);
        cancelar = dialogAsignaturas.findViewById(R.id.botonAsignaturaHCancelar);
        eliminar = dialogAsignaturas.findViewById(R.id.botonAsignaturaHEliminar);
        notasBt = dialogAsignaturas.findViewById(R.id.botonAsignaturaHNotas);
        dialogNotificaciones = new Dialog(this, R.style.AppTheme_Dialog);
        dialogNotificaciones.setContentView(R.layout.dialog_notificacion);
        minutosN = dialogNotificaciones.findViewById(R.id.notificacionMinutos);
        confirmarN = dialogNotificaciones.findViewById(R.id.botonNotificacionConfirmar);
        cancelarN = dialogNotificaciones.findViewById(R.id.botonNotificacionCancelar);
        defaultColor = ContextCompat.getColor(this, R.color.colorBlue);//Azul como color predeterminado
        contenido = new String [7];
        contenido[0]= getString(R.string.tab_text_lunes);
        contenido[1]= getString(R.string.tab_text_martes);
        contenido[2]= getString(R.string.tab_text_miercoles);
        contenido[3]= getString(R.string.tab_text_jueves);
        contenido[4]= getString(R.string.tab_text_viernes);
        contenido[5]= getString(R.string.tab_text_sabado);
        contenido[6]= getResources().getString(R.string.tab_text_domingo);
        selectorDia.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, contenido));
        //Seteo el valor para dejarlo deshabilitado.
        selectorDia.setSelection(0);
        // The day is fixed by the column the tapped slot came from; the spinner only displays it,
        // and Guardar takes the day from currentAsignatura rather than from the spinner.
        selectorDia.setEnabled(false);
        selectorDia.setClickable(false);

        //Encontrar la altura de la barra de acción en pixeles.
        final TypedValue value = new TypedValue();

        // If the attribute does not resolve, actionBarHeight stays 0 and that space is counted as
        // part of the grid.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {

            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());

        }


        // The fixed strips are given in dp and converted with the screen density; at density 2.0
        // they become a 50 px title, a 60 px day header and a 120 px ad strip.
        float density = getResources().getDisplayMetrics().density;

        //Altura de días....
        titleBarHeight =  (int) (density * 25);
        diaHeight =  (int) (density * 30);
        anuncioHeight =  (int) (density * 60);
        //Obtener informacion sobre el tamaño de la pantalla

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Uses the "galleta" value stored by an earlier run; onDataChange recomputes height and
        // redraws once the account check answers.
        if(sp.getBoolean("galleta",false)){
            height = metrics.heightPixels - actionBarHeight - titleBarHeight - diaHeight;
        }else{
            height = metrics.heightPixels - actionBarHeight - titleBarHeight - diaHeight - anuncioHeight;
        }

        // Drawn before any ad is requested, since the layout depends only on height and the
        // database.
        cargarHorario();

        //ADMOB
        mAdView = findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad for the first time.
        mAdView.loadAd(adRequest);

        espacioAnuncio = findViewById(R.id.layout_adView3);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticiales_asignatura));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Visibility follows the same stored flag used for height, so the strip and the grid size
        // agree until onDataChange changes both.
        if(sp.getBoolean("galleta",false)){
            espacioAnuncio.setVisibility(View.GONE);
        }else{
            espacioAnuncio.setVisibility(View.VISIBLE);
        }


        // Every button in both dialogs reports to onClick, which tells them apart by view id; grid
        // buttons created later in generarBloqueGrafico report there too and are recognized by
        // their tag.
        colorBt.setOnClickListener(this);
        guardar.setOnClickListener(this);
        cancelar.setOnClickListener(this);
        eliminar.setOnClickListener(this);
        pickerInicio.setOnClickListener(this);
        pickerFin.setOnClickListener(this);
        confirmarN.setOnClickListener(this);
        cancelarN.setOnClickListener(this);
        notasBt.setOnClickListener(this);
        // Picking a suggestion runs onItemClick and every edit of the name runs afterTextChanged;
        // both can switch the dialog between adding a subject and modifying an existing one.
        nombreEd.setOnItemClickListener(this);
        nombreEd.addTextChangedListener(this);//Agrega el observador de eventos.
    }

    /**
     * The premium check runs each time the activity becomes visible, not only at creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.

        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * With a signed-in user a one-shot read of USERS/<uid>/PREMIUM_ACCOUNT is queued and its
     * answer arrives in onDataChange. Without one only the stored flag is cleared; height and ad
     * visibility keep what onCreate computed.
     */
    private void updateUI(FirebaseUser currentUser) {
        if(currentUser != null){
            databaseReference.child(currentUser.getUid()).child("PREMIUM_ACCOUNT").addListenerForSingleValueEvent(this);
        }else{
            this.editor.putBoolean("galleta",false);
            this.editor.apply();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // After drawing, this timetable cursor is the only one left open, because generarHoras and
        // cargarBloques close the cursors they receive.
        if (detallesHorario != null) {
            detallesHorario.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_horario, menu);
        return true;
    }

    /**
     * Runs before the menu is shown; the flags are re-read from the database each time so each
     * show/hide pair matches the stored state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        nActivar = menu.findItem(R.id.action_notificar_activar2);
        nDesactivar = menu.findItem(R.id.action_notificar_desactivar2);
        nActivarNotificacionBloqueo = menu.findItem(R.id.action_notificacion_bloqueo_3);
        nDesactivarNotificacionBloqueo = menu.findItem(R.id.action_sin_notificacion_bloqueo_3);
        nLocked = menu.findItem(R.id.action_lock_horario);
        nUnLocked = menu.findItem(R.id.action_unlock_horario);

        Cursor cursor = db.obtenerHorarios(idHorario);

        if(cursor.moveToFirst()){
            if(cursor.getInt(11)==1){//Comprobando la notificacion general 1=ON
                nDesactivar.setVisible(true);
                nActivar.setVisible(false);
            }else{
                nDesactivar.setVisible(false);
                nActivar.setVisible(true);
            }
            if(cursor.getInt(12)==1){//Comprobando la notificacion de bloqueo automatico 1=ON
                nDesactivarNotificacionBloqueo.setVisible(true);
                nActivarNotificacionBloqueo.setVisible(false);
            }else{
                nDesactivarNotificacionBloqueo.setVisible(false);
                nActivarNotificacionBloqueo.setVisible(true);
            }
        }else{
            // Without a timetable row only the general notification pair is set; the lock-screen
            // pair keeps the visibility it already had.
            nDesactivar.setVisible(false);
            nActivar.setVisible(true);
        }

        // The edit lock is kept in preferences under a single key, not per timetable, so it
        // applies to every timetable alike.
        if(sp.getBoolean("bloqueoEdicion",false)){
            nLocked.setVisible(true);
            nUnLocked.setVisible(false);
        }else{
            nLocked.setVisible(false);
            nUnLocked.setVisible(true);
        }

        cursor.close();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggle cases flip their own pair of items right away, so the menu reflects the change
     * without waiting for onPrepareOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case R.id.action_help3:

                AlertDialog pantallaAyuda = new AlertDialog.Builder(this).create();
                pantallaAyuda.setTitle(getString(R.string.menu_ayuda));
                pantallaAyuda.setMessage(getString(R.string.ayuda_graficohorario));
                pantallaAyuda.show();
                break;

            case R.id.action_notificar_activar2:
                // The dialog is prefilled from "minutosNotificacion" (15 if unset); the confirmed
                // value is written to the timetable row, not back to that preference.
                int minutos = sp.getInt("minutosNotificacion",15);
                minutosN.setText(String.valueOf(minutos));
                dialogNotificaciones.show();
                break;

            case R.id.action_notificacion_bloqueo_3:
                // Turns on the lock-screen notification flag, then asks every placed
                // HorarioAppWidget instance to update, the same broadcast actualizarWidget sends.
                db.modificarHorarioNotificacionBloqueo(idHorario,"1");
                Intent intent = new Intent(this,HorarioAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int []array = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this,HorarioAppWidget.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,array);
                sendBroadcast(intent);
                this.nActivarNotificacionBloqueo.setVisible(false);
                this.nDesactivarNotificacionBloqueo.setVisible(true);
                break;

            case R.id.action_sin_notificacion_bloqueo_3:
                db.modificarHorarioNotificacionBloqueo(idHorario, "0");

                // The notification id is "20" followed by the timetable id, parsed as an int; id
                // "7" gives 207.
                String idNoti = "20"+idHorario;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // On Android O and later the "default" channel is created before cancelling;
                // creating a channel that already exists is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("default", "HORARIO DE CLASES", NotificationManager.IMPORTANCE_DEFAULT);

                    // Configure the notification channel.
                    notificationChannel.setDescription("Notificaciones de clases proximas");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager2!=null){
                    // Cancelling removes that posted notification if it is showing and does
                    // nothing otherwise.
                    notificationManager2.cancel(Integer.parseInt(idNoti));
                }


                this.nActivarNotificacionBloqueo.setVisible(true);
                this.nDesactivarNotificacionBloqueo.setVisible(false);
                break;

            // The locked item is the one visible while editing is locked, so choosing it unlocks:
            // the flag becomes false and the unlocked item appears instead.
            case R.id.action_lock_horario:
                this.nLocked.setVisible(false);
                this.nUnLocked.setVisible(true);

                this.editor.putBoolean("bloqueoEdicion",false);
                this.editor.apply();
                break;



            // Choosing the unlocked item locks editing; from then on onClick ignores grid taps and
            // every dialog button except the two notification ones.
            case R.id.action_unlock_horario:
                this.nLocked.setVisible(true);
                this.nUnLocked.setVisible(false);

                this.editor.putBoolean("bloqueoEdicion",true);
                this.editor.apply();
                break;

            // Stores the list view as the preferred view and replaces this screen with it, so Back
            // does not return to the grid.
            case R.id.action_vista_lista_horario:
                //Cambiando a vista lista
                this.editor.putString("vista","lista");
                this.editor.apply();
                Intent intent2 = new Intent(this,HorarioAsignaturas.class);
                intent2.putExtra("idHorario",idHorario);
                startActivity(intent2);
                finish();
                break;

            case R.id.action_notificar_desactivar2:
                // Turns notifications off for this timetable and stores 15 as its minutes.
                db.modificarHorarioNotificacion(idHorario,"0","15");
                horarioActual.setNotificacion(false);
                nDesactivar.setVisible(false);
                nActivar.setVisible(true);
                break;

            case R.id.action_edit_horario_asignaturas3:
                DialogHorarios dialogTextHorario = new DialogHorarios(this);
                dialogTextHorario.dialogModificarHorarioVistaGrafica(this, horarioActual);
                break;

            case R.id.action_delete_horario_asignaturas3:
                DialogInterface.OnClickListener dialogoConfirmacion2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Runs only on the positive button: dependent rows (hours, events,
                                // notes, settings, subjects, blocks) are deleted before the
                                // timetable row, then the widget is updated and the screen closes.
                                db.eliminarHorasHorario(idHorario);
                                db.eliminarEventosHorario(idHorario);
                                db.eliminarNotasHorario(idHorario);
                                db.eliminarAjustesHorario(idHorario);
                                db.eliminarAsignaturas(idHorario);
                                db.eliminarBloques(idHorario);
                                db.eliminarHorario(idHorario);

                                db.modificarHorarioNotificacion(idHorario, "0", "15");
                                horarioActual.setNotificacion(false);

                                actualizarWidget();

                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builderEliminar2 = new AlertDialog.Builder(this);
                builderEliminar2.setMessage(getResources().getString(R.string.horario_mensaje_eliminar))
                        .setPositiveButton(getResources().getString(R.string.asignatura_si), dialogoConfirmacion2)
                        .setNegativeButton(getResources().getString(R.string.asignatura_no), dialogoConfirmacion2)
                        .show();

                break;

            // Opens the general settings with this timetable's id and "Horario" as origin, and
            // this screen finishes.
            case R.id.action_settings_horario:
                Intent intent4 = new Intent(this,AjustesGenerales.class);
                intent4.putExtra("intent_ajuste","Horario");
                intent4.putExtra("idHorario",idHorario);
                startActivity(intent4);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole grid from the database. Without a timetable row nothing changes; with one
     * the title, the timetable bounds, tiempoTotal, every enabled day column, the time-block
     * column and the autocomplete list are refreshed. A start or end that does not parse as HH:mm
     * ends the refresh right after the name list is cleared, leaving the columns as they were.
     */
    public void cargarHorario(){

        //Encontramos todos los campos correspondientes al horario
        if(detallesHorario!= null){
            detallesHorario.close();
        }

        detallesHorario=db.obtenerHorarios(idHorario);

        // Columns 4 to 12 are 0/1 integers turned into booleans with ==1; column 11 is the
        // notification switch that Guardar and Eliminar check before resetting the alarm.
        if(detallesHorario.moveToFirst()){
            horarioActual= new ClaseHorarios(detallesHorario.getInt(0),detallesHorario.getString(1),detallesHorario.getString(2),detallesHorario.getString(3),
                    detallesHorario.getInt(4)==1,detallesHorario.getInt(5)==1,detallesHorario.getInt(6)==1,detallesHorario.getInt(7)==1,detallesHorario.getInt(8)==1,
                    detallesHorario.getInt(9)==1,detallesHorario.getInt(10)==1,detallesHorario.getInt(11)==1, detallesHorario.getInt(12)==1);
            getSupportActionBar().setTitle(horarioActual.getNombre());

            // Every time in this screen is parsed with this same HH:mm pattern, so all values
            // share one calendar date and can be compared with equals, before and after.
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");

            //Valor por defecto.
            sizeOfText = sp.getFloat("tamano_horario",9);

            try {

                //Encontramos todos los campos correspondiente a los dias indicados.
                listaAsignaturas.clear();

                dateInicio = dateFormat.parse(horarioActual.getHoraInicio());
                this.calendarInicio= GregorianCalendar.getInstance();
                this.calendarInicio.setTime(dateInicio);//Rescatamos el tiempo establecido por el usuario

                dateFin = dateFormat.parse(horarioActual.getHoraFin());
                this.calendarFin= GregorianCalendar.getInstance();
                this.calendarFin.setTime(dateFin);//Rescatamos el tiempo establecido por el usuario

                // Minutes between the two times; 08:00 to 18:30 gives (18-8)*60 + (30-0) = 630.
                this.tiempoTotal=(calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60 + (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                // Old cells are removed first; without this every redraw would append a second
                // copy below the first.
                layAH_columnaLunes.removeAllViewsInLayout();
                layAH_columnaMartes.removeAllViewsInLayout();
                layAH_columnaMiercoles.removeAllViewsInLayout();
                layAH_columnaJueves.removeAllViewsInLayout();
                layAH_columnaViernes.removeAllViewsInLayout();
                layAH_columnaSabado.removeAllViewsInLayout();
                layAH_columnaDomingo.removeAllViewsInLayout();
                columnBloque.removeAllViewsInLayout();
                // Each enabled day closes its previous cursor, queries that day's rows by letter
                // and draws them; disabled days are only hidden.
                if(horarioActual.isLunes()){


                    if(horarioLunes!=null){
                        horarioLunes.close();
                    }
                    horarioLunes=db.obtenerAsignaturas(idHorario,"L");

                    // generarHoras closes the cursor after drawing, so the field then holds a
                    // closed cursor until the next redraw replaces it.
                    generarHoras(horarioLunes,layAH_columnaLunes,"L");

                    layAH_Lunes.setVisibility(View.VISIBLE);
                }else{
                    layAH_Lunes.setVisibility(View.GONE);
                }
                if(horarioActual.isMartes()){

                    if(horarioMartes!=null){
                        horarioMartes.close();
                    }
                    horarioMartes=db.obtenerAsignaturas(idHorario,"M");

                    generarHoras(horarioMartes,layAH_columnaMartes,"M");

                    layAH_Martes.setVisibility(View.VISIBLE);
                }else{
                    layAH_Martes.setVisibility(View.GONE);
                }
                if(horarioActual.isMiercoles()){
                    if(horarioMiercoles!=null){
                        horarioMiercoles.close();
                    }
                    horarioMiercoles=db.obtenerAsignaturas(idHorario,"X");

                    generarHoras(horarioMiercoles,layAH_columnaMiercoles,"X");

                    layAH_Miercoles.setVisibility(View.VISIBLE);
                }else{
                    layAH_Miercoles.setVisibility(View.GONE);
                }
                if(horarioActual.isJueves()){
                    if(horarioJueves!=null){
                        horarioJueves.close();
                    }
                    horarioJueves=db.obtenerAsignaturas(idHorario,"J");

                    generarHoras(horarioJueves,layAH_columnaJueves,"J");

                    layAH_Jueves.setVisibility(View.VISIBLE);
                }else{
                    layAH_Jueves.setVisibility(View.GONE);
                }
                if(horarioActual.isViernes()){
                    if(horarioViernes!=null){
                        horarioViernes.close();
                    }
                    horarioViernes=db.obtenerAsignaturas(idHorario,"V");

                    generarHoras(horarioViernes,layAH_columnaViernes,"V");

                    layAH_Viernes.setVisibility(View.VISIBLE);
                }else{
                    layAH_Viernes.setVisibility(View.GONE);
                }
                if(horarioActual.isSabado()){
                    if(horarioSabado!=null){
                        horarioSabado.close();
                    }
                    horarioSabado=db.obtenerAsignaturas(idHorario,"S");

                    generarHoras(horarioSabado,layAH_columnaSabado,"S");

                    layAH_Sabado.setVisibility(View.VISIBLE);
                }else{
                    layAH_Sabado.setVisibility(View.GONE);
                }
                if(horarioActual.isDomingo()){

                    if(horarioDomingo!=null){
                        horarioDomingo.close();
                    }
                    horarioDomingo=db.obtenerAsignaturas(idHorario,"D");

                    generarHoras(horarioDomingo,layAH_columnaDomingo,"D");

                    layAH_Domingo.setVisibility(View.VISIBLE);
                }else{
                    layAH_Domingo.setVisibility(View.GONE);
                }

                //instanciando horarioBloque a partir de todos los bloques del horario.
                if(horarioBloque!=null){
                    horarioBloque.close();
                }
                // The time-block column is drawn from this timetable's stored blocks, or as hourly
                // rows when there are none; cargarBloques closes this cursor.
                horarioBloque=db.obtenerBloques(idHorario);

                cargarBloques(horarioBloque,columnBloque);


                // Collects column 0 of every subject row for the autocomplete; an empty result
                // leaves the list empty.
                Cursor verificarExistencia = db.obtenerAsignaturas(idHorario);
                if(verificarExistencia.moveToFirst()){
                    listaAsignaturas.add(verificarExistencia.getString(0));
                    while (verificarExistencia.moveToNext()){
                        listaAsignaturas.add(verificarExistencia.getString(0));
                    }
                }

                verificarExistencia.close();

                ArrayAdapter <String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaAsignaturas);
                nombreEd.setAdapter(adapter);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback time column used when no blocks are stored: one numbered row per hour from the
     * timetable start, with the last row shortened to end exactly at the timetable end. For 08:00
     * to 18:30 this draws rows 1 to 10 for full hours and row 11 for 18:00 to 18:30.
     */
    public void cargarBloques(){

        // Height of a full hour row, less 2 px for the 1 px top and bottom margins; with height
        // 1578 and tiempoTotal 630 it is 1578*60/630 = 150, minus 2 = 148, and it never goes below
        // 0.
        int baseHeight = (height*60/tiempoTotal)-2;
        if(baseHeight<0){baseHeight=0;}

        Calendar calendarInicio = GregorianCalendar.getInstance();
        Calendar calendarFin = GregorianCalendar.getInstance();
        Calendar calendarViewInicio = GregorianCalendar.getInstance();

        calendarInicio.setTime(dateInicio);
        calendarFin.setTime(dateFin);
        calendarViewInicio.setTime(dateInicio);
        // calendarViewInicio runs one hour ahead of calendarInicio and supplies each row's end
        // label.
        calendarViewInicio.add(Calendar.HOUR,1);

        int contadorTiempo= baseHeight;
        int tiempoInicial;
        int tiempoFinal;
        int minutoInicial;
        int minutoFinal;
        int contador=1;

        while (calendarInicio.before(calendarFin)){

            // When the next full hour would pass the timetable end, this row gets only the
            // remaining minutes and its end label becomes the timetable end. For 18:00 to 18:30
            // that is 30 minutes: 1578*30/630 = 75, minus 2 = 73 px.
            if(calendarViewInicio.after(calendarFin)){
                tiempoInicial=calendarInicio.get(Calendar.HOUR_OF_DAY);
                tiempoFinal=calendarFin.get(Calendar.HOUR_OF_DAY);
                minutoInicial=calendarInicio.get(Calendar.MINUTE);
                minutoFinal=calendarFin.get(Calendar.MINUTE);

                contadorTiempo=((tiempoFinal-tiempoInicial)*60)+(minutoFinal-minutoInicial);

                contadorTiempo = height*contadorTiempo/(tiempoTotal)-2;
                if(contadorTiempo<0){contadorTiempo=0;}
                calendarViewInicio.setTime(dateFin);

            }

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    contadorTiempo);
            params2.setMargins(1,1,1,1);

            //Los element debajo seteo
            final TextView horaI=new TextView(this);
            final TextView horaF=new TextView(this);
            final TextView id=new TextView(this);

            layout.setLayoutParams(params2);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(2,2,2,2);
            layout.setBackgroundColor(Color.parseColor(colorOscuro));
            layout.setGravity(Gravity.CENTER);

            horaI.setText(formatHora(calendarInicio));
            horaF.setText(formatHora(calendarViewInicio));

            // Rows are numbered from 1 in drawing order; the number sits between the start and end
            // labels.
            id.setText(""+contador);
            contador+=1;

            // Text sizes come from three quarters of the row height: 30% for the time labels,
            // capped at 12 sp, and 40% for the number. For a 148 px row: 148-37 = 111, 111/10*3 =
            // 33 and 111/10*4 = 44, so with 12 sp = 24 px the time labels use 24 px.
            int heightBottom = contadorTiempo-(contadorTiempo/4);
            int sizeOfText = heightBottom/10*3;//El height es en pixeles
            int sizeOfId = heightBottom/10*4;

            if(sizeOfText<spToPx(12)){
                horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
            }else{
                horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
            }
            id.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfId);
            horaI.setTextColor(Color.WHITE);
            horaF.setTextColor(Color.WHITE);
            id.setTextColor(Color.WHITE);



            horaI.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            horaF.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            id.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            layout.addView(horaI);

            layout.addView(id);
            layout.addView(horaF);

            columnBloque.addView(layout);

            calendarInicio.add(Calendar.HOUR,1);
            calendarViewInicio.add(Calendar.HOUR,1);

            // Rows shorter than three quarters of a full hour row hide all their labels; with
            // baseHeight 148 the limit is 148/4*3 = 111, so the 73 px last row shows none.
            if(baseHeight/4*3>contadorTiempo){
                horaI.setVisibility(View.GONE);
                id.setVisibility(View.GONE);
                horaF.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Draws the time-block column from stored blocks (column 0 shown as the label, 1 start, 2
     * end), adding an unlabeled colorPrincipal spacer for any gap before the first block, between
     * blocks and after the last. The local dateFin tracks where the previous block ended and each
     * next row is measured from it, so rows are expected in time order. With no rows it falls back
     * to hourly rows, and the cursor is closed in both cases.
     */
    public void cargarBloques(Cursor horarioBloque, LinearLayout columnaDia){

        Date dateInicio = this.dateInicio;
        Calendar calendarInicio = GregorianCalendar.getInstance();
        Calendar calendarFin = GregorianCalendar.getInstance();
        DateFormat simpleDateFormat= new SimpleDateFormat("HH:mm");
        // Until the first row parses, dateFin equals the timetable start, so later rows and the
        // trailing filler are measured from there.
        Date dateFin = dateInicio;

        if(horarioBloque.moveToFirst()){
            String blockStart = horarioBloque.getString(1);
            String blockEnd = horarioBloque.getString(2);
            String id = horarioBloque.getString(0);

            try {
                Date tempInicio=simpleDateFormat.parse(blockStart);
                dateFin=simpleDateFormat.parse(blockEnd);

                // Equality with the timetable start decides whether a leading spacer is needed;
                // both sides come from the same HH:mm parsing, so equal times compare equal.
                if(tempInicio.equals(dateInicio)){

                    calendarInicio.setTime(tempInicio);
                    calendarFin.setTime(dateFin);

                    int blockH=0;
                    blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                    blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                    // Example with height 1578 and tiempoTotal 630: an 08:00-09:30 block spans 90
                    // minutes, 1578*90/630 = 225, minus 2 = 223 px. Negative results, such as an
                    // end before the start, are clamped to 0.
                    blockH=height*blockH/tiempoTotal-2;
                    if(blockH<0){blockH=0;}

                    LinearLayout blockLayout= new LinearLayout(this);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            blockH);
                    params2.setMargins(1,1,1,1);

                    blockLayout.setLayoutParams(params2);
                    blockLayout.setOrientation(LinearLayout.VERTICAL);
                    blockLayout.setPadding(2,2,2,2);
                    blockLayout.setBackgroundColor(Color.parseColor(colorOscuro));
                    blockLayout.setGravity(Gravity.CENTER);

                    //Los elementos de abajo seteo
                    final TextView horaI=new TextView(this);
                    final TextView horaF=new TextView(this);
                    final TextView identificador=new TextView(this);

                    horaI.setText(blockStart);
                    horaF.setText(blockEnd);
                    identificador.setText(id);

                    int heightBottom = blockH-(blockH/4);
                    int sizeOfText = heightBottom/10*3;//El height es en pixeles
                    int sizeOfId = heightBottom/10*4;

                    //Comprobada de tamaño MAXIMO de texto

                    if(sizeOfText<spToPx(12)){
                        horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                        horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                    }else{
                        horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                        horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                    }
                    identificador.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfId);
                    horaI.setTextColor(Color.WHITE);
                    horaF.setTextColor(Color.WHITE);
                    identificador.setTextColor(Color.WHITE);
                    horaI.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    horaF.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    identificador.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    blockLayout.addView(horaI);
                    blockLayout.addView(identificador);
                    blockLayout.addView(horaF);

                    columnaDia.addView(blockLayout);

                }else{

                    // The first block does not start at the timetable start: a spacer from the
                    // timetable start to the block start comes first; a block starting earlier
                    // than the timetable gives a 0 px spacer.
                    calendarInicio.setTime(dateInicio);
                    calendarFin.setTime(tempInicio);

                    int blockH=0;
                    blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                    blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));
                    blockH=height*blockH/tiempoTotal-2;


                    if(blockH<0){blockH=0;}


                    LinearLayout blockLayout= new LinearLayout(this);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            blockH);
                    params2.setMargins(1,1,1,1);

                    blockLayout.setLayoutParams(params2);
                    blockLayout.setOrientation(LinearLayout.VERTICAL);
                    // Spacers get no padding, gravity or labels; only their height and color
                    // matter.
                    blockLayout.setBackgroundColor(Color.parseColor(colorPrincipal));

                    calendarInicio.setTime(tempInicio);
                    calendarFin.setTime(dateFin);

                    blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                    blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                    blockH=height*blockH/tiempoTotal-2;
                    if(blockH<0){blockH=0;}

                    LinearLayout blockLayout2= new LinearLayout(this);

                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            blockH);
                    params3.setMargins(1,1,1,1);

                    blockLayout2.setLayoutParams(params3);
                    blockLayout2.setOrientation(LinearLayout.VERTICAL);
                    blockLayout2.setPadding(2,2,2,2);
                    blockLayout2.setBackgroundColor(Color.parseColor(colorOscuro));
                    blockLayout2.setGravity(Gravity.CENTER);

                    //Los element debajo seteo
                    final TextView horaI=new TextView(this);
                    final TextView horaF=new TextView(this);
                    final TextView identificador=new TextView(this);

                    horaI.setText(blockStart);
                    horaF.setText(blockEnd);
                    identificador.setText(id);

                    int heightBottom = blockH-(blockH/4);
                    int sizeOfText = heightBottom/10*3;//El height es en pixeles
                    int sizeOfId = heightBottom/10*4;

                    if(sizeOfText<spToPx(12)){
                        horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                        horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                    }else{
                        horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                        horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                    }
                    identificador.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfId);

                    horaI.setTextColor(Color.WHITE);
                    horaF.setTextColor(Color.WHITE);
                    identificador.setTextColor(Color.WHITE);
                    horaI.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    horaF.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    identificador.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    blockLayout2.addView(horaI);
                    blockLayout2.addView(identificador);
                    blockLayout2.addView(horaF);

                    // Spacer first, then the block, so the column keeps time order from top to
                    // bottom.
                    columnaDia.addView(blockLayout);
                    columnaDia.addView(blockLayout2);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Remaining rows make the same choice, but against the end of the previously drawn
            // block instead of the timetable start.
            while (horarioBloque.moveToNext()){
                String comienzoBloque = horarioBloque.getString(1);
                String finalBloque = horarioBloque.getString(2);
                id= horarioBloque.getString(0);

                try {
                    Date tempInicio=simpleDateFormat.parse(comienzoBloque);
                    Date tempFin =simpleDateFormat.parse(finalBloque);

                    // Example: after 08:00-09:30, a 10:00-11:00 row is not contiguous, so a
                    // 30-minute spacer (1578*30/630-2 = 73 px) is drawn first, then a 148 px
                    // block.
                    if(tempInicio.equals(dateFin)){

                        calendarInicio.setTime(tempInicio);
                        calendarFin.setTime(tempFin);

                        int blockH=0;
                        blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                        blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                        blockH=height*blockH/tiempoTotal-2;
                        if(blockH<0){blockH=0;}

                        LinearLayout blockLayout= new LinearLayout(this);

                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                blockH);
                        params2.setMargins(1,1,1,1);

                        blockLayout.setLayoutParams(params2);
                        blockLayout.setOrientation(LinearLayout.VERTICAL);
                        blockLayout.setPadding(2,2,2,2);
                        blockLayout.setBackgroundColor(Color.parseColor(colorOscuro));
                        blockLayout.setGravity(Gravity.CENTER);

                        //Los element debajo seteo
                        final TextView horaI=new TextView(this);
                        final TextView horaF=new TextView(this);
                        final TextView identificador=new TextView(this);

                        horaI.setText(comienzoBloque);
                        horaF.setText(finalBloque);
                        identificador.setText(id);

                        int heightBottom = blockH-(blockH/4);
                        int sizeOfText = heightBottom/10*3;//El height es en pixeles
                        int sizeOfId = heightBottom/10*4;

                        if(sizeOfText<spToPx(12)){
                            horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                            horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                        }else{
                            horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                            horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                        }
                        identificador.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfId);

                        horaI.setTextColor(Color.WHITE);
                        horaF.setTextColor(Color.WHITE);
                        identificador.setTextColor(Color.WHITE);
                        horaI.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        horaF.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        identificador.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        blockLayout.addView(horaI);
                        blockLayout.addView(identificador);
                        blockLayout.addView(horaF);

                        columnaDia.addView(blockLayout);

                        // dateFin moves to this block's end; it only moves when both times of the
                        // row parse.
                        dateFin=tempFin;

                    }else{
                        // A row that starts before the previous end gives a negative spacer,
                        // clamped to 0, so overlapping blocks are simply stacked one after
                        // another.
                        calendarInicio.setTime(dateFin);
                        calendarFin.setTime(tempInicio);
                        int blockH=0;
                        blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                        blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                        blockH=height*blockH/tiempoTotal-2;
                        if(blockH<0){blockH=0;}

                        LinearLayout blockLayout= new LinearLayout(this);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                blockH);
                        params2.setMargins(1,1,1,1);

                        blockLayout.setLayoutParams(params2);
                        blockLayout.setOrientation(LinearLayout.VERTICAL);
                        blockLayout.setBackgroundColor(Color.parseColor(colorPrincipal));


                        calendarInicio.setTime(tempInicio);
                        calendarFin.setTime(tempFin);
                        blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                        blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                        blockH=height*blockH/tiempoTotal-2;
                        if(blockH<0){blockH=0;}

                        LinearLayout blockLayout2= new LinearLayout(this);
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                blockH);
                        params3.setMargins(1,1,1,1);

                        blockLayout2.setLayoutParams(params3);
                        blockLayout2.setOrientation(LinearLayout.VERTICAL);
                        blockLayout2.setPadding(2,2,2,2);
                        blockLayout2.setBackgroundColor(Color.parseColor(colorOscuro));
                        blockLayout2.setGravity(Gravity.CENTER);

                        //Los element debajo seteo
                        final TextView horaI=new TextView(this);
                        final TextView horaF=new TextView(this);
                        final TextView identificador=new TextView(this);

                        horaI.setText(comienzoBloque);
                        horaF.setText(finalBloque);
                        identificador.setText(id);

                        int heightBottom = blockH-(blockH/4);
                        int sizeOfText = heightBottom/10*3;//El height es en pixeles
                        int sizeOfId = heightBottom/10*4;

                        if(sizeOfText<spToPx(12)){
                            horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                            horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfText);
                        }else{
                            horaI.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                            horaF.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
                        }
                        identificador.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfId);

                        horaI.setTextColor(Color.WHITE);
                        horaF.setTextColor(Color.WHITE);
                        identificador.setTextColor(Color.WHITE);
                        horaI.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        horaF.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        identificador.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        blockLayout2.addView(horaI);
                        blockLayout2.addView(identificador);
                        blockLayout2.addView(horaF);

                        columnaDia.addView(blockLayout);
                        columnaDia.addView(blockLayout2);

                        dateFin=tempFin;
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //Relleno desde el último bloque hasta el final del horario.
            if(dateFin.before(this.dateFin)){
                // Filler only when the last block ends before the timetable end. Continuing the
                // example, 11:00 to 18:30 is 450 minutes: 1578*450/630 = 1127, minus 2 = 1125 px.
                calendarInicio.setTime(dateFin);
                calendarFin.setTime(this.dateFin);
                int blockH=0;
                blockH = (calendarFin.get(Calendar.HOUR_OF_DAY)-calendarInicio.get(Calendar.HOUR_OF_DAY))*60;
                blockH += (calendarFin.get(Calendar.MINUTE)-calendarInicio.get(Calendar.MINUTE));

                blockH=height*blockH/tiempoTotal-2;
                if(blockH<0){blockH=0;}

                LinearLayout blockLayout= new LinearLayout(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        blockH);
                params2.setMargins(1,1,1,1);

                blockLayout.setLayoutParams(params2);
                blockLayout.setOrientation(LinearLayout.VERTICAL);
                blockLayout.setBackgroundColor(Color.parseColor(colorPrincipal));

                columnaDia.addView(blockLayout);
            }

        }else{
            // No stored blocks: the no-argument overload draws hourly rows straight into
            // columnBloque.
            cargarBloques();
        }

        // The cursor is closed here, so the caller's reference must not be read again.
        horarioBloque.close();
    }

    /**
     * Converts scaled pixels to whole pixels with the current display metrics, truncating; 12 sp
     * is 24 px at a scaled density of 2.
     */
    public int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    /**
     * Turns one day's class rows (column 0 id, 3 start, 4 end, day given by Dia) into an ordered
     * list of Bloque covering the timetable from start to end, then draws each one as a button.
     * Gaps become free slots carrying only start, end and day, and overlaps become clash blocks
     * listing the classes involved, with the parts before and after kept as normal blocks. Each
     * row is compared only with the last block and the open clash, so the walk relies on rows
     * arriving in start-time order. It reads this.calendarInicio and this.calendarFin, which
     * cargarHorario must set first.
     */
    private void generarHoras (Cursor asignaturas, LinearLayout nuevaColumnaDia, String Dia){

        //Revisado, no es necesario buscar por dia de la semana ya que es generado para cada columna.
        List<Bloque> listaBloques = new ArrayList<>();
        // These local calendars hold the first row's times and shadow the fields of the same name;
        // the fields are read through this. below.
        Calendar calendarInicio = GregorianCalendar.getInstance();
        Calendar calendarFin = GregorianCalendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");


        try {

            if(asignaturas.moveToFirst()){
                calendarInicio.setTime(dateFormat.parse(asignaturas.getString(3)));
                calendarFin.setTime(dateFormat.parse(asignaturas.getString(4)));
                // Every class row also fetches grade settings for its column 0 id through
                // obtenerAjustes, which inserts a default settings row when none exists, so
                // drawing a column can write to the database.
                ClaseAsignaturas temp = new ClaseAsignaturas(asignaturas.getInt(0),asignaturas.getString(1),asignaturas.getString(2),asignaturas.getString(3),asignaturas.getString(4),asignaturas.getString(5),asignaturas.getString(8),asignaturas.getInt(6),asignaturas.getString(7),asignaturas.getString(9),asignaturas.getString(10),asignaturas.getString(11),obtenerAjustes(asignaturas.getString(0)));

                // A leading free slot is added when the first class does not start exactly at the
                // timetable start; with the timetable from 08:00 and the first class at 09:00, a
                // free 08:00-09:00 slot comes first.
                if(!calendarInicio.equals(this.calendarInicio)){
                    listaBloques.add(new Bloque(new ClaseAsignaturas(horarioActual.getHoraInicio(),formatHora(calendarInicio),Dia),this.calendarInicio,calendarInicio,false));
                }

                // The first class always becomes a normal block; clashes can only be found from
                // the second row on.
                listaBloques.add(new Bloque(temp,calendarInicio,calendarFin,false));

                //Indice del bloque de choque abierto, -1 si no hay ninguno.
                int indiceBloqueEnChoque =-1;

                // Each later row takes one of two paths: with no open clash it is compared with
                // the last block, with one it is compared with the clash end first.
                while (asignaturas.moveToNext()){

                    Calendar tempInicio = GregorianCalendar.getInstance();
                    Calendar tempFin = GregorianCalendar.getInstance();

                    tempInicio.setTime(dateFormat.parse(asignaturas.getString(3)));
                    tempFin.setTime(dateFormat.parse(asignaturas.getString(4)));

                    ClaseAsignaturas tempClase = new ClaseAsignaturas(asignaturas.getInt(0),asignaturas.getString(1),asignaturas.getString(2),asignaturas.getString(3),asignaturas.getString(4),asignaturas.getString(5),asignaturas.getString(8),asignaturas.getInt(6),asignaturas.getString(7),asignaturas.getString(9),asignaturas.getString(10),asignaturas.getString(11),obtenerAjustes(asignaturas.getString(0)));
                    //Ir a comprobar si hay choque de horario

                    if(indiceBloqueEnChoque!=-1){
                        // The new class starts before the open clash ends, so it joins that clash.
                        // Example: open clash 09:00-10:00 and a new class 09:15-09:45, which is
                        // added to the clash and gets no block of its own.
                        if(listaBloques.get(indiceBloqueEnChoque).getHoraFin().after(tempInicio)){

                            if(listaBloques.get(indiceBloqueEnChoque).getHoraFin().after(tempFin)){
                                //La nueva clase queda completamente dentro del choque.
                                listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(tempClase);
                            }else{
                                listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(tempClase);

                                // No block follows the clash yet, so the part of the new class
                                // after the clash end becomes its own block; with clash
                                // 09:00-10:00 and a new class 09:30-11:00 that block is
                                // 10:00-11:00. The clash stays open.
                                if(listaBloques.size()-1==indiceBloqueEnChoque){
                                    listaBloques.add(new Bloque(tempClase, listaBloques.get(indiceBloqueEnChoque).getHoraFin(),tempFin,false));
                                }else{

                                    // A block already follows the clash, so the clash end and that
                                    // last block decide where the rest of the new class goes.
                                    Calendar ultimaHora = listaBloques.get(indiceBloqueEnChoque).getHoraFin();

                                    Bloque temporalUltimoBloque = listaBloques.get(listaBloques.size()-1);

                                    //CASO 1: El último bloque termina antes o junto con el choque.
                                    if(!temporalUltimoBloque.getHoraFin().after(ultimaHora)){

                                        // Any space between the last block's end and the clash end
                                        // becomes a free slot; then the new class runs from the
                                        // clash end to its own end and the clash is closed.
                                        if(ultimaHora.after(temporalUltimoBloque.getHoraFin())){
                                            listaBloques.add(new Bloque(new ClaseAsignaturas(formatHora(temporalUltimoBloque.getHoraFin()),formatHora(ultimaHora),Dia), temporalUltimoBloque.getHoraFin(), ultimaHora,false));
                                        }
                                        listaBloques.add(new Bloque(new ClaseAsignaturas(asignaturas.getInt(0),asignaturas.getString(1),asignaturas.getString(2),asignaturas.getString(3),asignaturas.getString(4),asignaturas.getString(5),asignaturas.getString(8),asignaturas.getInt(6),asignaturas.getString(7),asignaturas.getString(9),asignaturas.getString(10),asignaturas.getString(11),obtenerAjustes(asignaturas.getString(0))), ultimaHora, tempFin,false));
                                        indiceBloqueEnChoque=-1;
                                    }else{

                                        //CASO 2: El último bloque se excede más allá del choque, se crea un nuevo choque.
                                        listaBloques.add(new Bloque(ultimaHora,temporalUltimoBloque.getHoraFin(),true));
                                        // The fresh clash runs from the old clash end to the last
                                        // block's end and holds the last block's class and the new
                                        // one, while the old clash keeps its own list. The tail
                                        // after it belongs to whichever class ends later, and the
                                        // last block is cut back to the old clash end.
                                        indiceBloqueEnChoque= listaBloques.size()-1;
                                        listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(temporalUltimoBloque.getClaseAsignaturas());
                                        listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(tempClase);

                                        if(temporalUltimoBloque.getHoraFin().after(tempFin)){
                                            listaBloques.add(new Bloque(temporalUltimoBloque.getClaseAsignaturas(),tempFin,temporalUltimoBloque.getHoraFin(),false));
                                            listaBloques.get(indiceBloqueEnChoque).setHoraFin(tempFin);
                                        }else if (temporalUltimoBloque.getHoraFin().before(tempFin)){
                                            listaBloques.add(new Bloque(tempClase,temporalUltimoBloque.getHoraFin(),tempFin,false));
                                            listaBloques.get(indiceBloqueEnChoque).setHoraFin(temporalUltimoBloque.getHoraFin());
                                        }

                                        temporalUltimoBloque.setHoraFin(ultimaHora);
                                    }
                                }
                            }

                        }else{
                            //Tomaremos el ultimo elemento que se agrego.
                            Bloque ultimoBloque = listaBloques.get(listaBloques.size()-1);

                            //CASO 3: Caso donde la hora final del último elemento es menor que la inicio
                            if(!ultimoBloque.getHoraFin().after(tempInicio)){

                                //SUB CASO: 3.1 Si la hora final del último elemento es menor que la hora inicial del nuevo elemento,
                                //agregar un nuevo bloque que no contenga nada.
                                if(tempInicio.after(ultimoBloque.getHoraFin())){
                                    listaBloques.add(new Bloque(new ClaseAsignaturas(formatHora(ultimoBloque.getHoraFin()),formatHora(tempInicio),Dia), ultimoBloque.getHoraFin(),tempInicio,false));
                                }
                                //SUB CASO 3.2: Agregar el nuevo elemento.
                                listaBloques.add(new Bloque(new ClaseAsignaturas(asignaturas.getInt(0),asignaturas.getString(1),asignaturas.getString(2),asignaturas.getString(3),asignaturas.getString(4),asignaturas.getString(5),asignaturas.getString(8),asignaturas.getInt(6),asignaturas.getString(7),asignaturas.getString(9),asignaturas.getString(10),asignaturas.getString(11),obtenerAjustes(asignaturas.getString(0))), tempInicio,tempFin,false));
                                // Once a class is placed after everything drawn so far, no clash
                                // is open any more.
                                indiceBloqueEnChoque=-1;

                                //SUB CASO 3.3 (CHOQUE)
                            }else{

                                //A partir del tiempo de inicio de la nueva clase, se agrega un nuevo elemento llamado choque.
                                listaBloques.add(new Bloque(tempInicio,ultimoBloque.getHoraFin(),true));
                                // The new clash starts at the new class and ends where the last
                                // block ends, holding the last block's class and the new one.
                                indiceBloqueEnChoque= listaBloques.size()-1;
                                listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(ultimoBloque.getClaseAsignaturas());
                                listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(tempClase);

                                //SUB SUB CASO 3.3.2.1: Si la hora final del último elemento se excede en tiempo con la nueva asignatura
                                if(ultimoBloque.getHoraFin().after(tempFin)){
                                    // Example: last block 08:00-12:00 and new class 09:00-10:00
                                    // give a clash 09:00-10:00, a 10:00-12:00 block for the last
                                    // block's class, and the last block cut to 08:00-09:00.
                                    listaBloques.add(new Bloque(ultimoBloque.getClaseAsignaturas(),tempFin,ultimoBloque.getHoraFin(),false));
                                    listaBloques.get(indiceBloqueEnChoque).setHoraFin(tempFin);
                                    //SUB CASO 3.3.2.2: Si no se excede el tiempo sino que se ajusta
                                }else if(ultimoBloque.getHoraFin().before(tempFin)){
                                    listaBloques.add(new Bloque(tempClase,ultimoBloque.getHoraFin(),tempFin,false));
                                    listaBloques.get(indiceBloqueEnChoque).setHoraFin(ultimoBloque.getHoraFin());
                                }
                                //En ambos casos se ajusta la hora del ultimo bloque.
                                ultimoBloque.setHoraFin(tempInicio);
                            }
                        }
                    }else{
                        //Obtenemos en caso la hora final
                        Bloque ultimoBloque = listaBloques.get(listaBloques.size()-1);

                        //Debido a que no hay una clase que se haya explayado en más que un elemento,
                        //se necesita una comprobación de choque.
                        if(ultimoBloque.getHoraFin().after(tempInicio)){

                            //CASO CHOQUE: Se crea un nuevo elemento con el inicio de la nueva lectura, se declara como True.
                            listaBloques.add(new Bloque(tempInicio,ultimoBloque.getHoraFin(),true));
                            // Example: A 08:00-10:00 then B 09:00-11:00 cut A to 08:00-09:00, add
                            // a clash 09:00-10:00 holding A and B, and continue B from 10:00 to
                            // 11:00. When both classes end together no tail is added and the clash
                            // keeps the shared end.
                            indiceBloqueEnChoque= listaBloques.size()-1;
                            listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(ultimoBloque.getClaseAsignaturas());
                            listaBloques.get(indiceBloqueEnChoque).setAsignaturaEnChoque(tempClase);

                            if(ultimoBloque.getHoraFin().after(tempFin)){
                                listaBloques.add(new Bloque(ultimoBloque.getClaseAsignaturas(),tempFin,ultimoBloque.getHoraFin(),false));
                                listaBloques.get(indiceBloqueEnChoque).setHoraFin(tempFin);
                                //SUB CASO 2.2: Si no se excede el tiempo sino que se ajusta
                            }else if(ultimoBloque.getHoraFin().before(tempFin)){
                                listaBloques.add(new Bloque(tempClase,ultimoBloque.getHoraFin(),tempFin,false));
                                listaBloques.get(indiceBloqueEnChoque).setHoraFin(ultimoBloque.getHoraFin());
                            }
                            //En ambos casos se ajusta la hora del ultimo bloque.
                            ultimoBloque.setHoraFin(tempInicio);

                        }else{
                            //CASO 3: Caso donde la hora final del último elemento es menor que la inicio
                            //SUB CASO: 3.1 Si la hora final del último elemento es menor que la hora inicial del nuevo elemento,
                            //agregar un nuevo bloque que no contenga nada.
                            if(tempInicio.after(ultimoBloque.getHoraFin())){

                                // Example: last class ends at 10:00 and the next starts at 10:30,
                                // so a free 10:00-10:30 slot goes before it; touching times add no
                                // slot.
                                listaBloques.add(new Bloque(new ClaseAsignaturas(formatHora(ultimoBloque.getHoraFin()),formatHora(tempInicio),Dia), ultimoBloque.getHoraFin(),tempInicio,false));
                            }
                            //SUB CASO 3.2: Agregar el nuevo elemento.
                            listaBloques.add(new Bloque(new ClaseAsignaturas(asignaturas.getInt(0),asignaturas.getString(1),asignaturas.getString(2),asignaturas.getString(3),asignaturas.getString(4),asignaturas.getString(5),asignaturas.getString(8),asignaturas.getInt(6),asignaturas.getString(7),asignaturas.getString(9),asignaturas.getString(10),asignaturas.getString(11),obtenerAjustes(asignaturas.getString(0))), tempInicio,tempFin,false));
                            indiceBloqueEnChoque=-1;
                        }
                    }
                }

                //Ahora comprobaremos si la última asignatura termina antes de la hora final del horario.
                if(listaBloques.get(listaBloques.size()-1).getHoraFin().before(this.calendarFin)){
                    // A trailing free slot fills up to the timetable end, measured from the end of
                    // the last block in the list.
                    listaBloques.add(new Bloque(new ClaseAsignaturas(formatHora(listaBloques.get(listaBloques.size()-1).getHoraFin()),formatHora(this.calendarFin),Dia), listaBloques.get(listaBloques.size()-1).getHoraFin(),this.calendarFin,false));
                }


            }else{
                // A day without classes becomes one free slot covering the whole timetable.
                listaBloques.add(new Bloque(new ClaseAsignaturas(formatHora(this.calendarInicio),formatHora(this.calendarFin),Dia),this.calendarInicio,this.calendarFin,false));
            }

            // Buttons are added in list order, which is what stacks them top to bottom in the
            // column.
            for(int i =0; i<listaBloques.size(); i++){
                generarBloqueGrafico(listaBloques.get(i),nuevaColumnaDia);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Closed after the try, so the cursor is released on parse errors too.
        asignaturas.close();
    }

    /**
     * Draws one Bloque as a button sized by Bloque.getLargo from the grid height and tiempoTotal,
     * with 1 px margins, and keeps the Bloque as its tag so onClick can tell grid buttons from
     * dialog buttons and recover the slot.
     */
    private void generarBloqueGrafico(Bloque bloque, LinearLayout nuevaColumnaDia){
        // Every block is a button, free slots included, so empty time can be tapped to open the
        // add dialog.
        final Button genericButton= new Button(this);//Llenando todos con primerio.

        //Nota, agregar aqui los datos del bloque antes de su final.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bloque.getLargo(this.height,tiempoTotal));
        params2.setMargins(1,1,1,1);

        genericButton.setLayoutParams(params2);

        String text="";

        // Clash buttons show the clash label and span; class buttons show the name, room and the
        // class's own stored times; free slots get no text.
        if(bloque.isChoque()){
            //Ya entrando con esto, se sabe que hay un choque en el horario tomar en cuenta su nombre.
            //Y ademas la hora de inicio y la de fin.
            text= this.getResources().getString(R.string.choque)+"\n"+formatHora(bloque.getHoraInicio())+" - "+formatHora(bloque.getHoraFin());

        }else if(bloque.getClaseAsignaturas().getAsignatura()!=null){
            text= bloque.getClaseAsignaturas().getAsignatura()+"\n"+this.getResources().getString(R.string.asignaturas_sala)+": "+bloque.getClaseAsignaturas().getSala()+"\n"+bloque.getClaseAsignaturas().getInicio()+" - "+bloque.getClaseAsignaturas().getFin();
        }

        genericButton.setText(text);

        genericButton.setTextSize(sizeOfText);
        genericButton.setTextColor(Color.WHITE);
        genericButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Black marks a clash, the subject's stored color a class, and gray a free slot.
        if(bloque.isChoque()){
            genericButton.setBackgroundColor(Color.parseColor("#000000"));
        }else if(bloque.getClaseAsignaturas().getAsignatura()!=null){
            genericButton.setBackgroundColor(bloque.getClaseAsignaturas().getColor());
        }else{
            genericButton.setBackgroundColor(Color.parseColor("#bdbdbd"));
        }

        genericButton.setTag(bloque);

        nuevaColumnaDia.addView(genericButton);

        genericButton.setOnClickListener(this);
    }

    /**
     * The first switch handles the two notification dialog buttons, which work even when editing
     * is locked. Then, unless "bloqueoEdicion" is set, a view with a tag is a grid button and one
     * without is a subject dialog button; the notification buttons also reach the second switch
     * but match none of its cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botonNotificacionConfirmar:

                // Empty minutes only show an error and keep the dialog open. Otherwise the widget
                // and daily alarm are refreshed, the row is stored with notification on and these
                // minutes, and the menu flips to the disable item.
                if(!minutosN.getText().toString().isEmpty()){
                    String minutos = minutosN.getText().toString();
                    actualizarWidget();
                    fijarAlarma();
                    db.modificarHorarioNotificacion(idHorario,"1",minutos);
                    horarioActual.setNotificacion(true);
                    this.editor.putBoolean("notificar",true);
                    this.editor.apply();
                    nDesactivar.setVisible(true);
                    nActivar.setVisible(false);
                    dialogNotificaciones.dismiss();
                }else{
                    Toast.makeText(this,getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.botonNotificacionCancelar:
                dialogNotificaciones.dismiss();
                break;
        }

        if(!sp.getBoolean("bloqueoEdicion",false) ){

            if(v.getTag()!=null){

                Bloque bloque=(Bloque) v.getTag();

                // A clash opens the clash dialog with the classes it holds; any other block, free
                // or not, opens the add/modify dialog.
                if(bloque.isChoque()){

                    DialogChoques dialogChoques = new DialogChoques(this,this);
                    dialogChoques.choques(bloque);

                }else {
                    gestionarHoraAsignatura(bloque.getClaseAsignaturas());
                }

            }else{
                switch (v.getId()){

                    case R.id.botonAsignaturaHNotas:

                        // Accounts with "galleta" go straight to the notes screen. Others see the
                        // full-screen ad first when it has loaded and reach the notes screen only
                        // after closing it; if it has not loaded the notes screen opens directly.
                        if(sp.getBoolean("galleta",false)){
                            abrirVentanaMenuAsignatura();
                        }else{
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {

                                    }

                                    @Override
                                    public void onAdOpened() {

                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdClosed() {
                                        abrirVentanaMenuAsignatura();

                                    }
                                });
                                mInterstitialAd.show();

                            } else {
                                abrirVentanaMenuAsignatura();
                            }
                        }

                        break;
                    case R.id.botonAsignaturaHGuardar:

                        String nombre;
                        String profesor;
                        String sala;
                        String inicio;
                        String fin;
                        String inicioBloque;
                        String finBloque;

                        nombre= nombreEd.getText().toString();
                        profesor= profesorEd.getText().toString();//No se si tiene lógica ya que puede haber varios profesores.
                        sala= salaEd.getText().toString();
                        inicio=inicioEd.getText().toString();
                        fin = finEd.getText().toString();
                        // The allowed range is the timetable's own start and end from the loaded
                        // row.
                        inicioBloque= horarioActual.getHoraInicio();
                        finBloque= horarioActual.getHoraFin();

                        DateFormat simpleDateFormat= new SimpleDateFormat("HH:mm");

                        // Name, start and end are required; room and teacher may be empty.
                        if(nombre.isEmpty() || inicio.isEmpty() || fin.isEmpty()){
                            Toast.makeText(this,getResources().getString(R.string.error_vacios),Toast.LENGTH_LONG).show();

                        }else{

                            try {

                                Date inicio_hora=simpleDateFormat.parse(inicio);
                                Date final_hora=simpleDateFormat.parse(fin);
                                Date inicioHora_hora=simpleDateFormat.parse(inicioBloque);
                                Date finalHora_hora=simpleDateFormat.parse(finBloque);

                                // Start must be strictly before end, so a zero-length class is
                                // refused with error_hora.
                                if(inicio_hora.before(final_hora)){

                                    // The class must lie inside the timetable, bounds included;
                                    // for a timetable 08:00-18:30, 08:00-09:00 and 17:30-18:30
                                    // pass but 18:00-18:45 is refused with error_limites.
                                    if((inicioHora_hora.before(inicio_hora) || inicioHora_hora.equals(inicio_hora)) && (finalHora_hora.after(final_hora) || finalHora_hora.equals(final_hora))){

                                        // A non-null subject name means the dialog is tied to an
                                        // existing subject id, either the tapped class or a
                                        // subject matched by the typed name; that subject row is
                                        // updated with the typed name, teacher and chosen color.
                                        if(currentAsignatura.getAsignatura()!=null){

                                            db.modificarAsignatura(String.valueOf(currentAsignatura.getId()),idHorario,nombre,profesor,String.valueOf(defaultColor));

                                            // An existing hour id updates that hour and assigns it
                                            // to the current subject id; a free slot has none, so
                                            // a new hour row is added for the matched subject on
                                            // the slot's day.
                                            if (!currentAsignatura.getIdHora().isEmpty()){//El almacenamiento de la hora fue exitoso
                                                db.modificarHora(currentAsignatura.getIdHora(), String.valueOf(currentAsignatura.getId()),currentAsignatura.getDia(),inicio,fin,sala);
                                            }else{
                                                db.insertarHoras(String.valueOf(currentAsignatura.getId()),currentAsignatura.getDia(),inicio,fin,sala);
                                            }
                                        }else{//Toda la informacion se va a almacenar
                                            // A brand-new subject is inserted and its id read back
                                            // as the last inserted subject id before its hour row
                                            // is stored.
                                            db.insertarAsignaturas(idHorario,nombre,profesor,String.valueOf(defaultColor));
                                            String idAsignatura = db.obtenerUltimaIdAsignatura();
                                            db.insertarHoras(idAsignatura,currentAsignatura.getDia(),inicio,fin,sala);
                                        }

                                        // After storing, the widget is updated, the alarm reset
                                        // when notifications are on and the grid redrawn before
                                        // the dialog closes; a validation failure keeps the dialog
                                        // open with the typed values.
                                        actualizarWidget();
                                        if(horarioActual.isNotificacion()) {
                                            fijarAlarma();
                                        }

                                        cargarHorario();
                                        dialogAsignaturas.dismiss();
                                    }else{
                                        Toast.makeText(this,getResources().getString(R.string.error_limites),Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(this,getResources().getString(R.string.error_hora),Toast.LENGTH_LONG).show();
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                                // Any entry not in HH:mm form ends here and only shows
                                // error_formato.
                                Toast.makeText(this,getResources().getString(R.string.error_formato),Toast.LENGTH_LONG).show();
                            }

                        }

                        break;
                    case R.id.botonAsignaturaHCancelar:
                        dialogAsignaturas.dismiss();

                        break;
                    case R.id.botonAsignaturaHEliminar:

                        // The hour row goes first; the subject with its events, notes and settings
                        // is removed only when comprobarHora finds no other hour still using it.
                        db.eliminarHora(currentAsignatura.getIdHora());

                        Cursor comprobarHora = db.comprobarHora(String.valueOf(currentAsignatura.getId()));
                        if(comprobarHora.moveToFirst()){
                            //Ir a actualizar el horario completo.
                            cargarHorario();
                            dialogAsignaturas.dismiss();
                        }else{
                            db.eliminarEventos(String.valueOf(currentAsignatura.getId()));
                            db.eliminarAsignatura(String.valueOf(currentAsignatura.getId()));
                            db.eliminarNotas(String.valueOf(currentAsignatura.getId()));
                            db.eliminarAjustes(String.valueOf(currentAsignatura.getId()));
                            cargarHorario();
                            dialogAsignaturas.dismiss();
                        }

                        // Unlike saving, deleting updates the widget only when "horarioActual"
                        // holds this timetable's id.
                        String ultimoHorarioModificado = sp.getString("horarioActual","");
                        if(ultimoHorarioModificado.equals(idHorario)){
                            actualizarWidget();
                        }

                        if(horarioActual.isNotificacion()){
                            fijarAlarma();
                        }

                        comprobarHora.close();
                        break;

                    case R.id.timepickerAsignaturaHFin:
                        obtenerHoraFin();
                        break;
                    case R.id.timepickerAsignaturaHInicio:
                        obtenerHoraInicio();
                        break;
                    case R.id.asignaturaHColorButton:
                        // The picker opens on the current color; OK changes only defaultColor and
                        // the button, the database is written on Guardar, and cancel changes
                        // nothing.
                        AmbilWarnaDialog dialogColor = new AmbilWarnaDialog(this, defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                defaultColor=color;
                                colorBt.setBackgroundColor(defaultColor);
                            }
                        });

                        dialogColor.show();
                        break;
                }
            }

        }
    }

    /**
     * Returns the grade settings row for an id. A missing row is first inserted with defaults from
     * the preference file ("notaMaxima" 7, "notaMinima" 1, "notaAprobacion" 4, "decimales" 1,
     * "aprobacionExamen" 4, "ponderado" and the "aproximacion" flag) and read back; if it is still
     * missing, a model with id "-1" is built from the same defaults.
     */
    private AjustesModel obtenerAjustes (String id){

        AjustesModel result;
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        Cursor cursor2 = db.obtenerAjustes(id);

        if(cursor2.moveToFirst()){
            // Columns 3, 4, 5 and 7 are read as doubles, 6 as an int, and 8 and 9 as 0/1 flags.
            result=new AjustesModel(cursor2.getString(0),cursor2.getString(1),cursor2.getString(2),cursor2.getDouble(3),cursor2.getDouble(4),cursor2.getDouble(5),cursor2.getInt(6),cursor2.getDouble(7),cursor2.getInt(8)==1,cursor2.getInt(9)==1);
        }else{
            db.insertarAjustes(id,"ponderado",sharedPreferences.getString("notaMaxima","7"),sharedPreferences.getString("notaMinima","1"),sharedPreferences.getString("notaAprobacion","4"),String.valueOf(sharedPreferences.getInt("decimales",1)),sharedPreferences.getString("aprobacionExamen","4"),"0",sharedPreferences.getBoolean("aproximacion",true)?"1":"0");

            cursor2.close();
            // The empty cursor is closed before querying again, so only one stays open.
            cursor2 = db.obtenerAjustes(id);

            if(cursor2.moveToFirst()){
                result=new AjustesModel(cursor2.getString(0),cursor2.getString(1),cursor2.getString(2),cursor2.getDouble(3),cursor2.getDouble(4),cursor2.getDouble(5),cursor2.getInt(6),cursor2.getDouble(7),cursor2.getInt(8)==1,cursor2.getInt(9)==1);
            }else{
                // This path writes nothing; the model exists only in memory for the current
                // drawing.
                result=new AjustesModel("-1",id,"ponderado",Double.parseDouble(sharedPreferences.getString("notaMaxima","7")),Double.parseDouble(sharedPreferences.getString("notaMinima","1")),Double.parseDouble(sharedPreferences.getString("notaAprobacion","4")),Integer.parseInt(String.valueOf(sharedPreferences.getInt("decimales",1))),Double.parseDouble(sharedPreferences.getString("aprobacionExamen","4")),false,sharedPreferences.getBoolean("aproximacion",true));
            }
        }

        cursor2.close();
        return result;
    }

    /**
     * Fills and shows the shared subject dialog for a tapped slot. A slot with a subject name
     * opens in modify mode with its stored values and the delete button; one without opens in add
     * mode with empty fields, its start and end prefilled, and no delete or notes button. Both
     * modes point calendarInicio and calendarFin at the slot's times so the time pickers open
     * there.
     */
    public void gestionarHoraAsignatura (ClaseAsignaturas asignatura){

        // Must be assigned before any setText below, because each nombreEd.setText runs
        // afterTextChanged, which reads and updates currentAsignatura.
        this.currentAsignatura = asignatura;

        if(currentAsignatura.getAsignatura()!=null){

            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_modificar));
            eliminar.setVisibility(View.VISIBLE);

            // This setText runs afterTextChanged, which looks the name up and, on a match, shows
            // the notes button and copies the stored teacher and color; the lines after then set
            // the visible fields.
            nombreEd.setText(currentAsignatura.getAsignatura());
            profesorEd.setText(currentAsignatura.getProfesor());
            colorBt.setBackgroundColor(currentAsignatura.getColor());
            // The subject's own color becomes the color to save, so saving without touching the
            // picker keeps it.
            defaultColor=currentAsignatura.getColor();
            salaEd.setText(currentAsignatura.getSala());
            inicioEd.setText(currentAsignatura.getInicio());
            finEd.setText(currentAsignatura.getFin());

            Date time;
            DateFormat simpleDateFormat= new SimpleDateFormat("HH:mm");

            try {

                // If a time fails to parse, the calendars keep their previous values and a picker
                // may open at another time.
                time=simpleDateFormat.parse(currentAsignatura.getInicio());
                this.calendarInicio= GregorianCalendar.getInstance();
                this.calendarInicio.setTime(time);//Rescatamos el tiempo establecido por el usuario

                time=simpleDateFormat.parse(currentAsignatura.getFin());
                this.calendarFin= GregorianCalendar.getInstance();
                this.calendarFin.setTime(time);//Rescatamos el tiempo establecido por el usuario

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Day letters L, M, X, J, V, S, D map to spinner positions 0 to 6; any other letter
            // leaves the previous selection.
            switch (currentAsignatura.getDia()){
                case "L":
                    selectorDia.setSelection(0);
                    break;
                case "M":
                    selectorDia.setSelection(1);
                    break;
                case "X":
                    selectorDia.setSelection(2);
                    break;
                case "J":
                    selectorDia.setSelection(3);
                    break;
                case "V":
                    selectorDia.setSelection(4);
                    break;
                case "S":
                    selectorDia.setSelection(5);
                    break;
                case "D":
                    selectorDia.setSelection(6);
                    break;
            }
            dialogAsignaturas.show();

        }else{
            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_ingresar));
            eliminar.setVisibility(View.GONE);
            notasBt.setVisibility(View.GONE);

            nombreEd.setText("");
            profesorEd.setText("");
            // Add mode always restarts from colorBlue, not from the last color picked.
            defaultColor=ContextCompat.getColor(this, R.color.colorBlue);
            colorBt.setBackgroundColor(defaultColor);
            salaEd.setText("");
            // The free slot's own start and end are prefilled, for example 10:00 and 10:30 for the
            // gap between a class ending at 10:00 and one starting at 10:30.
            inicioEd.setText(currentAsignatura.getInicio());
            finEd.setText(currentAsignatura.getFin());

            Date time;
            DateFormat simpleDateFormat= new SimpleDateFormat("HH:mm");

            try {

                time=simpleDateFormat.parse(currentAsignatura.getInicio());
                this.calendarInicio= GregorianCalendar.getInstance();
                this.calendarInicio.setTime(time);//Rescatamos el tiempo establecido por el usuario

                time=simpleDateFormat.parse(currentAsignatura.getFin());
                this.calendarFin= GregorianCalendar.getInstance();
                this.calendarFin.setTime(time);//Rescatamos el tiempo establecido por el usuario

            } catch (ParseException e) {
                e.printStackTrace();
            }

            switch (currentAsignatura.getDia()){
                case "L":
                    selectorDia.setSelection(0);
                    break;
                case "M":
                    selectorDia.setSelection(1);
                    break;
                case "X":
                    selectorDia.setSelection(2);
                    break;
                case "J":
                    selectorDia.setSelection(3);
                    break;
                case "V":
                    selectorDia.setSelection(4);
                    break;
                case "S":
                    selectorDia.setSelection(5);
                    break;
                case "D":
                    selectorDia.setSelection(6);
                    break;
            }

            dialogAsignaturas.show();

        }
    }

    /**
     * Opens the subject menu for the current subject id and this timetable, then closes this
     * screen.
     */
    public void abrirVentanaMenuAsignatura() {
        Intent intent = new Intent(this, MenuAsignatura.class);
        intent.putExtra("idAsignatura",String.valueOf(currentAsignatura.getId()));
        intent.putExtra("idHorario",idHorario);
        startActivity(intent);
        finish();
    }

    /**
     * 24-hour picker seeded from calendarInicio; the picked time is written back zero-padded as
     * HH:mm, so 9 and 5 give 09:05, the format Guardar parses. Only the text field changes, not
     * the calendar.
     */
    private void obtenerHoraInicio(){
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String horaInicial= (hourOfDay<10)? String.valueOf("0"+hourOfDay) : String.valueOf(hourOfDay);
                String minutoInicial=(minute<10)? String.valueOf("0"+minute):String.valueOf(minute);

                inicioEd.setText(horaInicial+":"+minutoInicial);
            }
        },calendarInicio.get(Calendar.HOUR_OF_DAY),calendarInicio.get(Calendar.MINUTE),true);
        recogerHora.show();
    }

    /**
     * Same as obtenerHoraInicio for the end field, seeded from calendarFin.
     */
    private void obtenerHoraFin(){
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String horaFinal= (hourOfDay<10)? String.valueOf("0"+hourOfDay) : String.valueOf(hourOfDay);
                String minutoFinal=(minute<10)? String.valueOf("0"+minute):String.valueOf(minute);

                finEd.setText(horaFinal+":"+minutoFinal);
            }
        },calendarFin.get(Calendar.HOUR_OF_DAY),calendarFin.get(Calendar.MINUTE),true);
        recogerHora.show();
    }

    /**
     * Picking a suggestion looks up that subject in this timetable and, if found, switches the
     * dialog to modify mode for it, taking its id (column 0), teacher (column 2) and color (column
     * 3) while keeping the slot's hour id, day and times.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String nombre= nombreEd.getText().toString();
        Cursor cursor = db.obtenerAsignatura(nombre,idHorario);

        if(cursor.moveToFirst()){

            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_modificar));
            currentAsignatura.setId(cursor.getInt(0));
            currentAsignatura.setAsignatura(nombre);
            currentAsignatura.setProfesor(cursor.getString(2));
            currentAsignatura.setColor(cursor.getInt(3));
            profesorEd.setText(cursor.getString(2));
            defaultColor=cursor.getInt(3);
            colorBt.setBackgroundColor(cursor.getInt(3));

            notasBt.setVisibility(View.VISIBLE);

        }

        cursor.close();
    }

    /**
     * Sends APPWIDGET_UPDATE to HorarioAppWidget with the ids of every placed instance; with none
     * placed the id array is empty.
     */
    public void actualizarWidget (){

        //Migrando todo para que actualice el widget
        //Obtener el Id del horario
        Intent intent =new Intent(this,HorarioAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        //Extra para el ID si es que Broadcast no soporta las preferencias.
        int [] array = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this,HorarioAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,array);
        sendBroadcast(intent);
    }

    /**
     * Schedules a repeating daily broadcast to MyReceiver at midnight, replacing any earlier one
     * with request code 30001 through FLAG_CANCEL_CURRENT. Hour and minute are set to 0 but
     * seconds and milliseconds keep their current values, so the trigger is midnight plus the
     * current seconds.
     */
    public void fijarAlarma(){

        //My receiver will be called with the action in my intent. You can include whatever data you need to distinguish between different alerts.

        //acutalTime
        Calendar calendarActual = Calendar.getInstance();
        calendarActual.setTimeInMillis(System.currentTimeMillis());

        //alarmTime
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0); //Hora debe ser en formato de 0 a 23horas
        calendar.set(Calendar.MINUTE, 0);

        Intent intent = new Intent(this, MyReceiver.class);

        // Midnight today is normally already past, so the first trigger moves to tomorrow and
        // MyReceiver also gets a broadcast at once; at 14:20:10 the alarm first fires at 00:00:10
        // tomorrow. Within the first minute after midnight the time is not before now, so no
        // immediate broadcast is sent and the first trigger is the current moment.
        if(calendar.before(calendarActual)){
            calendar.add(Calendar.DATE, 1);
            sendBroadcast(intent);
        }

        // The pending intent is what you use to actually launch something when the alarm goes off, in this case sending your intent to the receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        //Remember to grab the AlarmManager service.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats every 24
            // hours.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY , pendingIntent);
        }
    }

    /**
     * This method is to generate hour and minutes starting in 0 into a String sequence
     */
    private String formatHora (Calendar calendar){

        String time = "";
        // Example: 7:05 gives "07:05"; hours come from HOUR_OF_DAY, so 19:30 stays "19:30".
        int temp = calendar.get(Calendar.HOUR_OF_DAY);
        time= (temp<10)? "0"+temp : String.valueOf(temp);
        time+=":";
        temp = calendar.get(Calendar.MINUTE);
        time += (temp<10)? "0"+temp:String.valueOf(temp);

        return time;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Nothing due to method implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Nothing due to method implementation
    }

    /**
     * Runs after every edit of the name field, including the setText calls in
     * gestionarHoraAsignatura. An exact name match in this timetable switches to modify mode and
     * adopts that subject's id, teacher and color. With no match and an existing hour id nothing
     * changes, so Guardar renames the subject the hour already belongs to; matching a different
     * subject while editing an hour makes Guardar move that hour to it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //After the text have change I need to check if hora is host in database in order to streamline the current classes.
        String nombre= nombreEd.getText().toString();

        Cursor cursor = db.obtenerAsignatura(nombre,idHorario); //Solo trabato con el nombre.

        if(cursor.moveToFirst()){

            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_modificar));
            currentAsignatura.setId(cursor.getInt(0));
            currentAsignatura.setAsignatura(nombre);
            currentAsignatura.setProfesor(cursor.getString(2));
            currentAsignatura.setColor(cursor.getInt(3));
            profesorEd.setText(cursor.getString(2));
            defaultColor=cursor.getInt(3);
            colorBt.setBackgroundColor(cursor.getInt(3));

            notasBt.setVisibility(View.VISIBLE);

        }else if(currentAsignatura.getIdHora().isEmpty()){
            // A free slot whose name no longer matches goes back to adding a new subject.
            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_ingresar));
            currentAsignatura.setAsignatura(null);
            notasBt.setVisibility(View.GONE);
        }

        cursor.close();

    }

    /**
     * Answer to the PREMIUM_ACCOUNT read: any stored value sets "galleta" and hides the ad strip,
     * while a missing node clears it. Height is recomputed from the flag just written, since apply
     * updates the in-memory preferences at once, and the grid is redrawn at the new size.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        PremiumAccountDetails premiumAccountDetails = dataSnapshot.getValue(PremiumAccountDetails.class);
        if(premiumAccountDetails!=null){
            this.editor.putBoolean("galleta",true);
            espacioAnuncio.setVisibility(View.GONE);
        }else{
            this.editor.putBoolean("galleta",false);
            espacioAnuncio.setVisibility(View.VISIBLE);
        }

        this.editor.apply();

        if(sp.getBoolean("galleta",false)){
            height = metrics.heightPixels - actionBarHeight - titleBarHeight - diaHeight;
        }else{
            height = metrics.heightPixels - actionBarHeight - titleBarHeight - diaHeight - anuncioHeight;
        }

        cargarHorario();
    }

    /**
     * A failed or refused read changes nothing: the stored flag, the ad strip and the grid size
     * stay as they were.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}
