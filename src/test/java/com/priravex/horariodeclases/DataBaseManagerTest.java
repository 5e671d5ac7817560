/*
 * Fills a fresh database with two schedules and four subjects, then checks which rows each
 * DataBaseManager query returns and in what order, reading each cursor as one string through
 * columnas. Events are dated relative to the current clock, so the priority windows hold whatever
 * day the test runs.
 */
package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queries the lists, the grid, the widget and the notifications are built from. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
    /**
     * Milliseconds, added to System.currentTimeMillis by evento.
     */
    private static final long HORA = 3600_000L, DIA = 24 * HORA;
    private DataBaseManager db;

    @Before
    public void horarios() {
        db = new DataBaseManager(RuntimeEnvironment.getApplication());
        // H1 has classes Monday to Friday and H2 also Saturday. Subjects 1, 2 and 4 go to schedule
        // 1 and subject 3 to schedule 2.
        db.insertarHorarios("H1", "00:00", "23:59", "1", "1", "1", "1", "1", "0", "0");
        db.insertarHorarios("H2", "00:00", "23:59", "1", "1", "1", "1", "1", "1", "0");
        db.insertarAsignaturas("1", "Mat", "Ana", "255");
        db.insertarAsignaturas("1", "Fis", "Luis", "65280");
        db.insertarAsignaturas("2", "Qui", "Eva", "16711680");
        db.insertarAsignaturas("1", "Bio", "Rosa", "0");
    }

    // Events of subject 1 at now + the given time, and one of subject 3 (other schedule).
    private void eventos() {
        evento("1", "A10", "A", 10 * DIA);
        evento("1", "B10", "B", 10 * DIA + HORA);
        evento("1", "C10", "C", 10 * DIA + 2 * HORA);
        evento("1", "C3", "C", 3 * DIA);
        evento("1", "A20", "A", 20 * DIA);
        evento("1", "B20", "B", 20 * DIA + HORA);
        // A day in the past, expected in none of the lists.
        evento("1", "Apasado", "A", -DIA);
        evento("3", "A5", "A", 5 * DIA);
    }

    @Test
    public void eventosProximosSegunLaVentanaDeSuPrioridad() {
        eventos();
        // A: 21 days, B: 14, C: 7; past events never.
        assertEquals("C3|A10|B10|A20", columnas(db.obtenerEventosProximos("1"), 2));
        // Across all subjects by date, A5 of Qui is included. Column 6 carries the subject name.
        assertEquals("C3 Mat|A5 Qui|A10 Mat|B10 Mat|A20 Mat", columnas(db.obtenerEventosProximosHorario(), 2, 6));
    }

    @Test
    public void listasDeEventosFuturosPorPrioridadOFecha() {
        eventos();
        // The widget shows five, the main screen all of a schedule's future events.
        assertEquals("A10|A20|B10|B20|C3", columnas(db.obtenerEventosPrioridad("1"), 2));
        // By date, the five earliest future events, so B20 is the one left out. The priority list
        // just above leaves out C10, the last C, instead.
        assertEquals("C3|A10|B10|C10|A20", columnas(db.obtenerEventosTiempo("1"), 2));
        assertEquals("A10|A20|B10|B20|C3|C10", columnas(db.obtenerEventosPrioridadMain("1"), 2));
        // Column 7 holds the subject's colour, 255 for Mat.
        assertEquals("C3 255|A10 255|B10 255|C10 255|A20 255|B20 255", columnas(db.obtenerEventosTiempoMain("1"), 2, 7));
        // Called with 2, the only row is subject 3's A5, so this argument selects schedule 2
        // rather than subject 2.
        assertEquals("A5", columnas(db.obtenerEventosTiempoMain("2"), 2));
    }

    @Test
    public void siguienteClaseDeHoy() {
        // Classes a few minutes from now; in the last minutes of the day they are already past.
        LocalTime ahora = LocalTime.now();
        // After 23:45, now plus 3 minutes could wrap past midnight. A fixed 23:30 is used instead,
        // every slot is then already past, and the expected results are empty.
        boolean quedan = ahora.isBefore(LocalTime.of(23, 45));
        LocalTime base = quedan ? ahora.plusMinutes(3) : LocalTime.of(23, 30);
        // %tR formats as HH:mm. Qui starts at base, Fis one minute later and Mat two, so now 10:00
        // gives 10:03, 10:04 and 10:05.
        String qui = String.format("%tR", base), fis = String.format("%tR", base.plusMinutes(1)), mat = String.format("%tR", base.plusMinutes(2));
        db.insertarHoras("1", "L", "00:00", "01:00", "A1");
        db.insertarHoras("1", "L", mat, mat, "A1");
        db.insertarHoras("2", "L", fis, mat, "B2");
        db.insertarHoras("2", "M", qui, mat, "B2");
        db.insertarHoras("3", "L", qui, mat, "C3");
        // Schedule 1 on L has the past 00:00 slot, Mat at mat and Fis at fis. Only Fis, the
        // earliest still to come, is expected; Qui belongs to schedule 2.
        assertEquals(quedan ? "Fis " + fis + " B2" : "", columnas(db.obtenerAsignaturasOrdenado("1", "L"), 1, 3, 5));
        assertEquals("", columnas(db.obtenerAsignaturasOrdenado("1", "J"), 1));

        // Notifications: the classes still to come today of schedules with notificacion on.
        assertEquals("", columnas(db.obtenerAsignaturasDia("L"), 1));
        // Turns notificacion on for schedule 2 with 10 minutes. The expected row then carries 2
        // and 10 in columns 9 and 11.
        db.modificarHorarioNotificacion("2", "1", "10");
        assertEquals(quedan ? "Qui " + qui + " 2 10" : "", columnas(db.obtenerAsignaturasDia("L"), 1, 3, 9, 11));
    }

    @Test
    public void unionesDeLaGrillaYLasListas() {
        db.insertarHoras("1", "L", "10:00", "11:00", "A1");
        db.insertarHoras("2", "L", "08:00", "09:00", "B2");
        db.insertarHoras("1", "L", "12:00", "13:00", "A1");
        db.insertarHoras("1", "M", "08:00", "09:00", "A2");
        db.insertarHoras("3", "L", "07:00", "08:00", "C3");
        db.insertarBloques("1", "2", "09:00", "09:45");
        db.insertarBloques("1", "1", "08:00", "08:45");

        // Newest schedule first, with its day flags.
        assertEquals("2 H2 1|1 H1 0", columnas(db.obtenerHorarios(), 0, 1, 9));
        // One row per slot of that day and schedule, by start time.
        assertEquals("Fis 08:00 B2|Mat 10:00 A1|Mat 12:00 A1", columnas(db.obtenerAsignaturas("1", "L"), 1, 3, 5));
        // With a third argument, the expected rows are the unfiltered ones without the 08:00 Fis
        // slot, slot 2 by insertion order. obtenerHoras with 1 likewise drops the 10:00 slot, slot
        // 1.
        assertEquals("Mat|Mat", columnas(db.obtenerAsignaturas("1", "L", "2"), 1));
        assertEquals("08:00 09:00|10:00 11:00|12:00 13:00", columnas(db.obtenerHoras("1", "L"), 0, 1));
        assertEquals("08:00 09:00|12:00 13:00", columnas(db.obtenerHoras("1", "L", "1"), 0, 1));
        // A subject's slots on every day; none for a subject without slots.
        assertEquals("M 08:00|L 10:00|L 12:00", columnas(db.obtenerAsignatura("1"), 6, 3));
        assertEquals("", columnas(db.obtenerAsignatura("4"), 1));
        // Blocks come back by number and start even though block 2 was inserted first.
        assertEquals("1 08:00|2 09:00", columnas(db.obtenerBloques("1"), 0, 1));
    }

    private void evento(String idAsignatura, String titulo, String prioridad, long desdeAhora) {
        // Minute precision, matching the yyyy-MM-dd HH:mm text the events are stored with.
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + desdeAhora));
        db.insertarEvento(idAsignatura, titulo, prioridad, fecha, null);
    }

    private static String columnas(Cursor c, int... indices) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i : indices) {
                // A | goes before the first requested column of every row except the first row,
                // and the other columns are joined with a space.
                sb.append(i == indices[0] ? (c.isFirst() ? "" : "|") : " ").append(c.getString(i));
            }
        }
        c.close();
        return sb.toString();
    }
}
