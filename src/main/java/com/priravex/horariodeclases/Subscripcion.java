/*
 * Screen for buying the premium product through the anjlab BillingProcessor and recording the
 * purchase in Firebase. onCreate applies the chosen theme, starts billing and wires the button,
 * and onStart requires a signed-in Firebase user and refreshes the price label after a short
 * delay. A click runs a chain of checks and then launches the purchase flow. Its result comes back
 * through onActivityResult to the processor, which calls onProductPurchased or onBillingError. A
 * successful purchase stores the user id, email and order id under the user's node and returns to
 * MainActivity.
 */
package com.priravex.horariodeclases;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.priravex.horariodeclases.FireBaseClasses.PremiumAccountDetails;

public class Subscripcion extends AppCompatActivity implements BillingProcessor.IBillingHandler, View.OnClickListener {

    private BillingProcessor bp;
    private Button btnSubscripcionUA;
    private static final int RC_SIGN_IN = 1911;
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String temacolor = sharedPreferences.getString("color_tema","cafe");
        // setTheme must run before setContentView to take effect; an unknown value keeps the
        // activity's manifest theme.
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
        setContentView(R.layout.activity_subscripcion);

        //Mostrar el boton de retorno en ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btnSubscripcionUA = findViewById(R.id.btnSubscripcionUA);

        //intializar billing processor
        bp = BillingProcessor.newBillingProcessor(this, "YOUR_LICENSE_KEY", this);
        bp.initialize();
        // getPurchaseListingDetails returns null while details are not available, so the resulting
        // NullPointerException is caught and the button keeps its layout text; onStart tries
        // again.
        try {
            String price = bp.getPurchaseListingDetails("cta_pm_hdc_2019").priceText;
            btnSubscripcionUA.setText(getResources().getString(R.string.subscripcion_unano) + "\n" + price + "**");
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        //Firebase variables
        mAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        // Purchase records are written under the "USERS" node, keyed by user id.
        databaseReference = firebaseDatabase.getReference("USERS");

        btnSubscripcionUA.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        currentUser = mAuth.getCurrentUser();
        // Without a signed-in user the screen closes, since the purchase record needs the user's
        // id and email.
        if(currentUser == null){
            finish();
        }
        // The 300 ms delay gives billing time to load the listing details. This label adds the
        // currency code before the price text, and each field comes from its own lookup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Obtener el precio del producto
                try {
                    String price = bp.getPurchaseListingDetails("cta_pm_hdc_2019").priceText;
                    String signature = bp.getPurchaseListingDetails("cta_pm_hdc_2019").currency;
                    String validacion;

                    validacion = getResources().getString(R.string.subscripcion_unano) + "\n" + signature + " " + price + "**";

                    btnSubscripcionUA.setText(validacion);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            // Releases the billing service connection opened by initialize().
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Back always opens MainActivity and closes this screen, rather than only returning to the
        // previous one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        //Checkear los detalles de la transaccion
        if(details != null) {
            //Obtener el IdTransaccion de google
            String idTransaccion = details.purchaseInfo.purchaseData.orderId;
            //Enviar el idtransaccion, email & idusuario a la clase PremiumAccountDetails, luego al servidor
            databaseReference.child(currentUser.getUid()).child("PREMIUM_ACCOUNT").push()
                    .setValue(new PremiumAccountDetails(currentUser.getUid(), currentUser.getEmail(), idTransaccion));

            Toast.makeText(this, getResources().getString(R.string.transaccion_exito), Toast.LENGTH_SHORT).show();
            finish();
            onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.transaccion_error_detalles), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, getResources().getString(R.string.transaccion_fallida), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at the purchase flow's result; only results
        // it does not handle go to the default handler.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, signed-in user, button id, billing service and one-time
        // purchase support. The last two fail without any message.
        if(NetworkUtils.isNetworkConnected(this)) {
            if (currentUser != null) {
                int id = v.getId();

                if (id == R.id.btnSubscripcionUA) {
                    if (BillingProcessor.isIabServiceAvailable(this)) {
                        if (bp.isOneTimePurchaseSupported()) {
                            // Consuming the product first lets the same one-time product be bought
                            // again; the purchase flow then starts.
                            bp.consumePurchase("cta_pm_hdc_2019");
                            bp.purchase(this, "cta_pm_hdc_2019");
                        }
                    }
                }

            } else {
                //Explicar los motivos por los cuales se debe estar conectado
                Toast.makeText(this, getResources().getString(R.string.error_cuenta_desconectada), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
        }
    }
}
