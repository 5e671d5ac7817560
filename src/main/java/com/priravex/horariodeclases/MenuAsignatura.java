/*
 * Shows a summary screen for one subject, with its event counts by priority and its grade
 * progress, average and message, and lets the user edit its name, teacher and color in a dialog.
 * onCreate applies the theme chosen in the default preferences, loads the subject row from
 * DataBaseManager and fills both summaries through cargarEventos and cargarCalificaciones.
 * onResume reloads them so changes made on the Eventos or VistaAsignatura screens appear on
 * return. onStart reads the PREMIUM_ACCOUNT node of the signed-in user from Firebase, and
 * onDataChange stores the result as the "galleta" preference and shows or hides the ad space. On
 * back, the user is sent to the list or grid schedule depending on the "vista" preference.
 */
package com.priravex.horariodeclases;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.priravex.horariodeclases.Models.AjustesModel;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity itself handles the color button and the two summary layouts as
 * View.OnClickListener, and the premium lookup as ValueEventListener.
 */
public class MenuAsignatura extends AppCompatActivity implements View.OnClickListener, ValueEventListener {
    /**
     * nomAsignatura and profesor hold the values shown and saved by the edit dialog; colorOscuro
     * is set only by the theme switch and stays null for an unmatched theme.
     */
    private String idAsignatura, nomAsignatura, profesor, colorOscuro;
    private SharedPreferences sp;
    private DataBaseManager db;
    private Cursor cursorAsignatura;
    private SharedPreferences.Editor editor;
    private EditText nombreEd, profesorEd, finEd, inicioEd, salaEd;
    private Button colorBt, eliminar, cancelar, guardarA, notasBt;
    /**
     * Starts as colorBlue, is replaced by the stored subject color, and changes when a color is
     * picked; the save button writes it to the database.
     */
    private int defaultColor;
    private Spinner selectorDia;
    private TextView tituloTV, salaTxt, diaTxt, horaInicioTxt, horaFinTxt;
    /**
     * The shared subject dialog layout; all the dialog widgets below are looked up from it, not
     * from the activity layout.
     */
    private Dialog dialogAsignaturas;
    private String idHorario;
    private View viewSeparador;
    private LinearLayout espacioAnuncio, layAMA_Calificaciones, layAMA_Eventos;
    private FirebaseAuth mAuth;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private AdView mAdView;
    private ImageButton pickerInicio, pickerFin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView to take effect; a value matching no case
        // keeps the default theme.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MenuAsignatura.this);
        final String tema = shared.getString("color_tema", "cafe");
        switch (tema) {
            case "cafe":
                setTheme(R.style.AppTheme);
                colorOscuro = "#6d4c41";
                break;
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
            case "rosa":
                setTheme(R.style.AppThemePink);
                colorOscuro = "#c2185b";
                break;
        }
        setContentView(R.layout.activity_menu_asignatura);

        db = new DataBaseManager(this);
        // sp is the named app preference file, separate from the default preferences read for the
        // theme; editor is kept for the "galleta" writes.
        sp = this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), this.getApplicationContext().MODE_PRIVATE);
        editor = sp.edit();

        MobileAds.initialize(this, getResources().getString(R.string.admob));
        mAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("USERS");

        mAdView = findViewById(R.id.adView5);
        espacioAnuncio = findViewById(R.id.layout_adView5);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad space first follows the cached flag so it does not flash; onDataChange corrects
        // it once Firebase answers, while the ad itself is requested in both cases.
        if (sp.getBoolean("galleta", false)) {
            espacioAnuncio.setVisibility(View.GONE);
        } else {
            espacioAnuncio.setVisibility(View.VISIBLE);
        }

        // idAsignatura keys every database query here; idHorario is passed on when saving and when
        // leaving by back.
        idAsignatura = getIntent().getStringExtra("idAsignatura");
        idHorario = getIntent().getStringExtra("idHorario");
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
        guardarA = dialogAsignaturas.findViewById(R.id.botonAsignaturaHGuardar);
        cancelar = dialogAsignaturas.findViewById(R.id.botonAsignaturaHCancelar);
        eliminar = dialogAsignaturas.findViewById(R.id.botonAsignaturaHEliminar);
        notasBt = dialogAsignaturas.findViewById(R.id.botonAsignaturaHNotas);
        salaTxt = dialogAsignaturas.findViewById(R.id.textAsignaturaHSala);
        diaTxt = dialogAsignaturas.findViewById(R.id.textAsignaturaHDia);
        horaInicioTxt = dialogAsignaturas.findViewById(R.id.textAsignaturaHInicio);
        horaFinTxt = dialogAsignaturas.findViewById(R.id.textAsignaturaHFin);
        viewSeparador = dialogAsignaturas.findViewById(R.id.viewAsignatura);
        defaultColor = ContextCompat.getColor(this, R.color.colorBlue);
        cursorAsignatura = db.obtenerUnicaAsignatura(idAsignatura);
        // The subject row supplies the name (0), saved average (1), message (4), teacher (5),
        // color (6) and total weight (7). With no row, the name and teacher stay null and the
        // color keeps colorBlue.
        if(cursorAsignatura.moveToFirst()) {
            cargarEventos(idAsignatura);
            cargarCalificaciones(idAsignatura, cursorAsignatura.getDouble(7), cursorAsignatura.getString(1), cursorAsignatura.getString(4));
            nomAsignatura = cursorAsignatura.getString(0);
            profesor = cursorAsignatura.getString(5);
            defaultColor = cursorAsignatura.getInt(6);
            getSupportActionBar().setTitle(nomAsignatura);
        }
        cursorAsignatura.close();
        // The dialog is only used here to edit the name, teacher and color
        salaEd.setVisibility(View.GONE);
        inicioEd.setVisibility(View.GONE);
        finEd.setVisibility(View.GONE);
        pickerInicio.setVisibility(View.GONE);
        pickerFin.setVisibility(View.GONE);
        selectorDia.setVisibility(View.GONE);
        eliminar.setVisibility(View.GONE);
        notasBt.setVisibility(View.GONE);
        salaTxt.setVisibility(View.GONE);
        diaTxt.setVisibility(View.GONE);
        horaInicioTxt.setVisibility(View.GONE);
        horaFinTxt.setVisibility(View.GONE);
        viewSeparador.setVisibility(View.GONE);
        // The color button shows the current subject color even before the dialog is first opened.
        colorBt.setBackgroundColor(defaultColor);

        layAMA_Eventos = findViewById(R.id.layAMA_Eventos);
        layAMA_Calificaciones = findViewById(R.id.layAMA_Calificaciones);

        layAMA_Eventos.setOnClickListener(this);
        layAMA_Calificaciones.setOnClickListener(this);

        // Only the color button is wired here; the save and cancel buttons get their listeners
        // when the edit menu item is chosen.
        colorBt.setOnClickListener(this);
    }

    /**
     * Writes the three priority labels from the counts that obtenerContadorEventos returns for the
     * codes "A", "B" and "C"; a cursor with no row shows 0 for that priority.
     */
    private void cargarEventos(String idAsignatura) {
        TextView altaTxt = findViewById(R.id.lblAMA_AltaPrioridad),
                mediaTxt = findViewById(R.id.lblAMA_MediaPrioridad),
                bajaTxt = findViewById(R.id.lblAMA_BajaPrioridad);
        Cursor cursor = db.obtenerContadorEventos("A", idAsignatura);
        if (cursor.moveToFirst()) {
            altaTxt.setText(getResources().getString(R.string.ama_alta, cursor.getInt(0)));
        } else {
            altaTxt.setText(getResources().getString(R.string.ama_alta, 0));
        }
        cursor.close();
        cursor = db.obtenerContadorEventos("B", idAsignatura);
        if (cursor.moveToFirst()) {
            mediaTxt.setText(getResources().getString(R.string.ama_media, cursor.getInt(0)));
        } else {
            mediaTxt.setText(getResources().getString(R.string.ama_media, 0));
        }
        cursor.close();
        cursor = db.obtenerContadorEventos("C", idAsignatura);
        if (cursor.moveToFirst()) {
            bajaTxt.setText(getResources().getString(R.string.ama_baja, cursor.getInt(0)));
        } else {
            bajaTxt.setText(getResources().getString(R.string.ama_baja, 0));
        }
        cursor.close();
    }

    /**
     * Builds the grading settings for the subject, creating a default row when none exists, then
     * works out the evaluated weight and fills the progress bar, the average label and the
     * message.
     */
    private void cargarCalificaciones(String idAsignatura, double pesoTotal, String promedioGuardado, String mensaje) {
        ProgressBar progressBar = findViewById(R.id.pbrAMA_ProgressBar);
        TextView mensajeTxt = findViewById(R.id.lblAMA_Mensaje),
                promedioTxt = findViewById(R.id.lblAMA_Promedio);

        double pesoEvaluado = 0.0;
        AjustesModel ajustes;
        // Columns 0 to 7 map in order onto the AjustesModel constructor, and columns 8 and 9
        // become booleans by comparing with 1.
        Cursor cursorAjustes = db.obtenerAjustes(String.valueOf(idAsignatura));
        if (cursorAjustes.moveToFirst()) {
            ajustes = new AjustesModel(cursorAjustes.getString(0), cursorAjustes.getString(1), cursorAjustes.getString(2), cursorAjustes.getDouble(3), cursorAjustes.getDouble(4),
                    cursorAjustes.getDouble(5), cursorAjustes.getInt(6), cursorAjustes.getDouble(7), cursorAjustes.getInt(8) == 1, cursorAjustes.getInt(9) == 1);
        } else {
            // Defaults come from the preference file, with fallbacks of "7", "1" and "4" for the
            // grade limits, 1 decimal, "4" for exam approval, "0" for the flag and "1" or "0" from
            // aproximacion. The row is read back so the model carries the id the database
            // assigned.
            db.insertarAjustes(String.valueOf(idAsignatura), "ponderado", sp.getString("notaMaxima", "7"),
                    sp.getString("notaMinima", "1"), sp.getString("notaAprobacion", "4"), String.valueOf(sp.getInt("decimales", 1)),
                    sp.getString("aprobacionExamen", "4"), "0", sp.getBoolean("aproximacion", true) ? "1" : "0");
            cursorAjustes.close();
            cursorAjustes = db.obtenerAjustes(String.valueOf(idAsignatura));
            if (cursorAjustes.moveToFirst()) {
                ajustes = new AjustesModel(cursorAjustes.getString(0), cursorAjustes.getString(1), cursorAjustes.getString(2), cursorAjustes.getDouble(3), cursorAjustes.getDouble(4),
                        cursorAjustes.getDouble(5), cursorAjustes.getInt(6), cursorAjustes.getDouble(7), cursorAjustes.getInt(8) == 1 , cursorAjustes.getInt(9) == 1);
            } else {
                // If the insert still yields no row, an in-memory model with id "-1" is built from
                // the same preferences, so the code below never sees a null ajustes.
                ajustes = new AjustesModel("-1", String.valueOf(idAsignatura), "ponderado", Double.parseDouble(sp.getString("notaMaxima", "7")), Double.parseDouble(sp.getString("notaMinima", "1")),
                        Double.parseDouble(sp.getString("notaAprobacion", "4")), Integer.parseInt(String.valueOf(sp.getInt("decimales", 1))), Double.parseDouble(sp.getString("aprobacionExamen", "4")),
                        false, sp.getBoolean("aproximacion", true));
            }
        }
        cursorAjustes.close();
        // For "ponderado" or "creditos" the evaluated weight is the sum of column 1 over every
        // grade row, so rows of 30 and 20 give 50; any other type counts as fully evaluated with
        // 100.
        if (ajustes.getTipo().equals("ponderado") || ajustes.getTipo().equals("creditos")) {
            Cursor cursorNotas = db.obtenerNotas(String.valueOf(idAsignatura));
            // The first row is added before the loop because moveToNext advances past it; an empty
            // cursor leaves the weight at 0.
            if (cursorNotas.moveToFirst()) {
                pesoEvaluado += cursorNotas.getDouble(1);
                while (cursorNotas.moveToNext()) {
                    pesoEvaluado += cursorNotas.getDouble(1);
                }
            }
            cursorNotas.close();
        } else {
            pesoEvaluado = 100;
        }

        // A null average falls back to the generic label; the message also falls back when it is
        // null or empty.
        if (promedioGuardado != null) {
            promedioTxt.setText(getResources().getString(R.string.ama_calificaciones, promedioGuardado));
        } else {
            promedioTxt.setText(getResources().getString(R.string.ama_mis_calificaciones));
        }
        if (mensaje != null && !mensaje.isEmpty()) {
            mensajeTxt.setText(mensaje);
        } else {
            mensajeTxt.setText(getResources().getString(R.string.ama_mensaje_default));
        }
        // Column 7 of the subject row is truncated to an int for the bar's maximum and the summed
        // weights are truncated for its progress. For example, a stored 7.9 gives a max of 7, and
        // weights 2.5 and 3.0 sum to 5.5 and show progress 5. ProgressBar clamps progress
        // into 0..max, and any exception hides the bar.
        int max = (int)pesoTotal;
        try {
            progressBar.setMax(max);
            progressBar.setProgress((int) pesoEvaluado);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
        }

        cursorAjustes.close();
    }

    /**
     * A signed-in user triggers a one-time read of USERS/<uid>/PREMIUM_ACCOUNT answered in
     * onDataChange; with no user the flag is cleared, but the ad space keeps its current
     * visibility until the next onCreate.
     */
    private void updateUI(FirebaseUser currentUser) {
        if (currentUser != null) {
            databaseReference
                    .child(currentUser.getUid())
                    .child("PREMIUM_ACCOUNT")
                    .addListenerForSingleValueEvent(this);
        } else {
            editor.putBoolean("galleta", false);
            editor.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the premium status is checked again each time the screen comes
        // back into view.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_asignatura_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Only the modify action is handled; every item, this one included, is also passed to the
        // superclass.
        if (id == R.id.action_modificar) {
            tituloTV.setText(getResources().getString(R.string.dialog_asignaturas_titulo_modificar));
            // The fields are refilled from the current values each time, so text edited in a
            // cancelled dialog is discarded.
            nombreEd.setText(nomAsignatura);
            profesorEd.setText(profesor);
            colorBt.setBackgroundColor(defaultColor);

            dialogAsignaturas.show();
            // The listeners are replaced on each opening, so only one save handler is ever
            // attached.
            guardarA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name is rejected with a toast while an empty teacher is accepted;
                    // the color is stored as the decimal string of its packed ARGB int.
                    if (!nombreEd.getText().toString().isEmpty()) {
                        nomAsignatura = nombreEd.getText().toString();
                        profesor = profesorEd.getText().toString();

                        db.modificarAsignatura(idAsignatura, idHorario, nomAsignatura, profesor, String.valueOf(defaultColor));

                        // The in-memory name and the action bar title are updated together, so
                        // reopening the dialog shows the saved name without a new query.
                        getSupportActionBar().setTitle(nomAsignatura);

                        dialogAsignaturas.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_vacios), Toast.LENGTH_LONG).show();
                    }
                }
            });
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAsignaturas.dismiss();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the summaries load twice on first launch; the
        // reopened cursor stays open until the next onResume or onDestroy.
        if (cursorAsignatura != null) {
            cursorAsignatura.close();
        }
        cursorAsignatura = db.obtenerUnicaAsignatura(idAsignatura);
        if(cursorAsignatura.moveToFirst()) {
            cargarEventos(idAsignatura);
            cargarCalificaciones(idAsignatura, cursorAsignatura.getDouble(7), cursorAsignatura.getString(1), cursorAsignatura.getString(4));
        }

        // The ad view is resumed, paused and destroyed along with the activity lifecycle.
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
        if (cursorAsignatura != null) {
            cursorAsignatura.close();
        }
        super.onDestroy();
    }

    /**
     * The superclass finishes this activity, then the schedule screen is started explicitly:
     * "lista" opens HorarioAsignaturas and any other value opens Horario, both with idHorario.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        String tipoVista = sp.getString("vista", "lista");
        if (tipoVista.equals("lista")) {
            intent = new Intent(MenuAsignatura.this, HorarioAsignaturas.class);
        } else {
            //TIPO GRILLA
            intent = new Intent(MenuAsignatura.this, Horario.class);
        }
        intent.putExtra("idHorario", idHorario);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.asignaturaHColorButton:
                // The picker opens on the current color; OK only updates defaultColor and the
                // button, and nothing is stored until the dialog's save button is pressed. Cancel
                // leaves the color unchanged.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(MenuAsignatura.this, defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        defaultColor = color;
                        colorBt.setBackgroundColor(defaultColor);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) { }
                });
                dialog.show();
                break;

            case R.id.layAMA_Eventos:
                // The events screen receives only the subject id, while the grades screen below
                // also receives idHorario.
                Intent subMenuEventos = new Intent(MenuAsignatura.this, Eventos.class);
                subMenuEventos.putExtra("idAsignatura", idAsignatura);
                startActivity(subMenuEventos);
                break;
            case R.id.layAMA_Calificaciones:
                Intent subMenuCalificaciones = new Intent(MenuAsignatura.this, VistaAsignatura.class);
                subMenuCalificaciones.putExtra("idAsignatura", idAsignatura);
                subMenuCalificaciones.putExtra("idHorario", idHorario);
                startActivity(subMenuCalificaciones);
                break;
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Any non-null value at PREMIUM_ACCOUNT counts as premium; the flag is saved so the next
        // onCreate hides the ad space at once.
        PremiumAccountDetails premiumDetails = dataSnapshot.getValue(PremiumAccountDetails.class);
        if (premiumDetails != null) {
            editor.putBoolean("galleta", true);
            espacioAnuncio.setVisibility(View.GONE);
        } else {
            editor.putBoolean("galleta", false);
            espacioAnuncio.setVisibility(View.VISIBLE);
        }
        editor.apply();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) { }
}
