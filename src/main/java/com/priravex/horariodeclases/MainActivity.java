/*
 * Main screen of a class-schedule app: it lists the schedules stored through DataBaseManager,
 * switches to an events view built by hand for each schedule, and offers per-schedule actions
 * through a contextual action mode opened by a long press. Users sign in with Google and Firebase
 * Auth. When the account's PREMIUM_ACCOUNT node exists, a "galleta" flag is saved in shared
 * preferences, which hides the banner and lifts the schedule limits. Backups and shared schedules
 * go to the Firebase Realtime Database as nested Firebase* objects built from cursors, and come
 * back through onDataChange and cargarHorarioCompartido, which reinsert the rows through db. The
 * activity is itself the ValueEventListener for both the premium check and the backup download, so
 * onDataChange dispatches on the snapshot key, while CurrentPosition, set by a long press, tells
 * every action-mode handler which entry of datosHorario to act on.
 */
package com.priravex.horariodeclases;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priravex.horariodeclases.Dialogs.DialogHorarios;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseAjustes;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseAsignaturas;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseBloques;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseHorarios;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;
import com.priravex.horariodeclases.Models.ClaseEventos;
import com.priravex.horariodeclases.Models.ClaseHorarios;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements its own listeners, so several unrelated sources share these callbacks: onClick is
 * registered only on the two notification-dialog buttons, the item-click pair only on
 * listViewHorarios, and onDataChange/onCancelled on the PREMIUM_ACCOUNT and HORARIOS single-value
 * queries, with descargarHorario also forwarding its errors to onCancelled.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ValueEventListener{

    /**
     * Drawer whose header updateUI fills with the account data; onResume resets its checked item
     * to the schedules entry.
     */
    private NavigationView navigationView;
    /**
     * Built in onCreate with the dialog_horarios layout; new and edited schedules go through
     * separate DialogHorarios instances created in dialogNuevoHorario and dialogModificar.
     */
    private Dialog dialogHorarios;
    /**
     * App-private preferences file named by preference_file_key; it holds "galleta", "notificar",
     * the rating counters, "ordenar_eventos", "vista" and "minutosNotificacion".
     */
    private SharedPreferences sp;
    /**
     * One editor shared by every writer in this class; each writer calls apply itself after its
     * puts.
     */
    private SharedPreferences.Editor editor;
    /**
     * Default shared preferences, read only for "color_tema", both when creating the activity and
     * on each resume to detect a theme change.
     */
    private SharedPreferences preferences;

    //views
    private Dialog dialogNotificaciones;
    /**
     * Scroll container of the events view; cargarHorarios hides it and cargarEventos shows it.
     */
    private ScrollView scvCM_Eventos;
    /**
     * Outer container that cargarEventos clears and fills with one header, plus either a row block
     * or a "no events" text, per schedule.
     */
    private LinearLayout layCM_Eventos;
    /**
     * Schedule list; its adapter is built from datosHorario, so a list position doubles as an
     * index into that list.
     */
    private ListView listViewHorarios;
    /**
     * Placeholder texts: agregarMasHorarios shows only when there are no schedules, and
     * agregarMasEventos is hidden in both views.
     */
    private TextView agregarMasHorarios, agregarMasEventos;
    /**
     * Buttons of the notification dialog; both are routed to this activity's onClick.
     */
    private Button confirmarN, cancelarN;
    /**
     * Minutes field of the notification dialog, prefilled from "minutosNotificacion" when the
     * dialog is opened from the action mode.
     */
    private EditText minutosN;

    //Listas para relizar listview
    private ArrayList<ClaseHorarios> datosHorario;
    /**
     * Created empty in onCreate; the events view builds its rows straight from cursors instead of
     * from this list.
     */
    private ArrayList<ClaseEventos> datosEvento;

    //AdMob
    private RewardedAd rewardedAd;
    /**
     * Wrapper layout around the banner; it is hidden while "galleta" is true and shown otherwise.
     */
    private LinearLayout espacioAnuncio;
    /**
     * Banner view; onPause, onResume and onDestroy forward the activity lifecycle to it.
     */
    private AdView mAdView;
    /**
     * Local SQLite access used for every read and write of schedules, subjects, blocks, hours,
     * events, notes and settings.
     */
    private DataBaseManager db;

    //CONTEXTUAL
    private ActionMode mActionMode;
    /**
     * Kept as fields so the next load can close the previous cursor before it queries again.
     */
    private Cursor horarios, cursorEventos;

    /**
     * Index into datosHorario of the row last long-pressed; the action mode, onClick,
     * dialogEliminar and compartirHorario all read it to find the schedule id.
     */
    private int CurrentPosition;
    /**
     * colorActual is the theme key applied at creation and compared again in onResume;
     * currentViewList is "Horario" or "Evento" and decides which options onPrepareOptionsMenu
     * shows.
     */
    private String colorActual, currentViewList;
    private final Calendar c = Calendar.getInstance();
    private Calendar calendar, calendarInicio, calendarFin;
    //Opciones menu
    private MenuItem agregarHorarioOpcion, subirHorarioOpcion, bajarHorarioOpcion;
    /**
     * Action-mode items captured in onPrepareActionMode, so that onClick and onActionItemClicked
     * can swap which item of each pair is visible.
     */
    private MenuItem nActivar, nDesactivar, nActivarNotificacionBloqueo, nDesactivarNotificacionBloqueo;

    //Firebase & Auth
    private static final String TAG = "AUTH";
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 1911;
    /**
     * Firebase Auth entry point; onStart and the sign-in callback read the current user from it.
     */
    private FirebaseAuth mAuth;
    /**
     * Signed-in Firebase user, or null; every cloud action checks it first, and signOut clears it.
     */
    private FirebaseUser currentUser;
    /**
     * Google client configured in onCreate to request an ID token and the email.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseDatabase firebaseDatabase;
    /**
     * databaseReference points at "USERS", with one child per uid holding PREMIUM_ACCOUNT and
     * HORARIOS; publicReference points at "PUBLICO", whose HORARIOS_COMPARTIDOS children are
     * addressed by share code.
     */
    private DatabaseReference databaseReference, publicReference;
    /**
     * Last code passed to descargarHorario.
     */
    private String currentCodigo;

    //Calificación
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * The rating dialog needs at least this many launches and DAYS_UNTIL_PROMPT days since the
     * stored first launch; APP_PNAME is the package id used in the store link.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String APP_PNAME = "com.priravex.horariodeclases";

    /**
     * Startup order matters: the theme is set before setContentView so that the inflated views
     * pick it up; db and sp exist before cargarHorarios and the "galleta" check use them; and the
     * Firebase references are assigned before onStart, which calls updateUI and therefore the
     * premium query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        // "cafe" is the default key; a key that matches no case below leaves the theme unchanged.
        colorActual = preferences.getString("color_tema","cafe");

        switch (colorActual) {
            case "cafe":
                setTheme(R.style.AppTheme_NoActionBar);
                break;
            case "azul":
                setTheme(R.style.AppThemeBlue_NoActionBar);
                break;
            case "rojo":
                setTheme(R.style.AppThemeRed_NoActionBar);
                break;
            case "verde":
                setTheme(R.style.AppThemeGreen_NoActionBar);
                break;
            case "rosa":
                setTheme(R.style.AppThemePink_NoActionBar);
                break;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle exchanges for a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // The schedules entry is checked and titled because the activity always opens on the
        // schedule list.
        navigationView.setCheckedItem(R.id.nav_horarios);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_horario));
        navigationView.setNavigationItemSelectedListener(this);

        // The literals match the pattern, so the catch exists only because parse declares a
        // checked exception; the parsed dates carry just the time of day.
        DateFormat horaFormat = new SimpleDateFormat("HH:mm");
        try {
            Date myDate= horaFormat.parse("08:00");
            calendarInicio=GregorianCalendar.getInstance();
            calendarInicio.setTime(myDate);

            Date myDateFin= horaFormat.parse("18:00");
            calendarFin=GregorianCalendar.getInstance();
            calendarFin.setTime(myDateFin);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Opción para evitar abrir el teclado por default
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The rewarded ad is preloaded right after initialisation, so it may already be loaded
        // when dialogLimiteHorarios offers a video for an extra schedule.
        MobileAds.initialize(this, getResources().getString(R.string.admob));
        cargarAnuncio();

        // The database helper must exist before cargarHorarios queries it a few lines below.
        db=new DataBaseManager(this);
        // The private file from preference_file_key is separate from the default preferences read
        // above for the theme.
        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        // Both dialogs are built once here and shown again later, so their views and listeners are
        // wired only one time.
        dialogHorarios = new Dialog(this, R.style.AppTheme_Dialog);
        dialogHorarios.setContentView(R.layout.dialog_horarios);

        scvCM_Eventos=findViewById(R.id.scvCM_Eventos);
        layCM_Eventos =findViewById(R.id.layCM_Eventos);
        listViewHorarios = findViewById(R.id.listViewHorarios);
        agregarMasHorarios = findViewById(R.id.horario_agrega_mas);
        agregarMasEventos=findViewById(R.id.evento_agrega_mas_main);

        dialogNotificaciones = new Dialog(this, R.style.AppTheme_Dialog);
        dialogNotificaciones.setContentView(R.layout.dialog_notificacion);
        // Fields of the notification dialog are looked up on the dialog, not on the activity,
        // because they live in its own layout.
        minutosN=dialogNotificaciones.findViewById(R.id.notificacionMinutos);
        confirmarN=dialogNotificaciones.findViewById(R.id.botonNotificacionConfirmar);
        cancelarN=dialogNotificaciones.findViewById(R.id.botonNotificacionCancelar);

        datosEvento = new ArrayList<>();
        datosHorario = new ArrayList<>();

        // At this point the options menu has not been prepared, so the menu-item fields are still
        // null; cargarHorarios checks them before use.
        cargarHorarios();
        currentViewList = "Horario";
        // Broadcasts a widget refresh so that home-screen widgets match the data found at launch.
        actualizarWidget();

        //AdMob
        mAdView = findViewById(R.id.adView1);
        // The banner is always requested; only its wrapper's visibility depends on the cached
        // "galleta" value, which onDataChange refreshes once the premium query answers.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        espacioAnuncio = findViewById(R.id.layout_adView1);

        // Uses the value cached from the last premium check, since the online check runs later in
        // onStart.
        if (sp.getBoolean("galleta", false)) {
            espacioAnuncio.setVisibility(View.GONE);
        } else {
            espacioAnuncio.setVisibility(View.VISIBLE);
        }

        //Si procede, obtiene los datos para un cuadro de dialogo para Calificar
        comprobarCalificacion();

        //Alarmas
        if(sp.getBoolean("notificar",true)){ fijarAlarma(); }

        //Instancia de FireBase
        firebaseDatabase=FirebaseDatabase.getInstance();
        // These references are only used from onStart on, when updateUI issues the premium query,
        // so assigning them after cargarHorarios is in time.
        databaseReference=firebaseDatabase.getReference("USERS");
        publicReference = firebaseDatabase.getReference("PUBLICO");

        //Listener
        confirmarN.setOnClickListener(this);
        // Single choice mode plus the long-click listener support the contextual action mode,
        // which acts on one schedule at a time.
        cancelarN.setOnClickListener(this);
        listViewHorarios.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewHorarios.setOnItemClickListener(this);
        listViewHorarios.setOnItemLongClickListener(this);
    }

    //Actualiza la vista del usuario, cargando imagen si es necesario
    private void updateUI(FirebaseUser currentUser){
        // Switches the drawer header and the login/logout items between the two account states,
        // and keeps "galleta" in step: a signed-in user triggers a fresh premium check, while
        // signing out resets the flag to false.
        View header = navigationView.getHeaderView(0);
        ImageView imagen = header.findViewById(R.id.navHeaderImagen);
        ImageView imagenAccount=header.findViewById(R.id.navHeaderImagenAccount);
        TextView nombre=header.findViewById(R.id.navHeaderNombre);
        TextView correo=header.findViewById(R.id.navHeaderCorreo);

        // For a signed-in user a one-shot read of USERS/uid/PREMIUM_ACCOUNT is registered with
        // this activity as listener, so the answer arrives in onDataChange under the
        // "PREMIUM_ACCOUNT" key.
        if (currentUser != null) {

            navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);

            //Comprobación de usuario PREMIUM
            databaseReference.child(this.currentUser.getUid()).child("PREMIUM_ACCOUNT").addListenerForSingleValueEvent(this);

            imagen.setVisibility(View.GONE);
            imagenAccount.setVisibility(View.VISIBLE);

            Uri uri = currentUser.getPhotoUrl();
            String nombreUsuario = currentUser.getDisplayName();
            String correoUsuario = currentUser.getEmail();

            nombre.setText(nombreUsuario);
            correo.setText(correoUsuario);

            // Picasso loads the profile photo asynchronously and crops it to a circle with
            // CircleTransform before placing it in the header.
            Picasso.with(this).load(uri).transform(new CircleTransform()).into(imagenAccount);
        } else {

            imagen.setVisibility(View.VISIBLE);
            imagenAccount.setVisibility(View.GONE);

            // Without an account, premium features turn off locally until a later sign-in reruns
            // the check; the banner wrapper keeps its current visibility here.
            editor.putBoolean("galleta",false);
            editor.apply();

            nombre.setText(getResources().getString(R.string.app_name));
            correo.setText(getResources().getString(R.string.estado_sesion_cerrada));
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        }
    }

    /**
     * Opens the Google account picker; the result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of the Google client first and only in its completion signs out of Firebase, so
     * the next signIn shows the account picker again; the listener is scoped to the activity, so
     * it is dropped if the activity stops before completion.
     */
    private void signOut(){
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        //FireBase sign out
                        FirebaseAuth.getInstance().signOut();
                        currentUser=null;
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.sesion_finalizada),Toast.LENGTH_LONG).show();
                        // Update UI
                        updateUI(null);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task handed over is already complete, so handleSignInResult can read its result
            // synchronously.
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when the user cancels or sign-in fails; that path leaves the
     * UI in the signed-out state, and "galleta" is reset with it.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // Signed in failed, update UI.
            updateUI(null);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; only after Firebase accepts it does
     * currentUser change and updateUI start the premium check.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            currentUser = mAuth.getCurrentUser();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.exito_inicio_sesion),Toast.LENGTH_SHORT).show();
                            updateUI(currentUser);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_inicio_sesion),Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Refreshes currentUser every time the activity becomes visible, so the premium check runs
     * again on each start while an account is signed in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * A different "color_tema" saved elsewhere makes recreate rerun onCreate, which applies the
     * new theme; either way the schedule list is reloaded and the drawer, title and view flag are
     * reset, so returning from another screen always shows the schedules.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) { mAdView.resume(); }

        if(!colorActual.equals(preferences.getString("color_tema","cafe"))){
            recreate();
        } else {
            datosHorario.clear();
            cargarHorarios();
        }

        cargarHorarios();
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_horario));
        currentViewList="Horario";
        navigationView.setCheckedItem(R.id.nav_horarios);
    }

    /**
     * Pausing and destroying are forwarded to the banner so it stops its work along with the
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) { mAdView.pause(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) { mAdView.destroy(); }
    }

    /**
     * Back first closes an open drawer and only leaves the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Captures the three schedule-only items so that cargarHorarios and cargarEventos can toggle
     * them later; a currentViewList value other than the two cases leaves their visibility as it
     * is.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        agregarHorarioOpcion=menu.findItem(R.id.action_add_lista_horario);
        subirHorarioOpcion=menu.findItem(R.id.action_subir_datos);
        bajarHorarioOpcion=menu.findItem(R.id.action_bajar_datos);

        //Dependiendo la vista actual, se ocultan opciones
        switch (currentViewList) {
            case "Horario":
                agregarHorarioOpcion.setVisible(true);
                subirHorarioOpcion.setVisible(true);
                bajarHorarioOpcion.setVisible(true);
                break;
            case "Evento":
                agregarHorarioOpcion.setVisible(false);
                subirHorarioOpcion.setVisible(false);
                bajarHorarioOpcion.setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each cloud action checks, in order, the network, then the signed-in user, then "galleta";
     * users without "galleta" are sent to Subscripcion, and this activity finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_add_lista_horario:
                // Users without "galleta" may add a schedule only while fewer than 5 exist: with 4
                // schedules the dialog opens, while with 5 the limit dialog offers premium or a
                // rewarded video.
                if(datosHorario.size()<5 || sp.getBoolean("galleta",false)){ dialogNuevoHorario();
                } else { dialogLimiteHorarios(); }

                break;
            case R.id.action_subir_datos:
                // Upload asks for confirmation in dialogCarga before subirDatosNube replaces the
                // cloud copy.
                if(!NetworkUtils.isNetworkConnected(this)){
                    Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                } else {
                    if(currentUser != null){
                        if(sp.getBoolean("galleta",false)){
                            dialogCarga();
                        } else {
                            Intent intent=new Intent(this,Subscripcion.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.action_bajar_datos:
                // Download asks for confirmation in dialogDescarga before bajarDatosNube replaces
                // the local data.
                if(!NetworkUtils.isNetworkConnected(this)){
                    Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                } else {
                    if(currentUser != null){
                        if(sp.getBoolean("galleta",false)){
                            dialogDescarga();
                        } else {
                            Intent intent=new Intent(this,Subscripcion.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.action_bajar_compartido:
                if(!NetworkUtils.isNetworkConnected(this)){
                    Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                } else {
                    if(currentUser != null){
                        // Importing a shared schedule has a lower limit without "galleta": with 1
                        // local schedule the code dialog opens, while with 2 the limit dialog
                        // appears instead.
                        if(datosHorario.size()<2 || sp.getBoolean("galleta",false)){
                            dialogDescargarHorarioCompartido();
                        } else {
                            dialogLimiteHorarios();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.action_help1:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.menu_ayuda));
                alertDialog.setMessage(getString(R.string.ayuda_horarios));
                alertDialog.show();
                break;
        }

        // Every id, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delegates creation to DialogHorarios with this activity as host; the schedule limit is
     * checked by the callers, not here.
     */
    private void dialogNuevoHorario(){
        DialogHorarios dialogHorarios = new DialogHorarios(this);
        dialogHorarios.dialogNuevoHorario(this);
    }

    private void cargarAnuncio(){
        // A new RewardedAd object is built on every call; the callbacks in mostrarAnuncio call
        // this again after each show or failure so that a fresh ad is loading for the next
        // request.
        rewardedAd=new RewardedAd(this, getResources().getString(R.string.bonificado_horario));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            // Both load callbacks are left empty; mostrarAnuncio relies on isLoaded at display
            // time instead.
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void mostrarAnuncio(){
        // An ad that has not finished loading shows the load-failure toast and grants nothing.
        if(rewardedAd.isLoaded()){
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }
                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    cargarAnuncio();
                }
                // The reward opens the new-schedule dialog directly, bypassing the size check in
                // onOptionsItemSelected, so each watched video allows one schedule past the limit.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    dialogNuevoHorario();
                    cargarAnuncio();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_nuevo), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display
                    cargarAnuncio();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_carga_fallida), Toast.LENGTH_LONG).show();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Toast.makeText(this, getResources().getString(R.string.video_carga_fallida), Toast.LENGTH_LONG).show();
        }
    }

    //Sincronizar y descargar datos de DataBase de Firebase
    private void bajarDatosNube(){
        // The one-shot read of USERS/uid/HORARIOS uses this activity as listener; the snapshot key
        // "HORARIOS" sends it to the restore branch of onDataChange.
        if(!NetworkUtils.isNetworkConnected(this)){
            Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
        } else {

            if(currentUser != null) {
                databaseReference.child(currentUser.getUid()).child("HORARIOS").addListenerForSingleValueEvent(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the user's whole HORARIOS node with the local data. When there is at least one local
     * schedule, the removal is queued first, then one pushed child per local schedule. Push keys
     * are generated, so the local id travels inside each record rather than as the node key.
     */
    private void subirDatosNube() {
        // Callers reach this only after onOptionsItemSelected has checked currentUser, which
        // getUid needs here.
        DatabaseReference mHorarios = databaseReference.child(currentUser.getUid()).child("HORARIOS");
        Cursor cursorHorarios = db.obtenerHorariosFirebase();

        if (cursorHorarios.moveToFirst()) {
            mHorarios.removeValue();
            // Column 0 of each schedule row is its local id; every child query below is keyed by
            // it, and each cursor is closed as soon as its rows are copied.
            do {

                //Obtencion Bloques
                ArrayList<FirebaseBloques> datosBloques = null;
                // Block rows keep columns 0 and 1 here, whereas compartirHorario starts at column
                // 2; the restore in onDataChange reads back getIdBloques and getIdHorarioFK so it
                // can reinsert the same ids.
                Cursor cursorBloques = db.obtenerBloquesFirebase(cursorHorarios.getString(0));

                if (cursorBloques.moveToFirst()) {
                    do {
                        // Each child list is created lazily and stays null when the query returns
                        // no rows; onDataChange checks every list for null before iterating.
                        if(datosBloques == null) {
                            datosBloques = new ArrayList<>();
                        }

                        datosBloques.add(new FirebaseBloques(cursorBloques.getString(0),
                                cursorBloques.getString(1),
                                cursorBloques.getString(2),
                                cursorBloques.getString(3),
                                cursorBloques.getString(4)));

                    } while (cursorBloques.moveToNext());
                }
                cursorBloques.close();

                //Obtencion Asignaturas
                ArrayList<FirebaseAsignaturas> datosAsignaturas =null;
                // Subjects are queried per schedule, and each subject's hours, events, notes and
                // settings are queried by the subject's own column 0.
                Cursor cursorAsignaturas = db.obtenerAsignaturasFirebase(cursorHorarios.getString(0));

                if(cursorAsignaturas.moveToFirst()){
                    do {
                        if(datosAsignaturas == null){
                            datosAsignaturas = new ArrayList<>();
                        }

                        //Obtencion Horas
                        ArrayList<FirebaseHoras> datosHoras = null;
                        Cursor cursorHoras = db.obtenerHorasFirebase(cursorAsignaturas.getString(0));
                        if (cursorHoras.moveToFirst()) {
                            do {
                                if(datosHoras == null) {
                                    datosHoras = new ArrayList<>();
                                }

                                datosHoras.add(new FirebaseHoras(
                                        cursorHoras.getString(0),
                                        cursorHoras.getString(1),
                                        cursorHoras.getString(2),
                                        cursorHoras.getString(3),
                                        cursorHoras.getString(4),
                                        cursorHoras.getString(5)));

                            } while (cursorHoras.moveToNext());
                        }
                        cursorHoras.close();

                        //Eventos
                        ArrayList<FirebaseEventos> datosEventos= null;
                        Cursor cursorEventosFb = db.obtenerEventosFirebase(cursorAsignaturas.getString(0));
                        if (cursorEventosFb.moveToFirst()) {
                            do {
                                if(datosEventos == null) {
                                    datosEventos = new ArrayList<>();
                                }

                                datosEventos.add(new FirebaseEventos(
                                        cursorEventosFb.getString(0),
                                        cursorEventosFb.getString(1),
                                        cursorEventosFb.getString(2),
                                        cursorEventosFb.getString(3),
                                        cursorEventosFb.getString(4),
                                        cursorEventosFb.getString(5)));

                            } while (cursorEventosFb.moveToNext());
                        }
                        cursorEventosFb.close();

                        //Notas
                        ArrayList<FirebaseNotas> datosNotas=null;
                        Cursor cursorNotas = db.obtenerNotasFirebase(cursorAsignaturas.getString(0));
                        if (cursorNotas.moveToFirst()) {
                            do {
                                if(datosNotas == null) {
                                    datosNotas = new ArrayList<>();
                                }

                                datosNotas.add(new FirebaseNotas(
                                        cursorNotas.getString(0),
                                        cursorNotas.getString(1),
                                        cursorNotas.getString(2),
                                        cursorNotas.getString(3)));

                            } while (cursorNotas.moveToNext());
                        }
                        cursorNotas.close();

                        //Ajustes
                        ArrayList<FirebaseAjustes> datosAjustes=null;
                        Cursor cursorAjustes = db.obtenerAjustesFirebase(cursorAsignaturas.getString(0));
                        if (cursorAjustes.moveToFirst()) {
                            do {
                                if(datosAjustes == null) {
                                    datosAjustes = new ArrayList<>();
                                }
                                datosAjustes.add(new FirebaseAjustes(
                                        cursorAjustes.getString(0),
                                        cursorAjustes.getString(1),
                                        cursorAjustes.getString(2),
                                        cursorAjustes.getString(3),
                                        cursorAjustes.getString(4),
                                        cursorAjustes.getString(5),
                                        cursorAjustes.getString(6),
                                        cursorAjustes.getString(7),
                                        cursorAjustes.getString(8),
                                        cursorAjustes.getString(9)));

                            } while (cursorAjustes.moveToNext());
                        }
                        cursorAjustes.close();

                        // A subject is built only after its four child lists are complete, because
                        // they are passed into its constructor.
                        datosAsignaturas.add(new FirebaseAsignaturas(
                                cursorAsignaturas.getString(0),
                                cursorAsignaturas.getString(1),
                                cursorAsignaturas.getString(2),
                                cursorAsignaturas.getString(3),
                                cursorAsignaturas.getString(4),
                                cursorAsignaturas.getString(5),
                                cursorAsignaturas.getString(6),
                                cursorAsignaturas.getString(7),
                                cursorAsignaturas.getString(8),
                                cursorAsignaturas.getString(9),
                                datosHoras,
                                datosEventos,
                                datosNotas,
                                datosAjustes));

                    } while (cursorAsignaturas.moveToNext());
                }
                cursorAsignaturas.close();

                // push creates a new child with a generated, time-ordered key under HORARIOS for
                // each local schedule.
                DatabaseReference mPush = mHorarios.push();
                FirebaseHorarios firebaseHorarios;

                // The ==1 tests turn the 0/1 integer columns into booleans; column 12 is passed on
                // as a string.
                firebaseHorarios =new FirebaseHorarios(
                        cursorHorarios.getString(0),
                        cursorHorarios.getString(1),
                        cursorHorarios.getString(2),
                        cursorHorarios.getString(3),
                        cursorHorarios.getInt(4)==1,
                        cursorHorarios.getInt(5)==1,
                        cursorHorarios.getInt(6)==1,
                        cursorHorarios.getInt(7)==1,
                        cursorHorarios.getInt(8)==1,
                        cursorHorarios.getInt(9)==1,
                        cursorHorarios.getInt(10)==1,
                        cursorHorarios.getInt(11)==1,
                        cursorHorarios.getString(12),
                        cursorHorarios.getInt(13)==1,
                        datosAsignaturas,
                        datosBloques);

                // No completion listener is attached, so write failures are not reported to the
                // user.
                mPush.setValue(firebaseHorarios);

            } while (cursorHorarios.moveToNext());

            // The success toast reports that the writes were queued, not that the server confirmed
            // them.
            Toast.makeText(this,getResources().getString(R.string.exito_carga_horario),Toast.LENGTH_LONG).show();
        } else {
            // With no local schedules nothing is pushed and the backup is left as it is.
            Toast.makeText(this,getResources().getString(R.string.error_existen_horarios),Toast.LENGTH_LONG).show();
        }
        // The outer cursor is closed on both branches, after all rows have been read.
        cursorHorarios.close();
    }

    //Metodo para compartir un horario
    public void compartirHorario(){
        // Publishes one schedule, the one at CurrentPosition, under PUBLICO/HORARIOS_COMPARTIDOS;
        // the generated push key becomes the share code that dialogExitoCompartir shows.
        DatabaseReference mHorarios = publicReference.child("HORARIOS_COMPARTIDOS");
        String idHorario = String.valueOf(datosHorario.get(CurrentPosition).getId());
        Cursor cursorHorarios = db.obtenerHorarioFirebase(idHorario);

        if (cursorHorarios.moveToFirst()) {

            //Obtencion Bloques
            ArrayList<FirebaseBloques> datosBloques = null;
            // The shorter constructors below start at column 2 and leave out the two leading
            // columns that the backup keeps, because cargarHorarioCompartido inserts every row
            // under fresh ids taken from its insert cursors.
            Cursor cursorBloques = db.obtenerBloquesFirebase(cursorHorarios.getString(0));

            if (cursorBloques.moveToFirst()) {
                do {
                    if(datosBloques == null) {
                        datosBloques = new ArrayList<>();
                    }

                    datosBloques.add(new FirebaseBloques(
                            cursorBloques.getString(2),
                            cursorBloques.getString(3),
                            cursorBloques.getString(4)));

                } while (cursorBloques.moveToNext());
            }

            cursorBloques.close();

            //Obtencion Asignaturas
            ArrayList<FirebaseAsignaturas> datosAsignaturas =null;
            // Children are gathered exactly as in subirDatosNube, and each cursor is closed right
            // after it is copied.
            Cursor cursorAsignaturas = db.obtenerAsignaturasFirebase(cursorHorarios.getString(0));

            if(cursorAsignaturas.moveToFirst()){
                do {
                    if(datosAsignaturas == null){
                        datosAsignaturas = new ArrayList<>();
                    }

                    //Obtencion Horas
                    ArrayList<FirebaseHoras> datosHoras = null;
                    Cursor cursorHoras = db.obtenerHorasFirebase(cursorAsignaturas.getString(0));
                    if (cursorHoras.moveToFirst()) {
                        do {
                            if(datosHoras == null) {
                                datosHoras = new ArrayList<>();
                            }

                            datosHoras.add(new FirebaseHoras(
                                    cursorHoras.getString(2),
                                    cursorHoras.getString(3),
                                    cursorHoras.getString(4),
                                    cursorHoras.getString(5)));

                        } while (cursorHoras.moveToNext());
                    }
                    cursorHoras.close();

                    //Eventos
                    ArrayList<FirebaseEventos> datosEventos= null;
                    Cursor cursorEventosFb = db.obtenerEventosFirebase(cursorAsignaturas.getString(0));
                    if (cursorEventosFb.moveToFirst()) {
                        do {
                            if(datosEventos == null) {
                                datosEventos = new ArrayList<>();
                            }

                            datosEventos.add(new FirebaseEventos(
                                    cursorEventosFb.getString(2),
                                    cursorEventosFb.getString(3),
                                    cursorEventosFb.getString(4),
                                    cursorEventosFb.getString(5)));

                        } while (cursorEventosFb.moveToNext());
                    }
                    cursorEventosFb.close();

                    //Notas
                    ArrayList<FirebaseNotas> datosNotas=null;
                    Cursor cursorNotas = db.obtenerNotasFirebase(cursorAsignaturas.getString(0));
                    if (cursorNotas.moveToFirst()) {
                        do {
                            if(datosNotas == null) {
                                datosNotas = new ArrayList<>();
                            }

                            datosNotas.add(new FirebaseNotas(
                                    cursorNotas.getString(2),
                                    cursorNotas.getString(3)));

                        } while (cursorNotas.moveToNext());
                    }
                    cursorNotas.close();

                    //Ajustes
                    ArrayList<FirebaseAjustes> datosAjustes=null;
                    Cursor cursorAjustes = db.obtenerAjustesFirebase(cursorAsignaturas.getString(0));
                    if (cursorAjustes.moveToFirst()) {
                        do {
                            if(datosAjustes == null) {
                                datosAjustes = new ArrayList<>();
                            }
                            datosAjustes.add(new FirebaseAjustes(
                                    cursorAjustes.getString(2),
                                    cursorAjustes.getString(3),
                                    cursorAjustes.getString(4),
                                    cursorAjustes.getString(5),
                                    cursorAjustes.getString(6),
                                    cursorAjustes.getString(7),
                                    cursorAjustes.getString(8),
                                    cursorAjustes.getString(9)));

                        } while (cursorAjustes.moveToNext());
                    }
                    cursorAjustes.close();

                    datosAsignaturas.add(new FirebaseAsignaturas(
                            cursorAsignaturas.getString(2),
                            cursorAsignaturas.getString(3),
                            cursorAsignaturas.getString(4),
                            cursorAsignaturas.getString(5),
                            cursorAsignaturas.getString(6),
                            cursorAsignaturas.getString(7),
                            cursorAsignaturas.getString(8),
                            cursorAsignaturas.getString(9),
                            datosHoras,
                            datosEventos,
                            datosNotas,
                            datosAjustes));

                } while (cursorAsignaturas.moveToNext());
            }
            cursorAsignaturas.close();

            DatabaseReference mPush = mHorarios.push();
            FirebaseHorarios firebaseHorarios;

            // The schedule object starts at column 1, without the local id at column 0, unlike the
            // backup version.
            firebaseHorarios =new FirebaseHorarios(
                    cursorHorarios.getString(1),
                    cursorHorarios.getString(2),
                    cursorHorarios.getString(3),
                    cursorHorarios.getInt(4)==1,
                    cursorHorarios.getInt(5)==1,
                    cursorHorarios.getInt(6)==1,
                    cursorHorarios.getInt(7)==1,
                    cursorHorarios.getInt(8)==1,
                    cursorHorarios.getInt(9)==1,
                    cursorHorarios.getInt(10)==1,
                    cursorHorarios.getInt(11)==1,
                    cursorHorarios.getString(12),
                    cursorHorarios.getInt(13)==1,
                    datosAsignaturas,
                    datosBloques);

            // The dialog with the code opens from the completion callback, once the write has
            // succeeded; a failed write shows error_compartir_subida instead.
            mPush.setValue(firebaseHorarios, new DatabaseReference.CompletionListener() {
                // The callback's databaseReference parameter shadows the field and is the pushed
                // child, so getKey returns the generated share code.
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull final DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        dialogExitoCompartir(databaseReference.getKey());
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error_compartir_subida), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            // No row for the selected id leaves nothing to share and shows the upload error.
            Toast.makeText(this,getResources().getString(R.string.error_compartir_subida),Toast.LENGTH_LONG).show();
        }
        cursorHorarios.close();
    }

    //Busca un horario compartido a partir de su codigo
    private void descargarHorario(String codigo){
        // The code from the dialog becomes a child key directly; the dialog has already rejected
        // empty codes and codes containing the characters that child() refuses.
        if(!NetworkUtils.isNetworkConnected(this)){
            Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
        } else {
            if(currentUser != null) {
                currentCodigo = codigo;
                // An anonymous listener is used rather than the activity, because the snapshot key
                // would be the share code and would match no case in onDataChange.
                publicReference.child("HORARIOS_COMPARTIDOS").child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        cargarHorarioCompartido(snapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Errors are forwarded to the activity's onCancelled, so backup and shared
                        // downloads show the same failure toast.
                        MainActivity.this.onCancelled(databaseError);
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Carga Horarios
    public void cargarHorarios(){
        // Rebuilds datosHorario from db.obtenerHorarios and switches the screen back to the list
        // view; it is called after every change to the schedules, so it has to stay safe to call
        // repeatedly.
        listViewHorarios.setVisibility(View.VISIBLE);
        layCM_Eventos.setVisibility(View.GONE);
        scvCM_Eventos.setVisibility(View.GONE);
        agregarMasEventos.setVisibility(View.GONE);

        currentViewList = "Horario";

        //En la vista de horarios se muestran todas las opciones
        if(agregarHorarioOpcion!=null){ agregarHorarioOpcion.setVisible(true); }
        // The menu-item fields stay null until onPrepareOptionsMenu has run, as when this is first
        // called from onCreate, hence the null checks.
        if(subirHorarioOpcion!=null){subirHorarioOpcion.setVisible(true);}
        if(bajarHorarioOpcion!=null){bajarHorarioOpcion.setVisible(true);}

        // The list is cleared before refilling so that repeated calls do not duplicate entries.
        datosHorario.clear();
        // The previous cursor is closed before the field is replaced, so each reload releases the
        // old one.
        if(horarios != null){ horarios.close(); }
        horarios=db.obtenerHorarios();

        DateFormat horaFormat = new SimpleDateFormat("HH:mm");
        try {
            Date myDate= horaFormat.parse("08:00");
            calendarInicio=GregorianCalendar.getInstance();
            calendarInicio.setTime(myDate);

            Date myDateFin= horaFormat.parse("18:00");
            calendarFin=GregorianCalendar.getInstance();
            calendarFin.setTime(myDateFin);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first row is added on its own and the rest in the while loop, which together read
        // every row once; column 0 is the integer id, columns 1 to 3 are strings and columns 4 to
        // 12 are 0/1 flags.
        if(horarios.moveToFirst()){
            agregarMasHorarios.setVisibility(View.GONE);
            listViewHorarios.setVisibility(View.VISIBLE);

            datosHorario.add(new ClaseHorarios(horarios.getInt(0), horarios.getString(1), horarios.getString(2),
                    horarios.getString(3), horarios.getInt(4)==1,horarios.getInt(5)==1, horarios.getInt(6)==1, horarios.getInt(7)==1,
                    horarios.getInt(8)==1, horarios.getInt(9)==1, horarios.getInt(10)==1,horarios.getInt(11)==1, horarios.getInt(12)==1));

            while(horarios.moveToNext()){
                datosHorario.add(new ClaseHorarios(horarios.getInt(0), horarios.getString(1), horarios.getString(2),
                        horarios.getString(3), horarios.getInt(4)==1,horarios.getInt(5)==1, horarios.getInt(6)==1, horarios.getInt(7)==1,
                        horarios.getInt(8)==1, horarios.getInt(9)==1, horarios.getInt(10)==1,horarios.getInt(11)==1, horarios.getInt(12)==1));
            }

            // A new adapter over the refreshed list replaces the old one, which also discards any
            // row highlight left by a long press.
            AdaptadorHorarios adapter = new AdaptadorHorarios(getApplicationContext(), datosHorario);
            listViewHorarios.setAdapter(adapter);
        } else {
            // With no schedules the adapter is not replaced, and the list is hidden behind the
            // placeholder text.
            agregarMasHorarios.setVisibility(View.VISIBLE);
            listViewHorarios.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the events view with views created in code: for each schedule it adds a bold header,
     * then either a vertical block of event rows or a "no events" line, all inside the field
     * layCM_Eventos.
     */
    private void cargarEventos(){
        // Clearing first keeps repeated visits to the events view from stacking earlier content.
        layCM_Eventos.removeAllViewsInLayout();

        // An open action mode refers to a row of the list that is about to be hidden, so it is
        // ended first.
        if (mActionMode != null) { mActionMode.finish(); }

        listViewHorarios.setVisibility(View.GONE);
        layCM_Eventos.setVisibility(View.VISIBLE);
        scvCM_Eventos.setVisibility(View.VISIBLE);
        agregarMasEventos.setVisibility(View.GONE);

        currentViewList = "Evento";

        //Dependiendo la vista actual, se ocultan opciones
        agregarHorarioOpcion.setVisible(false);
        // These items are used without a null check; this method runs from the drawer, after the
        // options menu has been prepared.
        subirHorarioOpcion.setVisible(false);
        bajarHorarioOpcion.setVisible(false);

        if(horarios != null){ horarios.close(); }
        horarios=db.obtenerHorarios();

        if(horarios.moveToFirst()){
            do {

                LinearLayout.LayoutParams layout_parametros = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: a 10-pixel gap below each block and 20/10-pixel
                // padding-like margins around each text.
                layout_parametros.setMargins(0,0,0,10);

                LinearLayout.LayoutParams texto_parametros = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                texto_parametros.setMargins(20,10,20,10);

                // This local variable shadows the field: the local is the per-schedule row block,
                // while this.layCM_Eventos is the outer container that receives the header and,
                // later, the block.
                LinearLayout layCM_Eventos = new LinearLayout(this);
                layCM_Eventos.setLayoutParams(layout_parametros);
                layCM_Eventos.setOrientation(LinearLayout.VERTICAL);

                    TextView tvEvento=new TextView(this);
                    tvEvento.setLayoutParams(texto_parametros);
                    tvEvento.setTextSize(22);
                    tvEvento.setTypeface(null, Typeface.BOLD);
                    // The cm_evento format string receives the schedule name from column 1.
                    tvEvento.setText(getResources().getString(R.string.cm_evento, horarios.getString(1)));
                    tvEvento.setTextColor(Color.BLACK);
                this.layCM_Eventos.addView(tvEvento);

                // The id of the schedule row selects its events in the query below.
                String idHorario=horarios.getString(0);

                // Only one events cursor is held at a time, so the previous schedule's cursor is
                // closed before the next query.
                if (cursorEventos != null) {
                    cursorEventos.close();
                }

                // Only the value "prioridad" selects the priority query; any other value,
                // including the default "tiempo", orders by time.
                if(sp.getString("ordenar_eventos","tiempo").equals("prioridad")){
                    cursorEventos = db.obtenerEventosPrioridadMain(idHorario);
                } else {
                    cursorEventos = db.obtenerEventosTiempoMain(idHorario);
                }
                Calendar fechaEvento = GregorianCalendar.getInstance();

                DateFormat horaFormat = new SimpleDateFormat("HH:mm");
                // Event dates are stored as "yyyy-MM-dd HH:mm" in column 4 and re-formatted below
                // as dd/MM/yyyy and HH:mm.
                DateFormat horaFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date myDate= horaFormat.parse("08:00");
                    calendar=GregorianCalendar.getInstance();
                    calendar.setTime(myDate);

                    if(cursorEventos.moveToFirst()){
                        do {

                            // A date that does not match the pattern throws ParseException, which
                            // is caught after the loop, so the rest of that schedule's rows and
                            // its block are skipped while its header stays; the outer loop then
                            // goes on to the next schedule.
                            fechaEvento.setTime(horaFormat2.parse(cursorEventos.getString(4)));

                            // Calendar.MONTH is zero-based, so the value is shifted up by 1: month
                            // index 2 becomes 3.
                            int mes=fechaEvento.get(Calendar.MONTH)+1;
                            String dias,meses,horas,minutos,fecha,hora;

                            // Each part is padded to two digits: day 5, month index 2 and time
                            // 9:05 become "05", "03", "09" and "05".
                            if(fechaEvento.get(Calendar.DAY_OF_MONTH)<10){
                                dias = String.valueOf("0"+fechaEvento.get(Calendar.DAY_OF_MONTH));
                            } else {
                                dias = String.valueOf(fechaEvento.get(Calendar.DAY_OF_MONTH));
                            }
                            if(mes<10){
                                meses= String.valueOf("0"+mes);
                            } else {
                                meses= String.valueOf(mes);
                            }
                            if(fechaEvento.get(Calendar.HOUR_OF_DAY)<10){
                                horas= String.valueOf("0"+fechaEvento.get(Calendar.HOUR_OF_DAY));
                            } else {
                                horas= String.valueOf(fechaEvento.get(Calendar.HOUR_OF_DAY));
                            }
                            if(fechaEvento.get(Calendar.MINUTE)<10){
                                minutos= String.valueOf("0"+fechaEvento.get(Calendar.MINUTE));
                            } else {
                                minutos= String.valueOf(fechaEvento.get(Calendar.MINUTE));
                            }

                            // The "dd/MM/yyyy" plus "HH:mm" pair is the exact form generarEvento
                            // parses back with "dd/MM/yyyy HH:mm".
                            fecha=dias+"/"+meses+"/"+fechaEvento.get(Calendar.YEAR) ;
                            hora= horas+":"+minutos ;

                            // generarEvento reads the title, priority, date, time, subject and
                            // subject colour from the ClaseEventos built from these columns.
                            layCM_Eventos.addView(generarEvento(new ClaseEventos(cursorEventos.getString(0),cursorEventos.getString(2), cursorEventos.getString(3), fecha, hora, cursorEventos.getString(5), cursorEventos.getString(6),cursorEventos.getString(1), cursorEventos.getInt(7))));
                        } while(cursorEventos.moveToNext());

                        // The row block is attached after all its rows, so it follows the header
                        // in the outer container.
                        this.layCM_Eventos.addView(layCM_Eventos);
                    } else {
                        // A schedule without events gets a smaller text under its header, and its
                        // empty block is hidden and never attached.
                        TextView tvSinEventos = new TextView(this);
                        tvSinEventos.setLayoutParams(texto_parametros);
                        tvSinEventos.setTextSize(14);
                        tvSinEventos.setText(getResources().getString(R.string.cm_horario_sin_eventos));
                        this.layCM_Eventos.addView(tvSinEventos);
                        layCM_Eventos.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }while(horarios.moveToNext());
        }
    }

    /**
     * Inflates one event row with a null parent, so the layout params are set by hand; all texts
     * are filled inside the try, so a date/time pair that fails to parse returns the row with its
     * texts unset.
     */
    private View generarEvento(ClaseEventos evento) {
        View view;
        view = LayoutInflater.from(this).inflate(R.layout.eventos_listview_main, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        DateFormat horaFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date currentTime = Calendar.getInstance().getTime();
        try {
            Date eventoTime= horaFormat.parse(evento.getFecha()+" "+evento.getHora());

            TextView titulo=view.findViewById(R.id.listTituloEventoMain);
            TextView prioridad=view.findViewById(R.id.listPrioridadEventoMain);
            TextView dia=view.findViewById(R.id.listDiaEventoMain);
            TextView hora=view.findViewById(R.id.listHoraEventoMain);
            TextView icono=view.findViewById(R.id.iconEventosMain);

            titulo.setText(evento.getTitulo());

            // Priorities "A", "B" and "C" map to high, medium and low; any other value leaves the
            // priority text empty.
            switch (evento.getPrioridad()) {

                case "A":
                    prioridad.setText(getResources().getString(R.string.eventos_prioridad) + ": " + getResources().getString(R.string.eventos_alta));
                    break;

                case "B":
                    prioridad.setText(getResources().getString(R.string.eventos_prioridad) + ": " + getResources().getString(R.string.eventos_media));
                    break;

                case "C":
                    prioridad.setText(getResources().getString(R.string.eventos_prioridad) + ": " + getResources().getString(R.string.eventos_baja));
                    break;
            }

            dia.setText(evento.getFecha());
            hora.setText(evento.getHora()+" "+getResources().getString(R.string.notificacion_hrs));

            // The stored subject colour becomes the icon background, and the icon shows the
            // subject's first letter in upper case.
            icono.setBackgroundColor(evento.getColorAsignatura());
            icono.setText(evento.getAsignatura().substring(0,1).toUpperCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * The two view entries switch in place; settings and subscription start another activity and
     * finish this one; every path closes the drawer and returns true so the item shows as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_horarios) {
            cargarHorarios();
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_horario));
        } else if (id == R.id.nav_eventos) {
            cargarEventos();
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_eventos));
        } else if (id == R.id.nav_ajustes) {
            intent=new Intent(this,AjustesGenerales.class);
            // The "intent_ajuste" extra is set to "listaHorario" for AjustesGenerales.
            intent.putExtra("intent_ajuste","listaHorario");
            startActivity(intent);
            finish();
        } else if(id == R.id.nav_login) {
            signIn();
        } else if(id == R.id.nav_logout) {
            signOut();
        } else if(id == R.id.nav_subscripcion) {
            if(!NetworkUtils.isNetworkConnected(this)){
                Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
            } else {
                if(currentUser != null){
                    // Users with "galleta" open Subscrito and all others open Subscripcion; both
                    // require a network and a signed-in account.
                    if(!sp.getBoolean("galleta",false)){
                        intent=new Intent(this,Subscripcion.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent=new Intent(this,Subscrito.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
                }
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only the notification dialog's buttons reach this method; confirming needs a non-empty
     * minutes field, then turns notifications on for the schedule at CurrentPosition and swaps the
     * action-mode items.
     */
    @Override
    public void onClick(View v) {
        String minutos;
        switch (v.getId()) {
            case R.id.botonNotificacionConfirmar:
                if(!minutosN.getText().toString().isEmpty()) {
                    minutos = minutosN.getText().toString();
                    actualizarWidget();
                    fijarAlarma();

                    // The schedule's notification flag is written as "1" together with the typed
                    // minutes, and "notificar" is set so the alarm is scheduled again on the next
                    // onCreate.
                    db.modificarHorarioNotificacion(String.valueOf(datosHorario.get(CurrentPosition).getId()), "1", minutos);
                    editor.putBoolean("notificar", true);
                    editor.apply();

                    nDesactivar.setVisible(true);
                    nActivar.setVisible(false);
                    dialogNotificaciones.dismiss();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.botonNotificacionCancelar:
                dialogNotificaciones.dismiss();
                break;
        }
    }

    //Metodo para fijar alarmas
    public void fijarAlarma(){
        //Creacion del calendario actual
        Calendar clhora = Calendar.getInstance();
        // Schedules a daily wake-up broadcast to MyReceiver at the next midnight and, when that
        // moves the time to tomorrow, also sends one broadcast right away.
        clhora.setTimeInMillis(System.currentTimeMillis());

        //Creacion de calendario para fijar la hora de la alarma
        Calendar calendar = Calendar.getInstance();
        // Hour and minute are zeroed but seconds and milliseconds keep their current values: at
        // 14:30:20 this becomes 00:00:20 today, which is before clhora, so the time moves to
        // tomorrow's 00:00:20.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);

        //Intent donde se indica quien se encarga de la tarea
        Intent intent = new Intent(this,MyReceiver.class);

        //Si la hora de la alarma ya se cumplió, la mueve al dia siguiente
        if (calendar.before(clhora)) {
            // Within the first minute after midnight the zeroed time is not before clhora, so this
            // branch and its immediate broadcast are skipped and the alarm starts from today.
            calendar.add(Calendar.DATE,1);
            this.sendBroadcast(intent);
        }

        // FLAG_CANCEL_CURRENT with the fixed request code replaces any pending intent made by an
        // earlier call, so repeated calls keep a single repeating alarm instead of adding more.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 30001, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (manager != null) {
            // RTC_WAKEUP fires on wall-clock time even if the device is asleep, and the alarm
            // repeats every 24 hours from the chosen start.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 24, pendingIntent);
        }
    }

    /**
     * Cancels the persistent notification of one schedule; its id is the schedule id with "20" in
     * front, so id 7 gives 207. An id of nine or more digits exceeds the int range, and parseInt
     * throws.
     */
    private void desactivarNotificacionPersistente(String idHorario){
        //Crea el ID de la notificación cruzado con el ID del Horario
        String cruceId = "20" + idHorario;
        //Obtiene el servicio de gestion de notificaciones del sistema
        NotificationManager manager;
        // Before Android O the manager is fetched directly; from O on, the "default" channel is
        // created first, and creating a channel that already exists only updates its name and
        // description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        } else {
            final String CHANNEL_ID = "default";
            final String CHANNEL_NAME = "HORARIO DE CLASES";

            String CHANNEL_DESCRIPTION = "Notificaciones de clases proximas";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            manager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) { manager.createNotificationChannel(notificationChannel); }

            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        //Destruye la notificacion persistente
        if (manager != null) { manager.cancel(Integer.parseInt(cruceId)); }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE explicitly to HorarioAppWidget with the ids of all its placed
     * widgets; with no widgets the array is empty but the broadcast is still sent.
     */
    public void actualizarWidget(){
        //Actualiza el Widget para todos los existentes
        Intent intent = new Intent(this, HorarioAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidgetComponentName = new ComponentName(this, HorarioAppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidgetComponentName);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }

    public void dialogEliminar(){
        // The id is captured when the dialog opens, so the delete acts on that schedule even if
        // CurrentPosition changes before the user answers.
        final String idHorario = String.valueOf(datosHorario.get(CurrentPosition).getId());
        DialogInterface.OnClickListener dialogClickListener =new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Rows that depend on the schedule are deleted first, then its subjects
                        // and blocks, and the schedule row last.
                        db.eliminarHorasHorario(idHorario);
                        db.eliminarEventosHorario(idHorario);
                        db.eliminarNotasHorario(idHorario);
                        db.eliminarAjustesHorario(idHorario);
                        db.eliminarAsignaturas(idHorario);
                        db.eliminarBloques(idHorario);

                        db.eliminarHorario(idHorario);

                        db.modificarHorarioNotificacion(idHorario,"0","15");
                        // Finishing the action mode runs onDestroyActionMode, which clears
                        // mActionMode and reloads the list.
                        mActionMode.finish();
                        cargarHorarios();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.horario_mensaje_eliminar))
                .setPositiveButton(getResources().getString(R.string.asignatura_si), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.asignatura_no), dialogClickListener).show();
    }

    /**
     * Confirmation before subirDatosNube overwrites the cloud backup; cancelling only dismisses
     * the dialog.
     */
    public void dialogCarga() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        subirDatosNube();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_carga_mensaje))
                .setPositiveButton(getResources().getString(R.string.dialog_nube_continuar), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_nube_volver), dialogClickListener).show();
    }

    /**
     * Confirmation before bajarDatosNube replaces the local data with the cloud backup.
     */
    public void dialogDescarga() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        bajarDatosNube();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_descarga_mensaje))
                .setPositiveButton(getResources().getString(R.string.dialog_nube_continuar), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_nube_volver), dialogClickListener).show();
    }

    /**
     * Confirmation before compartirHorario publishes the schedule at CurrentPosition.
     */
    public void dialogCompartir() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        compartirHorario();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_compartir_horario))
                .setPositiveButton(getResources().getString(R.string.dialog_nube_continuar), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_nube_volver), dialogClickListener).show();
    }

    /**
     * Limit dialog with three exits: the positive button opens the premium window, the negative
     * one plays the rewarded video that grants one extra schedule, and the neutral one closes the
     * dialog.
     */
    public void dialogLimiteHorarios(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        abrirVentanaPremium();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        mostrarAnuncio();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.subscripcion_limitehorario_titulo))
                .setMessage(getResources().getString(R.string.subscripcion_limitehorario_mensaje))
                .setPositiveButton(getResources().getString(R.string.subscripcion_limitehorario_premium), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.video_nuevo_horario), dialogClickListener)
                .setNeutralButton(getResources().getString(R.string.dialog_nube_volver), dialogClickListener)
                .show();
    }

    /**
     * Shows the share code, which is the Firebase push key, in a custom view; the copy button puts
     * it on the clipboard as plain text labelled "Codigo Horario".
     */
    public void dialogExitoCompartir(final String keyShared) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        View view = getLayoutInflater().inflate(R.layout.dialog_compartir_horario,null);
        TextView lblCodigo = view.findViewById(R.id.lblCodigoCompartir);
        ImageButton btnCopiar = view.findViewById(R.id.btnCopiarCompartir);

        lblCodigo.setText(keyShared);
        btnCopiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Copia el codigo al portapapeles
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Codigo Horario", keyShared);

                // getSystemService can return null, so the copy and its toast happen only when a
                // clipboard manager exists.
                if(clipboard != null){
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.dialog_codigo_copiado), Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setNegativeButton(getResources().getString(R.string.dialog_nube_cerrar), dialogClickListener)
                .show();
    }

    /**
     * Reads the share code when the positive button is pressed; it is trimmed first, so a code
     * made only of spaces counts as empty.
     */
    public void dialogDescargarHorarioCompartido() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_descargar_horario,null);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        EditText etCodigoCompartido = view.findViewById(R.id.txtCodigoCompartidoDialog);
                        String codigoCompartido = etCodigoCompartido.getText().toString().trim();
                        // The pattern matches any code that contains ".", "#", "$", "[" or "]"
                        // anywhere.
                        if(codigoCompartido.matches(".*[.#$\\[\\]].*")) {
                            // No key holds these characters, and child() throws on them.
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_existen_horarios_compartir),Toast.LENGTH_LONG).show();
                        } else if(!codigoCompartido.isEmpty()) {
                            descargarHorario(codigoCompartido);
                        } else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_codigo_vacio),Toast.LENGTH_LONG).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setPositiveButton(getResources().getString(R.string.dialog_nube_continuar), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_nube_cerrar), dialogClickListener).show();
    }

    //FUNCIONES DE CALIFICACIÓN
    public void comprobarCalificacion(){
        //Abertura de la Aplicación
        long launch_count;
        // Counts launches and records the first launch; once "dontshowagain" is set, nothing is
        // counted or saved any more.
        Long date_firstLaunch;

        if(sp.getBoolean("dontshowagain",false)){ return ; }

        // The counter grows by one on each onCreate, recreate included, so a theme change also
        // counts as a launch.
        launch_count = sp.getLong("launch_count",0) + 1;
        editor.putLong("launch_count",launch_count);

        date_firstLaunch = sp.getLong("date_firstlaunch",0);
        // A stored 0 means no first launch was recorded yet, so the current time becomes the start
        // of the waiting period.
        if(date_firstLaunch==0){
            date_firstLaunch=System.currentTimeMillis();
            editor.putLong("date_firstlaunch",date_firstLaunch);
        }
        if(launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in int; with 3 launches
            // recorded, the dialog appears only once three days have passed since
            // date_firstlaunch.
            if(System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)){
                showRateDialog();
            }
        }
        // A single apply saves both the counter and a first-launch time set in this call, whether
        // or not the dialog was shown.
        editor.apply();
    }

    /**
     * "Later" resets date_firstlaunch to now without resetting the launch count, so the prompt
     * returns on the first launch three days later; "no thanks" and "rate" both set
     * "dontshowagain", which stops comprobarCalificacion for good.
     */
    public void showRateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.calificacion_calificar) + " " + getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.calificacion_mensaje))
                .setNegativeButton(getResources().getString(R.string.calificacion_mas_tarde), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(editor != null ){
                            Long thisDate = System.currentTimeMillis();
                            editor.putLong("date_firstlaunch",thisDate);
                            editor.apply();
                        }
                    }
                })
                .setNeutralButton(getResources().getString(R.string.calificacion_no_gracias), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.apply();
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.calificacion_calificar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            // The store link uses the market scheme with the package id in
                            // APP_PNAME.
                            Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME));
                            startActivity(intentRate);
                            editor.putBoolean("dontshowagain",true);
                            editor.apply();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Editing is delegated to DialogHorarios with the selected ClaseHorarios.
     */
    private void dialogModificar(ClaseHorarios horarios){
        DialogHorarios dialogHorarios = new DialogHorarios(this);
        dialogHorarios.dialogModificarHorario(this,horarios);
    }

    /**
     * Opens Subscripcion and finishes this activity, but only with a network and a signed-in
     * account; otherwise a toast explains what is missing.
     */
    private void abrirVentanaPremium(){
        if(!NetworkUtils.isNetworkConnected(this)){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
        } else {
            if(currentUser != null){
                Intent intent=new Intent(this,Subscripcion.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Implementacion de metodos para el ListView
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap while the action mode is open only ends the mode; otherwise the "vista" preference
        // ("lista" by default) picks HorarioAsignaturas or Horario, and the schedule id is passed
        // as a string.
        Intent intent;
        if(mActionMode != null){
            mActionMode.finish();
        } else {
            if(sp.getString("vista","lista").equals("lista")){
                intent=new Intent(this,HorarioAsignaturas.class);
            } else {
                intent=new Intent(this,Horario.class);
            }
            intent.putExtra("idHorario",String.valueOf(datosHorario.get(position).getId()));
            startActivity(intent);
        }
    }

    /**
     * A second long press while a mode is active is not consumed; otherwise the row is tinted
     * grey, the position is remembered for the action handlers and the contextual mode starts.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode != null) {
            return false;
        } else {
            CurrentPosition=position;
            view.setBackgroundColor(Color.parseColor("#e0e0e0"));
            mActionMode = startActionMode(mActionModeCallback);
            return true;
        }
    }

    //Implementación de metodos del ActionMode
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Inflates the per-schedule menu; which item of each on/off pair is visible is decided in
        // onPrepareActionMode.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_listview_horarios, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            nActivar=menu.findItem(R.id.action_notificar_activar1);
            nDesactivar=menu.findItem(R.id.action_notificar_desactivar1);

            nActivarNotificacionBloqueo=menu.findItem(R.id.action_notificacion_bloqueo_1);
            nDesactivarNotificacionBloqueo=menu.findItem(R.id.action_sin_notificacion_bloqueo_1);

            // The selected schedule's row is read again from db: column 11 decides which
            // notification item shows and column 12 which notificacion-bloqueo item shows.
            Cursor cHorarios = db.obtenerHorarios(String.valueOf(datosHorario.get(CurrentPosition).getId()));
            if(cHorarios.moveToFirst()){

                if(cHorarios.getInt(11)==1){
                    nDesactivar.setVisible(true);
                    nActivar.setVisible(false);
                } else {
                    nDesactivar.setVisible(false);
                    nActivar.setVisible(true);
                }

                if(cHorarios.getInt(12)==1){
                    nDesactivarNotificacionBloqueo.setVisible(true);
                    nActivarNotificacionBloqueo.setVisible(false);
                } else {
                    nDesactivarNotificacionBloqueo.setVisible(false);
                    nActivarNotificacionBloqueo.setVisible(true);
                }
            }
            cHorarios.close();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Most actions end the mode after acting; enabling notifications keeps it open so that
            // onClick can swap its items after the dialog is confirmed, and delete leaves it to
            // dialogEliminar.
            switch (item.getItemId()) {
                case R.id.action_notificacion_bloqueo_1:
                    db.modificarHorarioNotificacionBloqueo(String.valueOf(datosHorario.get(CurrentPosition).getId()),"1");
                    // Turning the notificacion-bloqueo option on refreshes the widgets, while
                    // turning it off cancels the persistent notification directly.
                    actualizarWidget();
                    nActivarNotificacionBloqueo.setVisible(false);
                    nDesactivarNotificacionBloqueo.setVisible(true);
                    mode.finish();
                    break;
                case R.id.action_sin_notificacion_bloqueo_1:
                    db.modificarHorarioNotificacionBloqueo(String.valueOf(datosHorario.get(CurrentPosition).getId()),"0");
                    desactivarNotificacionPersistente(String.valueOf(datosHorario.get(CurrentPosition).getId()));
                    nActivarNotificacionBloqueo.setVisible(true);
                    nDesactivarNotificacionBloqueo.setVisible(false);
                    mode.finish();
                    break;

                case R.id.action_edit_listview_horario:
                    dialogModificar(datosHorario.get(CurrentPosition));
                    mode.finish();
                    break;
                case R.id.action_notificar_activar1:
                    // The dialog is prefilled from "minutosNotificacion", which defaults to 15
                    // when unset.
                    int minutos= sp.getInt("minutosNotificacion",15);
                    minutosN.setText(String.valueOf(minutos));
                    dialogNotificaciones.show();
                    break;
                case R.id.action_notificar_desactivar1:
                    // Disabling stores "0" and resets the minutes to "15" for the selected
                    // schedule.
                    db.modificarHorarioNotificacion(String.valueOf(datosHorario.get(CurrentPosition).getId()),"0","15");
                    nDesactivar.setVisible(false);
                    nActivar.setVisible(true);
                    break;
                case R.id.action_share_listview_horario:
                    if(!NetworkUtils.isNetworkConnected(getApplicationContext())){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                    } else {
                        if(currentUser != null) {
                            // Sharing needs a network, an account and "galleta"; users without
                            // "galleta" are sent to the premium window instead.
                            if(sp.getBoolean("galleta",false)){
                                dialogCompartir();
                                mode.finish();
                            } else {
                                abrirVentanaPremium();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.action_delete_listview_horario:
                    dialogEliminar();
                    break;
                default:
                    // Returning false tells the framework that the item was not handled here.
                    return false;
            }
            return true;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next long press start a new mode, and reloading the list
            // rebuilds the rows, which removes the grey highlight.
            mActionMode=null;
            cargarHorarios();
        }
    };

    /**
     * Answers both single-value queries this activity registers and tells them apart by snapshot
     * key; a null key is returned only for the database root, and it is ignored.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        String key = snapshot.getKey();
        if (key == null) {
            return;
        }
        switch (key){
            case "PREMIUM_ACCOUNT":
                // Any value that deserialises means premium: the flag is set and the banner
                // hidden; a missing node gives null, which clears the flag and shows the banner
                // again.
                PremiumAccountDetails premiumAccountDetails=snapshot.getValue(PremiumAccountDetails.class);
                if(premiumAccountDetails!=null){
                    editor.putBoolean("galleta",true);
                    espacioAnuncio.setVisibility(View.GONE);
                } else {
                    editor.putBoolean("galleta",false);
                    espacioAnuncio.setVisibility(View.VISIBLE);
                }
                editor.apply();
                break;

            case "HORARIOS":
                // This local list shadows the field datosHorario; the field is refreshed only by
                // the cargarHorarios call at the end of the restore.
                ArrayList<FirebaseHorarios> datosHorario = new ArrayList<>();

                for (DataSnapshot snapshot1:snapshot.getChildren()){
                    FirebaseHorarios firebaseHorarios = snapshot1.getValue(FirebaseHorarios.class);
                    datosHorario.add(firebaseHorarios);
                }

                // The local tables are emptied only when the backup holds at least one schedule;
                // an empty backup leaves the local data untouched and shows a toast.
                if(datosHorario.size()>0){
                    db.vaciarBDFirebase();
                    for (int i=0;i<datosHorario.size();i++){
                        FirebaseHorarios firebaseHorarios=datosHorario.get(i);

                        // Records with a dias value get fixed flags: "5" turns on the first five
                        // day flags and leaves the other two off, any other value also turns on
                        // the sixth, and in both cases notifications stay off with "15" minutes.
                        if(firebaseHorarios.getDias() != null){
                            if(firebaseHorarios.getDias().equals("5")){
                                db.insertarHorariosFirebase(firebaseHorarios.getIdHorario(),
                                        firebaseHorarios.getTitulo(),
                                        firebaseHorarios.getIngreso(),
                                        firebaseHorarios.getSalida(),
                                        "1","1","1","1","1","0","0","0","15","0");
                            } else {
                                db.insertarHorariosFirebase(firebaseHorarios.getIdHorario(),
                                        firebaseHorarios.getTitulo(),
                                        firebaseHorarios.getIngreso(),
                                        firebaseHorarios.getSalida(),
                                        "1","1","1","1","1","1","0","0","15","0");
                            }

                        } else if (firebaseHorarios.getMinutos() != null){
                            // Records with minutos carry every field, so the day flags,
                            // notification flag, minutes and notificacion_bloques value are all
                            // restored as stored.
                            db.insertarHorariosFirebase(firebaseHorarios.getIdHorario(),
                                    firebaseHorarios.getTitulo(),
                                    firebaseHorarios.getIngreso(),
                                    firebaseHorarios.getSalida(),
                                    firebaseHorarios.isLunes()?"1":"0",
                                    firebaseHorarios.isMartes()?"1":"0",
                                    firebaseHorarios.isMiercoles()?"1":"0",
                                    firebaseHorarios.isJueves()?"1":"0",
                                    firebaseHorarios.isViernes()?"1":"0",
                                    firebaseHorarios.isSabado()?"1":"0",
                                    firebaseHorarios.isDomingo()?"1":"0",
                                    firebaseHorarios.isNotificacion()? "1": "0",
                                    firebaseHorarios.getMinutos(),
                                    firebaseHorarios.isNotificacion_bloques()? "1": "0");
                        } else {

                            // Records without dias or minutos keep their day flags but get
                            // notifications off, "15" minutes and notificacion_bloques off.
                            db.insertarHorariosFirebase(firebaseHorarios.getIdHorario(),
                                    firebaseHorarios.getTitulo(),
                                    firebaseHorarios.getIngreso(),
                                    firebaseHorarios.getSalida(),
                                    firebaseHorarios.isLunes()?"1":"0",
                                    firebaseHorarios.isMartes()?"1":"0",
                                    firebaseHorarios.isMiercoles()?"1":"0",
                                    firebaseHorarios.isJueves()?"1":"0",
                                    firebaseHorarios.isViernes()?"1":"0",
                                    firebaseHorarios.isSabado()?"1":"0",
                                    firebaseHorarios.isDomingo()?"1":"0",
                                    "0",
                                    "15",
                                    "0");
                        }

                        //Bloques
                        if(firebaseHorarios.getBloques() != null){
                            // Every child row is reinserted with the ids and parent ids stored in
                            // the backup, so the links between schedule, subjects and their rows
                            // match those at upload time.
                            ArrayList<FirebaseBloques> bloques = firebaseHorarios.getBloques();
                            for (int l=0;l<bloques.size();l++){
                                FirebaseBloques firebaseBloques=bloques.get(l);

                                db.insertarBloquesFirebase(
                                        firebaseBloques.getIdBloques(),
                                        firebaseBloques.getIdHorarioFK(),
                                        firebaseBloques.getNumero(),
                                        firebaseBloques.getComienzo(),
                                        firebaseBloques.getTermino());
                            }
                        }

                        if(firebaseHorarios.getAsignaturas() != null){

                            ArrayList<FirebaseAsignaturas> asignaturas = firebaseHorarios.getAsignaturas();
                            for (int j=0;j<asignaturas.size();j++){
                                FirebaseAsignaturas firebaseAsignaturas=asignaturas.get(j);

                                // Subjects stored without pesoTotal are restored with "100".
                                if(firebaseAsignaturas.getPesoTotal() != null){
                                    //Nueva Opcion
                                    db.insertarAsignaturasFirebase(
                                            firebaseAsignaturas.getIdAsignatura(),
                                            firebaseAsignaturas.getIdHorarioFK(),
                                            firebaseAsignaturas.getAsignatura(),
                                            firebaseAsignaturas.getProfesor(),
                                            firebaseAsignaturas.getColor(),
                                            firebaseAsignaturas.getPromedio(),
                                            firebaseAsignaturas.getExamen(),
                                            firebaseAsignaturas.getPorcentajeExamen(),
                                            firebaseAsignaturas.getMensaje(),
                                            firebaseAsignaturas.getPesoTotal());
                                } else {
                                    db.insertarAsignaturasFirebase(
                                            firebaseAsignaturas.getIdAsignatura(),
                                            firebaseAsignaturas.getIdHorarioFK(),
                                            firebaseAsignaturas.getAsignatura(),
                                            firebaseAsignaturas.getProfesor(),
                                            firebaseAsignaturas.getColor(),
                                            firebaseAsignaturas.getPromedio(),
                                            firebaseAsignaturas.getExamen(),
                                            firebaseAsignaturas.getPorcentajeExamen(),
                                            firebaseAsignaturas.getMensaje(),
                                            "100");

                                }

                                //Horas
                                if(firebaseAsignaturas.getHoras()!=null){
                                    ArrayList<FirebaseHoras> firebaseHoras = firebaseAsignaturas.getHoras();

                                    for (int k=0;k<firebaseHoras.size();k++){
                                        FirebaseHoras horas=firebaseHoras.get(k);

                                        db.insertarHorasFirebase(
                                                horas.getIdHoras(),
                                                horas.getIdAsignaturasFK(),
                                                horas.getDia(),
                                                horas.getInicio(),
                                                horas.getFin(),
                                                horas.getSala());
                                    }
                                }

                                //Eventos
                                if(firebaseAsignaturas.getEventos()!=null){

                                    ArrayList<FirebaseEventos> firebaseEventos = firebaseAsignaturas.getEventos();
                                    for (int k=0;k<firebaseEventos.size();k++){
                                        FirebaseEventos eventos = firebaseEventos.get(k);

                                        db.insertarEventosFirebase(
                                                eventos.getIdEventos(),
                                                eventos.getIdAsignaturaFK(),
                                                eventos.getTituloEvento(),
                                                eventos.getPrioridad(),
                                                eventos.getFecha(),
                                                eventos.getDescripcion());
                                    }
                                }

                                //Notas
                                if(firebaseAsignaturas.getNotas()!=null){
                                    ArrayList<FirebaseNotas> firebaseNotas = firebaseAsignaturas.getNotas();
                                    for (int k=0;k<firebaseNotas.size();k++){
                                        FirebaseNotas notas = firebaseNotas.get(k);

                                        db.insertarNotasFirebase(
                                                notas.getIdNota(),
                                                notas.getIdAsignaturaFK(),
                                                notas.getNota(),
                                                notas.getPorcentaje());
                                    }
                                }

                                if(firebaseAsignaturas.getAjustes()!=null){
                                    ArrayList<FirebaseAjustes> firebaseAjustes = firebaseAsignaturas.getAjustes();
                                    for (int k=0;k<firebaseAjustes.size();k++){
                                        FirebaseAjustes ajustes = firebaseAjustes.get(k);

                                        db.insertarAjustesFirebase(
                                                ajustes.getIdAjuste(),
                                                ajustes.getIdAsignaturaFK(),
                                                ajustes.getTipo(),
                                                ajustes.getMaxima(),
                                                ajustes.getMinima(),
                                                ajustes.getAprobacion(),
                                                ajustes.getDecimales(),
                                                ajustes.getAprobacionExamen(),
                                                ajustes.getExamen(),
                                                ajustes.getAproximar());
                                    }
                                }
                            }
                        }
                    }

                    // The list is reloaded from db once all inserts are done, which also refreshes
                    // the datosHorario field.
                    cargarHorarios();
                    Toast.makeText(this,getResources().getString(R.string.exito_descarga_horario),Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this,getResources().getString(R.string.error_existen_horarios_bajar),Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Imports a shared schedule as a new local one next to the existing data; it needs a record
     * and a timestamp child, and the timestamp must fall within the last day. Each insert returns
     * a cursor whose column 0 is the new row's id, and that id becomes the parent of the rows
     * inserted under it.
     */
    private void cargarHorarioCompartido(DataSnapshot snapshot) {
                FirebaseHorarios firebaseHorarios = snapshot.getValue(FirebaseHorarios.class);
                // The timestamp child is read apart from the FirebaseHorarios mapping and cast to
                // Long.
                Long timestamp= (Long) snapshot.child("timestamp").getValue();

                if(firebaseHorarios != null){
                    Calendar fechaActual = GregorianCalendar.getInstance();
                    Calendar fechaLimite = GregorianCalendar.getInstance();
                    // The limit is exactly one day before now: a code shared 10 hours ago passes,
                    // while one shared 30 hours ago shows the not-found message.
                    fechaLimite.add(Calendar.DAY_OF_MONTH,-1);

                    if(timestamp != null){
                        fechaActual.setTimeInMillis(timestamp);
                        if(fechaActual.after(fechaLimite)){
                            Cursor cHorarios=null;
                                // Record shapes get the same three-way flag handling as in
                                // onDataChange, but without ids, so the new schedule gets a fresh
                                // one.
                                if(firebaseHorarios.getDias() != null){
                                    if(firebaseHorarios.getDias().equals("5")){
                                        cHorarios= db.insertarHorariosFirebase(
                                                firebaseHorarios.getTitulo(),
                                                firebaseHorarios.getIngreso(),
                                                firebaseHorarios.getSalida(),
                                                "1","1","1","1","1","0","0","0","15","0");
                                    } else {
                                        cHorarios= db.insertarHorariosFirebase(
                                                firebaseHorarios.getTitulo(),
                                                firebaseHorarios.getIngreso(),
                                                firebaseHorarios.getSalida(),
                                                "1","1","1","1","1","1","0","0","15","0");
                                    }

                                } else if (firebaseHorarios.getMinutos() != null){
                                    cHorarios= db.insertarHorariosFirebase(
                                            firebaseHorarios.getTitulo(),
                                            firebaseHorarios.getIngreso(),
                                            firebaseHorarios.getSalida(),
                                            firebaseHorarios.isLunes()?"1":"0",
                                            firebaseHorarios.isMartes()?"1":"0",
                                            firebaseHorarios.isMiercoles()?"1":"0",
                                            firebaseHorarios.isJueves()?"1":"0",
                                            firebaseHorarios.isViernes()?"1":"0",
                                            firebaseHorarios.isSabado()?"1":"0",
                                            firebaseHorarios.isDomingo()?"1":"0",
                                            firebaseHorarios.isNotificacion()? "1": "0",
                                            firebaseHorarios.getMinutos(),
                                            firebaseHorarios.isNotificacion_bloques()? "1": "0");
                                } else {
                                    cHorarios= db.insertarHorariosFirebase(
                                            firebaseHorarios.getTitulo(),
                                            firebaseHorarios.getIngreso(),
                                            firebaseHorarios.getSalida(),
                                            firebaseHorarios.isLunes()?"1":"0",
                                            firebaseHorarios.isMartes()?"1":"0",
                                            firebaseHorarios.isMiercoles()?"1":"0",
                                            firebaseHorarios.isJueves()?"1":"0",
                                            firebaseHorarios.isViernes()?"1":"0",
                                            firebaseHorarios.isSabado()?"1":"0",
                                            firebaseHorarios.isDomingo()?"1":"0",
                                            "0",
                                            "15",
                                            "0");
                                }

                            // An insert cursor without a row leaves nothing to attach the children
                            // to, so only the generic error is shown.
                            if(cHorarios.moveToFirst()){

                                //Bloques
                                if(firebaseHorarios.getBloques() != null){
                                    // Blocks are attached to the new schedule's id from cHorarios
                                    // rather than to any id stored in the shared record.
                                    ArrayList<FirebaseBloques> bloques = firebaseHorarios.getBloques();
                                    for (int l=0;l<bloques.size();l++){
                                        FirebaseBloques firebaseBloques=bloques.get(l);

                                        db.insertarBloquesFirebase(
                                                cHorarios.getString(0),
                                                firebaseBloques.getNumero(),
                                                firebaseBloques.getComienzo(),
                                                firebaseBloques.getTermino());
                                    }
                                }

                                if(firebaseHorarios.getAsignaturas() != null){
                                    ArrayList<FirebaseAsignaturas> asignaturas = firebaseHorarios.getAsignaturas();
                                    for (int j=0;j<asignaturas.size();j++){
                                        FirebaseAsignaturas firebaseAsignaturas=asignaturas.get(j);
                                        Cursor cAsignaturas=null;

                                        // As in the restore, a subject without pesoTotal is
                                        // inserted with "100".
                                        if(firebaseAsignaturas.getPesoTotal() != null){
                                            //Nueva Opcion
                                            cAsignaturas = db.insertarAsignaturasFirebase(
                                                    cHorarios.getString(0),
                                                    firebaseAsignaturas.getAsignatura(),
                                                    firebaseAsignaturas.getProfesor(),
                                                    firebaseAsignaturas.getColor(),
                                                    firebaseAsignaturas.getPromedio(),
                                                    firebaseAsignaturas.getExamen(),
                                                    firebaseAsignaturas.getPorcentajeExamen(),
                                                    firebaseAsignaturas.getMensaje(),
                                                    firebaseAsignaturas.getPesoTotal());
                                        } else {
                                            cAsignaturas = db.insertarAsignaturasFirebase(
                                                    cHorarios.getString(0),
                                                    firebaseAsignaturas.getAsignatura(),
                                                    firebaseAsignaturas.getProfesor(),
                                                    firebaseAsignaturas.getColor(),
                                                    firebaseAsignaturas.getPromedio(),
                                                    firebaseAsignaturas.getExamen(),
                                                    firebaseAsignaturas.getPorcentajeExamen(),
                                                    firebaseAsignaturas.getMensaje(),
                                                    "100");
                                        }

                                        // Hours, events, notes and settings are attached to the
                                        // new subject's id from cAsignaturas column 0.
                                        if(cAsignaturas.moveToFirst()){
                                            //Horas
                                            if(firebaseAsignaturas.getHoras()!=null){
                                                ArrayList<FirebaseHoras> firebaseHoras = firebaseAsignaturas.getHoras();

                                                for (int k=0;k<firebaseHoras.size();k++){
                                                    FirebaseHoras horas=firebaseHoras.get(k);

                                                    db.insertarHorasFirebase(
                                                            cAsignaturas.getString(0),
                                                            horas.getDia(),
                                                            horas.getInicio(),
                                                            horas.getFin(),
                                                            horas.getSala());
                                                }
                                            }

                                            //Eventos
                                            if(firebaseAsignaturas.getEventos()!=null){

                                                ArrayList<FirebaseEventos> firebaseEventos = firebaseAsignaturas.getEventos();
                                                for (int i=0;i<firebaseEventos.size();i++){
                                                    FirebaseEventos eventos = firebaseEventos.get(i);

                                                    db.insertarEventosFirebase(
                                                            cAsignaturas.getString(0),
                                                            eventos.getTituloEvento(),
                                                            eventos.getPrioridad(),
                                                            eventos.getFecha(),
                                                            eventos.getDescripcion());
                                                }
                                            }

                                            if(firebaseAsignaturas.getNotas()!=null){
                                                ArrayList<FirebaseNotas> firebaseNotas = firebaseAsignaturas.getNotas();
                                                for (int i=0;i<firebaseNotas.size();i++){
                                                    FirebaseNotas notas = firebaseNotas.get(i);

                                                    db.insertarNotasFirebase(
                                                            cAsignaturas.getString(0),
                                                            notas.getNota(),
                                                            notas.getPorcentaje());
                                                }
                                            }

                                            if(firebaseAsignaturas.getAjustes()!=null){
                                                ArrayList<FirebaseAjustes> firebaseAjustes = firebaseAsignaturas.getAjustes();
                                                for (int i=0;i<firebaseAjustes.size();i++){
                                                    FirebaseAjustes ajustes = firebaseAjustes.get(i);

                                                    db.insertarAjustesFirebase(
                                                            cAsignaturas.getString(0),
                                                            ajustes.getTipo(),
                                                            ajustes.getMaxima(),
                                                            ajustes.getMinima(),
                                                            ajustes.getAprobacion(),
                                                            ajustes.getDecimales(),
                                                            ajustes.getAprobacionExamen(),
                                                            ajustes.getExamen(),
                                                            ajustes.getAproximar());
                                                }
                                            }
                                        }
                                        // Each subject's insert cursor is closed before the next
                                        // subject is inserted.
                                        cAsignaturas.close();
                                    }
                                }
                                // The schedule cursor is closed only after every child insert has
                                // read its id, and the list is then reloaded to show the imported
                                // schedule.
                                cHorarios.close();
                                cargarHorarios();
                                Toast.makeText(this,getResources().getString(R.string.exito_descarga_horario_compartido),Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(this,getResources().getString(R.string.error_desconocido),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this,getResources().getString(R.string.error_existen_horarios_compartir),Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_desconocido), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,getResources().getString(R.string.error_existen_horarios_compartir),Toast.LENGTH_LONG).show();
                }
    }

    /**
     * Shared failure handler for the backup download, the premium check and, by forwarding, the
     * shared-code lookup; the same download-failed toast is shown in each case.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(this,getResources().getString(R.string.error_descarga_fallida),Toast.LENGTH_LONG).show();
    }
}
