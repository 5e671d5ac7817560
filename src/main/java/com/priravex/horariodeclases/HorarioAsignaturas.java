/*
 * Shows one stored class schedule, picked by the "idHorario" intent extra, as a swipeable pager
 * with one tab and one page per weekday the schedule enables. Each page lists that day's subjects
 * from DataBaseManager. A long press on a row opens a contextual menu to edit or delete it, and a
 * tap opens the subject's notes. The options menu and three dialogs edit the schedule's time
 * blocks, turn notifications on or off, delete the schedule and switch views, and these changes
 * refresh the home-screen widget and the daily alarm. Banner and interstitial ads are hidden or
 * skipped when the shared-preference flag "galleta" is true. onDataChange sets that flag after a
 * one-time read of the signed-in user's PREMIUM_ACCOUNT node, which onStart starts.
 */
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priravex.horariodeclases.Dialogs.DialogHorarios;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;
import com.priravex.horariodeclases.Models.AjustesModel;
import com.priravex.horariodeclases.Models.ClaseAsignaturas;
import com.priravex.horariodeclases.Models.ClaseBloques;
import com.priravex.horariodeclases.Models.ClaseHorarios;
import com.priravex.horariodeclases.Models.ClaseTabs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The activity is its own click listener for every button in the block and notification dialogs,
 * including the block rows it builds at run time. It is also the listener for the single Firebase
 * read started in updateUI.
 */
public class HorarioAsignaturas extends AppCompatActivity implements View.OnClickListener, ValueEventListener {


    /**
     * Built in inicializarHorario with a fixed page count equal to the number of enabled weekdays.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * In-memory copy of the schedule row. The menu handlers update its notification flag alongside
     * the database so later checks such as the one in dialogEliminar see the new state.
     */
    private ClaseHorarios horarioActual;
    /**
     * Key of the schedule on screen. Every DataBaseManager call in this activity is scoped by it,
     * and it is passed on to the screens started from here.
     */
    private String idHorario;
    private DataBaseManager db;
    /**
     * cursor holds the schedule row and is closed when inicializarHorario runs again or in
     * onDestroy. cursorBloques holds the block rows and is closed only when cargarBloques reopens
     * it.
     */
    private Cursor cursor, cursorBloques;
    /**
     * calendarInicio and calendarFin carry only the hour and minute of the schedule's start and
     * end, used as the starting values of the time pickers. todayCalendar is the current time when
     * the activity opened, used to pick the first tab.
     */
    private Calendar calendarInicio, calendarFin, todayCalendar;
    private TabLayout tabLayout;
    private Dialog dialogHorario, dialogBloque, dialogNotificaciones;
    /**
     * Parallel lists of the block dialog's start, end and number fields. Index 0 is always the
     * fixed row from the layout, and indexes 1 to cont-1 are the rows built in code, so a picker
     * tag "hi2" addresses HI.get(2).
     */
    private ArrayList<EditText> HI, HF, numeros;
    /**
     * Holds only the rows built in code, so the container for HI index k sits at vistasHoras index
     * k-1.
     */
    private ArrayList<LinearLayout> vistasHoras;
    private ArrayList<ClaseTabs> listTabs;
    /**
     * Scratch list filled while the save button validates rows. Every path through that handler
     * clears it, so each press starts empty.
     */
    private ArrayList<ClaseBloques> listBloques;
    private LinearLayout dinamico, espacioAnuncio;
    private EditText numeroB, inicioB, finB, minutosN;
    private ImageButton pickerBloqueInicio, pickerBloqueFin;
    private Button confirmarN, cancelarN, guardarB, cancelarB, agregarB, quitarB;
    private MenuItem nActivar, nDesactivar, nActivarNotificacionBloqueo, nDesactivarNotificacionBloqueo;
    /**
     * Number of block rows in the dialog, counting the fixed one. It always equals HI.size(), and
     * it supplies the index that the next new row's picker tags receive.
     */
    private int cont;
    /**
     * The subject dialog fragment most recently added. onBackPressed checks it so that Back closes
     * the fragment before it closes the activity.
     */
    private AsignaturaDialogFragment newFragment;
    private SharedPreferences sp;
    /**
     * One editor shared by every write to the private preference file. Each group of puts is
     * followed by apply().
     */
    private SharedPreferences.Editor editor;

    /*-------Variable del menu contextual y de la posicion-------*/
    private ActionMode mActionMode;
    /**
     * Row and ids captured when a long press starts the contextual menu. The delete and edit
     * actions read them later, because the menu callbacks receive no row information of their own.
     */
    private View CurrentView;
    private String CurrentIdAsignatura, CurrentIdHora;
    private int CurrentPage;

    // ANUNCIOS
    private AdView mAdView;
    /**
     * Loaded once in onCreate and shown at most once, from administrarNotas, for accounts without
     * the premium flag.
     */
    private InterstitialAd mInterstitialAd;

    /*-------AUTENTIFICACION-------*/
    private FirebaseAuth mAuth;

    /*-------BASE DE DATOS-------*/
    private FirebaseDatabase firebaseDatabase;
    /**
     * Points at the "USERS" root. updateUI reads the child "<uid>/PREMIUM_ACCOUNT" below it.
     */
    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, so it is read from the default preferences
        // first. A code not listed in the switch leaves the theme declared for the activity
        // unchanged.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        String CodTema = SP.getString("color_tema", "cafe");
        switch (CodTema) {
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
        setContentView(R.layout.activity_horario_asignaturas);
        // Keeps the soft keyboard closed when the screen opens, even though the dialogs contain
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //PREPARO EL INSTANCE ANTES DE INICIAR LA ACTIVIDAD.
        MobileAds.initialize(this, getResources().getString(R.string.admob));
        // Installs the toolbar as the action bar. inicializarHorario calls
        // getSupportActionBar().setTitle, which needs this to have run first.
        fijarBarraDeNavegacion();

        //Preferencias Compartidas variable global
        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), getApplicationContext().MODE_PRIVATE);
        editor = sp.edit();

        /*-------AUTENTIFICACION-------*/
        mAuth = FirebaseAuth.getInstance();

        /*-------BASE DE DATOS-------*/
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("USERS");

        //Listas y Base de Datos
        HI = new ArrayList<>();
        HF = new ArrayList<>();
        numeros = new ArrayList<>();
        vistasHoras = new ArrayList<>();
        listBloques = new ArrayList<>();
        // Every schedule query in the activity and in each page fragment uses this extra. The
        // fragments read it again from the activity's intent rather than receiving it as an
        // argument.
        idHorario = getIntent().getStringExtra("idHorario");
        dialogHorario = new Dialog(this, R.style.AppTheme_Dialog);
        dialogHorario.setContentView(R.layout.dialog_horarios);
        // The block dialog is built once and reused. Its fixed first row and buttons are looked up
        // here, and cargarBloques resets the rows built in code each time the dialog is opened
        // from the menu.
        dialogBloque = new Dialog(this, R.style.AppTheme_Dialog);
        dialogBloque.setContentView(R.layout.dialog_bloques);
        numeroB = (EditText) dialogBloque.findViewById(R.id.bloqueNumero);
        inicioB = (EditText) dialogBloque.findViewById(R.id.bloqueInicio);
        finB = (EditText) dialogBloque.findViewById(R.id.bloqueFin);
        pickerBloqueInicio = (ImageButton) dialogBloque.findViewById(R.id.timepickerBloqueInicio);
        pickerBloqueFin = (ImageButton) dialogBloque.findViewById(R.id.timepickerBloqueFin);
        guardarB = (Button) dialogBloque.findViewById(R.id.botonBloqueGuardar);
        cancelarB = (Button) dialogBloque.findViewById(R.id.botonBloqueCancelar);
        agregarB = (Button) dialogBloque.findViewById(R.id.botonBloqueAgregar);
        quitarB = (Button) dialogBloque.findViewById(R.id.botonBloqueQuitar);
        dinamico = (LinearLayout) dialogBloque.findViewById(R.id.bloqueDinamico);

        // The notification dialog asks for a number of minutes. Its confirm button stores that
        // value and starts the daily alarm in onClick.
        dialogNotificaciones = new Dialog(this, R.style.AppTheme_Dialog);
        dialogNotificaciones.setContentView(R.layout.dialog_notificacion);
        minutosN = (EditText) dialogNotificaciones.findViewById(R.id.notificacionMinutos);
        confirmarN = (Button) dialogNotificaciones.findViewById(R.id.botonNotificacionConfirmar);
        cancelarN = (Button) dialogNotificaciones.findViewById(R.id.botonNotificacionCancelar);

        // Seeds the three parallel lists with the fixed row so that index 0 is always occupied,
        // and sets cont to match.
        HI.add(inicioB);
        HF.add(finB);
        numeros.add(numeroB);
        cont = 1;
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        db = new DataBaseManager(this);

        // This must run before the pager listeners below. It assigns mViewPager, fills listTabs
        // and builds the tabs that the day selection indexes. Without a schedule row it finishes
        // the activity, and nothing more is set up.
        inicializarHorario();
        if (isFinishing()) return;
        // Refreshes every placed widget each time this screen opens.
        actualizarWidget();

        // The banner visibility uses the flag cached from an earlier read. onDataChange corrects
        // it once the current premium check returns.
        mAdView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        espacioAnuncio = (LinearLayout) findViewById(R.id.layout_adView2);
        if (!sp.getBoolean("galleta", false)) {
            espacioAnuncio.setVisibility(View.VISIBLE);
        } else {
            espacioAnuncio.setVisibility(View.GONE);
        }

        // Loaded now so it has time to be ready by the time a subject is tapped. administrarNotas
        // skips it if it is still loading.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticiales_asignatura));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // None of these views is tagged, so onClick dispatches them by view id.
        guardarB.setOnClickListener(this);
        cancelarB.setOnClickListener(this);
        agregarB.setOnClickListener(this);
        quitarB.setOnClickListener(this);
        pickerBloqueInicio.setOnClickListener(this);
        pickerBloqueFin.setOnClickListener(this);
        confirmarN.setOnClickListener(this);
        cancelarN.setOnClickListener(this);

        // These two listeners keep the pager and the tab strip in step in both directions. They
        // need mViewPager, which inicializarHorario assigns.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        //POSICION TAB DE ACUERDO A LA FECHA ACTUAL
        try {
            // Picks the tab for today, or else the next enabled day after today. With Monday to
            // Friday enabled on a Wednesday (4), index 0 and index 1 each move the choice one tab
            // forward and index 2 matches, so Wednesday is chosen. On a Saturday (7) every tab
            // pushes the choice forward, and index 5 wraps to 0, so Monday is chosen. On a Sunday
            // neither branch fires and the first tab stays chosen.
            int dayChecker = todayCalendar.get(Calendar.DAY_OF_WEEK);
            int closeNumber = 0;
            for (int i = 0; i < listTabs.size(); i++) {
                if (listTabs.get(i).getDiaSemana() == dayChecker) {
                    closeNumber = i;
                    break;
                } else {
                    if (dayChecker != Calendar.SUNDAY && dayChecker > listTabs.get(i).getDiaSemana() && listTabs.get(i).getDiaSemana() != Calendar.SUNDAY) {
                        closeNumber = i + 1;
                        if (closeNumber > listTabs.size() - 1) {
                            closeNumber = 0;
                        }
                    } else if (dayChecker != Calendar.SUNDAY && dayChecker > listTabs.get(i).getDiaSemana() + 7) {
                        closeNumber = i + 1;
                        if (closeNumber > listTabs.size() - 1) {
                            closeNumber = 0;
                        }
                    }
                }
            }
            // TabLayout.getTabAt returns null for an index with no tab, as happens when the
            // schedule enables no day. The catch then leaves the selection as it is.
            tabLayout.getTabAt(closeNumber).select();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * A signed-in user gets a one-time read whose result arrives in onDataChange or onCancelled. A
     * signed-out user has the cached premium flag cleared at once, and the next onCreate and each
     * new page read that cleared value.
     */
    private void updateUI(FirebaseUser currentUser) {
        if (currentUser != null) {
            databaseReference.child(currentUser.getUid()).child("PREMIUM_ACCOUNT").addListenerForSingleValueEvent(this);
        } else {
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
    public void onBackPressed() {
        // The subject dialog fragment is added on the back stack, so popping it closes just that
        // fragment and leaves the activity open.
        if (newFragment != null && newFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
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
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets a daily repeating wake-up alarm aimed at MyReceiver. At 14:20, for example, calendario
     * becomes today 00:00, which is earlier than now, so the receiver is broadcast once at once
     * and the alarm starts at midnight tomorrow. The fixed request code together with
     * FLAG_CANCEL_CURRENT cancels the pending intent of any earlier call and replaces it, so
     * repeated calls do not add more alarms.
     */
    public void fijarAlarma() {
        Calendar calendarioActual = Calendar.getInstance();
        calendarioActual.setTimeInMillis(System.currentTimeMillis());
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are reset. Seconds and milliseconds keep the current values, so
        // the result is almost always earlier than calendarioActual and the branch below runs.
        calendario.set(Calendar.HOUR_OF_DAY, 0);
        calendario.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(this, MyReceiver.class);
        if (calendario.before(calendarioActual)) {
            calendario.add(Calendar.DATE, +1);
            sendBroadcast(intent);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 30001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Sends an explicit update broadcast to HorarioAppWidget listing all of its placed instance
     * ids. With no widget placed, the id array is empty.
     */
    public void actualizarWidget() {
        Intent intent = new Intent(this, HorarioAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this, HorarioAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    public void fijarBarraDeNavegacion() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /*-------CAMPOS DEL MENU-------*/

    public boolean esconderMenu() {
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    /*-------MENU CONTEXTUAL-------*/

    public void mostrarMenu(View view, String CurrentIdAsignatura, String CurrentIdHora, int CurrentPage) {
        if (mActionMode == null) {
            this.CurrentView = view;
            this.CurrentIdHora = CurrentIdHora;
            this.CurrentIdAsignatura = CurrentIdAsignatura;
            this.CurrentPage = CurrentPage;
            mActionMode = startActionMode(mActionModeCallback);
        }

    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_listview_asignaturas, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed after it was
            // created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Deletion asks for confirmation first. dialogEliminar acts on CurrentIdHora and
                // CurrentIdAsignatura, which were stored when the menu opened.
                case R.id.action_delete_listview_asignatura:
                    dialogEliminar();
                    return true;
                case R.id.action_edit_listview_asignatura:
                    // The menu is closed before the edit fragment is added, so the highlighted row
                    // is reset while the fragment is open.
                    esconderMenu();
                    mostrarDialogAsignatura("modificar", CurrentIdAsignatura);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next long press start a new menu. The catch covers a
            // CurrentView that was never set.
            mActionMode = null;
            try {
                CurrentView.setBackgroundColor(Color.WHITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Loads the schedule row and rebuilds the tab list, the pager adapter and the tab strip from
     * its weekday flags. It finishes the activity when no row matches idHorario. todayCalendar is
     * refreshed on every call.
     */
    public void inicializarHorario() {
        listTabs = new ArrayList<>();
        todayCalendar = GregorianCalendar.getInstance();
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.obtenerHorarios(idHorario);
        // Counts the enabled days, which becomes the pager's page count and always equals
        // listTabs.size().
        int diasSemana = 0;

        if (cursor.moveToFirst()) {
            // Columns 0 to 3 are read as-is and columns 4 to 12 become booleans, true only when
            // the stored value is exactly 1.
            horarioActual = new ClaseHorarios(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7) == 1, cursor.getInt(8) == 1, cursor.getInt(9) == 1, cursor.getInt(10) == 1, cursor.getInt(11) == 1, cursor.getInt(12) == 1);

            // Clearing the tabs first keeps a second call from adding a duplicate set.
            tabLayout.removeAllTabs();
            getSupportActionBar().setTitle(horarioActual.getNombre());

            // "HH:mm" turns "08:30" into hour 8 and minute 30. If parsing fails, the calendars
            // keep whatever value they held before, and the exception is only printed.
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                Date date = sdf.parse(horarioActual.getHoraInicio());
                calendarInicio = GregorianCalendar.getInstance();
                calendarInicio.setTime(date);
                date = sdf.parse(horarioActual.getHoraFin());
                calendarFin = GregorianCalendar.getInstance();
                calendarFin.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Days are added Monday to Sunday. Pager position i, tab i, the fragment's section
            // number i+1 and the fragment's own list at i must all refer to the same day, so this
            // order must match the tab loop below and PlaceholderFragment.onCreateView.
            if (horarioActual.isLunes()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.MONDAY, "L", getResources().getString(R.string.tab_text_lunes)));
            }
            if (horarioActual.isMartes()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.TUESDAY, "M", getResources().getString(R.string.tab_text_martes)));
            }
            if (horarioActual.isMiercoles()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.WEDNESDAY, "X", getResources().getString(R.string.tab_text_miercoles)));
            }
            if (horarioActual.isJueves()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.THURSDAY, "J", getResources().getString(R.string.tab_text_jueves)));
            }
            if (horarioActual.isViernes()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.FRIDAY, "V", getResources().getString(R.string.tab_text_viernes)));
            }
            if (horarioActual.isSabado()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.SATURDAY, "S", getResources().getString(R.string.tab_text_sabado)));
            }
            if (horarioActual.isDomingo()) {
                diasSemana += 1;
                listTabs.add(new ClaseTabs(Calendar.SUNDAY, "D", getResources().getString(R.string.tab_text_domingo)));
            }
            mSectionsPagerAdapter = new HorarioAsignaturas.SectionsPagerAdapter(getSupportFragmentManager(), diasSemana);

            // This is where mViewPager is first assigned. onCreate attaches its listeners only
            // after this method returns.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The tabs show the short labels while listTabs keeps the full names. Both use the
            // same conditions in the same order, so tab index and list index agree.
            if (horarioActual.isLunes()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_l)));
            }
            if (horarioActual.isMartes()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_m)));
            }
            if (horarioActual.isMiercoles()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_x)));
            }
            if (horarioActual.isJueves()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_j)));
            }
            if (horarioActual.isViernes()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_v)));
            }
            if (horarioActual.isSabado()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_s)));
            }
            if (horarioActual.isDomingo()) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_text_d)));
            }
        } else {
            // Without a schedule row nothing else here can be built. onCreate checks isFinishing()
            // right after this call and stops.
            finish();
        }
    }

    /**
     * Fixed-size adapter. FragmentPagerAdapter tags each page "android:switcher:<pager
     * id>:<position>", and recargarFragment finds the pages by that tag.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private int cantPaginas;

        public SectionsPagerAdapter(FragmentManager fm, int Paginas) {
            super(fm);
            this.cantPaginas = Paginas;
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers are 1-based, so position 0 becomes section 1 and is read back as
            // listTabs index 0.
            return HorarioAsignaturas.PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return cantPaginas;
        }
    }

    /**
     * One pager page listing the subjects of a single weekday. It rebuilds its own copy of the
     * weekday list from the database and looks up its day by section number. Taps and long presses
     * are forwarded to the hosting HorarioAsignaturas, which owns the contextual menu and the
     * navigation.
     */
    public static class PlaceholderFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        //Variables
        private DataBaseManager db;
        private ListView listView;
        private TextView agregarMas;
        private ArrayList<ClaseAsignaturas> datos;
        private Cursor asignaturas;
        private int CurrentPosition, CurrentPage;
        private String idHorario;
        private ArrayList<ClaseTabs> listTabs;
        private ClaseHorarios horarioActual;
        private View CurrentView;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static HorarioAsignaturas.PlaceholderFragment newInstance(int sectionNumber) {
            HorarioAsignaturas.PlaceholderFragment fragment = new HorarioAsignaturas.PlaceholderFragment();
            Bundle args = new Bundle();
            // The number is kept in the arguments Bundle, so a page the framework recreates still
            // knows which day it shows.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_horario_asignaturas, container, false);

            SharedPreferences sp = getContext().getSharedPreferences(getString(R.string.preference_file_key), getContext().MODE_PRIVATE);

            db = new DataBaseManager(getContext());
            try {
                // Without a host activity the call throws, and the empty id then matches no
                // schedule row.
                idHorario = getActivity().getIntent().getStringExtra("idHorario");
            } catch (NullPointerException e) {
                idHorario = "";
            }
            // 1-based. getDia and every load subtract 1 to index listTabs.
            CurrentPage = getArguments().getInt(ARG_SECTION_NUMBER);
            Cursor cursor = db.obtenerHorarios(idHorario);
            if (cursor.moveToFirst()) {
                horarioActual = new ClaseHorarios(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7) == 1, cursor.getInt(8) == 1, cursor.getInt(9) == 1, cursor.getInt(10) == 1, cursor.getInt(11) == 1, cursor.getInt(12) == 1);
                listTabs = new ArrayList<>();
                // Same day order as inicializarHorario, but only the Calendar constant and the
                // one-letter code are kept, since the letter is what the subject query filters on.
                if (horarioActual.isLunes()) {
                    listTabs.add(new ClaseTabs(Calendar.MONDAY, "L"));
                }
                if (horarioActual.isMartes()) {
                    listTabs.add(new ClaseTabs(Calendar.TUESDAY, "M"));
                }
                if (horarioActual.isMiercoles()) {
                    listTabs.add(new ClaseTabs(Calendar.WEDNESDAY, "X"));
                }
                if (horarioActual.isJueves()) {
                    listTabs.add(new ClaseTabs(Calendar.THURSDAY, "J"));
                }
                if (horarioActual.isViernes()) {
                    listTabs.add(new ClaseTabs(Calendar.FRIDAY, "V"));
                }
                if (horarioActual.isSabado()) {
                    listTabs.add(new ClaseTabs(Calendar.SATURDAY, "S"));
                }
                if (horarioActual.isDomingo()) {
                    listTabs.add(new ClaseTabs(Calendar.SUNDAY, "D"));
                }
            }
            listView = (ListView) rootView.findViewById(R.id.asignaturaLista);
            // The list's bottom margin is 48 sp when the premium flag is set and 108 sp when it is
            // not, the larger value leaving room for the visible banner. At a scale of 2.0, 48 sp
            // becomes 96 px.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            if (sp.getBoolean("galleta", false)) {
                p.setMargins(0, 0, 0, spToPx(48));
            } else {
                p.setMargins(0, 0, 0, spToPx(108));
            }
            agregarMas = (TextView) rootView.findViewById(R.id.asignatura_agrega_mas);
            datos = new ArrayList<>();
            // For a Monday-to-Friday schedule, page 1 loads letter "L" and page 5 loads "V".
            cargarAsignaturas(idHorario, listTabs.get(CurrentPage - 1).getDia());
            cursor.close();
            return rootView;
        }

        /**
         * Converts scaled pixels with the device's display metrics and truncates the result. 108
         * sp at a scale of 3.0 gives 324.
         */
        public int spToPx(float sp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        }

        /**
         * Used by the activity's recargarFragment to reload a page without knowing its day.
         */
        public String getDia() {
            return listTabs.get(CurrentPage - 1).getDia();
        }

        @Override
        public void onResume() {
            super.onResume();
            cargarAsignaturas(idHorario, listTabs.get(CurrentPage - 1).getDia());
        }

        @Override
        public void onPause() {
            super.onPause();
            ((HorarioAsignaturas) getActivity()).esconderMenu();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (asignaturas != null) {
                asignaturas.close();
            }
        }

        /**
         * Replaces the page's data with the subjects of one day. The previous cursor is closed
         * first. Each row is read from columns 0 to 7 and 9 to 11, skipping 8. The day comes from
         * the argument, not from the cursor. A fresh adapter is set each time. With no rows the
         * list is hidden and the "add more" text shown instead.
         */
        public void cargarAsignaturas(String idHorario, String dia) {
            if (asignaturas != null) {
                asignaturas.close();
            }
            asignaturas = db.obtenerAsignaturas(idHorario, dia);
            if (asignaturas.moveToFirst()) {
                agregarMas.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                datos.clear();
                // Each subject also loads its grading settings, which may insert a default
                // settings row the first time that subject is shown.
                datos.add(new ClaseAsignaturas(asignaturas.getInt(0), asignaturas.getString(1), asignaturas.getString(2), asignaturas.getString(3), asignaturas.getString(4), asignaturas.getString(5), dia, asignaturas.getInt(6), asignaturas.getString(7), asignaturas.getString(9), asignaturas.getString(10), asignaturas.getString(11), obtenerAjustes(asignaturas.getString(0))));
                while (asignaturas.moveToNext()) {
                    datos.add(new ClaseAsignaturas(asignaturas.getInt(0), asignaturas.getString(1), asignaturas.getString(2), asignaturas.getString(3), asignaturas.getString(4), asignaturas.getString(5), dia, asignaturas.getInt(6), asignaturas.getString(7), asignaturas.getString(9), asignaturas.getString(10), asignaturas.getString(11), obtenerAjustes(asignaturas.getString(0))));
                }
                AdaptadorAsignaturas adapter = new AdaptadorAsignaturas(getContext(), datos);
                listView.setAdapter(adapter);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
            } else {
                agregarMas.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the subject's grading settings. If none are stored, it inserts a row built from
         * the preferences, with defaults of "ponderado", maximum "7", minimum "1", passing "4", 1
         * decimal, exam passing "4", "0" and the rounding flag, and reads it back. If that read
         * still finds nothing, it builds the same values in memory with id "-1". A stored
         * preference that is not numeric makes parseDouble throw here.
         */
        private AjustesModel obtenerAjustes(String idAsignatura) {
            SharedPreferences sp = getContext().getSharedPreferences(getString(R.string.preference_file_key), getContext().MODE_PRIVATE);
            Cursor cursor = db.obtenerAjustes(idAsignatura);
            AjustesModel auxiliar;
            if (cursor.moveToFirst()) {
                auxiliar = new AjustesModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6), cursor.getDouble(7), cursor.getInt(8) == 1, cursor.getInt(9) == 1);
            } else {
                db.insertarAjustes(idAsignatura, "ponderado", sp.getString("notaMaxima", "7"), sp.getString("notaMinima", "1"), sp.getString("notaAprobacion", "4"), String.valueOf(sp.getInt("decimales", 1)), sp.getString("aprobacionExamen", "4"), "0", sp.getBoolean("aproximacion", true) ? "1" : "0");
                cursor.close();
                cursor = db.obtenerAjustes(idAsignatura);
                if (cursor.moveToFirst()) {
                    auxiliar = new AjustesModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getInt(6), cursor.getDouble(7), cursor.getInt(8) == 1, cursor.getInt(9) == 1);
                } else {
                    auxiliar = new AjustesModel("-1", idAsignatura, "ponderado", Double.parseDouble(sp.getString("notaMaxima", "7")), Double.parseDouble(sp.getString("notaMinima", "1")), Double.parseDouble(sp.getString("notaAprobacion", "4")), Integer.parseInt(String.valueOf(sp.getInt("decimales", 1))), Double.parseDouble(sp.getString("aprobacionExamen", "4")), false, sp.getBoolean("aproximacion", true));
                }
            }
            cursor.close();
            return auxiliar;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!((HorarioAsignaturas) getActivity()).esconderMenu()) {
                try {
                    ((HorarioAsignaturas) getActivity()).administrarNotas(String.valueOf(datos.get(position).getId()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            ((HorarioAsignaturas) getActivity()).esconderMenu();
            CurrentView = view;
            CurrentPosition = position;
            view.setBackgroundColor(Color.parseColor("#e0e0e0"));
            ((HorarioAsignaturas) getActivity()).mostrarMenu(view, String.valueOf(datos.get(position).getId()), datos.get(position).getIdHora(), CurrentPage);
            return true;
        }
    }

    /*-------MENU-------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_horario_asignaturas, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        nActivar = menu.findItem(R.id.action_notificar_activar3);
        nDesactivar = menu.findItem(R.id.action_notificar_desactivar3);
        nActivarNotificacionBloqueo = menu.findItem(R.id.action_notificacion_bloqueo_2);
        nDesactivarNotificacionBloqueo = menu.findItem(R.id.action_sin_notificacion_bloqueo_2);
        Cursor cursor = db.obtenerHorarios(idHorario);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(11) == 1) {
                nDesactivar.setVisible(true);
                nActivar.setVisible(false);
            } else {
                nDesactivar.setVisible(false);
                nActivar.setVisible(true);
            }
            if (cursor.getInt(12) == 1) {
                nDesactivarNotificacionBloqueo.setVisible(true);
                nActivarNotificacionBloqueo.setVisible(false);
            } else {
                nDesactivarNotificacionBloqueo.setVisible(false);
                nActivarNotificacionBloqueo.setVisible(true);
            }
        } else {
            nDesactivar.setVisible(false);
            nActivar.setVisible(true);
        }
        cursor.close();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_add_horario_asignaturas2:
                // A null subject id with "insertar" opens the fragment empty for a new subject.
                mostrarDialogAsignatura("insertar", null);
                break;

            case R.id.action_bloque_horario_asignaturas2:
                // The dialog is refilled from the database before it is shown, which drops unsaved
                // rows from any earlier opening.
                cargarBloques();
                dialogBloque.show();
                break;

            case R.id.action_edit_horario_asignaturas2:
                DialogHorarios dialog = new DialogHorarios(this);
                dialog.dialogModificarHorarioLista(this, horarioActual);
                break;

            case R.id.action_delete_horario_asignaturas2:
                // Deletes hours, events, notes, settings, subjects and blocks before the schedule
                // row itself, all scoped by idHorario. It then refreshes the widget and closes the
                // screen. No stays on this screen.
                DialogInterface.OnClickListener dialogDelete = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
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
                                dialogInterface.dismiss();
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.horario_mensaje_eliminar)).setPositiveButton(getResources().getString(R.string.asignatura_si), dialogDelete).setNegativeButton(getResources().getString(R.string.asignatura_no), dialogDelete).show();
                break;

            case R.id.action_grafico_horario_asignaturas2:
                // Stores the graphic view as the preferred view, then replaces this screen with
                // Horario for the same schedule.
                editor.putString("vista", "grafico");
                editor.apply();
                Intent intent = new Intent(this, Horario.class);
                intent.putExtra("idHorario", idHorario);
                startActivity(intent);
                finish();
                break;

            case R.id.action_notificar_activar3:
                // Pre-fills the minutes with the saved preference, or 15 when there is none. The
                // alarm is set only after confirmation in onClick.
                int notificacionPreferencias = sp.getInt("minutosNotificacion", 15);
                minutosN.setText(String.valueOf(notificacionPreferencias));
                dialogNotificaciones.show();
                break;

            case R.id.action_notificar_desactivar3:
                // Stores notifications as "0" with the minutes reset to "15" and swaps the menu
                // items directly.
                db.modificarHorarioNotificacion(idHorario, "0", "15");
                horarioActual.setNotificacion(false);
                nDesactivar.setVisible(false);
                nActivar.setVisible(true);
                break;

            case R.id.action_notificacion_bloqueo_2:
                // Stores the flag as "1" and sends the same widget update broadcast as
                // actualizarWidget, so the widgets reflect the change at once.
                db.modificarHorarioNotificacionBloqueo(idHorario, "1");
                Intent intent2 = new Intent(this, HorarioAppWidget.class);
                intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this, HorarioAppWidget.class));
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent2);
                nActivarNotificacionBloqueo.setVisible(false);
                nDesactivarNotificacionBloqueo.setVisible(true);
                break;

            case R.id.action_sin_notificacion_bloqueo_2:
                db.modificarHorarioNotificacionBloqueo(idHorario, "0");
                // The notification id is "20" followed by the schedule id, so schedule "7" gives
                // 207. parseInt accepts it only while it fits in an int, which holds for schedule
                // ids of up to eight digits.
                String idh = "20" + idHorario;
                NotificationManager mNotifyMgr2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android O and later the "default" channel is created before the cancel.
                // Creating a channel whose id already exists does not create a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String Canal = "default";
                    String Descr = "Notificaciones de clases proximas";
                    int importancia = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(Canal, "HORARIO DE CLASES", importancia);
                    notificationChannel.setDescription(Descr);
                    if (mNotifyMgr2 != null) {
                        mNotifyMgr2.createNotificationChannel(notificationChannel);
                    }
                }
                NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager1 != null) {
                    notificationManager1.cancel(Integer.parseInt(idh));
                }
                nActivarNotificacionBloqueo.setVisible(true);
                nDesactivarNotificacionBloqueo.setVisible(false);
                break;

            case R.id.action_settings_horario_asignatura:
                // The extras tell AjustesGenerales which screen and schedule it was opened from.
                // This screen closes after starting it.
                Intent intent3 = new Intent(this, AjustesGenerales.class);
                intent3.putExtra("intent_ajuste", "HorarioAsignatura");
                intent3.putExtra("idHorario", idHorario);
                startActivity(intent3);
                finish();
                break;

            case R.id.action_help2:
                // An AlertDialog with only a title and a message and no buttons, so it is
                // dismissed by tapping outside it or pressing Back.
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.menu_ayuda));
                alert.setMessage(getString(R.string.ayuda_listahorario));
                alert.show();
                break;
        }
        // Every case falls through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    /*-------BLOQUES-------*/

    private void obtenerHoraBloqueInicio() {
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String hora, minuto;

                if (hourOfDay < 10) {
                    hora = String.valueOf("0" + hourOfDay);
                } else {
                    hora = String.valueOf(hourOfDay);
                }

                if (minuteOfHour < 10) {
                    minuto = String.valueOf("0" + minuteOfHour);
                } else {
                    minuto = String.valueOf(minuteOfHour);
                }

                inicioB.setText(hora + ":" + minuto);
            }
        }, calendarInicio.get(Calendar.HOUR_OF_DAY), calendarInicio.get(Calendar.MINUTE), true);
        recogerHora.show();
    }

    /**
     * Same as the start picker, but it opens at the schedule's end time and writes to the fixed
     * row's end field.
     */
    private void obtenerHoraBloqueFin() {
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String hora, minuto;

                if (hourOfDay < 10) {
                    hora = String.valueOf("0" + hourOfDay);
                } else {
                    hora = String.valueOf(hourOfDay);
                }

                if (minuteOfHour < 10) {
                    minuto = String.valueOf("0" + minuteOfHour);
                } else {
                    minuto = String.valueOf(minuteOfHour);
                }

                finB.setText(hora + ":" + minuto);
            }
        }, calendarFin.get(Calendar.HOUR_OF_DAY), calendarFin.get(Calendar.MINUTE), true);
        recogerHora.show();
    }

    /*-------Dialogs-------*/
    public void mostrarDialogAsignatura(String accion, String idAsignatura) {
        FragmentManager fm = getSupportFragmentManager();
        newFragment = new AsignaturaDialogFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> listaDiasCompletos = new ArrayList<>();
        ArrayList<String> listaDiasLetra = new ArrayList<>();
        for (int i = 0; i < listTabs.size(); i++) {
            listaDiasCompletos.add(listTabs.get(i).getDiaCompleto());
            listaDiasLetra.add(listTabs.get(i).getDia());
        }
        bundle.putStringArrayList("arrayDias", listaDiasCompletos);
        bundle.putStringArrayList("arrayLetraDias", listaDiasLetra);
        bundle.putString("inicio", horarioActual.getHoraInicio());
        bundle.putString("fin", horarioActual.getHoraFin());
        bundle.putString("idHorario", idHorario);
        bundle.putString("accion", accion);
        bundle.putString("idAsignatura", idAsignatura);
        newFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, newFragment).addToBackStack(null).commit();
    }

    /**
     * Premium accounts go straight to the subject screen. Otherwise a loaded interstitial is shown
     * first, and the screen opens only from onAdClosed. If no ad is ready, the screen opens at
     * once. Only onAdClosed has a body.
     */
    public void administrarNotas(String idAsignatura) {
        if (sp.getBoolean("galleta", false)) {
            abrirVentanaMenuAsignatura(idAsignatura);
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                    }

                    public void onAdFailedToLoad(int errorCode) {
                    }

                    public void onAdOpened() {
                    }

                    public void onAdLeftApplication() {
                    }

                    public void onAdClosed() {
                        abrirVentanaMenuAsignatura(idAsignatura);
                    }
                });
                mInterstitialAd.show();
            } else {
                abrirVentanaMenuAsignatura(idAsignatura);
            }
        }
    }

    /**
     * Starts MenuAsignatura with both ids and closes this screen.
     */
    public void abrirVentanaMenuAsignatura(String idAsignatura) {
        Intent intent = new Intent(this, MenuAsignatura.class);
        intent.putExtra("idAsignatura", idAsignatura);
        intent.putExtra("idHorario", idHorario);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the block dialog from the stored blocks. The rows built in code are removed from
     * the parallel lists, last index first, down to index 1, so the fixed row at index 0 stays.
     * The first block fills the fixed row and each further block gets a new row. Three stored
     * blocks, for example, leave rows tagged "hi1"/"hf1" and "hi2"/"hf2" and cont at 3.
     */
    public void cargarBloques() {
        if (cursorBloques != null) {
            cursorBloques.close();
        }

        cursorBloques = db.obtenerBloques(idHorario);
        for (int i = cont - 1; i >= 1; i--) {
            HI.remove(i);
            HF.remove(i);
            numeros.remove(i);
        }
        vistasHoras.clear();
        // The containers are detached from the dialog after the lists are cleared, so the view
        // tree and the lists stay in step.
        dinamico.removeAllViewsInLayout();
        numeroB.setText("");
        inicioB.setText("");
        finB.setText("");
        cont = 1;
        if (cursorBloques.moveToFirst()) {
            numeroB.setText(cursorBloques.getString(0));
            inicioB.setText(cursorBloques.getString(1));
            finB.setText(cursorBloques.getString(2));
        }
        // After moveToFirst, this loop starts at the second block. With zero or one block it adds
        // no rows.
        while (cursorBloques.moveToNext()) {

            // Margins and widths are given in dp and converted to pixels for this screen's
            // density.
            int dpi15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            int dpi5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            int dpi10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int dpi100 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams matchParentWraContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams matchParent1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            matchParent1.setMargins(0, dpi10, 0, dpi10);

            View separador = new View(this);
            separador.setLayoutParams(matchParent1);
            separador.setBackgroundColor(Color.parseColor("#eaeaea"));

            LinearLayout principal = new LinearLayout(this);
            LinearLayout.LayoutParams matchParentWraContent6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            matchParentWraContent6.setMargins(0, 0, 0, dpi5);
            principal.setLayoutParams(matchParentWraContent6);
            principal.setOrientation(LinearLayout.VERTICAL);

            LinearLayout linear01 = new LinearLayout(this);
            LinearLayout.LayoutParams matchParentWraContent2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            matchParentWraContent2.setMargins(0, 0, 0, 0);
            linear01.setLayoutParams(matchParentWraContent2);
            linear01.setOrientation(LinearLayout.VERTICAL);

            TextView bloquetemp = new TextView(this);
            bloquetemp.setLayoutParams(matchParentWraContent);
            bloquetemp.setText(getResources().getString(R.string.dialog_bloque_numero));
            bloquetemp.setTextSize(18);
            bloquetemp.setTextColor(Color.BLACK);

            EditText numerotemp = new EditText(this);
            LinearLayout.LayoutParams layoutParamsTemp2 = new LinearLayout.LayoutParams(dpi100, LinearLayout.LayoutParams.WRAP_CONTENT);
            numerotemp.setLayoutParams(layoutParamsTemp2);
            numerotemp.setTextSize(18);
            numerotemp.setTextColor(Color.BLACK);
            // The block number field takes a signed integer of at most three characters.
            numerotemp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(3);
            numerotemp.setFilters(filterArray);
            numerotemp.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            LinearLayout linear02 = new LinearLayout(this);
            LinearLayout.LayoutParams matchParentWraContent5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            matchParentWraContent5.setMargins(0, dpi15, 0, 0);
            linear02.setLayoutParams(matchParentWraContent5);
            linear02.setOrientation(LinearLayout.HORIZONTAL);
            linear02.setBaselineAligned(false);

            LinearLayout linear01temp = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams5temp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            layoutParams5temp.setMargins(0, 0, dpi5, 0);
            linear01temp.setLayoutParams(layoutParams5temp);
            linear01temp.setOrientation(LinearLayout.VERTICAL);

            TextView tvHoraInicio = new TextView(this);
            tvHoraInicio.setLayoutParams(matchParentWraContent);
            tvHoraInicio.setText(getResources().getString(R.string.dialog_horarios_inicio));
            tvHoraInicio.setTextSize(18);
            tvHoraInicio.setTextColor(Color.BLACK);

            LinearLayout linear03temp = new LinearLayout(this);
            LinearLayout.LayoutParams matchParentWraContent4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linear03temp.setLayoutParams(matchParentWraContent4);
            linear03temp.setOrientation(LinearLayout.HORIZONTAL);

            EditText temp1Inicio = new EditText(this);
            LinearLayout.LayoutParams layoutParamsTemp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            layoutParamsTemp.setMargins(0, 0, dpi5, 0);
            temp1Inicio.setLayoutParams(layoutParamsTemp);
            temp1Inicio.setTextSize(18);
            temp1Inicio.setTextColor(Color.BLACK);
            // Five characters is exactly the length of an "HH:mm" time.
            temp1Inicio.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
            InputFilter[] filterArrayTemp = new InputFilter[1];
            filterArrayTemp[0] = new InputFilter.LengthFilter(5);
            temp1Inicio.setFilters(filterArrayTemp);
            temp1Inicio.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            ImageButton ibHoraInicio = new ImageButton(this);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            ll.setMargins(dpi5, 0, 0, 0);
            ibHoraInicio.setLayoutParams(ll);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // Background tint lists exist only from Lollipop on, so older devices keep the default
            // button background.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ibHoraInicio.setBackgroundTintList(getResources().getColorStateList(R.color.colorBlue));
            }
            // If the clock icon is missing, the picker button is hidden and the field can still be
            // typed in.
            try {
                ibHoraInicio.setImageResource(R.drawable.ic_clock);
            } catch (Resources.NotFoundException e) {
                ibHoraInicio.setVisibility(View.GONE);
                e.printStackTrace();
            }
            // Before the add at the end of this loop HI.size() equals cont, so this tag names the
            // index the new start field receives.
            ibHoraInicio.setTag("hi" + cont);

            LinearLayout linear02temp = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams5temp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            layoutParams5temp2.setMargins(dpi5, 0, 0, 0);
            linear02temp.setLayoutParams(layoutParams5temp2);
            linear02temp.setOrientation(LinearLayout.VERTICAL);

            TextView tvHoraFin = new TextView(this);
            tvHoraFin.setLayoutParams(matchParentWraContent);
            tvHoraFin.setText(getResources().getString(R.string.dialog_horarios_fin));
            tvHoraFin.setTextSize(18);
            tvHoraFin.setTextColor(Color.BLACK);

            LinearLayout linear04temp = new LinearLayout(this);
            LinearLayout.LayoutParams matchParentWraContent3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linear04temp.setLayoutParams(matchParentWraContent3);
            linear04temp.setOrientation(LinearLayout.HORIZONTAL);

            EditText temp2Fin = new EditText(this);
            LinearLayout.LayoutParams layoutParamsTemp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            layoutParamsTemp1.setMargins(0, 0, dpi5, 0);
            temp2Fin.setLayoutParams(layoutParamsTemp1);
            temp2Fin.setTextSize(18);
            temp2Fin.setTextColor(Color.BLACK);
            temp2Fin.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
            InputFilter[] filterArrayTemp1 = new InputFilter[1];
            filterArrayTemp1[0] = new InputFilter.LengthFilter(5);
            temp2Fin.setFilters(filterArrayTemp1);
            temp2Fin.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            ImageButton ibHoraFin = new ImageButton(this);
            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            l2.setMargins(dpi5, 0, 0, 0);
            ibHoraFin.setLayoutParams(l2);
            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ibHoraFin.setBackgroundTintList(getResources().getColorStateList(R.color.colorBlue));
            }
            try {
                ibHoraFin.setImageResource(R.drawable.ic_clock);
            } catch (Resources.NotFoundException e) {
                ibHoraFin.setVisibility(View.GONE);
                e.printStackTrace();
            }
            ibHoraFin.setTag("hf" + cont);

            // Cursor columns 0, 1 and 2 are the block number, start and end, in the same order the
            // fixed row uses above.
            numerotemp.setText(cursorBloques.getString(0));
            temp1Inicio.setText(cursorBloques.getString(1));
            temp2Fin.setText(cursorBloques.getString(2));

            linear03temp.addView(temp1Inicio);
            linear03temp.addView(ibHoraInicio);
            linear04temp.addView(temp2Fin);
            linear04temp.addView(ibHoraFin);
            linear01temp.addView(tvHoraInicio);
            linear01temp.addView(linear03temp);
            linear02temp.addView(tvHoraFin);
            linear02temp.addView(linear04temp);
            linear02.addView(linear01temp);
            linear02.addView(linear02temp);
            linear01.addView(bloquetemp);
            linear01.addView(numerotemp);
            // Each row is a separator line, then the number label and field, then a horizontal
            // pair of start and end columns.
            principal.addView(separador);
            principal.addView(linear01);
            principal.addView(linear02);
            dinamico.addView(principal);

            ibHoraInicio.setOnClickListener(this);
            ibHoraFin.setOnClickListener(this);
            // All four lists grow together and cont follows, which keeps the index rules of the
            // field comments intact.
            HI.add(temp1Inicio);
            HF.add(temp2Fin);
            numeros.add(numerotemp);
            vistasHoras.add(principal);
            cont++;
        }
    }


    /**
     * position comes from the number after "hi" in the button's tag and indexes HI directly. The
     * picker opens at the schedule's start time.
     */
    private void obtenerHoraInicioDinamico(int position) {
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String hora, minuto;

                if (hourOfDay < 10) {
                    hora = String.valueOf("0" + hourOfDay);
                } else {
                    hora = String.valueOf(hourOfDay);
                }

                if (minuteOfHour < 10) {
                    minuto = String.valueOf("0" + minuteOfHour);
                } else {
                    minuto = String.valueOf(minuteOfHour);
                }

                HI.get(position).setText(hora + ":" + minuto);
            }
        }, calendarInicio.get(Calendar.HOUR_OF_DAY), calendarInicio.get(Calendar.MINUTE), true);
        recogerHora.show();
    }

    /**
     * Same as obtenerHoraInicioDinamico, but it uses the "hf" tag, writes to HF and opens at the
     * schedule's end time.
     */
    private void obtenerHoraFinDinamico(int position) {
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String hora, minuto;

                if (hourOfDay < 10) {
                    hora = String.valueOf("0" + hourOfDay);
                } else {
                    hora = String.valueOf(hourOfDay);
                }

                if (minuteOfHour < 10) {
                    minuto = String.valueOf("0" + minuteOfHour);
                } else {
                    minuto = String.valueOf(minuteOfHour);
                }
                HF.get(position).setText(hora + ":" + minuto);
            }
        }, calendarFin.get(Calendar.HOUR_OF_DAY), calendarFin.get(Calendar.MINUTE), true);
        recogerHora.show();
    }


    @Override
    public void onClick(View v) {
        String accion;

        if (v.getTag() != null) {
            accion = v.getTag().toString().substring(0, 2);
            String posicion = v.getTag().toString().substring(2);
            switch (accion) {
                case "hi":
                    obtenerHoraInicioDinamico(Integer.parseInt(posicion));
                    break;
                case "hf":
                    obtenerHoraFinDinamico(Integer.parseInt(posicion));
                    break;
            }
        } else {

            switch (v.getId()) {
                case R.id.timepickerBloqueInicio:
                    obtenerHoraBloqueInicio();
                    break;

                case R.id.timepickerBloqueFin:
                    obtenerHoraBloqueFin();
                    break;

                case R.id.botonNotificacionConfirmar:
                    // Only emptiness is checked. The widget is refreshed and the alarm set before
                    // the database stores "1" with the minutes, and then the model, the
                    // "notificar" preference and the menu items are updated.
                    if (!minutosN.getText().toString().isEmpty()) {
                        String min = minutosN.getText().toString();
                        actualizarWidget();
                        fijarAlarma();
                        db.modificarHorarioNotificacion(idHorario, "1", min);
                        horarioActual.setNotificacion(true);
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

                case R.id.botonBloqueGuardar:
                    // Checks every row from index 0 to cont-1. A row passes when all three fields
                    // are filled, both times parse, the start is strictly before the end, and the
                    // block lies within the schedule, with the bounds included. In a schedule from
                    // 08:00 to 14:00, the block 08:00-09:30 passes and 13:30-14:30 fails. Each
                    // failing row shows its own toast.
                    boolean flag = false;
                    String EntradaInicioHorario = horarioActual.getHoraInicio();
                    String EntradaFinHorario = horarioActual.getHoraFin();
                    Date entradaInicioHorario = null, entradaFinHorario = null, bloqueInicio = null, bloqueFin = null;
                    // SimpleDateFormat is lenient by default, so a typed "9:5" still parses, as
                    // 09:05.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    for (int j = 0; j < cont; j++) {
                        String tempInicio = HI.get(j).getText().toString();
                        String tempFin = HF.get(j).getText().toString();
                        String tempNum = numeros.get(j).getText().toString();
                        if (!tempInicio.isEmpty() && !tempFin.isEmpty() && !tempNum.isEmpty()) {
                            try {
                                bloqueInicio = sdf.parse(tempInicio);
                                bloqueFin = sdf.parse(tempFin);
                                entradaInicioHorario = sdf.parse(EntradaInicioHorario);
                                entradaFinHorario = sdf.parse(EntradaFinHorario);

                                if (bloqueInicio.before(bloqueFin)) {
                                    if (((entradaInicioHorario.before(bloqueInicio)) || entradaInicioHorario.equals(bloqueInicio)) && ((entradaFinHorario.after(bloqueFin)) || entradaFinHorario.equals(bloqueFin))) {
                                        ClaseBloques b = new ClaseBloques(tempNum, tempInicio, tempFin);
                                        listBloques.add(b);
                                    } else {
                                        flag = true;
                                        Toast.makeText(this, getResources().getString(R.string.error_limites), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    flag = true;
                                    Toast.makeText(this, getResources().getString(R.string.error_hora), Toast.LENGTH_LONG).show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                flag = true;
                                Toast.makeText(this, getResources().getString(R.string.error_formato), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            flag = true;
                            Toast.makeText(this, getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (!flag) {
                        try {
                            // Compares every pair of blocks once. Two blocks clash if one starts
                            // strictly inside the other or both start at the same time. Blocks
                            // that only touch do not clash, so 08:00-09:00 and 09:00-10:00 are
                            // accepted, while 08:00-09:30 and 09:00-10:00 are not.
                            boolean choques = false;
                            if (listBloques.size() > 1) {
                                for (int i = 0; i < listBloques.size() - 1; i++) {
                                    Date tempInicio1 = sdf.parse(listBloques.get(i).getComienzo());
                                    Date tempFin1 = sdf.parse(listBloques.get(i).getTermino());
                                    for (int x = i + 1; x < listBloques.size(); x++) {
                                        Date tempInicio2 = sdf.parse(listBloques.get(x).getComienzo());
                                        Date tempFin2 = sdf.parse(listBloques.get(x).getTermino());

                                        if (tempInicio1.after(tempInicio2)) {
                                            if (tempInicio1.before(tempFin2)) {
                                                choques = true;
                                            }
                                        } else if (tempInicio1.before(tempInicio2)) {
                                            if (tempFin1.after(tempInicio2)) {
                                                choques = true;
                                            }
                                        } else {
                                            // Same start time
                                            choques = true;
                                        }
                                    }
                                }
                            }
                            if (choques) {
                                Toast.makeText(this, getResources().getString(R.string.error_choques_bloque), Toast.LENGTH_LONG).show();
                                listBloques.clear();
                            } else {
                                // Saving replaces all of the schedule's blocks: the old rows are
                                // deleted, then the valid rows are inserted in dialog order.
                                db.eliminarBloques(idHorario);
                                for (int i = 0; i < listBloques.size(); i++) {
                                    db.insertarBloques(idHorario, listBloques.get(i).getNumero(), listBloques.get(i).getComienzo(), listBloques.get(i).getTermino());
                                }
                                listBloques.clear();
                                dialogBloque.dismiss();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getResources().getString(R.string.error_formato), Toast.LENGTH_LONG).show();
                            listBloques.clear();
                        }
                    } else {
                        // A failed validation clears the scratch list so rows collected in this
                        // press do not carry over to the next.
                        listBloques.clear();
                    }
                    break;

                case R.id.botonBloqueCancelar:
                    dialogBloque.dismiss();
                    break;

                case R.id.botonBloqueAgregar:
                    // Appends one empty row, built the same way as the stored-block rows in
                    // cargarBloques, and tags its pickers with the current cont before cont grows.
                    int dpi15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                    int dpi5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    int dpi10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    int dpi100 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

                    LinearLayout.LayoutParams matchParentWraContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams matchParent1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    matchParent1.setMargins(0, dpi10, 0, dpi10);

                    View separador = new View(this);
                    separador.setLayoutParams(matchParent1);
                    separador.setBackgroundColor(Color.parseColor("#eaeaea"));

                    LinearLayout principal = new LinearLayout(this);
                    LinearLayout.LayoutParams matchParentWraContent6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    matchParentWraContent6.setMargins(0, 0, 0, dpi5);
                    principal.setLayoutParams(matchParentWraContent6);
                    principal.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout linear01 = new LinearLayout(this);
                    LinearLayout.LayoutParams matchParentWraContent2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    matchParentWraContent2.setMargins(0, 0, 0, 0);
                    linear01.setLayoutParams(matchParentWraContent2);
                    linear01.setOrientation(LinearLayout.VERTICAL);

                    TextView bloquetemp = new TextView(this);
                    bloquetemp.setLayoutParams(matchParentWraContent);
                    bloquetemp.setText(getResources().getString(R.string.dialog_bloque_numero));
                    bloquetemp.setTextSize(18);
                    bloquetemp.setTextColor(Color.BLACK);

                    EditText numerotemp = new EditText(this);
                    LinearLayout.LayoutParams layoutParamsTemp2 = new LinearLayout.LayoutParams(dpi100, LinearLayout.LayoutParams.WRAP_CONTENT);
                    numerotemp.setLayoutParams(layoutParamsTemp2);
                    numerotemp.setTextSize(18);
                    numerotemp.setTextColor(Color.BLACK);
                    numerotemp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(3);
                    numerotemp.setFilters(filterArray);
                    numerotemp.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                    LinearLayout linear02 = new LinearLayout(this);
                    LinearLayout.LayoutParams matchParentWraContent5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    matchParentWraContent5.setMargins(0, dpi15, 0, 0);
                    linear02.setLayoutParams(matchParentWraContent5);
                    linear02.setOrientation(LinearLayout.HORIZONTAL);
                    linear02.setBaselineAligned(false);

                    LinearLayout linear01temp = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams5temp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    layoutParams5temp.setMargins(0, 0, dpi5, 0);
                    linear01temp.setLayoutParams(layoutParams5temp);
                    linear01temp.setOrientation(LinearLayout.VERTICAL);

                    TextView tvHoraInicio = new TextView(this);
                    tvHoraInicio.setLayoutParams(matchParentWraContent);
                    tvHoraInicio.setText(getResources().getString(R.string.dialog_horarios_inicio));
                    tvHoraInicio.setTextSize(18);
                    tvHoraInicio.setTextColor(Color.BLACK);

                    LinearLayout linear03temp = new LinearLayout(this);
                    LinearLayout.LayoutParams matchParentWraContent4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linear03temp.setLayoutParams(matchParentWraContent4);
                    linear03temp.setOrientation(LinearLayout.HORIZONTAL);

                    EditText temp1Inicio = new EditText(this);
                    LinearLayout.LayoutParams layoutParamsTemp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                    layoutParamsTemp.setMargins(0, 0, dpi5, 0);
                    temp1Inicio.setLayoutParams(layoutParamsTemp);
                    temp1Inicio.setTextSize(18);
                    temp1Inicio.setTextColor(Color.BLACK);
                    temp1Inicio.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                    InputFilter[] filterArrayTemp = new InputFilter[1];
                    filterArrayTemp[0] = new InputFilter.LengthFilter(5);
                    temp1Inicio.setFilters(filterArrayTemp);
                    temp1Inicio.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                    ImageButton ibHoraInicio = new ImageButton(this);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    ll.setMargins(dpi5, 0, 0, 0);
                    ibHoraInicio.setLayoutParams(ll);
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ibHoraInicio.setBackgroundTintList(getResources().getColorStateList(R.color.colorBlue));
                    }
                    try {
                        ibHoraInicio.setImageResource(R.drawable.ic_clock);
                    } catch (Resources.NotFoundException e) {
                        ibHoraInicio.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    ibHoraInicio.setTag("hi" + cont);

                    LinearLayout linear02temp = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams5temp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    layoutParams5temp2.setMargins(dpi5, 0, 0, 0);
                    linear02temp.setLayoutParams(layoutParams5temp2);
                    linear02temp.setOrientation(LinearLayout.VERTICAL);

                    TextView tvHoraFin = new TextView(this);
                    tvHoraFin.setLayoutParams(matchParentWraContent);
                    tvHoraFin.setText(getResources().getString(R.string.dialog_horarios_fin));
                    tvHoraFin.setTextSize(18);
                    tvHoraFin.setTextColor(Color.BLACK);

                    LinearLayout linear04temp = new LinearLayout(this);
                    LinearLayout.LayoutParams matchParentWraContent3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linear04temp.setLayoutParams(matchParentWraContent3);
                    linear04temp.setOrientation(LinearLayout.HORIZONTAL);

                    EditText temp2Fin = new EditText(this);
                    LinearLayout.LayoutParams layoutParamsTemp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                    layoutParamsTemp1.setMargins(0, 0, dpi5, 0);
                    temp2Fin.setLayoutParams(layoutParamsTemp1);
                    temp2Fin.setTextSize(18);
                    temp2Fin.setTextColor(Color.BLACK);
                    temp2Fin.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                    InputFilter[] filterArrayTemp1 = new InputFilter[1];
                    filterArrayTemp1[0] = new InputFilter.LengthFilter(5);
                    temp2Fin.setFilters(filterArrayTemp1);
                    temp2Fin.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                    ImageButton ibHoraFin = new ImageButton(this);
                    LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    l2.setMargins(dpi5, 0, 0, 0);
                    ibHoraFin.setLayoutParams(l2);
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ibHoraFin.setBackgroundTintList(getResources().getColorStateList(R.color.colorBlue));
                    }
                    try {
                        ibHoraFin.setImageResource(R.drawable.ic_clock);
                    } catch (Resources.NotFoundException e) {
                        ibHoraFin.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    ibHoraFin.setTag("hf" + cont);

                    linear03temp.addView(temp1Inicio);
                    linear03temp.addView(ibHoraInicio);
                    linear04temp.addView(temp2Fin);
                    linear04temp.addView(ibHoraFin);
                    linear01temp.addView(tvHoraInicio);
                    linear01temp.addView(linear03temp);
                    linear02temp.addView(tvHoraFin);
                    linear02temp.addView(linear04temp);
                    linear02.addView(linear01temp);
                    linear02.addView(linear02temp);
                    linear01.addView(bloquetemp);
                    linear01.addView(numerotemp);
                    principal.addView(separador);
                    principal.addView(linear01);
                    principal.addView(linear02);
                    dinamico.addView(principal);

                    ibHoraInicio.setOnClickListener(this);
                    ibHoraFin.setOnClickListener(this);
                    HI.add(temp1Inicio);
                    HF.add(temp2Fin);
                    numeros.add(numerotemp);
                    vistasHoras.add(principal);
                    cont++;
                    break;

                case R.id.botonBloqueQuitar:
                    // Removes only the last row built in code, and the fixed row is never removed.
                    // With cont at 3, index 2 leaves the field lists, index 1 leaves vistasHoras,
                    // and cont becomes 2.
                    if (cont > 1) {
                        HI.remove(cont - 1);
                        HF.remove(cont - 1);
                        numeros.remove(cont - 1);
                        dinamico.removeView(vistasHoras.get(cont - 2));
                        vistasHoras.get(cont - 2).removeAllViewsInLayout();
                        vistasHoras.remove(cont - 2);
                        cont--;
                    }
                    break;
            }
        }
    }

    /*---DIALOGO ELIMINAR HORA----*/

    public void dialogEliminar() {
        DialogInterface.OnClickListener dialogDelete = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        db.eliminarHora(CurrentIdHora);
                        Cursor cursor = db.comprobarHora(CurrentIdAsignatura);
                        if (cursor.moveToFirst()) {
                            mActionMode.finish();
                            recargarFragment();
                        } else {
                            db.eliminarAsignatura(CurrentIdAsignatura);
                            db.eliminarEventos(CurrentIdAsignatura);
                            db.eliminarNotas(CurrentIdAsignatura);
                            db.eliminarAjustes(CurrentIdAsignatura);
                            mActionMode.finish();
                            recargarFragment();
                        }
                        if (horarioActual.isNotificacion()) {
                            fijarAlarma();
                        }
                        if (sp.getString("horarioActual", "").equals(idHorario)) {
                            actualizarWidget();
                        }
                        cursor.close();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogInterface.dismiss();
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.asignatura_hora_eliminar)).setPositiveButton(getResources().getString(R.string.asignatura_si), dialogDelete).setNegativeButton(getResources().getString(R.string.asignatura_no), dialogDelete).show();
    }

    /**
     * Finds pages by the tag format of FragmentPagerAdapter and reloads the current page and its
     * two neighbours, since the pager keeps adjacent pages alive. The catch covers a neighbour
     * that has not been created.
     */
    public void recargarFragment() {
        int position = mViewPager.getCurrentItem();
        HorarioAsignaturas.PlaceholderFragment frm = (HorarioAsignaturas.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
        frm.cargarAsignaturas(idHorario, frm.getDia());
        try {
            if (position > 0) {
                HorarioAsignaturas.PlaceholderFragment frm2 = (HorarioAsignaturas.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + (position - 1));
                frm2.cargarAsignaturas(idHorario, frm2.getDia());
            }
            if (position < listTabs.size() - 1) {
                HorarioAsignaturas.PlaceholderFragment frm2 = (HorarioAsignaturas.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + (position + 1));
                frm2.cargarAsignaturas(idHorario, frm2.getDia());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        PremiumAccountDetails premiumAccountDetails = dataSnapshot.getValue(PremiumAccountDetails.class);
        if (premiumAccountDetails != null) {
            editor.putBoolean("galleta", true);
            espacioAnuncio.setVisibility(View.GONE);
        } else {
            editor.putBoolean("galleta", false);
            espacioAnuncio.setVisibility(View.VISIBLE);
        }
        editor.apply();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
