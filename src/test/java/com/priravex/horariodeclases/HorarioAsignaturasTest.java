/*
 * Opens HorarioAsignaturas on the schedule that HorarioTest.crearHorario builds and works it
 * through its menus, list rows and dialogs. It covers the day tabs and their lists, adding,
 * editing and deleting subjects and their slots, the block editor and its validation, and the
 * schedule's own menu actions. Each interaction is followed by idling the looper. Effects are
 * checked both in the views and with SQL through HorarioTest.valor. Views inside fragments and
 * dialogs are found with lista, which pages the ViewPager and looks up the page fragment by its
 * tag, and with dentro, which walks a view tree in layout order.
 */
package com.priravex.horariodeclases;

import static com.priravex.horariodeclases.HorarioTest.idle;
import static com.priravex.horariodeclases.HorarioTest.mensaje;
import static com.priravex.horariodeclases.HorarioTest.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The subjects by weekday, HorarioAsignaturas, on the schedule of HorarioTest. */
@RunWith(RobolectricTestRunner.class)
public class HorarioAsignaturasTest {

    /**
     * Returned by crearHorario; used to add events, grades and settings straight into the
     * database.
     */
    private DataBaseManager db;
    private HorarioAsignaturas h;

    @Before
    public void setUp() {
        db = HorarioTest.crearHorario();
        // The intent from HorarioTest carries the idHorario to open, and idle lets the pager
        // create its pages.
        h = Robolectric.buildActivity(HorarioAsignaturas.class, HorarioTest.intent(HorarioAsignaturas.class)).setup().get();
        idle();
    }

    private void menu(int id) {
        shadowOf(h).clickMenuItem(id);
        idle();
    }

    private ListView lista(int pagina) {
        ((ViewPager) h.findViewById(R.id.container)).setCurrentItem(pagina, false);
        idle();
        // android:switcher:<container id>:<position> is the tag that FragmentPagerAdapter gives
        // its page fragments.
        return h.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + pagina).getView().findViewById(R.id.asignaturaLista);
    }

    private static String fila(ListView l, int i, int id) {
        // Builds a fresh row view for position i with nothing to recycle, so rows off screen can
        // be read too.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
    }

    /**
     * Depth-first: a matching view is added and not searched further, and other ViewGroups are
     * searched child by child, so the list comes out in layout order.
     */
    private static <T extends View> List<T> dentro(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) {
            out.add(c.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dentro(((ViewGroup) v).getChildAt(i), c, out);
            }
        }
        return out;
    }

    private void escribir(int id, String texto) {
        ((EditText) h.findViewById(id)).setText(texto);
    }

    private void clic(View v) {
        v.performClick();
        idle();
    }

    private void si() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pestanasPorDiaConHoyPrimeroYPromedios() {
        TabLayout tabs = h.findViewById(R.id.tabs);
        // Six day tabs, the first with the tab_text_l label.
        assertEquals(6, tabs.getTabCount());
        assertEquals(h.getString(R.string.tab_text_l), tabs.getTabAt(0).getText().toString());
        int hoy = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar.MONDAY is 2, so Monday selects tab 0 and Saturday tab 5, while Sunday falls
        // back to the first tab.
        assertEquals(hoy == Calendar.SUNDAY ? 0 : hoy - Calendar.MONDAY, tabs.getSelectedTabPosition());

        ListView lunes = lista(0);
        assertEquals(2, lunes.getAdapter().getCount());
        assertEquals("Matemáticas", fila(lunes, 0, R.id.listTituloAsignatura));
        assertEquals("08:00 - 09:30", fila(lunes, 0, R.id.listHorasAsignatura));
        assertEquals(h.getString(R.string.asignaturas_sin_notas), fila(lunes, 0, R.id.listPromedioAsignatura));
        assertEquals("Historia", fila(lunes, 1, R.id.listTituloAsignatura));
        // The first subject on the second page shows an average of 5.5.
        assertEquals("5.5", fila(lista(1), 0, R.id.listPromedioAsignatura));
        // A day without classes shows the prompt instead of the list.
        assertEquals(View.GONE, lista(3).getVisibility());

        // A schedule that no longer exists closes the screen.
        Intent borrado = HorarioTest.intent(HorarioAsignaturas.class).putExtra("idHorario", "9");
        // idHorario 9 is expected to match no schedule, and the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(HorarioAsignaturas.class, borrado).setup().get().isFinishing());
    }

    private void accion(int id) {
        clic(h.getWindow().getDecorView().findViewById(id));
    }

    @Test
    public void agregarEditarYEliminarAsignaturasYHoras() {
        menu(R.id.action_add_horario_asignaturas2);
        escribir(R.id.asignaturasNombres, "Química");
        escribir(R.id.asignaturasProfesor, "Lagos");
        escribir(R.id.asignaturasSala, "Q1");
        escribir(R.id.asignaturaInicio, "12:00");
        escribir(R.id.asignaturaFin, "13:00");
        // The colour button only opens a picker here, and it is dismissed without a choice.
        clic(h.findViewById(R.id.asignaturaColorButton));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Adds one extra slot row. Its EditTexts come in layout order as room, start and end, next
        // to a day Spinner.
        clic(h.findViewById(R.id.botonAsignaturaAgregar));
        List<EditText> extra = dentro(h.findViewById(R.id.asignaturaDinamico), EditText.class, new ArrayList<EditText>());
        extra.get(0).setText("Q2");
        extra.get(1).setText("08:00");
        extra.get(2).setText("09:00");
        // Spinner position 2 is expected to be saved as day X.
        dentro(h.findViewById(R.id.asignaturaDinamico), Spinner.class, new ArrayList<Spinner>()).get(0).setSelection(2);
        menu(R.id.menu_asignatura_guardar);
        // The new subject gets id 4. The form's own room and times are stored on L, and the extra
        // row on X.
        assertEquals("4", valor("SELECT id_asignatura FROM asignaturas WHERE asignatura='Química'"));
        assertEquals("L 12:00 Q1,X 08:00 Q2", valor("SELECT group_concat(dia||' '||inicio||' '||sala) FROM (SELECT * FROM horas WHERE id_asignatura_fk=4 ORDER BY dia)"));
        assertEquals(3, lista(0).getAdapter().getCount());

        // Edit Matemáticas from its row's menu: both slots load; one is removed and the name changes.
        ListView lunes = lista(0);
        // The long-press listener is called directly for the Matemáticas row, with id 1, so the
        // row's edit action can be clicked.
        lunes.getOnItemLongClickListener().onItemLongClick(lunes, lunes.getAdapter().getView(0, null, lunes), 0, 1);
        accion(R.id.action_edit_listview_asignatura);
        assertEquals("Matemáticas", ((TextView) h.findViewById(R.id.asignaturasNombres)).getText().toString());
        // One extra slot row means Matemáticas loaded two slots, the first into the form's own
        // fields.
        assertEquals(1, dentro(h.findViewById(R.id.asignaturaDinamico), Spinner.class, new ArrayList<Spinner>()).size());
        // Removing the extra row before saving deletes that slot, leaving one.
        clic(h.findViewById(R.id.botonAsignaturaQuitar));
        escribir(R.id.asignaturasNombres, "Álgebra");
        menu(R.id.menu_asignatura_guardar);
        assertEquals("Álgebra|1", valor("SELECT asignatura||'|'||(SELECT count(*) FROM horas WHERE id_asignatura_fk=1) FROM asignaturas WHERE id_asignatura=1"));

        // Delete one slot of Química from its row's menu; the subject stays.
        lunes = lista(0);
        // The last Monday row is Química's L slot, passed with id 4.
        int fila = lunes.getAdapter().getCount() - 1;
        lunes.getOnItemLongClickListener().onItemLongClick(lunes, lunes.getAdapter().getView(fila, null, lunes), fila, 4);
        accion(R.id.action_delete_listview_asignatura);
        assertEquals(h.getString(R.string.asignatura_hora_eliminar), mensaje((AlertDialog) ShadowDialog.getLatestDialog()));
        si();
        // Only the slot was removed; Química keeps its X slot.
        assertEquals("X", valor("SELECT group_concat(dia) FROM horas WHERE id_asignatura_fk=4"));

        // Delete Historia from its dialog: its events, grades and settings go with it.
        db.insertarEvento("2", "Prueba", "A", "2030-01-01 10:00", "");
        db.insertarNota("2", "5", "100");
        db.insertarAjustes("2", "ponderado", "7", "1", "4", "1", "4", "0", "1");
        lunes = lista(0);
        lunes.getOnItemLongClickListener().onItemLongClick(lunes, lunes.getAdapter().getView(1, null, lunes), 1, 2);
        accion(R.id.action_edit_listview_asignatura);
        menu(R.id.menu_asignatura_eliminar);
        si();
        // The sum is 0 only if the subject and each related row are gone. eventos is counted
        // whole, since Historia's is the only event.
        assertEquals("0", valor("SELECT (SELECT count(*) FROM asignaturas WHERE id_asignatura=2)+(SELECT count(*) FROM eventos)"
                + "+(SELECT count(*) FROM notas WHERE id_asignatura_fk=2)+(SELECT count(*) FROM ajustes WHERE id_asignatura_fk=2)"));
        assertEquals(1, lista(0).getAdapter().getCount());
    }

    private void fijarBloques(String... v) {
        // Works on the newest dialog. Values come in triples of number, start and end: the first
        // triple fills the fixed fields and the rest fill the rows in bloqueDinamico.
        Dialog d = ShadowDialog.getLatestDialog();
        // Adds rows until the dynamic part holds v.length - 3 fields, so 12 values need 9. It only
        // adds, so rows beyond the values given keep their text.
        while (dentro(d.findViewById(R.id.bloqueDinamico), EditText.class, new ArrayList<EditText>()).size() < v.length - 3) {
            clic(d.findViewById(R.id.botonBloqueAgregar));
        }
        // Every EditText of the dialog, gathered from the root of bloqueNumero's tree in layout
        // order and filled one value per field.
        List<EditText> campos = dentro(d.findViewById(R.id.bloqueNumero).getRootView(), EditText.class, new ArrayList<EditText>());
        for (int i = 0; i < v.length; i++) {
            campos.get(i).setText(v[i]);
        }
        clic(d.findViewById(R.id.botonBloqueGuardar));
    }

    @Test
    public void bloquesGuardadosYMostradosEnLaRejilla() {
        menu(R.id.action_bloque_horario_asignaturas2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        List<EditText> campos = dentro(d.findViewById(R.id.bloqueNumero).getRootView(), EditText.class, new ArrayList<EditText>());
        // Nine fields means the schedule starts with three blocks, and field 7 is the third
        // block's start.
        assertEquals(9, campos.size());
        assertEquals("10:30", campos.get(7).getText().toString());
        // Overlapping blocks are refused and nothing is stored.
        fijarBloques("1", "08:00", "09:00", "2", "09:00", "10:00", "3", "10:30", "11:30", "4", "11:00", "12:00");
        assertEquals(h.getString(R.string.error_choques_bloque), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("3", valor("SELECT count(*) FROM bloques"));
        // Block 4 now starts at 11:30, where block 3 ends, and is accepted, so the dialog closes.
        fijarBloques("1", "08:00", "09:00", "2", "09:00", "10:00", "3", "10:30", "11:30", "4", "11:30", "12:15");
        assertFalse(d.isShowing());
        assertEquals("4", valor("SELECT count(*) FROM bloques"));

        menu(R.id.action_bloque_horario_asignaturas2);
        // Reopened, one row is removed and the rest saved, so the stored blocks drop back to
        // three.
        clic(d.findViewById(R.id.botonBloqueQuitar));
        clic(d.findViewById(R.id.botonBloqueGuardar));
        assertEquals("3", valor("SELECT count(*) FROM bloques"));

        Horario grid = Robolectric.buildActivity(Horario.class, HorarioTest.intent(Horario.class)).setup().get();
        LinearLayout columna = grid.findViewById(R.id.columnBloque);
        // The grid's block column is expected to show 3, the third block's number, in the second
        // view of child 3.
        assertEquals("3", ((TextView) ((LinearLayout) columna.getChildAt(3)).getChildAt(1)).getText().toString());
    }

    @Test
    public void reglasDeLosBloques() {
        menu(R.id.action_bloque_horario_asignaturas2);
        // Each case sets block 1 and keeps blocks 2 and 3. The last item is a string resource
        // name. 07:30 and 14:30 fall outside the schedule, while the final save accepts 08:00 and
        // 14:00.
        String[][] casos = {
                {"", "08:00", "09:00", "error_vacios"},
                {"1", "09:00", "08:00", "error_hora"},
                {"1", "07:30", "09:00", "error_limites"},
                {"1", "13:00", "14:30", "error_limites"},
                {"1", "8h", "09:00", "error_formato"}};
        for (String[] c : casos) {
            fijarBloques(c[0], c[1], c[2], "2", "09:00", "10:00", "3", "10:30", "11:30");
            // getIdentifier resolves the name to the string's id. The case's start time is the
            // assertion message, naming the failing case.
            int id = h.getResources().getIdentifier(c[3], "string", h.getPackageName());
            assertEquals(c[1], h.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // Same start clashes even if listed in another order.
        fijarBloques("1", "09:00", "09:30", "2", "09:00", "10:00", "3", "10:30", "11:30");
        assertEquals(h.getString(R.string.error_choques_bloque), ShadowToast.getTextOfLatestToast());
        // 08:00-10:30 overlaps 10:00-11:00 even though it is listed second.
        fijarBloques("1", "10:00", "11:00", "2", "08:00", "10:30", "3", "11:00", "14:00");
        assertEquals(h.getString(R.string.error_choques_bloque), ShadowToast.getTextOfLatestToast());
        assertEquals("3", valor("SELECT count(*) FROM bloques"));
        // Blocks that only touch, at the schedule's own bounds, pass.
        fijarBloques("1", "10:00", "11:00", "2", "08:00", "10:00", "3", "11:00", "14:00");
        // Blocks are read back sorted by start, whatever order they were entered in.
        assertEquals("08:00-10:00,10:00-11:00,11:00-14:00", valor("SELECT group_concat(comienzo||'-'||termino) FROM (SELECT * FROM bloques ORDER BY comienzo)"));
    }

    @Test
    public void menuDeLaLista() {
        menu(R.id.action_help2);
        assertEquals(h.getString(R.string.ayuda_listahorario), mensaje((AlertDialog) ShadowDialog.getLatestDialog()));
        menu(R.id.action_edit_horario_asignaturas2);
        AlertDialog editar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Semestre", ((TextView) editar.findViewById(R.id.txtDH_Nombre)).getText().toString());
        // A start after Monday's first class is refused, and the form stays open.
        ((EditText) editar.findViewById(R.id.txtDH_HoraInicio)).setText("09:00");
        clic(editar.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(h.getString(R.string.dialog_horarios_error_horas), ShadowToast.getTextOfLatestToast());
        assertTrue(editar.isShowing());

        menu(R.id.action_notificar_activar3);
        Dialog n = ShadowDialog.getLatestDialog();
        ((EditText) n.findViewById(R.id.notificacionMinutos)).setText("");
        clic(n.findViewById(R.id.botonNotificacionConfirmar));
        assertEquals(h.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());
        ((EditText) n.findViewById(R.id.notificacionMinutos)).setText("20");
        clic(n.findViewById(R.id.botonNotificacionConfirmar));
        // With one schedule the query gives one row: notificacion on and minutos 20.
        assertEquals("1|20", valor("SELECT notificacion||'|'||minutos FROM horarios"));
        menu(R.id.action_notificar_desactivar3);
        assertEquals("0", valor("SELECT notificacion FROM horarios"));
        menu(R.id.action_notificacion_bloqueo_2);
        assertEquals("1", valor("SELECT notificacion_bloqueo FROM horarios"));
        menu(R.id.action_sin_notificacion_bloqueo_2);
        assertEquals("0", valor("SELECT notificacion_bloqueo FROM horarios"));

        menu(R.id.action_settings_horario_asignatura);
        // getNextStartedActivity returns the intent the menu item started.
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(AjustesGenerales.class.getName(), i.getComponent().getClassName());
        menu(R.id.action_grafico_horario_asignaturas2);
        i = shadowOf(h).getNextStartedActivity();
        assertEquals(Horario.class.getName(), i.getComponent().getClassName());
        // The grid receives the same schedule id, 1.
        assertEquals("1", i.getStringExtra("idHorario"));

        // An event for subject 2, so deleting the schedule can be checked to clear events too.
        db.insertarEvento("2", "Prueba", "A", "2030-01-01 10:00", "");
        menu(R.id.action_delete_horario_asignaturas2);
        si();
        // The sum is 0 only when the schedule, its subjects and the event are all gone.
        assertEquals("0", valor("SELECT (SELECT count(*) FROM horarios)+(SELECT count(*) FROM asignaturas)+(SELECT count(*) FROM eventos)"));
    }
}
