/*
 * Drives the subject menu screen under Robolectric against a database seeded before each test with
 * one schedule and one subject (id 1), with the Firebase user signed out first. Each test opens
 * the screen through abrir with those ids as intent extras. It then checks the labels and progress
 * bar, the activities the two panels start, and how the edit dialog changes both the action bar
 * title and the stored subject row.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The subject menu, opened the way the grid and the list open it. */
@RunWith(RobolectricTestRunner.class)
public class MenuAsignaturaTest {
    /**
     * Setup and the tests share this manager: rows inserted before opening are what the screen
     * reads, and rows read after saving show what it wrote.
     */
    private DataBaseManager db;

    @Before
    public void asignatura() {
        FirebaseAuth.getInstance().signOut();
        db = new DataBaseManager(RuntimeEnvironment.getApplication());
        db.insertarHorarios("H", "08:00", "18:00", "1", "1", "1", "1", "1", "0", "0");
        // The colour is stored as the decimal text of the ARGB int 0xFF1565C0; the edit test later
        // expects the saved colour to differ from it.
        db.insertarAsignaturas("1", "Mat", "Ana", String.valueOf(0xFF1565C0));
    }

    /**
     * Package-visible so other tests can open the menu the same way; setup() takes the activity
     * through create, start and resume, so the labels are already filled when the assertions run.
     */
    static MenuAsignatura abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuAsignatura.class);
        intent.putExtra("idAsignatura", "1");
        intent.putExtra("idHorario", "1");
        return Robolectric.buildActivity(MenuAsignatura.class, intent).setup().get();
    }

    private static String texto(MenuAsignatura m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraEventosYPromedioYAbreEventosYNotas() {
        // Priorities A, A and C: the assertions below show A counted as high and C as low, giving
        // counts of 2, 0 and 1.
        db.insertarEvento("1", "P1", "A", "2030-01-01 10:00", null);
        db.insertarEvento("1", "P2", "A", "2030-01-02 10:00", null);
        db.insertarEvento("1", "T", "C", "2030-01-03 10:00", "");
        // The weights 40 and 30 add up to 70, which the progress bar shows against the total of
        // 100 stored by modificarPromedio.
        db.insertarNota("1", "6", "40");
        db.insertarNota("1", "5", "30");
        db.modificarPromedio("1", "4.2", "En el 30.0% restante necesitas como mínimo un 2.0", "100");

        MenuAsignatura m = abrir();
        assertEquals("Mat", m.getSupportActionBar().getTitle());
        assertEquals(m.getString(R.string.ama_alta, 2), texto(m, R.id.lblAMA_AltaPrioridad));
        assertEquals(m.getString(R.string.ama_media, 0), texto(m, R.id.lblAMA_MediaPrioridad));
        assertEquals(m.getString(R.string.ama_baja, 1), texto(m, R.id.lblAMA_BajaPrioridad));
        // The label shows the stored text 4.2, not an average recomputed from the two grades.
        assertEquals(m.getString(R.string.ama_calificaciones, "4.2"), texto(m, R.id.lblAMA_Promedio));
        assertEquals("En el 30.0% restante necesitas como mínimo un 2.0", texto(m, R.id.lblAMA_Mensaje));
        ProgressBar barra = m.findViewById(R.id.pbrAMA_ProgressBar);
        assertEquals(100, barra.getMax());
        assertEquals(70, barra.getProgress());

        // Each panel click starts an activity, and getNextStartedActivity consumes it, so the
        // second call sees only the grades screen.
        m.findViewById(R.id.layAMA_Eventos).performClick();
        Intent eventos = shadowOf(m).getNextStartedActivity();
        assertEquals(Eventos.class.getName(), eventos.getComponent().getClassName());
        assertEquals("1", eventos.getStringExtra("idAsignatura"));
        m.findViewById(R.id.layAMA_Calificaciones).performClick();
        Intent notas = shadowOf(m).getNextStartedActivity();
        assertEquals(VistaAsignatura.class.getName(), notas.getComponent().getClassName());
        assertEquals("1", notas.getStringExtra("idAsignatura"));
        assertEquals("1", notas.getStringExtra("idHorario"));
    }

    @Test
    public void sinNotasNiEventosMuestraElMensajePorDefecto() {
        // With nothing stored, the high-priority count reads 0, the average label falls back to
        // its plain title and the bar stays at 0.
        MenuAsignatura m = abrir();
        assertEquals(m.getString(R.string.ama_alta, 0), texto(m, R.id.lblAMA_AltaPrioridad));
        assertEquals(m.getString(R.string.ama_mis_calificaciones), texto(m, R.id.lblAMA_Promedio));
        assertEquals(m.getString(R.string.ama_mensaje_default), texto(m, R.id.lblAMA_Mensaje));
        assertEquals(0, ((ProgressBar) m.findViewById(R.id.pbrAMA_ProgressBar)).getProgress());
    }

    @Test
    public void editaNombreProfesorYColorYRechazaElNombreVacio() {
        MenuAsignatura m = abrir();
        // Opens the edit dialog through the options menu; it is prefilled from the stored row and
        // hides the room field.
        shadowOf(m).clickMenuItem(R.id.action_modificar);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        EditText nombre = dialogo.findViewById(R.id.asignaturasHNombres);
        EditText profesor = dialogo.findViewById(R.id.asignaturasHProfesor);
        assertEquals("Mat", nombre.getText().toString());
        assertEquals("Ana", profesor.getText().toString());
        assertEquals(View.GONE, dialogo.findViewById(R.id.asignaturasHSala).getVisibility());

        // An empty name is refused with a toast and the dialog stays open, so the same fields can
        // be reused below.
        nombre.setText("");
        dialogo.findViewById(R.id.botonAsignaturaHGuardar).performClick();
        assertEquals(m.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());

        // A new hue from the colour picker, taken by touching the top of its hue bar.
        dialogo.findViewById(R.id.asignaturaHColorButton).performClick();
        // Idling the main looper lets the picker dialog show before it is fetched as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog selector = (AlertDialog) ShadowDialog.getLatestDialog();
        View tono = selector.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        long t = SystemClock.uptimeMillis();
        tono.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, tono.getHeight() / 3f, 0));
        tono.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, tono.getHeight() / 3f, 0));
        // Accepting the picker hands its colour back to the edit dialog; the second idle flushes
        // that before saving.
        selector.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        nombre.setText("Física");
        // An empty professor is accepted, because only the name is required.
        profesor.setText("");
        dialogo.findViewById(R.id.botonAsignaturaHGuardar).performClick();
        assertFalse(dialogo.isShowing());
        assertEquals("Física", m.getSupportActionBar().getTitle());
        // Columns 0, 5 and 6 of obtenerUnicaAsignatura hold the name, professor and colour; the
        // colour is only checked to differ from the seeded one.
        Cursor c = db.obtenerUnicaAsignatura("1");
        assertTrue(c.moveToFirst());
        assertEquals("Física", c.getString(0));
        assertEquals("", c.getString(5));
        assertNotEquals(0xFF1565C0, c.getInt(6));
        c.close();
    }
}
