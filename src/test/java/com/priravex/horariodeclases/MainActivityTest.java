/*
 * Robolectric test of MainActivity's start screen: with an empty database it shows the add-more
 * prompt and hides the schedule list, and once two schedules are inserted, a newly built activity
 * lists both with title, hours and day range.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen lists the schedules, newest first, or prompts to add one. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void inicioSinHorariosMuestraElAvisoYConHorariosLosLista() {
        MainActivity vacia = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.horario_agrega_mas).getVisibility());
        assertEquals(View.GONE, vacia.findViewById(R.id.listViewHorarios).getVisibility());

        DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
        // Day flags run Monday to Sunday; Segundo has only Tuesday and Saturday on.
        db.insertarHorarios("Primero", "08:00", "14:00", "1", "0", "1", "0", "0", "0", "0");
        db.insertarHorarios("Segundo", "09:30", "18:00", "0", "1", "0", "0", "0", "1", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.horario_agrega_mas).getVisibility());
        ListView lista = main.findViewById(R.id.listViewHorarios);
        assertEquals(2, lista.getAdapter().getCount());
        // Position 0 is Segundo, the row inserted last, so newer schedules come first; its start
        // and end labels only need to end with the stored times.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Segundo", ((TextView) fila.findViewById(R.id.listTitulo)).getText().toString());
        assertTrue(((TextView) fila.findViewById(R.id.listInicio)).getText().toString().endsWith("09:30"));
        assertTrue(((TextView) fila.findViewById(R.id.listFin)).getText().toString().endsWith("18:00"));
        // The Tuesday and Saturday flags give the short range "Mar - Sáb".
        assertEquals("Mar - Sáb", ((TextView) fila.findViewById(R.id.listDias)).getText().toString());
        assertEquals("Primero", ((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.listTitulo)).getText().toString());
    }
}
