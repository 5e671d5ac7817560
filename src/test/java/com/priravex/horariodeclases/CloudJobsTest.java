/*
 * Robolectric tests of the account and cloud flows driven from MainActivity and Subscripcion
 * against the local DataBaseManager. They cover sign-in through an activity result, premium status
 * set through the purchase callback, and backup and restore under the account's node. They also
 * cover share codes under PUBLICO/HORARIOS_COMPARTIDOS, and the toasts for no network, no sign-in,
 * no premium and bad codes. Every test starts from the state set in estadoLimpio: an empty
 * database root, signed out, and a connected network. Database paths are read through leer, and
 * local contents are compared as text dumps built from the app's own backup queries.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priravex.horariodeclases.FireBaseClasses.FirebaseHorarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and premium check, cloud backup and restore, share and import, purchase. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * Node holding the signed-in account's data; HORARIOS and PREMIUM_ACCOUNT are read beneath it.
     */
    private static final String USUARIO = "USERS/uid-local-user/";
    private Application app;
    private DataBaseManager db;

    @Before
    public void estadoLimpio() {
        // Removing the root clears every path, so backups, premium records and share codes from an
        // earlier test cannot leak in.
        FirebaseDatabase.getInstance().getReference("").removeValue();
        FirebaseAuth.getInstance().signOut();
        app = RuntimeEnvironment.getApplication();
        db = new DataBaseManager(app);
        // Tests start online; red(false) switches the network off for the offline case.
        red(true);
    }

    @Test
    public void iniciaYCierraSesion() {
        MainActivity main = iniciarSesion();
        View cabecera = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header shows the signed-in account's name and email, and the login and logout
        // items swap visibility.
        assertEquals("Usuario local", texto(cabecera, R.id.navHeaderNombre));
        assertEquals("usuario@example.com", texto(cabecera, R.id.navHeaderCorreo));
        assertTrue(menu(main).findItem(R.id.nav_logout).isVisible());
        assertFalse(menu(main).findItem(R.id.nav_login).isVisible());

        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        // Idling lets the sign-out callback update the header and menu before they are read.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.estado_sesion_cerrada), texto(cabecera, R.id.navHeaderCorreo));
        assertTrue(menu(main).findItem(R.id.nav_login).isVisible());
        // Logout stores galleta as false; galleta is true once the account is premium, as another
        // test shows. The default of true makes a missing key fail.
        assertFalse(preferencias().getBoolean("galleta", true));
    }

    @Test
    public void inicioCanceladoSigueSinSesion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main).performIdentifierAction(R.id.nav_login, 0);
        // A cancelled result with no data must leave the user signed out with the login item still
        // shown.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(menu(main).findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void cuentaPremiumSinAnunciosNiLimiteYCuentaGratisConLimite() {
        // With five schedules stored, a free account's add action shows the limit message. A
        // premium account with the same five gets the new-schedule dialog containing txtDH_Nombre.
        for (int i = 0; i < 5; i++) {
            db.insertarHorarios("H" + i, "08:00", "14:00", "1", "1", "1", "1", "1", "0", "0");
        }
        MainActivity gratis = iniciarSesion();
        // The ad layout is visible while the account is not premium.
        assertEquals(View.VISIBLE, gratis.findViewById(R.id.layout_adView1).getVisibility());
        shadowOf(gratis).clickMenuItem(R.id.action_add_lista_horario);
        assertEquals(gratis.getString(R.string.subscripcion_limitehorario_mensaje),
                texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        hacerPremium();
        // A new MainActivity is built so it reads the premium state on creation.
        MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(preferencias().getBoolean("galleta", false));
        assertEquals(View.GONE, premium.findViewById(R.id.layout_adView1).getVisibility());
        shadowOf(premium).clickMenuItem(R.id.action_add_lista_horario);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtDH_Nombre));
    }

    @Test
    public void compraSinPagarYCuentaPremiumAbreSubscrito() {
        MainActivity main = iniciarSesion();
        menu(main).performIdentifierAction(R.id.nav_subscripcion, 0);
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(Subscripcion.class.getName(), abierta.getComponent().getClassName());
        Subscripcion subscripcion = Robolectric.buildActivity(Subscripcion.class, abierta).setup().get();
        // Without a completed payment, the purchase button toasts transaccion_fallida and writes
        // nothing under PREMIUM_ACCOUNT.
        subscripcion.findViewById(R.id.btnSubscripcionUA).performClick();
        idle();
        assertEquals(subscripcion.getString(R.string.transaccion_fallida), ShadowToast.getTextOfLatestToast());
        assertNull(leer(USUARIO + "PREMIUM_ACCOUNT").getValue());

        hacerPremium();
        // The purchase record sits under a child key, so its first child is read. Its
        // idTransaccion is the orderId from the purchase JSON that hacerPremium builds.
        assertEquals("GPA.1234", leer(USUARIO + "PREMIUM_ACCOUNT").getChildren().iterator().next()
                .child("idTransaccion").getValue());
        MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(premium).performIdentifierAction(R.id.nav_subscripcion, 0);
        // Once premium, the same drawer item opens Subscrito instead of Subscripcion.
        assertEquals(Subscrito.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subeTodoYRestauraLoSubido() {
        horarioCompleto();
        // antes dumps every local schedule including ids, so the restore must bring back the same
        // ids as well as the same rows.
        String antes = volcarTodo();
        iniciarSesion();
        hacerPremium();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_subir_datos);
        // Upload asks for confirmation first; aceptar presses its positive button.
        aceptar();
        assertEquals(main.getString(R.string.exito_carga_horario), ShadowToast.getTextOfLatestToast());
        // The backup is nested. It holds bloques, and under each subject its horas, eventos, notas
        // and ajustes, each stored as a list indexed from 0.
        DataSnapshot horario = leer(USUARIO + "HORARIOS").getChildren().iterator().next();
        assertEquals("Semestre", horario.child("titulo").getValue());
        assertEquals("1", horario.child("bloques/0/numero").getValue());
        assertEquals("Aula 3", horario.child("asignaturas/0/horas/0/sala").getValue());
        assertEquals("Examen", horario.child("asignaturas/0/eventos/0/tituloEvento").getValue());
        assertEquals("6.5", horario.child("asignaturas/0/notas/0/nota").getValue());
        assertEquals("Simple", horario.child("asignaturas/0/ajustes/0/tipo").getValue());

        // Deleting the first subject and adding another schedule makes the local data differ. The
        // dump after download must still equal antes, so the restore replaces local data rather
        // than merging into it.
        db.eliminarAsignatura("1");
        db.insertarHorarios("Otro", "09:00", "12:00", "1", "0", "0", "0", "0", "0", "0");
        shadowOf(main).clickMenuItem(R.id.action_bajar_datos);
        aceptar();
        assertEquals(main.getString(R.string.exito_descarga_horario), ShadowToast.getTextOfLatestToast());
        assertEquals(antes, volcarTodo());

        // With no schedule left on the phone, an upload keeps the backup.
        new DBHelper(app).getWritableDatabase().delete("horarios", null, null);
        shadowOf(main).clickMenuItem(R.id.action_subir_datos);
        aceptar();
        assertEquals(main.getString(R.string.error_existen_horarios), ShadowToast.getTextOfLatestToast());
        assertEquals("Semestre", leer(USUARIO + "HORARIOS").getChildren().iterator().next().child("titulo").getValue());
    }

    @Test
    public void nubeSinRedSinSesionOSinPremium() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_subir_datos);
        // Not signed in gives error_cuenta_desconectada.
        assertEquals(main.getString(R.string.error_cuenta_desconectada), ShadowToast.getTextOfLatestToast());

        main = iniciarSesion();
        red(false);
        shadowOf(main).clickMenuItem(R.id.action_bajar_datos);
        // Signed in with no network gives error_conexion.
        assertEquals(main.getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());

        red(true);
        shadowOf(main).clickMenuItem(R.id.action_subir_datos);
        // Signed in and online but not premium opens Subscripcion, and nothing is uploaded.
        assertEquals(Subscripcion.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(leer(USUARIO + "HORARIOS").getValue());
    }

    @Test
    public void compartirMuestraCodigoEImportarloCreaUnHorarioIgual() {
        horarioCompleto();
        // sinIds drops ids and owning keys, so the imported copy, which gets new ids, can be
        // compared with the original.
        String original = volcar("1", true);
        iniciarSesion();
        hacerPremium();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sharing is reached through the action mode opened by a long press on the first row.
        accionDeFila(main, R.id.action_share_listview_horario);
        aceptar();
        String codigo = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblCodigoCompartir)).getText().toString();
        // Only the length of the shown code is checked: 20 characters.
        assertEquals(20, codigo.length());

        importar(main, codigo);
        assertEquals(main.getString(R.string.exito_descarga_horario_compartido), ShadowToast.getTextOfLatestToast());
        // The list now holds two schedules, the original and the import, whose id is 2.
        assertEquals(2, ((ListView) main.findViewById(R.id.listViewHorarios)).getAdapter().getCount());
        assertEquals(original, volcar("2", true));
    }

    @Test
    public void importarRechazaCodigoVacioDesconocidoOViejo() {
        MainActivity main = iniciarSesion();
        // A blank code gives error_codigo_vacio.
        importar(main, "  ");
        assertEquals(main.getString(R.string.error_codigo_vacio), ShadowToast.getTextOfLatestToast());
        // A code that names no share gives error_existen_horarios_compartir.
        importar(main, "-NoExiste00000000000");
        assertEquals(main.getString(R.string.error_existen_horarios_compartir), ShadowToast.getTextOfLatestToast());

        // A share written directly and then given a timestamp 25 hours back: 25 × 3,600,000 ms is
        // 90,000,000 ms. The import must refuse it with the same toast as an unknown code.
        FirebaseDatabase.getInstance().getReference("PUBLICO/HORARIOS_COMPARTIDOS/viejo").setValue(
                new FirebaseHorarios("Viejo", "08:00", "14:00",
                        true, true, true, true, true, false, false, false, "15", false, null, null));
        FirebaseDatabase.getInstance().getReference("PUBLICO/HORARIOS_COMPARTIDOS/viejo/timestamp")
                .setValue(System.currentTimeMillis() - 25 * 3600_000L);
        importar(main, "viejo");
        assertEquals(main.getString(R.string.error_existen_horarios_compartir), ShadowToast.getTextOfLatestToast());
        // No refused import may leave a schedule behind in the local database.
        assertEquals(0, db.obtenerHorariosFirebase().getCount());
    }

    // One schedule with a block and a subject holding an hour, an event, a grade and settings, and
    // a second subject with only an hour.
    private void horarioCompleto() {
        // On a fresh database the schedule, its block and the first subject get id 1 and the
        // second subject gets id 2. The later rows refer to them by those strings.
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "0", "1", "1", "0", "0");
        db.insertarBloques("1", "1", "08:00", "09:30");
        db.insertarAsignaturas("1", "Mate", "Ana", "255");
        db.insertarHoras("1", "Lunes", "08:00", "09:30", "Aula 3");
        db.insertarEvento("1", "Examen", "A", "2030-05-04 10:00", "Tema 2");
        db.insertarNota("1", "6.5", "40");
        db.insertarAjustes("1", "Simple", "10", "1", "5", "1", "5", "0", "1");
        db.insertarAsignaturas("1", "Fisica", "Luis", "65280");
        // The hour for subject "2" belongs to the second subject, which has no events, grades or
        // settings.
        db.insertarHoras("2", "Martes", "10:00", "11:00", "Lab");
    }

    private MainActivity iniciarSesion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main).performIdentifierAction(R.id.nav_login, 0);
        // Sign-in starts an activity for result. The test sends back RESULT_OK with that same
        // intent as the data.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, signIn);
        // Idling lets the sign-in callback and the drawer update run before the activity is
        // returned.
        idle();
        return main;
    }

    // The one way an account becomes premium: the purchase callback, called here with a purchase
    // built by the test.
    private void hacerPremium() {
        Subscripcion subscripcion = Robolectric.buildActivity(Subscripcion.class).setup().get();
        // Idling afterwards lets the premium record's database write finish before callers read
        // it.
        subscripcion.onProductPurchased("cta_pm_hdc_2019",
                new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.1234\"}", "")));
        idle();
    }

    /**
     * Opens the import dialog from the menu, types the code, and confirms it.
     */
    private void importar(MainActivity main, String codigo) {
        shadowOf(main).clickMenuItem(R.id.action_bajar_compartido);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtCodigoCompartidoDialog)).setText(codigo);
        aceptar();
    }

    // Long-presses the first row and picks an item of its action mode.
    private void accionDeFila(MainActivity main, int accion) {
        ListView lista = main.findViewById(R.id.listViewHorarios);
        // The first row's view comes straight from the adapter, and the long-click listener is
        // called directly to start the action mode.
        View fila = lista.getAdapter().getView(0, null, lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila, 0, lista.getAdapter().getItemId(0));
        try {
            // The action mode is held in a private field of MainActivity, so reflection reaches
            // its menu. A reflection failure becomes an AssertionError, so the test fails.
            java.lang.reflect.Field campo = MainActivity.class.getDeclaredField("mActionMode");
            campo.setAccessible(true);
            ((ActionMode) campo.get(main)).getMenu().performIdentifierAction(accion, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Idling runs whatever the chosen action posted before the caller reads the next dialog.
        idle();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AppCompat AlertDialog,
     * then idles so the work it starts has run.
     */
    private void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Replaces the active network with a Wi-Fi network in the given state.
     * NetworkUtils.isNetworkConnected reads only getActiveNetworkInfo().isConnected().
     */
    private void red(boolean conectada) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                conectada ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Reads a path once. The one-slot array lets the anonymous listener hand the snapshot out, and
     * idling runs the callback. Returns null if the callback never ran; a cancelled read is
     * ignored.
     */
    private DataSnapshot leer(String ruta) {
        final DataSnapshot[] leido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                leido[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return leido[0];
    }

    /**
     * Concatenates the full dump, ids included, of every schedule in the order the query returns
     * them.
     */
    private String volcarTodo() {
        StringBuilder s = new StringBuilder();
        Cursor horarios = db.obtenerHorariosFirebase();
        while (horarios.moveToNext()) {
            s.append(volcar(horarios.getString(0), false));
        }
        horarios.close();
        return s.toString();
    }

    // A schedule and every row under it, read through the app's backup queries; sinIds leaves
    // out the row ids and owning keys.
    private String volcar(String idHorario, boolean sinIds) {
        // With sinIds, child rows skip their first two columns, the row id and the owning key. The
        // schedule row has only its id to skip, so it uses desde / 2: 1 with sinIds, 0 without.
        int desde = sinIds ? 2 : 0;
        StringBuilder s = new StringBuilder(filas(db.obtenerHorarioFirebase(idHorario), desde / 2));
        s.append(filas(db.obtenerBloquesFirebase(idHorario), desde));
        Cursor a = db.obtenerAsignaturasFirebase(idHorario);
        // Each subject's own columns go first, followed by its hours, events, grades and settings.
        while (a.moveToNext()) {
            for (int i = desde; i < a.getColumnCount(); i++) {
                s.append(a.getString(i)).append('|');
            }
            // The subject id is taken from column 0 whatever desde is, so its child rows can still
            // be queried.
            String id = a.getString(0);
            s.append('\n').append(filas(db.obtenerHorasFirebase(id), desde)).append(filas(db.obtenerEventosFirebase(id), desde))
                    .append(filas(db.obtenerNotasFirebase(id), desde)).append(filas(db.obtenerAjustesFirebase(id), desde));
        }
        a.close();
        return s.toString();
    }

    /**
     * Writes each row's columns from desde on, each followed by '|', one row per line, and closes
     * the cursor. A NULL column appends the text "null".
     */
    private static String filas(Cursor c, int desde) {
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = desde; i < c.getColumnCount(); i++) {
                s.append(c.getString(i)).append('|');
            }
            s.append('\n');
        }
        c.close();
        return s.toString();
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Named preference file; the default preferences are a separate store.
     */
    private SharedPreferences preferencias() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks and listeners finish before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
