package com.priravex.horariodeclases;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by MainActivity instead of Subscripcion when the account is already premium. It only says
 * so; back and the up arrow return to MainActivity, which finished itself, as in Subscripcion.
 */
public class Subscrito extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String temacolor = sharedPreferences.getString("color_tema","cafe");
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
        setContentView(R.layout.activity_subscrito);

        //Mostrar el boton de retorno en ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
