/*
 * Drives the grades screen of one subject under Robolectric, seeded before each test with one
 * schedule and one subject (id 1). Tests type grades and weights into the dynamic rows through
 * notas and press save through clic. They then compare the result and message labels, and through
 * guardado what was written to the subject and grade tables. The cases cover weighted, simple,
 * credit and final-exam calculations, removing loaded rows, and a grade off the scale that leads
 * to the settings dialog. The default locale is captured and restored after each test because one
 * test switches to comma decimals.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The grades of a subject, opened the way its menu opens them, with the app-wide defaults
 * (scale 1 to 7, pass mark 4, exam pass mark 4, one decimal, rounding).
 */
@RunWith(RobolectricTestRunner.class)
public class VistaAsignaturaTest {
    private DataBaseManager db;
    private VistaAsignatura va;
    /**
     * Captured when JUnit creates the instance for a test, before the test can change it; idioma()
     * puts it back afterwards.
     */
    private final Locale idioma = Locale.getDefault();

    @After
    public void idioma() {
        Locale.setDefault(idioma);
    }

    @Before
    public void asignatura() {
        FirebaseAuth.getInstance().signOut();
        db = new DataBaseManager(RuntimeEnvironment.getApplication());
        db.insertarHorarios("H", "08:00", "18:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarAsignaturas("1", "Mat", "Ana", "0");
    }

    private void abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VistaAsignatura.class);
        intent.putExtra("idAsignatura", "1");
        intent.putExtra("idHorario", "1");
        // Each call builds a new activity, so a second abrir shows only what the first one saved.
        va = Robolectric.buildActivity(VistaAsignatura.class, intent).setup().get();
    }

    private void clic(int id) {
        va.findViewById(id).performClick();
        // Idling after each click lets posted work, such as dialogs and toasts, finish before the
        // test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the grade rows, adding rows as needed: nota, peso, nota, peso... */
    private void notas(String... valores) {
        ((EditText) va.findViewById(R.id.as_nota1)).setText(valores[0]);
        ((EditText) va.findViewById(R.id.as_porc1)).setText(valores[1]);
        // Values come in grade and weight pairs, so an odd count would index past the end. The
        // first pair always goes into row 1, and each further pair adds a row with as_agregar and
        // fills its newest fields in va.notas and va.porcentajes. Calling notas again overwrites
        // row 1 and adds rows after any existing ones.
        for (int i = 2; i < valores.length; i += 2) {
            clic(R.id.as_agregar);
            EditText nota = va.notas.lastElement(), peso = va.porcentajes.lastElement();
            nota.setText(valores[i]);
            peso.setText(valores[i + 1]);
        }
    }

    /** Grade rows the user sees (each shows a grade and a weight field). */
    private int filasVisibles() {
        // Counts only shown fields, so any row that as_quitar took off screen is left out, and
        // halves the count because each row has two fields.
        return camposVisibles((ViewGroup) va.findViewById(R.id.as_dinamico)) / 2;
    }

    private static int camposVisibles(ViewGroup grupo) {
        int n = 0;
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View v = grupo.getChildAt(i);
            // isShown also requires every ancestor to be visible; nested groups are searched
            // recursively.
            if (v instanceof EditText && v.isShown()) n++;
            else if (v instanceof ViewGroup) n += camposVisibles((ViewGroup) v);
        }
        return n;
    }

    private String resultado() {
        return ((TextView) va.findViewById(R.id.as_finalResult)).getText().toString();
    }

    private String mensaje() {
        return ((TextView) va.findViewById(R.id.as_esperanza)).getText().toString();
    }

    /** Stored average, message and weight total of the subject, then its grades. */
    private String guardado() {
        Cursor c = db.obtenerUnicaAsignatura("1");
        c.moveToFirst();
        // Reads columns 1, 4 and 7 of the subject in that order, then appends each grade row as
        // grade and weight, for example 5.4|message|100.0|6.0 40.0|5.0 60.0.
        StringBuilder sb = new StringBuilder(numero(c, 1) + "|" + c.getString(4) + "|" + numero(c, 7));
        c.close();
        c = db.obtenerNotas("1");
        while (c.moveToNext()) sb.append("|").append(numero(c, 0)).append(" ").append(numero(c, 1));
        c.close();
        return sb.toString();
    }

    private static String numero(Cursor c, int i) {
        // String.valueOf on a double always writes a dot whatever the locale, and NULL becomes the
        // word null, as for the weights of simple grades.
        return c.isNull(i) ? "null" : String.valueOf(c.getDouble(i));
    }

    @Test
    public void ponderadoCalculaGuardaYSeVuelveAMostrar() {
        abrir();
        // 6 × 0.4 + 5 × 0.6 = 2.4 + 3.0 = 5.4, at or above the pass mark of 4, so the result shows
        // in blue and the subject is marked as achieved.
        notas("6", "40", "5", "60");
        clic(R.id.as_guardar);
        assertEquals("5.4", resultado());
        assertEquals(va.getString(R.string.asignatura_logrado), mensaje());
        assertEquals(Color.BLUE, ((TextView) va.findViewById(R.id.as_finalResult)).getCurrentTextColor());
        assertEquals("5.4|" + va.getString(R.string.asignatura_logrado) + "|100.0|6.0 40.0|5.0 60.0", guardado());

        // Reopening reads the saved average, message and both grade rows back from the database.
        abrir();
        assertEquals(View.VISIBLE, va.findViewById(R.id.as_resultado).getVisibility());
        assertEquals("5.4", resultado());
        assertEquals(va.getString(R.string.asignatura_logrado), mensaje());
        assertEquals(2, va.notas.size());
    }

    @Test
    public void ponderadoIncompletoDaLaNotaNecesariaOElAvisoQueCorresponde() {
        abrir();
        notas("6", "40");
        clic(R.id.as_guardar);
        // Projected 6 × 0.4 + 1 × 0.6 = 3.0; needed (4 − 2.4) / 0.6 = 2.67.
        assertEquals("3.0", resultado());
        assertEquals(va.getString(R.string.asignatura_min_necesaria) + " 60.0" + va.getString(R.string.asignatura_min_necesaria_cont) + " 2.7", mensaje());
        assertEquals(Color.RED, ((TextView) va.findViewById(R.id.as_finalResult)).getCurrentTextColor());
        // The saved message is the one on screen, and the saved weight total is 100 even though
        // only 40% is graded.
        assertEquals("3.0|" + mensaje() + "|100.0|6.0 40.0", guardado());

        // 1 at 70%: 4 needs 11 on the rest, above the maximum.
        notas("1", "70");
        clic(R.id.as_guardar);
        // The shown result counts the missing 30% at the minimum: 1 × 0.7 + 1 × 0.3 = 1.0.
        assertEquals("1.0", resultado());
        assertEquals(va.getString(R.string.error_por_menor), mensaje());

        // 7 at 70%: already 4.9, passed whatever the rest.
        notas("7", "70");
        clic(R.id.as_guardar);
        // Shown as 7 × 0.7 + 1 × 0.3 = 5.2, with the missing 30% again counted at the minimum.
        assertEquals("5.2", resultado());
        assertEquals(va.getString(R.string.asignatura_felicidades) + " Mat " + va.getString(R.string.asignatura_faltando)
                + " 30.0%" + va.getString(R.string.asignatura_left), mensaje());

        // Over 100% is refused.
        notas("7", "70", "5", "40");
        // The weights add to 70 + 40 = 110, so saving only shows the error toast.
        clic(R.id.as_guardar);
        assertEquals(va.getString(R.string.error_por_mayor), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void examenFinalPesaSobreElPromedioYSeGuarda() {
        abrir();
        notas("3", "100");
        // Choosing the final-exam option reveals the exam grade and weight fields.
        clic(R.id.rdbAVA_ExamenFinal);
        assertEquals(View.VISIBLE, va.findViewById(R.id.layAVA_ExamenFinal).getVisibility());
        ((EditText) va.findViewById(R.id.as_nota_examen)).setText("7");
        ((EditText) va.findViewById(R.id.as_porc_examen)).setText("30");
        clic(R.id.as_guardar);
        // 3 × 0.7 + 7 × 0.3 = 4.2
        assertEquals("4.2", resultado());
        assertEquals(va.getString(R.string.asignatura_logrado), mensaje());
        // The exam grade and weight go to columns 2 and 3 of the subject, and column 8 of its
        // settings becomes 1.
        Cursor c = db.obtenerUnicaAsignatura("1");
        c.moveToFirst();
        assertEquals("7.0 30.0", numero(c, 2) + " " + numero(c, 3));
        c.close();
        c = db.obtenerAjustes("1");
        c.moveToFirst();
        assertEquals(1, c.getInt(8));
        c.close();

        // The exam at 90%: 3 × 0.1 + 1 × 0.9 = 1.2, not passed.
        ((EditText) va.findViewById(R.id.as_nota_examen)).setText("1");
        ((EditText) va.findViewById(R.id.as_porc_examen)).setText("90");
        clic(R.id.as_guardar);
        assertEquals("1.2", resultado());
        assertEquals(va.getString(R.string.asignatura_nologrado), mensaje());

        // An exam grade off the scale is refused.
        ((EditText) va.findViewById(R.id.as_nota_examen)).setText("9");
        // 9 is above the default maximum of 7.
        clic(R.id.as_guardar);
        assertEquals(va.getString(R.string.asignatura_error_campos_examen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simpleYCreditos() {
        // On a phone that writes decimals with a comma, the stored averages stay numbers.
        Locale.setDefault(new Locale("es", "ES"));
        // Pass mark 6; the exam pass mark, 4, applies only with the final exam in the calculation.
        db.insertarAjustes("1", "ponderado", "7", "1", "6", "1", "4", "0", "1");
        abrir();
        // Simple mode hides the weight fields; the empty weight strings given to notas are stored
        // as NULL.
        clic(R.id.rdbAVA_Simple);
        assertEquals(View.GONE, va.findViewById(R.id.as_porc1).getVisibility());
        notas("5", "", "6", "", "6.5", "");
        clic(R.id.as_guardar);
        // 17.5 / 3 = 5.83
        assertEquals("5,8", resultado());
        // 5.8 falls below the pass mark of 6 set above, so the subject is not achieved and the
        // result shows in red.
        assertEquals(va.getString(R.string.asignatura_nologrado), mensaje());
        assertEquals(Color.RED, ((TextView) va.findViewById(R.id.as_finalResult)).getCurrentTextColor());
        // The es-ES locale writes 5,8 on screen, yet the stored average reads back as 5.8.
        assertEquals("5.8|" + mensaje() + "|100.0|5.0 null|6.0 null|6.5 null", guardado());

        clic(R.id.rdbAVA_Creditos);
        assertEquals(View.VISIBLE, va.findViewById(R.id.layAVA_Creditos).getVisibility());
        // The saved rows below show that two removals leave one of the three rows, so notas fills
        // row 1 and adds a second: grades 6 and 5 with 4 and 2 credits.
        clic(R.id.as_quitar);
        clic(R.id.as_quitar);
        notas("6", "4", "5", "2");
        clic(R.id.as_guardar);
        // No total: the credits entered, 6. (24 + 10) / 6 = 5.67
        assertEquals("5,7", resultado());
        // With the total field empty, saving fills it with the sum of the entered credits, 4 + 2 =
        // 6.
        assertEquals("6.0", ((EditText) va.findViewById(R.id.txtAVA_TotalCreditos)).getText().toString());
        assertEquals(va.getString(R.string.asignatura_nologrado), mensaje());
        assertEquals("5.7|" + mensaje() + "|6.0|6.0 4.0|5.0 2.0", guardado());

        // Out of 10 credits: (60 − 34) / 4 = 6.5 needed; shown (34 + 1 × 4) / 10 = 3.8.
        ((EditText) va.findViewById(R.id.txtAVA_TotalCreditos)).setText("10");
        clic(R.id.as_guardar);
        assertEquals("3,8", resultado());
        assertEquals(va.getString(R.string.creditos_necesitas) + " 6.5 " + va.getString(R.string.creditos_en_los) + " 4.0 "
                + va.getString(R.string.creditos_faltantes), mensaje());
    }

    @Test
    public void quitarFilasCargadasDejaLasNotasQueQuedan() {
        db.insertarNota("1", "6", "40");
        db.insertarNota("1", "5", "30");
        db.insertarNota("1", "4", "30");
        abrir();
        // All three stored grades are loaded as rows.
        assertEquals(3, va.notas.size());
        // One removal leaves the 6/40 and 5/30 rows, and only these are saved below.
        clic(R.id.as_quitar);
        assertEquals(2, filasVisibles());
        clic(R.id.as_guardar);
        // 6 × 0.4 + 5 × 0.3 = 3.9 with 30% left: 3.9 + 0.3 = 4.2, needed (4 − 3.9) / 0.3 = 0.33.
        assertEquals("4.2", resultado());
        // The removed 4/30 grade is gone from the database, not only from the screen.
        assertEquals("4.2|" + mensaje() + "|100.0|6.0 40.0|5.0 30.0", guardado());
        clic(R.id.as_quitar);
        clic(R.id.as_agregar);
        // After the second removal, the new row takes grade 2 with weight 60: 6 × 0.4 + 2 × 0.6 =
        // 2.4 + 1.2 = 3.6.
        va.notas.lastElement().setText("2");
        va.porcentajes.lastElement().setText("60");
        assertEquals(2, filasVisibles());
        clic(R.id.as_guardar);
        assertEquals("3.6", resultado());
        assertEquals("3.6|" + mensaje() + "|100.0|6.0 40.0|2.0 60.0", guardado());
    }

    @Test
    public void notaFueraDeRangoLlevaALosAjustesQueCambianLosCalculos() {
        abrir();
        notas("9.999", "100");
        clic(R.id.as_guardar);
        // 9.999 is above the maximum of 7, so saving shows a dialog naming the range and stores
        // nothing.
        AlertDialog rango = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(va.getString(R.string.error_promedios_bordes) + " 1.0 " + va.getString(R.string.error_promedios_y) + " 7.0, "
                + va.getString(R.string.error_promedios_o_ajustar), ((TextView) rango.findViewById(android.R.id.message)).getText().toString());
        // The average and message stay NULL, and the weight total already reads 100 before any
        // successful save.
        assertEquals("null|null|100.0", guardado());

        // The positive button opens the settings dialog, prefilled with the current maximum.
        rango.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ajustes = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText maxima = ajustes.findViewById(R.id.txtDA_Maxima);
        assertEquals("7.0", maxima.getText().toString());
        maxima.setText("");
        // An empty maximum is refused with a toast and the dialog stays open.
        ajustes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(va.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());
        assertTrue(ajustes.isShowing());

        maxima.setText("10");
        ((EditText) ajustes.findViewById(R.id.txtDA_Aprobacion)).setText("6");
        ((Spinner) ajustes.findViewById(R.id.spDA_Decimales)).setSelection(2);
        ((CheckBox) ajustes.findViewById(R.id.chkDA_Aproximar)).setChecked(false);
        // Saves maximum 10, pass mark 6, spinner position 2 and rounding off; afterwards settings
        // columns 3 to 6 and 9 read 10.0, 1.0, 6.0, 2 and 0.
        ajustes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(va.getString(R.string.ava_ajustes_guardados), ShadowToast.getTextOfLatestToast());
        Cursor c = db.obtenerAjustes("1");
        c.moveToFirst();
        assertEquals("10.0 1.0 6.0 2 0", numero(c, 3) + " " + numero(c, 4) + " " + numero(c, 5) + " " + c.getInt(6) + " " + c.getInt(9));
        c.close();

        // 9.999 is now in range; two decimals, cut rather than rounded (rounded it would be 10.00).
        clic(R.id.as_guardar);
        assertEquals("9.99", resultado());
        // 5.5 is under the new pass mark of 6.
        notas("5.5", "100");
        clic(R.id.as_guardar);
        // Two decimals pad 5.5 to 5.50.
        assertEquals("5.50", resultado());
        assertEquals(va.getString(R.string.asignatura_nologrado), mensaje());
    }
}
