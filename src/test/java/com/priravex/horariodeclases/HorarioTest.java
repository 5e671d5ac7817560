/*
 * Robolectric tests that seed a schedule in the app's SQLite database, open the Horario grid on it
 * and check how each day column splits into class, clash and free buttons lined up with the left
 * block column. They then drive the dialogs and menu items reached from the grid. setUp calls
 * crearHorario before each test, so every test starts from the same subjects, slots and blocks.
 * Some tests add or remove rows through db before calling abrir, and the grid reflects those rows.
 * Taps go through clic or menu, which drain the main looper so dialogs and rebuilt columns are in
 * place before asserting, and stored results are read back with valor.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.priravex.horariodeclases.Models.Bloque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timetable grid Horario, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class HorarioTest {

    /**
     * Full-alpha ARGB colours, stored as subject colours through String.valueOf and compared with
     * the ColorDrawable backgrounds of class buttons.
     */
    static final int AZUL = 0xFF0000FF, ROJO = 0xFFFF0000, VERDE = 0xFF00FF00;
    /**
     * Manager returned by crearHorario in setUp; tests use it to add or remove rows before opening
     * the grid.
     */
    private DataBaseManager db;

    /**
     * Schedule 1, 08:00-14:00, Monday to Saturday. Matemáticas (id 1) Mon 08:00-09:30 and Wed
     * 10:00-11:30; Historia (id 2) Mon 09:00-10:00, clashing with Matemáticas; Física (id 3) Tue
     * 11:00-12:00 with an average. Blocks 1 08:00-09:00, 2 09:00-10:00, 3 10:30-11:30.
     */
    static DataBaseManager crearHorario() {
        // The Firebase sign-out runs before the manager is built, so seeding starts with no
        // signed-in user.
        FirebaseAuth.getInstance().signOut();
        DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
        // After the title and hours come day flags for Monday to Sunday, so only Sunday is off;
        // this row becomes schedule id 1, the id that intent passes.
        db.insertarHorarios("Semestre", "08:00", "14:00", "1", "1", "1", "1", "1", "1", "0");
        db.insertarAsignaturas("1", "Matemáticas", "Pérez", String.valueOf(AZUL));
        // Slots take the subject id as text, a day letter, start, end and room; subject ids 1, 2
        // and 3 rely on the subjects being inserted in this order.
        db.insertarHoras("1", "L", "08:00", "09:30", "A1");
        db.insertarHoras("1", "X", "10:00", "11:30", "A1");
        db.insertarAsignaturas("1", "Historia", "Soto", String.valueOf(ROJO));
        db.insertarHoras("2", "L", "09:00", "10:00", "B2");
        db.insertarAsignaturas("1", "Física", "Rojas", String.valueOf(VERDE));
        db.insertarHoras("3", "M", "11:00", "12:00", "C3");
        db.modificarPromedio("3", "5.5", null, "0");
        // Blocks take the schedule id, the label shown in the left column, start and end; the gap
        // from 10:00 to 10:30 and the stretch after 11:30 become empty filler rows.
        db.insertarBloques("1", "1", "08:00", "09:00");
        db.insertarBloques("1", "2", "09:00", "10:00");
        db.insertarBloques("1", "3", "10:30", "11:30");
        return db;
    }

    /**
     * The schedule id travels as the string "1", and activities started from the grid are expected
     * to pass on the same string.
     */
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("idHorario", "1");
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click, such as showing a
     * dialog or rebuilding a column, has finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        db = crearHorario();
    }

    private Horario abrir() {
        // setup() takes the activity through create, start and resume, so the grid is laid out
        // from the database rows present at this moment.
        return Robolectric.buildActivity(Horario.class, intent(Horario.class)).setup().get();
    }

    /**
     * Children of a day column are read top to bottom in time; the cast fails if the child at
     * index i is not a Button.
     */
    private static Button boton(Horario h, int columna, int i) {
        return (Button) ((LinearLayout) h.findViewById(columna)).getChildAt(i);
    }

    /**
     * Throws ClassCastException unless the background is a plain ColorDrawable, which is how
     * class, clash and free slots are coloured in these tests.
     */
    private static int fondo(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String s(Horario h, int id) {
        return h.getString(id);
    }

    /**
     * Clicks, then drains the looper so a test can read the resulting dialog or column right
     * after.
     */
    private void clic(View v) {
        v.performClick();
        idle();
    }

    @Test
    public void rejillaConClasesHuecosChoqueYBloques() {
        Horario h = abrir();
        // The action bar title is the schedule name, and the Sunday column is GONE because its
        // flag was "0" while Saturday's was "1".
        assertEquals("Semestre", h.getSupportActionBar().getTitle());
        assertEquals(View.GONE, h.findViewById(R.id.layAH_Domingo).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.layAH_Sabado).getVisibility());

        LinearLayout lunes = h.findViewById(R.id.layAH_columnaLunes);
        // Four buttons, traced from the seed: Matemáticas for 08:00-09:00, the black clash for the
        // overlap 09:00-09:30, Historia up to 10:00, and one free slot from 10:00 to the 14:00
        // end; the class labels still show each class's full stored times.
        assertEquals(4, lunes.getChildCount());
        assertEquals("Matemáticas\n" + s(h, R.string.asignaturas_sala) + ": A1\n08:00 - 09:30", boton(h, R.id.layAH_columnaLunes, 0).getText().toString());
        assertEquals(AZUL, fondo(boton(h, R.id.layAH_columnaLunes, 0)));
        assertEquals(s(h, R.string.choque) + "\n09:00 - 09:30", boton(h, R.id.layAH_columnaLunes, 1).getText().toString());
        assertEquals(Color.BLACK, fondo(boton(h, R.id.layAH_columnaLunes, 1)));
        assertEquals("Historia\n" + s(h, R.string.asignaturas_sala) + ": B2\n09:00 - 10:00", boton(h, R.id.layAH_columnaLunes, 2).getText().toString());
        assertEquals(ROJO, fondo(boton(h, R.id.layAH_columnaLunes, 2)));
        // A free slot has an empty label and the grey #bdbdbd background.
        assertEquals("", boton(h, R.id.layAH_columnaLunes, 3).getText().toString());
        assertEquals(Color.parseColor("#bdbdbd"), fondo(boton(h, R.id.layAH_columnaLunes, 3)));
        // Tuesday: free 08:00-11:00, Física, free to the end.
        assertEquals(3, ((LinearLayout) h.findViewById(R.id.layAH_columnaMartes)).getChildCount());
        // Button 1 is Física, between the free 08:00-11:00 and 12:00-14:00 slots; its background
        // is the stored green.
        assertEquals(VERDE, fondo(boton(h, R.id.layAH_columnaMartes, 1)));

        // Left column: block 1, block 2, a filler 10:00-10:30, block 3, a filler to 14:00.
        LinearLayout bloques = h.findViewById(R.id.columnBloque);
        // Five rows: block 1, block 2, an empty filler for 10:00-10:30, block 3 and a filler from
        // 11:30 to 14:00; a block row holds start, label and end TextViews in that order, while a
        // filler has no children.
        assertEquals(5, bloques.getChildCount());
        LinearLayout b3 = (LinearLayout) bloques.getChildAt(3);
        assertEquals("10:30", ((TextView) b3.getChildAt(0)).getText().toString());
        assertEquals("3", ((TextView) b3.getChildAt(1)).getText().toString());
        assertEquals("11:30", ((TextView) b3.getChildAt(2)).getText().toString());
        assertEquals(0, ((LinearLayout) bloques.getChildAt(2)).getChildCount());
    }

    @Test
    public void choqueListaLasAsignaturasYAbreUna() {
        // Monday's button 1 is the clash; its dialog names the overlap times and lists both
        // subjects, Matemáticas at position 0 and Historia at position 1.
        Horario h = abrir();
        clic(boton(h, R.id.layAH_columnaLunes, 1));
        Dialog choques = ShadowDialog.getLatestDialog();
        assertTrue(choques.isShowing());
        assertEquals(h.getString(R.string.choque_entre_horas, "09:00", "09:30"), texto(choques, R.id.lblDC_Horas));
        ListView lista = choques.findViewById(R.id.lvwDC_Asignaturas);
        assertEquals(2, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Historia", ((TextView) fila.findViewById(R.id.listTituloAsignatura)).getText().toString());

        // Position 1 with id 2 mirror Historia's row and subject id; picking it closes the clash
        // list and opens the class dialog in edit mode on Historia's Monday slot, which starts at
        // 09:00.
        lista.performItemClick(fila, 1, 2);
        idle();
        assertFalse(choques.isShowing());
        Dialog editar = ShadowDialog.getLatestDialog();
        assertTrue(editar.isShowing());
        assertEquals(s(h, R.string.dialog_asignaturas_titulo_modificar), texto(editar, R.id.textAsignaturaHTitulo));
        assertEquals("Historia", texto(editar, R.id.asignaturasHNombres));
        assertEquals("09:00", texto(editar, R.id.asignaturaHInicio));
    }

    /**
     * Replacing the text fires the field's text listeners as typing would, which is how the name
     * field switches the dialog between add and edit mode.
     */
    private static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    /**
     * Opens its own DBHelper, returns column 0 of the first row as text, or null when the query
     * returns no rows, and closes the cursor; counts therefore compare as strings such as "2".
     */
    static String valor(String sql) {
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    public void agregarEditarYEliminarUnaHoraDesdeLaRejilla() {
        // Before any change Tuesday reads free 08:00-11:00, Física 11:00-12:00, free 12:00-14:00,
        // and each save rebuilds the column, so the indices below follow the updated layout.
        Horario h = abrir();
        // A grey slot opens the dialog in add mode with the slot's own times.
        clic(boton(h, R.id.layAH_columnaMartes, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s(h, R.string.dialog_asignaturas_titulo_ingresar), texto(d, R.id.textAsignaturaHTitulo));
        assertEquals("08:00", texto(d, R.id.asignaturaHInicio));
        assertEquals("11:00", texto(d, R.id.asignaturaHFin));
        escribir(d, R.id.asignaturasHNombres, "Química");
        escribir(d, R.id.asignaturaHFin, "09:00");
        // The colour button opens a dialog of its own; only its existence is checked before saving
        // on d.
        clic(d.findViewById(R.id.asignaturaHColorButton));
        assertNotNull(ShadowDialog.getLatestDialog());
        // Saving Química for 08:00-09:00 closes the dialog and makes it Tuesday's first button,
        // with the name on the first label line.
        clic(d.findViewById(R.id.botonAsignaturaHGuardar));
        assertFalse(d.isShowing());
        assertEquals("Química", boton(h, R.id.layAH_columnaMartes, 0).getText().toString().split("\n")[0]);

        // The name of an existing subject links the new slot to it.
        clic(boton(h, R.id.layAH_columnaMartes, 1));
        // Index 1 is now the free 09:00-11:00 slot; d is not fetched again, so this relies on the
        // grid reopening the same dialog object. Typing an existing subject's exact name switches
        // to edit mode and fills in its teacher.
        escribir(d, R.id.asignaturasHNombres, "Historia");
        assertEquals(s(h, R.string.dialog_asignaturas_titulo_modificar), texto(d, R.id.textAsignaturaHTitulo));
        assertEquals("Soto", texto(d, R.id.asignaturasHProfesor));
        clic(d.findViewById(R.id.botonAsignaturaHGuardar));
        // Historia now has its Monday slot plus the Tuesday 09:00-11:00 one.
        assertEquals("2", valor("SELECT count(*) FROM horas WHERE id_asignatura_fk=2"));

        // A name typed past an existing one is a new subject; the existing one stays as it was.
        clic(boton(h, R.id.layAH_columnaMartes, 3));
        // Tuesday now reads Química, Historia, Física, free 12:00-14:00, so index 3 is the last
        // free slot.
        escribir(d, R.id.asignaturasHNombres, "Historia");
        escribir(d, R.id.asignaturasHNombres, "Historia II");
        assertEquals(s(h, R.string.dialog_asignaturas_titulo_ingresar), texto(d, R.id.textAsignaturaHTitulo));
        clic(d.findViewById(R.id.botonAsignaturaHGuardar));
        // Historia keeps its name and its two slots, and the new subject takes the 12:00 slot.
        assertEquals("Historia 2", valor("SELECT asignatura||' '||(SELECT count(*) FROM horas WHERE id_asignatura_fk=2) FROM asignaturas WHERE id_asignatura=2"));
        assertEquals("12:00", valor("SELECT inicio FROM horas JOIN asignaturas ON id_asignatura=id_asignatura_fk WHERE asignatura='Historia II'"));

        // Edit a class: its room changes.
        clic(boton(h, R.id.layAH_columnaMiercoles, 1));
        // Wednesday is free until 10:00, so index 1 is Matemáticas 10:00-11:30; dia='X' selects
        // that slot, the only Wednesday row.
        escribir(d, R.id.asignaturasHSala, "Z9");
        clic(d.findViewById(R.id.botonAsignaturaHGuardar));
        assertEquals("Z9", valor("SELECT sala FROM horas WHERE dia='X'"));

        // Delete Física's only slot: the subject goes too.
        clic(boton(h, R.id.layAH_columnaMartes, 2));
        // Index 2 is Física after the earlier saves; removing its only slot also removes subject
        // 3.
        assertEquals("Física", texto(d, R.id.asignaturasHNombres));
        clic(d.findViewById(R.id.botonAsignaturaHEliminar));
        assertEquals("0", valor("SELECT count(*) FROM asignaturas WHERE id_asignatura=3"));
    }

    @Test
    public void erroresDeLaHora() {
        Horario h = abrir();
        // The free Tuesday slot opens the dialog in add mode; every case below must show its
        // message and leave the dialog open.
        clic(boton(h, R.id.layAH_columnaMartes, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        // Each row holds name, start, end and the name of the expected string resource: an empty
        // name, an end before or equal to the start, times outside 08:00-14:00, and a start that
        // is not HH:mm.
        String[][] casos = {
                {"", "08:00", "09:00", "error_vacios"},
                {"Arte", "09:00", "08:00", "error_hora"},
                {"Arte", "09:00", "09:00", "error_hora"},
                {"Arte", "07:00", "09:00", "error_limites"},
                {"Arte", "13:00", "14:30", "error_limites"},
                {"Arte", "8h", "09:00", "error_formato"}};
        for (String[] c : casos) {
            escribir(d, R.id.asignaturasHNombres, c[0]);
            escribir(d, R.id.asignaturaHInicio, c[1]);
            escribir(d, R.id.asignaturaHFin, c[2]);
            clic(d.findViewById(R.id.botonAsignaturaHGuardar));
            // The resource is looked up by name at run time so the expected message can sit in the
            // table; the assertion label carries the times.
            int id = h.getResources().getIdentifier(c[3], "string", h.getPackageName());
            assertEquals(c[1] + "-" + c[2], h.getString(id), ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        // The schedule's own bounds are allowed.
        escribir(d, R.id.asignaturaHInicio, "08:00");
        escribir(d, R.id.asignaturaHFin, "14:00");
        clic(d.findViewById(R.id.botonAsignaturaHGuardar));
        assertFalse(d.isShowing());
        assertEquals("08:00", valor("SELECT inicio FROM horas WHERE id_asignatura_fk=4"));
    }

    /**
     * Fires an options menu item through Robolectric's activity shadow, then drains the looper.
     */
    private static void menu(android.app.Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /**
     * The cast fails unless the latest dialog is an androidx AlertDialog.
     */
    private static androidx.appcompat.app.AlertDialog alerta() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads an AlertDialog's message from the platform message view.
     */
    static String mensaje(androidx.appcompat.app.AlertDialog a) {
        return ((TextView) a.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void menuDeLaRejilla() {
        Horario h = abrir();
        // Locked, a tap on a class opens nothing; unlocked, it opens the class.
        menu(h, R.id.action_unlock_horario);
        // After the action_unlock_horario item, a tap on Matemáticas shows no dialog at all, so
        // getLatestDialog stays null; action_lock_horario makes taps open classes again.
        clic(boton(h, R.id.layAH_columnaLunes, 0));
        assertEquals(null, ShadowDialog.getLatestDialog());
        menu(h, R.id.action_lock_horario);
        clic(boton(h, R.id.layAH_columnaLunes, 0));
        Dialog clase = ShadowDialog.getLatestDialog();
        assertEquals("Matemáticas", texto(clase, R.id.asignaturasHNombres));
        // The class's subject menu.
        assertEquals(View.VISIBLE, clase.findViewById(R.id.botonAsignaturaHNotas).getVisibility());
        // The class dialog's notes button starts MenuAsignatura with the subject and schedule ids
        // as strings.
        clic(clase.findViewById(R.id.botonAsignaturaHNotas));
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(MenuAsignatura.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("idAsignatura"));
        assertEquals("1", i.getStringExtra("idHorario"));

        // The notification dialog offers 15 minutes by default; confirming stores flag 1 and the
        // typed minutes on the single schedule row.
        menu(h, R.id.action_notificar_activar2);
        Dialog n = ShadowDialog.getLatestDialog();
        assertEquals("15", texto(n, R.id.notificacionMinutos));
        escribir(n, R.id.notificacionMinutos, "10");
        clic(n.findViewById(R.id.botonNotificacionConfirmar));
        assertEquals("1|10", valor("SELECT notificacion||'|'||minutos FROM horarios"));
        menu(h, R.id.action_notificar_desactivar2);
        assertEquals("0", valor("SELECT notificacion FROM horarios"));
        // notificacion_bloqueo is switched on and off by its own pair of menu items, apart from
        // the minutes.
        menu(h, R.id.action_notificacion_bloqueo_3);
        assertEquals("1", valor("SELECT notificacion_bloqueo FROM horarios"));
        menu(h, R.id.action_sin_notificacion_bloqueo_3);
        assertEquals("0", valor("SELECT notificacion_bloqueo FROM horarios"));

        menu(h, R.id.action_help3);
        assertEquals(s(h, R.string.ayuda_graficohorario), mensaje(alerta()));
        // The edit dialog is prefilled from the schedule; alerta() below returns that same dialog
        // as an AlertDialog.
        menu(h, R.id.action_edit_horario_asignaturas3);
        assertEquals("Semestre", texto(ShadowDialog.getLatestDialog(), R.id.txtDH_Nombre));
        // A start after Monday's first class is refused, and the form stays open.
        androidx.appcompat.app.AlertDialog editar = alerta();
        escribir(editar, R.id.txtDH_HoraInicio, "09:00");
        clic(editar.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(s(h, R.string.dialog_horarios_error_horas), ShadowToast.getTextOfLatestToast());
        assertTrue(editar.isShowing());

        // Settings opens AjustesGenerales with the schedule id; the list view item opens
        // HorarioAsignaturas and also finishes the grid.
        menu(h, R.id.action_settings_horario);
        i = shadowOf(h).getNextStartedActivity();
        assertEquals(AjustesGenerales.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("idHorario"));
        menu(h, R.id.action_vista_lista_horario);
        i = shadowOf(h).getNextStartedActivity();
        assertEquals(HorarioAsignaturas.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("idHorario"));
        assertTrue(h.isFinishing());
    }

    @Test
    public void eliminarHorarioBorraTodoLoSuyoYSoloLoSuyo() {
        // Rows outside schedule 1 mark the limits: an event on Historia (subject 2), a second
        // schedule Otro with subject Arte (id 4), and Arte's event Mural.
        db.insertarEvento("2", "Prueba", "A", "2030-01-01 10:00", "");
        db.insertarHorarios("Otro", "08:00", "12:00", "1", "0", "0", "0", "0", "0", "0");
        db.insertarAsignaturas("2", "Arte", "", "0");
        db.insertarEvento("4", "Mural", "B", "2030-01-01 10:00", "");
        Horario h = abrir();
        // The delete item asks for confirmation; its positive button deletes and finishes the
        // activity.
        menu(h, R.id.action_delete_horario_asignaturas3);
        assertEquals(s(h, R.string.horario_mensaje_eliminar), mensaje(alerta()));
        alerta().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(h.isFinishing());
        // Left are schedule Otro, no slots or blocks (all belonged to schedule 1) and only the
        // Mural event, so events of the deleted schedule's subjects go with it.
        assertEquals("1", valor("SELECT count(*) FROM horarios"));
        assertEquals("0", valor("SELECT count(*) FROM horas"));
        assertEquals("0", valor("SELECT count(*) FROM bloques"));
        assertEquals("Mural", valor("SELECT group_concat(tituloevento) FROM eventos"));
    }

    @Test
    public void alturasDeBloquesYChoquesEncadenados() {
        // A class inside another, and a third class joining an open clash.
        db.insertarAsignaturas("1", "A", "", "1");
        // Subjects A, B and C get ids 4, 5 and 6 after the seeded three; A covers Thursday
        // 08:00-12:00 and Friday 08:00-10:00.
        db.insertarHoras("4", "J", "08:00", "12:00", "");
        db.insertarHoras("4", "V", "08:00", "10:00", "");
        db.insertarAsignaturas("1", "B", "", "2");
        db.insertarHoras("5", "J", "09:00", "10:00", "");
        db.insertarHoras("5", "V", "09:00", "11:00", "");
        db.insertarAsignaturas("1", "C", "", "3");
        db.insertarHoras("6", "V", "09:30", "10:30", "");
        Horario h = abrir();
        // On Thursday B sits inside A, so A is split around a single clash: A 08:00-09:00, clash
        // 09:00-10:00, A 10:00-12:00, then a free slot whose Bloque subject name is null.
        StringBuilder jueves = new StringBuilder();
        LinearLayout col = h.findViewById(R.id.layAH_columnaJueves);
        for (int k = 0; k < col.getChildCount(); k++) {
            Bloque b = (Bloque) col.getChildAt(k).getTag();
            jueves.append(b.isChoque() ? "X" : b.getClaseAsignaturas().getAsignatura()).append(' ');
        }
        assertEquals("A X A null ", jueves.toString());
        // On Friday A and B overlap from 09:00 and C starts at 09:30 while that clash is still
        // open, so it joins it: one clash 09:00-10:00 with three subjects, then 10:00-10:30 with B
        // and C; the clash times are on the second label line.
        StringBuilder viernes = new StringBuilder();
        col = h.findViewById(R.id.layAH_columnaViernes);
        for (int k = 0; k < col.getChildCount(); k++) {
            Bloque b = (Bloque) col.getChildAt(k).getTag();
            if (b.isChoque()) {
                viernes.append(((Button) col.getChildAt(k)).getText().toString().split("\n")[1]).append(' ').append(b.getAsignaturasEnChoque().size()).append(';');
            }
        }
        assertEquals("09:00 - 10:00 3;10:00 - 10:30 2;", viernes.toString());

        // Rows line up with the left column: 08:00-09:00 is as tall as block 1, and the clash
        // plus Historia (09:00-10:00) as block 2, give or take the margins.
        LinearLayout bloques = h.findViewById(R.id.columnBloque);
        // These are the heights set in the layout params when the grid is built, not measured
        // sizes.
        int b1 = bloques.getChildAt(0).getLayoutParams().height;
        int b2 = bloques.getChildAt(1).getLayoutParams().height;
        assertTrue(b1 > 0);
        // The clash takes the overlap, so Matemáticas's button gets exactly block 1's height even
        // though its label says 08:00 - 09:30.
        assertEquals(b1, boton(h, R.id.layAH_columnaLunes, 0).getLayoutParams().height);
        // The clash and Historia buttons plus 2 for the margins must match block 2 to within one
        // pixel of rounding.
        int dos = boton(h, R.id.layAH_columnaLunes, 1).getLayoutParams().height + boton(h, R.id.layAH_columnaLunes, 2).getLayoutParams().height + 2;
        assertTrue(dos + " vs " + b2, Math.abs(dos - b2) <= 1);
    }

    @Test
    public void sinBloquesLaColumnaIzquierdaMuestraHoras() {
        // With no blocks and no slots the left column falls back to hour rows from start to end,
        // and moving the end to 10:30 leaves a half-hour last row.
        db.eliminarBloques("1");
        db.modificarHorario("1", "Semestre", "08:00", "10:30", "1", "1", "1", "1", "1", "1", "0");
        db.eliminarHorasHorario("1");
        Horario h = abrir();
        LinearLayout horas = h.findViewById(R.id.columnBloque);
        // Three rows: 08:00-09:00 labelled 1, 09:00-10:00 and 10:00-10:30.
        assertEquals(3, horas.getChildCount());
        LinearLayout primera = (LinearLayout) horas.getChildAt(0), ultima = (LinearLayout) horas.getChildAt(2);
        assertEquals("08:00", ((TextView) primera.getChildAt(0)).getText().toString());
        assertEquals("1", ((TextView) primera.getChildAt(1)).getText().toString());
        assertEquals("09:00", ((TextView) primera.getChildAt(2)).getText().toString());
        // The last row is half an hour: shorter, ending at the schedule end, its labels hidden.
        assertEquals("10:30", ((TextView) ultima.getChildAt(2)).getText().toString());
        assertTrue(ultima.getLayoutParams().height < primera.getLayoutParams().height);
        assertEquals(View.GONE, ultima.getChildAt(1).getVisibility());
        // A day with no classes is one grey slot over the whole range.
        assertEquals(1, ((LinearLayout) h.findViewById(R.id.layAH_columnaLunes)).getChildCount());
    }
}
