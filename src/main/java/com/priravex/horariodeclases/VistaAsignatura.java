/*
 * Shows one subject's grades and works out its average. Saved grades and grading settings come
 * from the local database, and the user can add or remove grade rows. The average is weighted,
 * simple or credit-based, optionally blended with a final exam, and the grades, average and
 * message are written back. onCreate must build ajustesModel through configuracionInicial before
 * any grade row is created, because rows, calculations and radio listeners all read the grading
 * type and limits from it. The vectors notas and porcentajes hold one field per row, with the
 * layout's fixed first pair at index 0, and cant counts those rows. Premium status read from
 * Firebase sets the shared "galleta" flag, which hides the ad banner.
 */
package com.priravex.horariodeclases;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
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
import com.priravex.horariodeclases.Dialogs.DialogAjustes;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;
import com.priravex.horariodeclases.Models.AjustesModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements three listener interfaces, so the activity itself handles the button clicks, the
 * single Firebase read of the premium node, and checked changes of the three type radios; the
 * final-exam radio gets its own click listener in onCreate instead.
 */
public class VistaAsignatura extends AppCompatActivity implements View.OnClickListener, ValueEventListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Local database helper used for every read and write of the subject, its grades, exam and
     * settings; it is created in onCreate before the first query.
     */
    private DataBaseManager db;

    private FirebaseAuth mAuth;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Points at the USERS root; updateUI descends from here to the signed-in user's
     * PREMIUM_ACCOUNT node.
     */
    private DatabaseReference databaseReference;

    /**
     * IDasignatura comes from the intent and keys every database call; nomAsignatura is read from
     * column 0 of the subject row and goes into one of the weighted-average messages;
     * mensajeActual holds the message last shown under the result and is saved with the average.
     */
    private String nomAsignatura, IDasignatura, mensajeActual, colorOscuro;

    /**
     * App-private preferences file, separate from the default preferences used for the theme; it
     * holds the grading defaults used when a subject has no settings yet, the pass mark used on
     * opening, and the "galleta" premium flag.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Ad banner and its wrapper; for premium users the wrapper is hidden, while the banner still
     * loads.
     */
    private AdView mAdView;
    private LinearLayout espacioAnuncio;

    /**
     * tv shows the computed average, esperanza the message below it, and lblAVA_Porcentajes the
     * header of the second column, which reads as percentages or credits depending on the type.
     */
    private TextView tv, esperanza, lblAVA_Porcentajes;
    /**
     * nota1 and porc1 are the fixed first grade row from the layout; examen and porcExamen hold
     * the final exam grade and its weight in percent; txtAVA_TotalCreditos holds the subject's
     * total credits.
     */
    private EditText porc1, nota1, examen, porcExamen, txtAVA_TotalCreditos;
    /**
     * layout is the container that receives added grade rows, nuevo the row built most recently,
     * and resultado the box around the average and its message.
     */
    private LinearLayout resultado, nuevo, layout, layAVA_ExamenFinal, layAVA_Creditos;
    private Button agregar, quitar, guardar;
    private ImageButton btnAVA_Ajustes;
    private RadioButton rdbAVA_Ponderado, rdbAVA_Simple, rdbAVA_Creditos, rdbAVA_ExamenFinal;

    /**
     * True once the subject has grades stored, so that a save first deletes the old rows; false
     * until the first save inserts them.
     */
    private boolean hayNotas;
    /**
     * Number of grade rows on screen, the fixed first row included; the calculation loops read
     * notas and porcentajes for every index below it, so it must match their sizes.
     */
    private int cant = 0;
    /**
     * Grade fields and their percentage or credit fields, kept index-aligned: entry i of each
     * belongs to row i on screen.
     */
    Vector<EditText> notas = new Vector<>();
    Vector<EditText> porcentajes = new Vector<>();
    /**
     * Row containers; the remove button takes the last one off the screen together with the last
     * grade pair.
     */
    Vector<LinearLayout> dinamicos = new Vector<>();
    /**
     * promedioGeneral keeps the last average read or computed; suma is the working total that each
     * calculation resets and then turns into the average.
     */
    private double promedioGeneral, suma;

    /**
     * Per-subject grading settings: type, minimum, maximum, pass marks, decimals, rounding mode
     * and exam flag. Rows, calculations and listeners all read it, so it must exist before any of
     * them run.
     */
    private AjustesModel ajustesModel;
    /**
     * Pass mark from the preferences file (default 4), used only to colour the stored average when
     * the screen opens; the calculations use the subject's own pass mark from ajustesModel.
     */
    private double aprobacion;

    /**
     * Builds the screen in a fixed order: theme, layout, database and Firebase handles, view
     * lookups, settings, stored grades, stored subject data, ads and finally listeners. Because
     * the listeners are attached last, checking the type radio inside configuracionInicial does
     * not run onCheckedChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Donde se verifica el tema favorito por el usuario:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme key defaults to "cafe". A key matching no case leaves the activity's default
        // theme in place and colorOscuro null.
        String key = prefs.getString("color_tema", "cafe");

        switch (key){
            case "cafe":
                setTheme(R.style.AppTheme);
                colorOscuro = "#6d4c41";
                break;
            case "azul":
                setTheme(R.style.AppThemeBlue);
                colorOscuro = "#1565c0";
                break;
            case"rojo":
                setTheme(R.style.AppThemeRed);
                colorOscuro = "#c62828";
                break;
            case"verde":
                setTheme(R.style.AppThemeGreen);
                colorOscuro = "#2e7d32";
                break;
            case"rosa":
                setTheme(R.style.AppThemePink);
                colorOscuro = "#c2185b";
                break;
        }

        // setTheme has to run before this call, because a theme only applies to views inflated
        // after it is set.
        setContentView(R.layout.activity_vista_asignatura);

        //Mantiene el teclado oculto de la pantalla inicial:
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Inicializamos el App ID de anuncios:
        MobileAds.initialize(this, getResources().getString(R.string.admob));

        //ELEMENTOS DE APOYO A UTILIZAR EN LA VISTA:
        db = new DataBaseManager(this);

        //BASE DE DATOS FIREBASE:
        //INICIALIZAMOS LA INSTANCIA DE AUTENTICACION:
        mAuth = FirebaseAuth.getInstance();

        //CONEXION A LA BASE DE DATOS:
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("USERS");

        //Recuperamos las variables enviadas desde la actividad anterior:
        IDasignatura = getIntent().getExtras().getString("idAsignatura");

        // Cursor over this subject's row. The columns read below are 0 name, 1 stored average, 2
        // and 3 exam grade and weight, 4 message, and 7 total credits.
        Cursor c = db.obtenerUnicaAsignatura(IDasignatura);

        // Stored grades as (grade, percentage) pairs. This local name hides the field notas, which
        // is why the field is reached through this.notas below.
        Cursor notas = db.obtenerNotas(IDasignatura);

        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        editor = sp.edit();

        //Importación de componentes visuales
        guardar = findViewById(R.id.as_guardar);
        agregar = findViewById(R.id.as_agregar);
        quitar = findViewById(R.id.as_quitar);
        btnAVA_Ajustes = findViewById(R.id.btnAVA_Ajustes);
        rdbAVA_Ponderado = findViewById(R.id.rdbAVA_Ponderado);
        rdbAVA_Simple = findViewById(R.id.rdbAVA_Simple);
        rdbAVA_Creditos = findViewById(R.id.rdbAVA_Creditos);
        rdbAVA_ExamenFinal = findViewById(R.id.rdbAVA_ExamenFinal);
        lblAVA_Porcentajes = findViewById(R.id.lblAVA_Porcentajes);
        layAVA_ExamenFinal = findViewById(R.id.layAVA_ExamenFinal);
        layAVA_Creditos = findViewById(R.id.layAVA_Creditos);
        txtAVA_TotalCreditos = findViewById(R.id.txtAVA_TotalCreditos);
        tv = findViewById(R.id.as_finalResult);
        esperanza = findViewById(R.id.as_esperanza);
        layout = findViewById(R.id.as_dinamico);
        resultado = findViewById(R.id.as_resultado);
        examen = findViewById(R.id.as_nota_examen);
        porcExamen = findViewById(R.id.as_porc_examen);
        nota1 = findViewById(R.id.as_nota1);
        porc1 = findViewById(R.id.as_porc1);


        //Se ocultan datos que dependen de alguna condición o acción seleccionada o no por el usuario:
        tv.setVisibility(View.GONE);
        esperanza.setVisibility(View.GONE);
        resultado.setVisibility(View.GONE);

        // Double.parseDouble throws on a stored value that is not a number; the string default "4"
        // parses to 4.0.
        aprobacion = Double.parseDouble(sp.getString("notaAprobacion", "4"));

        // Must run before the grades are loaded, because cargarNotas and the checks below read
        // ajustesModel.getTipo().
        configuracionInicial();

        mensajeActual = null;

        // The first stored grade fills the layout's fixed row, and each further grade gets a new
        // row from cargarNotas; in both branches nota1 and porc1 are added first. Example: three
        // stored grades give the fixed row plus two added rows, and cant reaches 3 after the
        // increment at the end of onCreate.
        if(notas.moveToFirst()){
            nota1.setText(String.valueOf(notas.getDouble(0)));
            porc1.setText(String.valueOf(notas.getDouble(1)));

            this.notas.add(nota1);
            porcentajes.add(porc1);

            while (notas.moveToNext()){
                cargarNotas(notas.getDouble(0), notas.getDouble(1));
            }

            hayNotas = true;
        }else {
            hayNotas= false;
            this.notas.add(nota1);
            porcentajes.add(porc1);
        }
        notas.close();

        if(c.moveToFirst()){
            getSupportActionBar().setTitle(c.getString(0));
            // getString returns null for a NULL column. Only a stored average opens the result
            // box, coloured blue at or above the pass mark and red below it.
            if(c.getString(1)!= null){
                promedioGeneral=c.getDouble(1);
                tv.setText(String.valueOf(promedioGeneral));

                // With the simple type, the fixed row's percentage field is hidden here; rows from
                // cargarNotas already hide their own.
                if(ajustesModel.getTipo().contentEquals("simple")){
                    porc1.setVisibility(View.GONE);
                }else {
                    porc1.setVisibility(View.VISIBLE);
                }

                if (promedioGeneral>= aprobacion)
                {
                    tv.setTextColor(Color.BLUE);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                }
                else {
                    tv.setTextColor(Color.RED);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            // The exam grade and weight are restored only when an exam grade is stored.
            if(c.getString(2)!= null){
                examen.setText(c.getString(2));
                porcExamen.setText(c.getString(3));
            }

            nomAsignatura=c.getString(0);
            // A stored message is shown and kept in mensajeActual; otherwise mensajeActual is
            // cleared.
            if(c.getString(4)!=null){
                mensajeActual =c.getString(4);
                esperanza.setText(c.getString(4));
                resultado.setVisibility(View.VISIBLE);
                esperanza.setVisibility(View.VISIBLE);

            }else{
                mensajeActual=null;
            }

            // Only the credits type restores the total-credits field.
            if(ajustesModel.getTipo().equals("creditos")){
                txtAVA_TotalCreditos.setText(c.getString(7));
            }
        }
        c.close();

        //ADMOB:
        mAdView = findViewById(R.id.adView4);

        // The ad loads whatever the premium status is; only its wrapper is hidden below.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        espacioAnuncio = findViewById(R.id.layout_adView4);
        // The flag read here is the value left by the last Firebase check; onStart then repeats
        // the check, and onDataChange sets the wrapper again.
        if (sp.getBoolean("galleta", false)){
            espacioAnuncio.setVisibility(View.GONE);
        }else {
            espacioAnuncio.setVisibility(View.VISIBLE);
        }

        //LISTENERS:
        guardar.setOnClickListener(this);
        agregar.setOnClickListener(this);
        quitar.setOnClickListener(this);
        btnAVA_Ajustes.setOnClickListener(this);
        rdbAVA_Ponderado.setOnCheckedChangeListener(this);
        rdbAVA_Simple.setOnCheckedChangeListener(this);
        rdbAVA_Creditos.setOnCheckedChangeListener(this);
        // Clicking a radio button cannot uncheck it, so this handler sets the checked state itself
        // from the model's exam flag, shows or hides the exam fields, and then flips the flag.
        // Example: with exam off, a click checks the radio, shows the fields and sets the flag to
        // true; the next click reverses all three.
        rdbAVA_ExamenFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdbAVA_ExamenFinal.setChecked(!ajustesModel.isExamen());

                if (!ajustesModel.isExamen()){
                    layAVA_ExamenFinal.setVisibility(View.VISIBLE);
                }else {
                    layAVA_ExamenFinal.setVisibility(View.GONE);
                }

                // The flag lives only in memory until a calculation writes it through
                // modificarTipoExamen.
                ajustesModel.setExamen(!ajustesModel.isExamen());
            }
        });

        // add container and counter to arrays
        dinamicos.add(layout);
        cant++;
    }

    //METODOS PROPIOS DE FIREBASE:
    private void updateUI(FirebaseUser user) {
        // A signed-in user triggers one read of their premium node, answered in onDataChange. With
        // no user, the flag is cleared, but the ad wrapper keeps its current visibility until the
        // screen is built again.
        if (user!= null){
            DatabaseReference child = databaseReference.child(user.getUid()).child("PREMIUM_ACCOUNT");
            child.addListenerForSingleValueEvent(this);
        }else {
            editor.putBoolean("galleta", false);
            editor.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity starts, so the premium check repeats whenever the screen
        // becomes visible again.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    //METODOS DE ADMOB
    @Override
    protected void onResume() {
        // The ad view is resumed, paused and destroyed together with the activity, here and in the
        // next two methods.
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
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //MENU DE NAVEGACION:
    //Desplegar menu:
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_asignatura, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Settings opens the same dialog as the settings button, and help shows a plain dialog with
     * the help text. Both cases still fall through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Variable identificadora del boton seleccionado:
        int id = item.getItemId();

        //Selección de botones del menu:

        if (id == R.id.action_settings3){
            abrirAjustes();
        }

        //Dialogo de ayuda:
        if(id == R.id.action_help4){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.menu_ayuda));
            alertDialog.setMessage(getString(R.string.ayuda_asignatura));
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one restored grade row: a horizontal container holding a grade field and a percentage
     * field that share the width through weight 1, filled in with the stored values. Because it
     * reads the type to hide the percentage field when the type is simple, it must run after
     * configuracionInicial.
     */
    public void cargarNotas(double valorNota, double porc){
        nuevo = new LinearLayout(this);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nuevo.setLayoutParams(nlp);
        nuevo.setOrientation(LinearLayout.HORIZONTAL);

        EditText nota = new EditText(this);
        EditText porcentaje = new EditText(this);

        float dps = 10f;
        // Converts 10 dp to pixels. Each field gets this value as the margin facing the other, so
        // at density 2.0 it is 20 px each and the gap is 40 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getApplication().getResources().getDisplayMetrics());

        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tvLP.setMargins(0,0,pixels,0);
        nota.setLayoutParams(tvLP);

        LinearLayout.LayoutParams tvLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tvLP1.setMargins(pixels,0,0,0);
        porcentaje.setLayoutParams(tvLP1);

        nota.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        porcentaje.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        nota.setTypeface(null, Typeface.BOLD);
        porcentaje.setTypeface(null, Typeface.BOLD);

        nota.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        porcentaje.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        nota.setTextSize(30);
        porcentaje.setTextSize(30);

        nota.setEms(10);
        porcentaje.setEms(10);

        // String.valueOf on a double always includes a decimal part, so a stored 5 appears as 5.0.
        nota.setText(String.valueOf(valorNota));
        porcentaje.setText(String.valueOf(porc));

        //Limitamos la cantidad de caracteres que se pueden ingresar para la nota:
        nota.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        //Limitamos la cantidad de caracteres que se pueden ingresar para el porcentaje:
        porcentaje.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

        //Si es simple, se ocultan los porcentajes
        if(ajustesModel.getTipo().contentEquals("simple")){
            porcentaje.setVisibility(View.GONE);
        }else {
            porcentaje.setVisibility(View.VISIBLE);
        }

        // The counter, the vectors and the screen are updated together, so index i of notas and
        // porcentajes stays the i-th row shown.
        cant++;
        this.notas.add(nota);
        porcentajes.add(porcentaje);
        dinamicos.add(nuevo);
        nuevo.addView(nota);
        nuevo.addView(porcentaje);
        layout.addView(nuevo);
    }

    //METODO PARA AGREGAR NOTAS AL APRETAR EL BOTON
    @Override
    public void onClick(View v) {
        // Dispatches the add, save, remove and settings buttons by view id.
        switch (v.getId()){
            // Adds an empty grade row laid out like the rows from cargarNotas; with the simple
            // type its percentage field is hidden as well.
            case R.id.as_agregar:

                /*
                 * Se genera un nuevo linear layout al agregar una nota
                 */

                //container
                nuevo = new LinearLayout(this);
                LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nuevo.setLayoutParams(nlp);
                nuevo.setOrientation(LinearLayout.HORIZONTAL);

                //textviews 'nota' and 'porcentaje'
                EditText nota = new EditText(this);
                EditText porcentaje = new EditText(this);

                //convert from dp to pixels
                float dps = 10f;
                // The same 10 dp gap converted to pixels, as in cargarNotas.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,getApplication().getResources().getDisplayMetrics());

                //parametros de los dos tvs:
                LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                tvLP.setMargins(0,0,pixels,0);
                nota.setLayoutParams(tvLP);

                LinearLayout.LayoutParams tvLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                tvLP1.setMargins(pixels,0,0,0);
                porcentaje.setLayoutParams(tvLP1);

                //Forzamos el que nuestro EditText sea Numérico:
                nota.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                porcentaje.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

                //Ponemos el texto en negrita:
                nota.setTypeface(null, Typeface.BOLD);
                porcentaje.setTypeface(null, Typeface.BOLD);

                //Centramos el texto restante:
                nota.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                porcentaje.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                //Ponemos un tamaño lo suficientemente grande para el campo:
                nota.setTextSize(30);
                porcentaje.setTextSize(30);

                //Ponemos un minimo del tamaño equivalente a 10 caracteres:
                nota.setEms(10);
                porcentaje.setEms(10);

                //Limitamos la cantidad de caracteres que se pueden ingresar para la nota:
                nota.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
                //Limitamos la cantidad de caracteres que se pueden ingresar para el porcentaje:
                porcentaje.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });


                //Incremento contador
                cant++;
                // add container, editext and counter to arrays
                this.notas.add(nota);
                // cant and the three vectors grow together; the calculation loops call
                // notas.get(l) and porcentajes.get(l) for every l below cant.
                porcentajes.add(porcentaje);
                dinamicos.add(nuevo);

                nuevo.addView(nota);
                nuevo.addView(porcentaje);
                layout.addView(nuevo);

                if(ajustesModel.getTipo().equals("simple")){
                    porcentaje.setVisibility(View.GONE);
                }

                break;

            // The checked type radio picks the calculation; if none is checked, nothing is
            // computed.
            case R.id.as_guardar:

                /*
                 * Calcular el promedio segun el tipo seleccionado, guardar las notas
                 * en la base de datos y publicar promedio y mensaje
                 */

                if(rdbAVA_Ponderado.isChecked()){
                    calculoPonderado();

                }else if(rdbAVA_Simple.isChecked()){
                    calculoSimple();

                }else if(rdbAVA_Creditos.isChecked()){
                    calculoCreditos();
                }

                break;

            case R.id.as_quitar:

                // The fixed first row is never removed: while cant is 1, the button does nothing.
                if(cant>1)
                {

                        // The last grade and percentage fields are detached from the last
                        // container, the container is detached from layout, and then each is
                        // dropped from its vector.
                        dinamicos.lastElement().removeView(this.notas.lastElement());
                        dinamicos.lastElement().removeView(porcentajes.lastElement());
                        layout.removeView(dinamicos.lastElement());
                        dinamicos.remove(dinamicos.lastElement());

                        this.notas.lastElement().setVisibility(View.GONE);
                        porcentajes.lastElement().setVisibility(View.GONE);
                        this.notas.remove(this.notas.lastElement());
                        porcentajes.remove(porcentajes.lastElement());
                        cant--;

                }
                break;

            case R.id.btnAVA_Ajustes:

                abrirAjustes();

                break;
        }
    }

    /**
     * Computes the weighted average: each grade counts by its percentage over 100. When the
     * percentages add up to less than 100, it also works out the grade needed on the rest to pass.
     * Nothing is saved when a field is empty or only ".", a grade is out of range, the percentages
     * exceed 100, or only one of the two exam fields is filled.
     */
    private void calculoPonderado() {
        // An empty first grade shows error_vacio and stops before the loop.
        if(!notas.get(0).getText().toString().isEmpty())
        {

            //Vector que almacenará las notas y porcentjaes ingresados
            List<String> contNotas = new ArrayList();
            List<String> contPorc = new ArrayList();

            //Resetear la variable donde guardamos el mensaje
            mensajeActual=null;
            suma=0;

            //Valor donde se almacenan la suma de todos los porcentajes ingresados
            double porcentajesTotales = 0;

            boolean notaMenor = false;

            // Each row needs a grade and a percentage that are neither empty nor a lone "."; a
            // missing value shows a toast, marks the field and returns. Otherwise the percentage
            // is added to the total before the grade's range is checked.
            for (int l=0; l < cant; l++){
                String notaActual = notas.get(l).getText().toString();
                String porcActual = porcentajes.get(l).getText().toString();
                if (!notaActual.equals(".") && !notaActual.isEmpty()) {
                    if (!porcActual.equals(".") && !porcActual.isEmpty()){
                        porcentajesTotales += Double.parseDouble(porcActual);

                        // A grade outside the subject's minimum and maximum marks the field and
                        // ends the loop by setting l to cant; notaMenor then leads to the bounds
                        // dialog. Example: grades 5 at 40% and 6 at 30% give suma 2.0 + 1.8 = 3.8
                        // and a total of 70.
                        if(Double.parseDouble(notaActual)<=ajustesModel.getMaxima() && Double.parseDouble(notaActual)>=ajustesModel.getMinima()){
                            contNotas.add(notaActual);
                            contPorc.add(porcActual);

                            suma+=Double.parseDouble(notaActual) * (Double.parseDouble(porcActual)/100);
                        }
                        else {
                            notas.get(l).setError(getResources().getString(R.string.error));
                            l=cant;
                            notaMenor=true;
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_campos), Toast.LENGTH_LONG).show();
                        porcentajes.get(l).setError(getResources().getString(R.string.error));
                        return;
                    }
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_campos), Toast.LENGTH_LONG).show();
                    notas.get(l).setError(getResources().getString(R.string.error));
                    return;
                }
            }
            // The average if every remaining percentage got the minimum grade: in the example
            // above, with minimum 1, that is 1 × 0.3 + 3.8 = 4.1. It stays 0 when the total
            // reaches 100 and is then not read.
            double minima = 0;

            if(porcentajesTotales<100){
                //Minimizar si los porcentajes aun no llegan a 100
                minima= ajustesModel.getMinima() * ((100-porcentajesTotales)/100) + suma;
            }

            //Si llegamos hasta acá, está todo bien
            if(!notaMenor && porcentajesTotales>100){
                Toast.makeText(getApplicationContext(),getString(R.string.error_por_mayor), Toast.LENGTH_LONG).show();
            }
            else if (!notaMenor && (!examen.getText().toString().isEmpty() && !porcExamen.getText().toString().isEmpty() || examen.getText().toString().isEmpty() && porcExamen.getText().toString().isEmpty())){

                //Ocultar resultado
                tv.setVisibility(View.GONE);
                esperanza.setVisibility(View.GONE);
                resultado.setVisibility(View.GONE);

                // The unrounded weighted sum is kept for the needed-grade formula, so rounding
                // suma here does not change that result.
                double sumaOriginal= suma;

                //NOTA MAXIMA
                if(ajustesModel.isAproximar())
                    suma = redondearDecimales(suma,ajustesModel.getDecimales());
                else if (!ajustesModel.isAproximar())
                    suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                DecimalFormat df;

                // The decimals setting picks both the output pattern and the text size. Three
                // decimals use a smaller size, and any value outside 0 to 3 is formatted like 1.
                // With the pattern "#.00", 5.4 prints as 5.40.
                switch (ajustesModel.getDecimales()){
                    case 0:
                        df = new DecimalFormat("#");
                        tv.setTextSize(110);
                        break;
                    case 1:
                        df = new DecimalFormat("#.0");
                        tv.setTextSize(110);
                        break;
                    case 2:
                        df = new DecimalFormat("#.00");
                        tv.setTextSize(110);
                        break;
                    case 3:
                        df = new DecimalFormat("#.000");
                        tv.setTextSize(90);
                        break;
                    default:
                        df = new DecimalFormat("#.0");
                        tv.setTextSize(110);
                        break;
                }

                boolean calculo;
                //Si quedó de ultimo el mismo ponderado
                if(porcentajesTotales==100){
                    double prueba;
                    if(ajustesModel.isExamen())
                    {
                        // With both exam fields filled, the exam must lie within the grade limits
                        // and its weight within 0 to 100; otherwise a toast is shown and the
                        // average is kept without the exam.
                        if(!examen.getText().toString().isEmpty() && !porcExamen.getText().toString().isEmpty())
                        {
                            prueba = Double.parseDouble(examen.getText().toString());
                            double porcentajeExamen = Double.parseDouble(porcExamen.getText().toString());
                            if(!(prueba>ajustesModel.getMaxima() || prueba<ajustesModel.getMinima() || porcentajeExamen>100 || porcentajeExamen<0))
                            {
                                // Blends the coursework average with the exam by the exam's
                                // weight: a 5.0 average and an exam of 6 at 30% give 5.0 × 0.7 + 6
                                // × 0.3 = 5.3, which is then rounded again with the same mode.
                                suma = suma * (100-porcentajeExamen)/100 + prueba * porcentajeExamen/100;

                                //NOTA MAXIMA
                                if(ajustesModel.isAproximar())
                                    suma = redondearDecimales(suma,ajustesModel.getDecimales());
                                else if (!ajustesModel.isAproximar())
                                    suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                                // Stores the exam grade and weight, which onCreate reads back into
                                // the exam fields.
                                db.agregarExamen(String.valueOf(IDasignatura), String.valueOf(prueba), String.valueOf(porcentajeExamen));
                                calculo = true;
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),getString(R.string.asignatura_error_campos_examen), Toast.LENGTH_LONG).show();
                                calculo = false;
                            }

                        }
                        else
                        {
                            // Exam mode is on but no exam was entered: the stored exam is cleared,
                            // and exam mode is switched off in the model and on screen.
                            db.agregarExamen(String.valueOf(IDasignatura),null,null);
                            calculo = false;
                            ajustesModel.setExamen(false);
                            layAVA_ExamenFinal.setVisibility(View.GONE);
                            rdbAVA_ExamenFinal.setChecked(false);
                        }
                    }
                    else
                    {
                        // Exam mode is off: any stored exam is cleared.
                        db.agregarExamen(String.valueOf(IDasignatura),null,null);
                        calculo = false;
                    }

                    //DECIMALES AL MOSTRAR EL RESULTADO:
                    tv.setText(df.format(suma));
                }
                else
                {
                    // Below 100% the exam is not applied and exam mode is switched off; the stored
                    // exam is not touched in this branch.
                    calculo = false;
                    ajustesModel.setExamen(false);
                    layAVA_ExamenFinal.setVisibility(View.GONE);
                    rdbAVA_ExamenFinal.setChecked(false);
                }

                // Below 100%, na is the grade needed on the remaining share to reach the pass
                // mark: (pass − unrounded sum) divided by the remaining fraction. Example: pass
                // mark 4 and a sum of 2.0 at 50% give (4 − 2.0) / 0.5 = 4.0. The message depends
                // on whether na is above the maximum, below the minimum, or in between.
                if(porcentajesTotales<100){
                    double na = redondearDecimales((ajustesModel.getAprobacion()-sumaOriginal)/((100-porcentajesTotales)/100),ajustesModel.getDecimales());
                    double minimaRedondeada;

                    // na above the maximum means that even full marks on the rest cannot reach the
                    // pass mark; error_por_menor is shown.
                    if(na>ajustesModel.getMaxima()){
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        esperanza.setVisibility(View.VISIBLE);
                        mensajeActual=getString(R.string.error_por_menor);
                        esperanza.setText(mensajeActual);

                        //DECIMALES AL MOSTRAR EL RESULTADO:
                        if(ajustesModel.isAproximar())
                            minimaRedondeada = redondearDecimales(minima,ajustesModel.getDecimales());
                        else
                            minimaRedondeada = redondearDecimalesAbajo(minima,ajustesModel.getDecimales());
                        tv.setText(df.format(minimaRedondeada));
                    }
                    else if (na<ajustesModel.getMinima()){
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        esperanza.setVisibility(View.VISIBLE);
                        // This colour is replaced by the check after the three branches, which
                        // colours by the projected average.
                        tv.setTextColor(Color.BLUE);

                        mensajeActual=getResources().getString(R.string.asignatura_felicidades) + " " + nomAsignatura + " "+ getResources().getString(R.string.asignatura_faltando) + " " + redondearDecimales(100-porcentajesTotales,ajustesModel.getDecimales()) + "%" + getResources().getString(R.string.asignatura_left);
                        esperanza.setText(mensajeActual);

                        //DECIMALES AL MOSTRAR EL RESULTADO:
                        if(ajustesModel.isAproximar())
                            minimaRedondeada = redondearDecimales(minima,ajustesModel.getDecimales());
                        else
                            minimaRedondeada = redondearDecimalesAbajo(minima,ajustesModel.getDecimales());
                        tv.setText(df.format(minimaRedondeada));
                    }
                    else{
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        esperanza.setVisibility(View.VISIBLE);
                        tv.setTextColor(Color.BLACK);

                        mensajeActual=getString(R.string.asignatura_min_necesaria) + " " +redondearDecimales(100-porcentajesTotales,ajustesModel.getDecimales())+ getString(R.string.asignatura_min_necesaria_cont) + " " + na;
                        esperanza.setText(mensajeActual);

                        //DECIMALES AL MOSTRAR EL RESULTADO:
                        if(ajustesModel.isAproximar())
                            minimaRedondeada = redondearDecimales(minima,ajustesModel.getDecimales());
                        else
                            minimaRedondeada = redondearDecimalesAbajo(minima,ajustesModel.getDecimales());
                        tv.setText(df.format(minimaRedondeada));
                    }

                    // The colour follows the projected minimum average, not na: 4.1 against a pass
                    // mark of 4 is shown in blue.
                    if(minimaRedondeada >= ajustesModel.getAprobacion()){
                        tv.setTextColor(Color.BLUE);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                    }
                    else{
                        tv.setTextColor(Color.RED);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                    }

                    if(ajustesModel.isExamen())
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(),"1");
                    else
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(),"0");

                    // Below 100%, the stored average is the projected worst case, in which every
                    // remaining percentage gets the minimum grade.
                    db.modificarPromedio(String.valueOf(IDasignatura), String.valueOf(minimaRedondeada), mensajeActual, "100");

                    promedioGeneral = minimaRedondeada;
                }
                else if(calculo){
                    double aprobacionExamen=ajustesModel.getAprobacionExamen();
                    if(suma>=aprobacionExamen){
                        tv.setTextColor(Color.BLUE);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        mensajeActual=getResources().getString(R.string.asignatura_logrado);
                        esperanza.setVisibility(View.VISIBLE);
                        esperanza.setText(mensajeActual);
                    }
                    else{
                        tv.setTextColor(Color.RED);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                        esperanza.setVisibility(View.VISIBLE);
                        esperanza.setText(mensajeActual);
                    }
                    if(ajustesModel.isExamen()){
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(),ajustesModel.getTipo(),"1");
                    }
                    else {
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(),ajustesModel.getTipo(),"0");
                    }
                    db.modificarPromedio(String.valueOf(IDasignatura), String.valueOf(suma), mensajeActual, "100");

                    promedioGeneral = suma;
                }
                else{
                    double aprobacionPonderado=ajustesModel.getAprobacion();
                    if(suma >= aprobacionPonderado){
                        tv.setTextColor(Color.BLUE);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        mensajeActual=getResources().getString(R.string.asignatura_logrado);
                        esperanza.setVisibility(View.VISIBLE);
                        esperanza.setText(mensajeActual);
                    }
                    else{
                        tv.setTextColor(Color.RED);
                        resultado.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                        esperanza.setVisibility(View.VISIBLE);
                        esperanza.setText(mensajeActual);
                    }
                    if(ajustesModel.isExamen()){
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(),"1");
                    }
                    else {
                        db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(),"0");
                    }
                    db.modificarPromedio(String.valueOf(IDasignatura), String.valueOf(suma), mensajeActual, "100");

                    promedioGeneral = suma;
                }
                // Old grades are deleted before the new set is written; on the first save there is
                // nothing to delete, so only the flag is set.
                if(hayNotas)
                    db.eliminarNotas(String.valueOf(IDasignatura));
                else
                    hayNotas=true;

                // Reaching this point means every row passed the loop, so both lists hold exactly
                // cant entries, one per row, in screen order.
                for(int m=0; m<cant; m++) {
                    db.insertarNota(String.valueOf(IDasignatura), contNotas.get(m), contPorc.get(m));
                }

            }
            else{
                //Mensaje en caso de error al seleccionar los bordes
                String texto = getResources().getString(R.string.error_promedios_bordes) + " " + ajustesModel.getMinima() + " " + getResources().getString(R.string.error_promedios_y) + " " + ajustesModel.getMaxima() + ", " + getResources().getString(R.string.error_promedios_o_ajustar);

                //Diálogo en caso de error al seleccionar los bordes
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                abrirAjustes();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                // The bounds dialog either opens the settings, where the minimum and maximum can
                // be changed, or just closes.
                AlertDialog.Builder builder = new AlertDialog.Builder( VistaAsignatura.this);
                builder.setMessage(texto).setTitle(getResources().getString(R.string.error_campos)).setPositiveButton(getResources().getString(R.string.promedios_ir_ajustes), dialogClickListener).setNegativeButton(getResources().getString(R.string.promedios_ok), dialogClickListener).show();
            }
        }else {
            // An empty first grade only shows a toast; nothing is computed.
            Toast.makeText(getApplicationContext(), getString(R.string.error_vacio), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Computes the plain mean of all grade rows, ignoring percentages, and applies the final exam
     * whenever exam mode is on. An empty or "." grade shows a toast and stops; an out-of-range
     * grade marks the field and opens the bounds dialog instead of saving.
     */
    private void calculoSimple(){
        //Resetear ponderado anterior:
        suma=0;
        //Vector que almacenará las notas ingresadas
        List<String> contNotas = new ArrayList();

        boolean notaMenor = false;

        // The same row checks as the weighted calculation, but without a percentage.
        for (int l=0; l < cant; l++){
            String notaActual = notas.get(l).getText().toString();
            if (!notaActual.equals(".") && !notaActual.isEmpty()) {
                if(Double.parseDouble(notaActual)<=ajustesModel.getMaxima() && Double.parseDouble(notaActual)>=ajustesModel.getMinima()){
                    contNotas.add(notaActual);
                    suma+=Double.parseDouble(notaActual);
                }
                else{
                    notas.get(l).setError(getResources().getString(R.string.error));
                    l=cant;
                    notaMenor=true;
                }
            }
            else{
                Toast.makeText(this, getString(R.string.error_campos), Toast.LENGTH_LONG).show();
                notas.get(l).setError(getResources().getString(R.string.error));
                return;
            }
        }
        // Example: grades 4, 5 and 6 sum to 15, and dividing by cant (3) gives 5.0 before
        // rounding.
        if (!notaMenor) {
            //Ocultar el borde de resultado final
            tv.setVisibility(View.GONE);
            esperanza.setVisibility(View.GONE);
            resultado.setVisibility(View.GONE);

            //Calculamos el promedio simple
            suma/=cant;

            //Se aproxima a como el valor de decimales el resultado
            boolean calculo;

            //MAXIMA
            if(ajustesModel.isAproximar())
                suma = redondearDecimales(suma,ajustesModel.getDecimales());
            else if (!ajustesModel.isAproximar())
                suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

            //Calculo de decimales
            DecimalFormat df;
            switch (ajustesModel.getDecimales()) {
                case 0:
                    df = new DecimalFormat("#");
                    tv.setTextSize(110);
                    break;
                case 1:
                    df = new DecimalFormat("#.0");
                    tv.setTextSize(110);
                    break;
                case 2:
                    df = new DecimalFormat("#.00");
                    tv.setTextSize(110);
                    break;
                case 3:
                    df = new DecimalFormat("#.000");
                    tv.setTextSize(90);
                    break;
                default:
                    df = new DecimalFormat("#.0");
                    tv.setTextSize(110);
                    break;
            }

            // Unlike the weighted calculation, no 100% total is required here, so the exam is
            // blended in whenever both of its fields are valid.
            if(ajustesModel.isExamen()) {
                if (!examen.getText().toString().isEmpty() && !porcExamen.getText().toString().isEmpty()) {
                    double prueba = Double.parseDouble(examen.getText().toString());
                    double porcentajeExamen = Double.parseDouble(porcExamen.getText().toString());
                    if (!(prueba > ajustesModel.getMaxima() || prueba < ajustesModel.getMinima() || porcentajeExamen > 100 || porcentajeExamen < 0)) {
                        // With a 5.0 mean and an exam of 6 at 30%: 5.0 × 0.7 + 6 × 0.3 = 5.3.
                        suma = suma * (100 - porcentajeExamen) / 100 + prueba * porcentajeExamen / 100;

                        //MAXIMA
                        if(ajustesModel.isAproximar())
                            suma = redondearDecimales(suma,ajustesModel.getDecimales());
                        else if (!ajustesModel.isAproximar())
                            suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                        db.agregarExamen(String.valueOf(IDasignatura), String.valueOf(prueba), String.valueOf(porcentajeExamen));
                        calculo = true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.asignatura_error_campos_examen), Toast.LENGTH_LONG).show();
                        calculo = false;
                    }

                } else {
                    db.agregarExamen(String.valueOf(IDasignatura), null, null);
                    calculo = false;
                    ajustesModel.setExamen(false);
                    layAVA_ExamenFinal.setVisibility(View.GONE);
                    rdbAVA_ExamenFinal.setChecked(false);
                }
            } else {
                db.agregarExamen(String.valueOf(IDasignatura),null,null);
                calculo = false;
            }
            // tvFinal is taken after the exam blend and rounding. The average is stored as the
            // number itself, since the formatted text may use a decimal comma.
            String tvFinal = df.format(suma);
            tv.setText(tvFinal);

            //Calculo si logro o no superar el rendimiento de notas ingresadas
            if(!calculo){
                if(suma>=ajustesModel.getAprobacion()){
                    tv.setTextColor(Color.BLUE);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    mensajeActual=getResources().getString(R.string.asignatura_logrado);
                    esperanza.setText(mensajeActual);
                    esperanza.setVisibility(View.VISIBLE);
                }
                else{
                    tv.setTextColor(Color.RED);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                    esperanza.setText(mensajeActual);
                    esperanza.setVisibility(View.VISIBLE);
                }
            }
            else{
                double aprobacionExamen = ajustesModel.getAprobacionExamen();
                if(suma >= aprobacionExamen){
                    tv.setTextColor(Color.BLUE);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    mensajeActual=getResources().getString(R.string.asignatura_logrado);
                    esperanza.setText(mensajeActual);
                    esperanza.setVisibility(View.VISIBLE);
                }
                else{
                    tv.setTextColor(Color.RED);
                    resultado.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                    esperanza.setText(mensajeActual);
                    esperanza.setVisibility(View.VISIBLE);
                }
            }

            //Mostrar el resultado en DECIMALES
            tv.setText(df.format(suma));

            //Actualizar:

            if(ajustesModel.isExamen())
                db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(), "1");
            else
                db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(), "0");

            // The fourth value is the total, fixed at 100 for this type; the credits calculation
            // passes its total credits there instead.
            db.modificarPromedio(String.valueOf(IDasignatura), String.valueOf(suma), mensajeActual, "100");

            if(hayNotas)
                db.eliminarNotas(String.valueOf(IDasignatura));
            else
                hayNotas=true;

            // Grades are stored with a null percentage.
            for(int m=0; m<cant; m++) db.insertarNota(String.valueOf(IDasignatura), contNotas.get(m), null);
        }
        else {
            String texto = getResources().getString(R.string.error_promedios_bordes) + " " + ajustesModel.getMinima() + " " + getResources().getString(R.string.error_promedios_y) + " " + ajustesModel.getMaxima() + ", " + getResources().getString(R.string.error_promedios_o_ajustar);

            //Diálogo en caso de error al seleccionar los bordes
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Ir a ajustes
                            abrirAjustes();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder( VistaAsignatura.this);
            builder.setMessage(texto).setTitle(getResources().getString(R.string.error_campos)).setPositiveButton(getResources().getString(R.string.promedios_ir_ajustes), dialogClickListener).setNegativeButton(getResources().getString(R.string.promedios_ok), dialogClickListener).show();
        }
    }

    /**
     * Computes a credit-weighted average: each grade is multiplied by its credits, and the sum is
     * divided by the subject's total credits. When the entered credits fall short of the total, it
     * works out the grade needed on the missing credits and shows the average projected with the
     * minimum on them. Here an out-of-range grade only marks its field; no dialog opens.
     */
    private void calculoCreditos(){
        //Resetear ponderado anterior a 0
        suma=0;
        //Listas que almacenarán las notas y créditos ingresados
        List<String> contNotas = new ArrayList();
        List<String> contPorc = new ArrayList();
        double sumaPorcentajes=0;
        boolean notaMenor=false;

        //Variable con el total de créditos
        double creditosTotales;

        for (int l=0; l < cant; l++){
            String notaActual = notas.get(l).getText().toString();
            String porcActual = porcentajes.get(l).getText().toString();
            if (!notaActual.equals(".") && !notaActual.isEmpty()) {
                if (!porcActual.equals(".") && !porcActual.isEmpty()){
                    if(Double.parseDouble(notaActual)<=ajustesModel.getMaxima() && Double.parseDouble(notaActual)>=ajustesModel.getMinima()){
                        contNotas.add(notaActual);
                        contPorc.add(porcActual);

                        // Example: grade 5 with 3 credits and grade 6 with 2 credits add 15 + 12 =
                        // 27 to suma and 5 to the entered credits.
                        suma += Double.parseDouble(notaActual) * (Double.parseDouble(porcActual));

                        sumaPorcentajes+=Double.parseDouble(porcActual);
                    }
                    else {
                        notas.get(l).setError(getResources().getString(R.string.error));
                        l=cant;
                        notaMenor=true;
                    }
                }else {
                    Toast.makeText(this, getString(R.string.error_campos), Toast.LENGTH_LONG).show();
                    porcentajes.get(l).setError(getResources().getString(R.string.error));
                    return;
                }
            }
            else{
                Toast.makeText(this, getString(R.string.error_campos), Toast.LENGTH_LONG).show();
                notas.get(l).setError(getResources().getString(R.string.error));
                return;
            }
        }
        // An empty total is filled with the entered credits, and a total below them is raised to
        // match, so the total never ends up smaller than what was entered. The field is updated
        // this way even when a grade was out of range.
        if(txtAVA_TotalCreditos.getText().toString().isEmpty()){
            txtAVA_TotalCreditos.setText(String.valueOf(sumaPorcentajes));
            creditosTotales = sumaPorcentajes;
        }
        else{
            creditosTotales = Double.parseDouble(txtAVA_TotalCreditos.getText().toString());
        }

        //Incremento creditos automaticamente si son menos a los ingresados
        if(creditosTotales<sumaPorcentajes){
            txtAVA_TotalCreditos.setText(String.valueOf(sumaPorcentajes));
            creditosTotales = sumaPorcentajes;
        }

        // With an out-of-range grade, nothing is shown or saved; only the marked field signals it.
        if(!notaMenor) {
            tv.setVisibility(View.GONE);
            esperanza.setVisibility(View.GONE);
            resultado.setVisibility(View.GONE);

            DecimalFormat df;
            switch (ajustesModel.getDecimales()){
                case 0:
                    df = new DecimalFormat("#");
                    tv.setTextSize(110);
                    break;
                case 1:
                    df = new DecimalFormat("#.0");
                    tv.setTextSize(110);
                    break;
                case 2:
                    df = new DecimalFormat("#.00");
                    tv.setTextSize(110);
                    break;
                case 3:
                    df = new DecimalFormat("#.000");
                    tv.setTextSize(90);
                    break;
                default:
                    df = new DecimalFormat("#.0");
                    tv.setTextSize(110);
                    break;
            }

            String tvFinal;
            //Si corresponde a la cantidad de créditos totales, no cambia la dinámica
            if (creditosTotales == sumaPorcentajes) {

                suma = suma / (creditosTotales);

                //NOTA MAXIMA
                if(ajustesModel.isAproximar())
                    suma = redondearDecimales(suma,ajustesModel.getDecimales());
                else if (!ajustesModel.isAproximar())
                    suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                boolean calculo;
                double prueba;
                if(ajustesModel.isExamen())
                {
                    if(!examen.getText().toString().isEmpty() && !porcExamen.getText().toString().isEmpty())
                    {
                        prueba = Double.parseDouble(examen.getText().toString());
                        double porcentajeExamen = Double.parseDouble(porcExamen.getText().toString());
                        if(!(prueba>ajustesModel.getMaxima() || prueba<ajustesModel.getMinima() || porcentajeExamen>100 || porcentajeExamen<0))
                        {
                            // The same blend as the other types: an exam of 6 at 30% gives 5.4 ×
                            // 0.7 + 6 × 0.3 = 5.58.
                            suma = suma * (100-porcentajeExamen)/100 + prueba * porcentajeExamen/100;

                            //NOTA MAXIMA
                            if(ajustesModel.isAproximar())
                                suma = redondearDecimales(suma,ajustesModel.getDecimales());
                            else if (!ajustesModel.isAproximar())
                                suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                            db.agregarExamen(String.valueOf(IDasignatura), String.valueOf(prueba), String.valueOf(porcentajeExamen));
                            calculo = true;
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),getString(R.string.asignatura_error_campos_examen), Toast.LENGTH_LONG).show();
                            calculo = false;
                        }

                    }
                    else
                    {
                        db.agregarExamen(String.valueOf(IDasignatura),null, null);
                        calculo = false;
                        ajustesModel.setExamen(false);
                        layAVA_ExamenFinal.setVisibility(View.GONE);
                        rdbAVA_ExamenFinal.setChecked(false);
                    }
                }
                else
                {
                    db.agregarExamen(String.valueOf(IDasignatura),null, null);
                    calculo = false;
                }
                // Formatted after the optional exam blend and its second rounding.
                tvFinal=df.format(suma);
                tv.setText(tvFinal);
                
                esperanza.setVisibility(View.VISIBLE);
                // Without the exam in the calculation the regular pass mark applies. With it, the exam
                // pass mark applies.
                if(!calculo){
                    double aprobacionCreditos = ajustesModel.getAprobacion();
                    if(suma >= aprobacionCreditos){
                        mensajeActual=getResources().getString(R.string.asignatura_logrado);
                    }
                    else{
                        mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                    }
                }
                else{
                    double aprobacionExamen = ajustesModel.getAprobacionExamen();
                    if(suma >= aprobacionExamen){
                        mensajeActual=getResources().getString(R.string.asignatura_logrado);
                    }
                    else{
                        mensajeActual=getResources().getString(R.string.asignatura_nologrado);
                    }
                }
                esperanza.setText(mensajeActual);
            }
            //De lo contrario se muestra lo que falta para aprobar:
            else{
                // Credits are still missing, so exam mode is switched off and the exam is not
                // applied.
                ajustesModel.setExamen(false);
                layAVA_ExamenFinal.setVisibility(View.GONE);
                rdbAVA_ExamenFinal.setChecked(false);
                esperanza.setVisibility(View.VISIBLE);

                // The grade needed on the missing credits to reach the pass mark: (pass × total −
                // suma) / missing credits. Example: total 10, pass mark 4 and suma 27 over 5
                // credits give (40 − 27) / 5 = 2.6.
                double necesito = redondearDecimales((ajustesModel.getAprobacion()*(creditosTotales)-suma)/(creditosTotales-sumaPorcentajes),ajustesModel.getDecimales());
                // A needed grade above the maximum means that even full marks on the missing
                // credits fall short.
                if(necesito>ajustesModel.getMaxima()){
                    mensajeActual=getResources().getString(R.string.triste_realidad);
                }
                else if(necesito<ajustesModel.getMinima()){
                    // A needed grade below the minimum means that even the minimum on the missing
                    // credits reaches the pass mark; the message names how many credits are
                    // missing.
                    mensajeActual=getResources().getString(R.string.creditos_aprobado) + " " + (creditosTotales-sumaPorcentajes) + " " +getResources().getString(R.string.creditos);
                }
                else{
                    mensajeActual=getResources().getString(R.string.creditos_necesitas) + " " + necesito + " " + getResources().getString(R.string.creditos_en_los) + " " + (creditosTotales-sumaPorcentajes) + " " +getResources().getString(R.string.creditos_faltantes);
                }

                esperanza.setText(mensajeActual);

                // The projected average with the minimum on every missing credit: with minimum 1,
                // (27 + 1 × 5) / 10 = 3.2.
                suma += ajustesModel.getMinima() * (creditosTotales-sumaPorcentajes);

                suma = suma / (creditosTotales);

                //NOTA MAXIMA
                if(ajustesModel.isAproximar())
                    suma = redondearDecimales(suma,ajustesModel.getDecimales());
                else if (!ajustesModel.isAproximar())
                    suma = redondearDecimalesAbajo(suma,ajustesModel.getDecimales());

                // The average shown and saved is this projected value, not the average of the
                // entered credits alone.
                tvFinal =df.format(suma);
                tv.setText(tvFinal);
            }

            //AGREGAR DATOS DEL PONDERADO:

            if(hayNotas)
                db.eliminarNotas(String.valueOf(IDasignatura));
            else
                hayNotas=true;

            //Insertar las notas en la base de datos:
            for(int m=0; m<cant; m++) {
                db.insertarNota(String.valueOf(IDasignatura), contNotas.get(m), contPorc.get(m));
            }

            // The colour always uses the regular pass mark here, even when the exam was applied.
            if(suma >= ajustesModel.getAprobacion()){
                tv.setTextColor(Color.BLUE);
                resultado.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }
            else{
                tv.setTextColor(Color.RED);
                resultado.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }
            if(ajustesModel.isExamen()){
                db.modificarTipoExamen(ajustesModel.getIdAjustes(),ajustesModel.getTipo(),"1");
            }
            else {
                db.modificarTipoExamen(ajustesModel.getIdAjustes(), ajustesModel.getTipo(),"0");
            }

            // The total credits are saved with the average, where the other types pass 100.
            db.modificarPromedio(String.valueOf(IDasignatura), String.valueOf(suma), mensajeActual, String.valueOf(creditosTotales));
        }
    }

    /**
     * Opens the subject settings dialog on the current model; the activity is passed as both
     * constructor arguments.
     */
    private void abrirAjustes() {
        DialogAjustes dialogAjustes = new DialogAjustes(this, this);
        dialogAjustes.dialogAjustesAsignatura(ajustesModel);
    }

    /**
     * Writes the limits, pass marks, decimals and rounding mode to the database, and replaces the
     * in-memory model only if that write did not throw. The type and exam flag are not part of
     * this write; the calculations save them. Either outcome shows a toast.
     */
    public void setAjustesModel(AjustesModel ajustesModel) {
        try {
            db.modificarAjustes(ajustesModel.getIdAjustes(), String.valueOf(ajustesModel.getMaxima()), String.valueOf(ajustesModel.getMinima()), String.valueOf(ajustesModel.getAprobacion()), String.valueOf(ajustesModel.getDecimales()), String.valueOf(ajustesModel.getAprobacionExamen()), ajustesModel.isAproximar()?"1" : "0");
            this.ajustesModel = ajustesModel;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ava_ajustes_guardados), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ava_ajustes_error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the subject's settings row into ajustesModel, mapping columns by position. A subject
     * without settings gets a new row of type ponderado built from the preference defaults
     * (notaMaxima 7, notaMinima 1, notaAprobacion and aprobacionExamen 4, decimales 1,
     * aproximacion true), which is then read back; if that read still finds nothing, finish() is
     * called. The type radio and the column label are then set to match.
     */
    private void configuracionInicial() {
        Cursor ajustes = db.obtenerAjustes(String.valueOf(IDasignatura));
        if(ajustes.moveToFirst()){
            ajustesModel = new AjustesModel(ajustes.getString(0), ajustes.getString(1), ajustes.getString(2), ajustes.getDouble(3), ajustes.getDouble(4), ajustes.getDouble(5), ajustes.getInt(6), ajustes.getDouble(7), ajustes.getInt(8)==1, ajustes.getInt(9)==1);
        }else {
            db.insertarAjustes(String.valueOf(IDasignatura), "ponderado", sp.getString("notaMaxima", "7"), sp.getString("notaMinima", "1"), sp.getString("notaAprobacion", "4"), String.valueOf(sp.getInt("decimales", 1)), sp.getString("aprobacionExamen", "4"), "0", sp.getBoolean("aproximacion", true)?"1":"0");
            // The empty cursor is closed before it is replaced by the new query.
            ajustes.close();
            ajustes = db.obtenerAjustes(String.valueOf(IDasignatura));
            if(ajustes.moveToFirst()){
                ajustesModel = new AjustesModel(ajustes.getString(0), ajustes.getString(1), ajustes.getString(2), ajustes.getDouble(3), ajustes.getDouble(4), ajustes.getDouble(5), ajustes.getInt(6), ajustes.getDouble(7), ajustes.getInt(8)==1, ajustes.getInt(9)==1);
            }else finish();
        }

        // When this runs from onCreate the listeners are not attached yet, so setChecked here does
        // not reach onCheckedChanged, and the type in the model stays as read.
        switch (ajustesModel.getTipo()){
            case "ponderado":
                rdbAVA_Ponderado.setChecked(true);
                lblAVA_Porcentajes.setVisibility(View.VISIBLE);
                lblAVA_Porcentajes.setText(getResources().getString(R.string.text_porc));
                layAVA_Creditos.setVisibility(View.GONE);
                break;
            case "simple":
                rdbAVA_Simple.setChecked(true);
                lblAVA_Porcentajes.setVisibility(View.GONE);
                layAVA_Creditos.setVisibility(View.GONE);
                break;
            case "creditos":
                rdbAVA_Creditos.setChecked(true);
                lblAVA_Porcentajes.setVisibility(View.VISIBLE);
                lblAVA_Porcentajes.setText(getResources().getString(R.string.promedios_text_creditos));
                layAVA_Creditos.setVisibility(View.VISIBLE);
                break;
        }

        // Exam mode from the settings shows the exam fields and checks their radio.
        if (ajustesModel.isExamen()){
            layAVA_ExamenFinal.setVisibility(View.VISIBLE);
            rdbAVA_ExamenFinal.setChecked(true);
        }
        ajustes.close();
    }

    //METODO PARA REDONDEAR DECIMALES:
    public double redondearDecimales(double valorInicial, int numeroDecimales) {
        // Rounds half up to numeroDecimales places in two steps, on the fractional part only:
        // first to twice the places, then to the requested ones. Example with 1 place: 3.449 has
        // fraction 0.449; ×100 gives 44.9 → 45, /10 gives 4.5 → 5, /10 gives 0.5, so the result is
        // 3.5, where a single direct rounding would give 3.4. Taking the floor first keeps the
        // fraction between 0 and 1, negative values included.
        double parteEntera, resultado;
        resultado = valorInicial;
        parteEntera = Math.floor(resultado);
        //Se redondea primero con el doble de decimales y luego con los pedidos
        resultado=(resultado-parteEntera)*Math.pow(10, numeroDecimales)*Math.pow(10, numeroDecimales);
        resultado=Math.round(resultado);
        resultado=Math.round(resultado/Math.pow(10, numeroDecimales));
        resultado=(resultado/Math.pow(10, numeroDecimales))+parteEntera;
        return resultado;
    }

    /**
     * Truncates to numeroDecimales places: it shifts the fraction by the requested places, passes
     * it through redondearDecimales with the same places, then takes the floor. Example with 1
     * place: 3.47 gives 4.7, which stays 4.7, floors to 4, and yields 3.4. Because of the inner
     * rounding, 3.496 gives 4.96 → 5.0 → 5, which yields 3.5.
     */
    public double redondearDecimalesAbajo(double valorInicial, int numeroDecimales) {
            double parteEntera, resultado;
            resultado = valorInicial;
            parteEntera = Math.floor(resultado);
            resultado=(resultado-parteEntera)*Math.pow(10, numeroDecimales);
            resultado=redondearDecimales(resultado,numeroDecimales);
            resultado=Math.floor(resultado);
            resultado=(resultado/Math.pow(10, numeroDecimales))+parteEntera;
            return resultado;
    }

    //Actualizar Widget:
    public void actualizarWidget(){
        // Asks every placed HorarioAppWidget to redraw by broadcasting the standard update action
        // with all of their ids.
        Intent intent = (new Intent(this, HorarioAppWidget.class));
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] widgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this, HorarioAppWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);

        sendBroadcast(intent);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // Any object stored at the premium node counts as premium; a missing node deserialises to
        // null and turns the flag off. The ad wrapper follows the flag immediately.
        PremiumAccountDetails x = snapshot.getValue(PremiumAccountDetails.class);
        if (x != null){
            editor.putBoolean("galleta", true);
            espacioAnuncio.setVisibility(View.GONE);
        }
        else {
            editor.putBoolean("galleta", false);
            espacioAnuncio.setVisibility(View.VISIBLE);
        }
        editor.apply();
    }

    /**
     * A failed read leaves the stored flag and the ad wrapper as they were.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each type radio acts only on events where isChecked is true. Switching type updates the
        // column label, the credits section, the model type and the visibility of every percentage
        // field, the fixed row's included. The new type stays in memory until a calculation saves
        // it.
        switch (buttonView.getId()){
            case R.id.rdbAVA_Ponderado:
                if (isChecked){
                    lblAVA_Porcentajes.setVisibility(View.VISIBLE);
                    lblAVA_Porcentajes.setText(getResources().getString(R.string.text_porc));
                    layAVA_Creditos.setVisibility(View.GONE);
                    ajustesModel.setTipo("ponderado");
                    for(int i=0; i<porcentajes.size(); i++){
                        porcentajes.elementAt(i).setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.rdbAVA_Simple:
                if(isChecked){
                    lblAVA_Porcentajes.setVisibility(View.GONE);
                    layAVA_Creditos.setVisibility(View.GONE);
                    ajustesModel.setTipo("simple");
                    for(int i=0; i<porcentajes.size(); i++){
                        porcentajes.elementAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.rdbAVA_Creditos:
                if(isChecked){
                    lblAVA_Porcentajes.setVisibility(View.VISIBLE);
                    lblAVA_Porcentajes.setText(getResources().getString(R.string.promedios_text_creditos));
                    layAVA_Creditos.setVisibility(View.VISIBLE);
                    ajustesModel.setTipo("creditos");
                    for(int i=0; i<porcentajes.size(); i++){
                        porcentajes.elementAt(i).setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
