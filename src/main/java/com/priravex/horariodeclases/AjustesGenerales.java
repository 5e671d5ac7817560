/*
 * Lets the user change app-wide settings and keeps the screen's values in fields until it is left.
 * onCreate applies the stored theme, then copies each stored value into its widget, using the same
 * defaults as the code that reads them. onClick opens the system tone picker, and onActivityResult
 * keeps the chosen URI in the ringtone field. Back and Up both go through onBackPressed, which
 * calls guardarAjustes to write every widget to its store, then restarts the calling screen and
 * finishes this one.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * General settings, opened with the extras intent_ajuste ("listaHorario", "Horario" or
 * "HorarioAsignatura") and idHorario. Each value goes to the store, key and type its readers use:
 * the file named by preference_file_key for the grading defaults, notification minutes, grid text
 * size, events order and widget average; the default preferences for the theme and the
 * notification sound, vibration and ringtone. Everything is saved when the screen is left (back
 * or up), and the screen that opened it, which finished itself, is started again.
 */
public class AjustesGenerales extends AppCompatActivity implements View.OnClickListener {

    /**
     * Spinner position i maps to TEMAS[i] both when loading and when saving, so this order must
     * match the entries of the spAG_Tema spinner.
     */
    private static final String[] TEMAS = {"cafe", "azul", "rojo", "verde", "rosa"};
    /**
     * Position 0 is "tiempo" and 1 is "prioridad", the same mapping the ternary in onCreate uses
     * when loading.
     */
    private static final String[] ORDEN_EVENTOS = {"tiempo", "prioridad"};
    /**
     * Ties the result in onActivityResult to the picker started in onClick.
     */
    private static final int RC_RINGTONE = 1912;

    /**
     * Named-file store for grades, minutes, grid size, event order and average; set in onCreate
     * before any other method here runs.
     */
    private SharedPreferences sp;
    /**
     * Default store for theme and notification sound settings, also read by the theme switch in
     * onCreate.
     */
    private SharedPreferences preferences;
    private String intentAjuste;
    private String idHorario;
    /**
     * URI text of the chosen notification tone. It is loaded in onCreate, replaced by
     * onActivityResult and only reaches the store through guardarAjustes.
     */
    private String ringtone;

    private Spinner spAG_Tema, spAG_Decimales, spAG_OrdenarEventos;
    private EditText txtAG_NotaMaxima, txtAG_NotaMinima, txtAG_NotaAprobacion, txtAG_AprobacionExamen;
    private EditText txtAG_MinutosNotificacion, txtAG_TamanoHorario;
    private CheckBox chkAG_Aproximacion, chkAG_MostrarPromedio, chkAG_Sonido, chkAG_Vibracion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use it; a value that
        // matches no case skips setTheme.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String temacolor = preferences.getString("color_tema","cafe");
        switch (temacolor){
            case "cafe": setTheme(R.style.AppTheme);
                break;
            case "azul": setTheme(R.style.AppThemeBlue);
                break;
            case "rojo": setTheme(R.style.AppThemeRed);
                break;
            case "rosa": setTheme(R.style.AppThemePink);
                break;
            case "verde": setTheme(R.style.AppThemeGreen);
                break;
        }
        setContentView(R.layout.activity_ajustes_generales);

        //Mostrar el boton de retorno en ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ajustes_titulo));

        // Either extra may be null: a null intent_ajuste sends the user back to MainActivity, and
        // idHorario is only forwarded, never read.
        intentAjuste = getIntent().getStringExtra("intent_ajuste");
        idHorario = getIntent().getStringExtra("idHorario");
        sp = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        spAG_Tema = findViewById(R.id.spAG_Tema);
        txtAG_NotaMaxima = findViewById(R.id.txtAG_NotaMaxima);
        txtAG_NotaMinima = findViewById(R.id.txtAG_NotaMinima);
        txtAG_NotaAprobacion = findViewById(R.id.txtAG_NotaAprobacion);
        txtAG_AprobacionExamen = findViewById(R.id.txtAG_AprobacionExamen);
        spAG_Decimales = findViewById(R.id.spAG_Decimales);
        chkAG_Aproximacion = findViewById(R.id.chkAG_Aproximacion);
        txtAG_MinutosNotificacion = findViewById(R.id.txtAG_MinutosNotificacion);
        txtAG_TamanoHorario = findViewById(R.id.txtAG_TamanoHorario);
        spAG_OrdenarEventos = findViewById(R.id.spAG_OrdenarEventos);
        chkAG_MostrarPromedio = findViewById(R.id.chkAG_MostrarPromedio);
        chkAG_Sonido = findViewById(R.id.chkAG_Sonido);
        chkAG_Vibracion = findViewById(R.id.chkAG_Vibracion);
        Button btnAG_Ringtone = findViewById(R.id.btnAG_Ringtone);

        //Valores actuales, con los mismos valores por defecto que usan quienes los leen
        spAG_Tema.setSelection(Math.max(0, Arrays.asList(TEMAS).indexOf(temacolor)));
        txtAG_NotaMaxima.setText(sp.getString("notaMaxima","7"));
        txtAG_NotaMinima.setText(sp.getString("notaMinima","1"));
        txtAG_NotaAprobacion.setText(sp.getString("notaAprobacion","4"));
        txtAG_AprobacionExamen.setText(sp.getString("aprobacionExamen","4"));
        // decimales is stored as the spinner position itself, so position 2 means value 2.
        spAG_Decimales.setSelection(sp.getInt("decimales",1));
        chkAG_Aproximacion.setChecked(sp.getBoolean("aproximacion",true));
        txtAG_MinutosNotificacion.setText(String.valueOf(sp.getInt("minutosNotificacion",15)));
        // The float is shown with a decimal, so the default 9 appears as "9.0".
        txtAG_TamanoHorario.setText(String.valueOf(sp.getFloat("tamano_horario",9)));
        // Any stored value other than "prioridad" selects position 0, "tiempo".
        spAG_OrdenarEventos.setSelection(sp.getString("ordenar_eventos","tiempo").equals("prioridad") ? 1 : 0);
        chkAG_MostrarPromedio.setChecked(sp.getBoolean("mostrar_promedio",false));
        chkAG_Sonido.setChecked(preferences.getBoolean("sonido_notificacion",true));
        chkAG_Vibracion.setChecked(preferences.getBoolean("vibracion_notificacion",true));
        // Kept as stored text; onClick parses it into a Uri only to preselect the current tone in
        // the picker.
        ringtone = preferences.getString("ringtone_notificacion","DEFAULT_SOUND");

        btnAG_Ringtone.setOnClickListener(this);
    }

    //Selector de tono de notificacion del sistema
    @Override
    public void onClick(View v) {
        // Limits the picker to notification tones and preselects the current one.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone));
        startActivityForResult(intent, RC_RINGTONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing result or a null picked URI leaves ringtone unchanged.
        if (requestCode == RC_RINGTONE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                ringtone = uri.toString();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up uses the same save-and-restart path as back, so both ways out save the settings.
        onBackPressed();
        return true;
    }

    /**
     * Saves and starts again the screen that opened this one ("listaHorario" or any other value
     * goes to MainActivity), which reads the new values in its onCreate.
     */
    @Override
    public void onBackPressed(){
        // Saving first lets the restarted screen read the new values in its onCreate.
        guardarAjustes();
        Intent intent;
        if ("Horario".equals(intentAjuste)) {
            intent = new Intent(this, Horario.class);
            // The schedule screens get back the same idHorario they passed in.
            intent.putExtra("idHorario", idHorario);
        } else if ("HorarioAsignatura".equals(intentAjuste)) {
            intent = new Intent(this, HorarioAsignaturas.class);
            intent.putExtra("idHorario", idHorario);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing keeps this settings screen off the back stack once the caller is restarted.
        finish();
    }

    private void guardarAjustes() {
        // All named-file values go through one editor and are committed together by apply.
        SharedPreferences.Editor editor = sp.edit();
        guardarNota(editor, "notaMaxima", txtAG_NotaMaxima);
        guardarNota(editor, "notaMinima", txtAG_NotaMinima);
        guardarNota(editor, "notaAprobacion", txtAG_NotaAprobacion);
        guardarNota(editor, "aprobacionExamen", txtAG_AprobacionExamen);
        editor.putInt("decimales", spAG_Decimales.getSelectedItemPosition());
        editor.putBoolean("aproximacion", chkAG_Aproximacion.isChecked());
        // An empty or non-integer field, such as "" or "1.5", throws here, and minutosNotificacion
        // keeps its stored value.
        try {
            editor.putInt("minutosNotificacion", Integer.parseInt(txtAG_MinutosNotificacion.getText().toString().trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // "12" saves 12.0f; unreadable text such as "abc" keeps the stored size.
            editor.putFloat("tamano_horario", Float.parseFloat(txtAG_TamanoHorario.getText().toString().trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The selected position indexes ORDEN_EVENTOS, so position 1 saves "prioridad".
        editor.putString("ordenar_eventos", ORDEN_EVENTOS[spAG_OrdenarEventos.getSelectedItemPosition()]);
        editor.putBoolean("mostrar_promedio", chkAG_MostrarPromedio.isChecked());
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();

        // Theme and notification settings go to the default store through a separate editor.
        preferences.edit()
                .putString("color_tema", TEMAS[spAG_Tema.getSelectedItemPosition()])
                .putBoolean("sonido_notificacion", chkAG_Sonido.isChecked())
                .putBoolean("vibracion_notificacion", chkAG_Vibracion.isChecked())
                .putString("ringtone_notificacion", ringtone)
                .apply();
    }

    // The readers parse these Strings as doubles, so an empty or unreadable field keeps the stored
    // value.
    private void guardarNota(SharedPreferences.Editor editor, String clave, EditText campo) {
        // Trimming means " 5 " is saved as "5".
        String texto = campo.getText().toString().trim();
        try {
            // Parsing only validates; what is stored is the trimmed text, so "6.5" is saved as
            // "6.5" and "6,5" is rejected.
            Double.parseDouble(texto);
            editor.putString(clave, texto);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
