/*
 * Drives the Eventos screen for subject 1 of a one-schedule database the way a user would. The add
 * menu opens a form dialog, the date and time pickers fill its fields, the save button stores the
 * event, a row tap reopens it for editing and a long-press leads to deletion. After each save the
 * main looper is idled so queued work runs, and the stored result is read straight from the events
 * table through guardado. Alarms are checked through Robolectric's shadow AlarmManager and input
 * errors through the latest toast.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The events of a subject, opened the way its menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class EventosTest {
    private DataBaseManager db;
    private Eventos eventos;
    /**
     * The form dialog opened by the last nuevo. campo and guardar read it, so nuevo must run
     * before them.
     */
    private Dialog dialogo;

    @Before
    public void abrir() {
        // Signs out of Firebase first, so each test starts without a user.
        FirebaseAuth.getInstance().signOut();
        db = new DataBaseManager(RuntimeEnvironment.getApplication());
        db.insertarHorarios("H", "08:00", "18:00", "1", "1", "1", "1", "1", "0", "0");
        db.insertarAsignaturas("1", "Mat", "Ana", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Eventos.class);
        intent.putExtra("idAsignatura", "1");
        // setup takes the activity through create, start and resume, so its list is built from the
        // events stored at this point.
        eventos = Robolectric.buildActivity(Eventos.class, intent).setup().get();
    }

    private void nuevo(String titulo) {
        // Clicking the add item is expected to show the form as the newest dialog, which
        // getLatestDialog then returns.
        shadowOf(eventos).clickMenuItem(R.id.action_add_eventos);
        dialogo = ShadowDialog.getLatestDialog();
        campo(R.id.eventoNombre).setText(titulo);
    }

    private EditText campo(int id) {
        return dialogo.findViewById(id);
    }

    private void guardar() {
        // Idle the main looper so work posted by the save handler runs before the database or the
        // list is read.
        dialogo.findViewById(R.id.botonEventoGuardar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String guardado() {
        Cursor c = db.obtenerEventos("1");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // Columns 2, 3 and 4 are read as title, priority and date, each row closed by ;, as in
            // Prueba A 2999-01-01 10:00;.
            sb.append(c.getString(2)).append(' ').append(c.getString(3)).append(' ').append(c.getString(4)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void agregaConLosSelectoresEditaYEliminaUnEvento() {
        assertEquals(View.VISIBLE, eventos.findViewById(R.id.eventos_agrega_mas).getVisibility());
        // Tomorrow, so the picked date is in the future.
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);

        nuevo("Prueba");
        dialogo.findViewById(R.id.timepickEventoFecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month as Calendar does, so MONTH is passed unchanged.
        fecha.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the date as dd/MM/yyyy, while guardado reads it as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(manana.getTime()), campo(R.id.eventoFecha).getText().toString());
        dialogo.findViewById(R.id.timepickerEventoHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours below ten must come back zero-padded as 09:07.
        hora.updateTime(9, 7);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09:07", campo(R.id.eventoHora).getText().toString());
        ((Spinner) dialogo.findViewById(R.id.eventoPrioridad)).setSelection(1);
        // Spinner position 1 is expected to be stored as priority B.
        guardar();

        String dia = new SimpleDateFormat("yyyy-MM-dd").format(manana.getTime());
        // The date and the time from the two fields are saved joined as yyyy-MM-dd HH:mm.
        assertEquals("Prueba B " + dia + " 09:07;", guardado());
        assertFalse(dialogo.isShowing());
        ListView lista = eventos.findViewById(R.id.listViewEventos);
        assertEquals(1, lista.getAdapter().getCount());
        // The daily alarm, and the event's own notification alarm set by MyReceiver.
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) eventos.getSystemService(Context.ALARM_SERVICE));
        // Each flag uses |=, so it stays true once any scheduled alarm matches, whatever their
        // order.
        boolean diaria = false, delEvento = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmas.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            diaria |= i.getComponent().getClassName().equals(MyReceiver.class.getName()) && a.getIntervalMs() == AlarmManager.INTERVAL_DAY;
            delEvento |= "Notificacion".equals(i.getStringExtra("tipo")) && "Prueba".equals(i.getStringExtra("tituloEvento"));
        }
        assertTrue(diaria);
        assertTrue(delEvento);

        // Edit: tapping the row fills the dialog with the event.
        shadowOf(lista).performItemClick(0);
        // campo still reads dialogo, so the row tap is expected to show that same dialog object,
        // filled with the stored title and with priority B at position 1.
        assertEquals("Prueba", campo(R.id.eventoNombre).getText().toString());
        assertEquals(1, ((Spinner) dialogo.findViewById(R.id.eventoPrioridad)).getSelectedItemPosition());
        campo(R.id.eventoNombre).setText("Control");
        ((Spinner) dialogo.findViewById(R.id.eventoPrioridad)).setSelection(2);
        guardar();
        // The row is updated in place: still one event, now Control with priority C.
        assertEquals("Control C " + dia + " 09:07;", guardado());

        // Delete: long-press, the delete action, confirm.
        View fila = lista.getChildAt(0);
        // The listener is called directly with row 0, selecting it without a touch event.
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete item is looked up from the window's decor view, where the selection's actions
        // are shown.
        eventos.getWindow().getDecorView().findViewById(R.id.action_delete_listview_eventos).performClick();
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", guardado());
        // With the list empty again, the add prompt is still visible.
        assertEquals(View.VISIBLE, eventos.findViewById(R.id.eventos_agrega_mas).getVisibility());
    }

    @Test
    public void tocarOtraFilaConUnaSeleccionadaCierraLaSeleccion() {
        // Far-future dates keep both events listed. They go straight into the database, so the
        // activity is rebuilt to load them.
        db.insertarEvento("1", "Uno", "A", "2999-01-01 10:00", "");
        db.insertarEvento("1", "Dos", "B", "2999-01-02 10:00", "");
        eventos = Robolectric.buildActivity(Eventos.class, eventos.getIntent()).setup().get();
        ListView lista = eventos.findViewById(R.id.listViewEventos);
        View uno = lista.getChildAt(0), dos = lista.getChildAt(1);
        // Long-press row Uno to select it, then tap row Dos.
        lista.getOnItemLongClickListener().onItemLongClick(lista, uno, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        lista.performItemClick(dos, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Uno's background back to white shows the selection was cleared. No dialog means the tap
        // did not also open the edit form.
        assertEquals(Color.WHITE, ((ColorDrawable) uno.getBackground()).getColor());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void camposVaciosFormatoYFechaPasadaSeRechazan() {
        // An empty title with a valid date and time is refused first.
        nuevo("");
        campo(R.id.eventoFecha).setText("01/01/2999");
        campo(R.id.eventoHora).setText("10:00");
        guardar();
        assertEquals(eventos.getString(R.string.error_vacios), ShadowToast.getTextOfLatestToast());

        campo(R.id.eventoNombre).setText("Prueba");
        // Dashes instead of the dd/MM/yyyy slashes give the format error.
        campo(R.id.eventoFecha).setText("1-1-2999");
        guardar();
        assertEquals(eventos.getString(R.string.evento_error_formato), ShadowToast.getTextOfLatestToast());

        // A well-formed date in the past is refused with its own message.
        campo(R.id.eventoFecha).setText("01/01/2000");
        guardar();
        assertEquals(eventos.getString(R.string.evento_error_fecha_actual), ShadowToast.getTextOfLatestToast());
        // After the three refusals, the form stays open and nothing has been stored.
        assertTrue(dialogo.isShowing());
        assertEquals("", guardado());

        // Typed by hand and with the first priority, it is saved as "A".
        campo(R.id.eventoFecha).setText("01/01/2999");
        guardar();
        assertEquals("Prueba A 2999-01-01 10:00;", guardado());
    }
}
