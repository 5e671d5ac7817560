package com.priravex.horariodeclases;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh install gets the version 5 schema; versions 1 to 4 upgrade to it keeping their rows. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    // Older shapes, as onUpgrade expects them: 1 has dias and no notas/eventos/ajustes, 2 adds the
    // grade columns and notas in its old format, 3 adds eventos, 4 lacks the notification columns.
    private static final String HORARIOS_V1 = "create table horarios(id_horarios integer primary key, titulo text not null, ingreso text not null, salida text not null, dias integer not null)";
    private static final String HORARIOS_V4 = "create table horarios(id_horarios integer primary key, titulo text not null, ingreso text not null, salida text not null, lunes numeric not null, martes numeric not null, miercoles numeric not null, jueves numeric not null, viernes numeric not null, sabado numeric not null, domingo numeric not null)";
    private static final String ASIGNATURAS_V1 = "create table asignaturas(id_asignatura integer primary key, id_horarios_fk integer not null, asignatura text not null, profesor text, color integer not null)";
    private static final String ASIGNATURAS_V2 = "create table asignaturas(id_asignatura integer primary key, id_horarios_fk integer not null, asignatura text not null, profesor text, color integer not null, promedio real, examen real, porcentaje_examen real, mensaje text)";
    private static final String NOTAS_V2 = "create table notas(id_nota integer primary key, id_asignatura_fk integer, nota real not null, porcentaje real)";

    /**
     * Robolectric's application. getDatabasePath on it gives the Horarios.sqlite file that crear
     * writes and that the assertions reopen after the manager has been constructed.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();

    @Test
    public void instalacionNuevaTieneEsquemaVersion5() {
        // No file is created beforehand, so the manager starts from an empty database. The
        // instance is only needed for its constructor to run.
        new DataBaseManager(contexto);
        SQLiteDatabase db = abrir();
        assertEquals(5, db.getVersion());
        assertEquals(esquemaVersion5(), esquema(db));
    }

    @Test
    public void desdeVersion1() {
        // Version 1 has no notas, eventos or ajustes, so those counts are expected as 0 0 0 after
        // the upgrade. Its asignaturas rows carry only the five original columns.
        SQLiteDatabase db = crear(1, HORARIOS_V1, ASIGNATURAS_V1, DataBaseManager.CREATE_TABLE_BLOQUES, DataBaseManager.CREATE_TABLE_HORAS);
        filasComunes(db, true);
        fila(db, "asignaturas", 1, 1, "Mat", "Ana", -16776961);
        fila(db, "asignaturas", 2, 3, "Fis", null, 255);
        compruebaActualizacion(db, "0 0 0");
    }

    @Test
    public void desdeVersion2() {
        // The trailing 2 0 0 are the two notas rows from filasVersion2; eventos and ajustes are
        // expected empty.
        SQLiteDatabase db = crear(2, HORARIOS_V1, ASIGNATURAS_V2, DataBaseManager.CREATE_TABLE_BLOQUES, DataBaseManager.CREATE_TABLE_HORAS, NOTAS_V2);
        filasVersion2(db);
        compruebaActualizacion(db, "2 0 0");
    }

    @Test
    public void desdeVersion3() {
        SQLiteDatabase db = crear(3, HORARIOS_V1, ASIGNATURAS_V2, DataBaseManager.CREATE_TABLE_BLOQUES, DataBaseManager.CREATE_TABLE_HORAS, NOTAS_V2, DataBaseManager.CREATE_TABLE_EVENTOS);
        filasVersion2(db);
        // Six values: id, subject 1, title, priority A, a date and a null last column.
        fila(db, "eventos", 1, 1, "Prueba", "A", "2030-01-01 10:00", null);
        compruebaActualizacion(db, "2 1 0");
    }

    @Test
    public void desdeVersion4() {
        // Here only horarios is older; the other tables already use the current statements.
        SQLiteDatabase db = crear(4, HORARIOS_V4, DataBaseManager.CREATE_TABLE_ASIGNATURAS, DataBaseManager.CREATE_TABLE_BLOQUES, DataBaseManager.CREATE_TABLE_HORAS,
                DataBaseManager.CREATE_TABLE_NOTAS, DataBaseManager.CREATE_TABLE_EVENTOS, DataBaseManager.CREATE_TABLE_AJUSTES);
        filasComunes(db, false);
        // Eleven values, one per column of the current asignaturas table.
        fila(db, "asignaturas", 1, 1, "Mat", "Ana", -16776961, 5.5, null, null, null, 100);
        fila(db, "asignaturas", 2, 3, "Fis", null, 255, null, null, null, null, 100);
        fila(db, "notas", 1, 1, 5.0, 30);
        fila(db, "notas", 2, 1, 6.0, 70);
        fila(db, "eventos", 1, 1, "Prueba", "A", "2030-01-01 10:00", null);
        fila(db, "ajustes", 1, 1, "ponderado", 7, 1, 4, 1, 4, 0, 0);
        compruebaActualizacion(db, "2 1 1");
    }

    /**
     * Shared by versions 2 and 3: nine-column asignaturas rows and two old-format notas for
     * subject 1, 5.0 at 30 and 6.0 at 70.
     */
    private void filasVersion2(SQLiteDatabase db) {
        filasComunes(db, true);
        fila(db, "asignaturas", 1, 1, "Mat", "Ana", -16776961, 5.5, null, null, null);
        fila(db, "asignaturas", 2, 3, "Fis", null, 255, null, null, null, null);
        fila(db, "notas", 1, 1, 5.0, 30);
        fila(db, "notas", 2, 1, 6.0, 70);
    }

    // Three schedules (the second with Saturday), two slots and one block.
    private void filasComunes(SQLiteDatabase db, boolean conDias) {
        for (int id = 1; id <= 3; id++) {
            // With conDias, the single dias column holds 6 for H2 and 5 for the others. Without
            // it, H2 is the only row with sabado set. Either way, the upgraded table must show
            // sabado 1 for H2 alone.
            if (conDias) {
                fila(db, "horarios", id, "H" + id, "08:00", "14:00", id == 2 ? 6 : 5);
            } else {
                fila(db, "horarios", id, "H" + id, "08:00", "14:00", 1, 1, 1, 1, 1, id == 2 ? 1 : 0, 0);
            }
        }
        // Six-value horas rows, the second with a null room, and one five-value bloques row for
        // schedule 2.
        fila(db, "horas", 1, 1, "08:00", "L", "09:00", "A1");
        fila(db, "horas", 2, 2, "10:00", "M", "11:00", null);
        fila(db, "bloques", 1, 2, "1", "08:00", "08:45");
    }

    private void compruebaActualizacion(SQLiteDatabase viejo, String notasEventosAjustes) {
        // The setup handle is closed first so the manager opens the file on its own.
        viejo.close();
        new DataBaseManager(contexto);
        SQLiteDatabase db = abrir();
        assertEquals(5, db.getVersion());
        assertEquals(esquemaVersion5(), esquema(db));
        // The expected text is the horarios, asignaturas, horas and bloques counts (3 2 2 1)
        // followed by the caller's notas, eventos and ajustes counts. Version 3, for example,
        // gives 3 2 2 1 2 1 0.
        assertEquals("3 2 2 1 " + notasEventosAjustes, texto(db, "SELECT (SELECT count(*) FROM horarios), (SELECT count(*) FROM asignaturas), (SELECT count(*) FROM horas), "
                + "(SELECT count(*) FROM bloques), (SELECT count(*) FROM notas), (SELECT count(*) FROM eventos), (SELECT count(*) FROM ajustes)"));
        // Each schedule is expected to get minutos 15, a value none of the inserted rows supplied.
        assertEquals("1 H1 0 15|2 H2 1 15|3 H3 0 15", texto(db, "SELECT id_horarios, titulo, sabado, minutos FROM horarios ORDER BY id_horarios"));
        // Version 1 has no notas to carry over, so the value check runs only when the notas count
        // is not 0. It reads the old nota and porcentaje values under the current column names.
        if (!notasEventosAjustes.startsWith("0")) {
            assertEquals("1 5 30|1 6 70", texto(db, "SELECT id_asignatura_fk, nota_notas, peso_notas FROM notas ORDER BY id_notas"));
        }
    }

    private SQLiteDatabase crear(int version, String... tablas) {
        // The directory is created first so the file can be opened at that path before anything
        // else has made it.
        File archivo = contexto.getDatabasePath("Horarios.sqlite");
        archivo.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(archivo, null);
        for (String tabla : tablas) {
            db.execSQL(tabla);
        }
        // setVersion stores SQLite's user_version, which is what marks the file as an older
        // version.
        db.setVersion(version);
        return db;
    }

    private static void fila(SQLiteDatabase db, String tabla, Object... valores) {
        // One placeholder per value, so three values give VALUES(?,?,?). At least one value is
        // needed, because repeat(-1) throws.
        db.execSQL("INSERT INTO " + tabla + " VALUES(?" + ",?".repeat(valores.length - 1) + ")", valores);
    }

    private SQLiteDatabase abrir() {
        // Read-only, so the checks cannot change the file they inspect.
        return SQLiteDatabase.openDatabase(contexto.getDatabasePath("Horarios.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static String esquemaVersion5() {
        // SQLiteDatabase.create(null) gives an in-memory database, so the reference schema never
        // touches the file under test. Creation order does not matter, because esquema sorts the
        // tables by name.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String tabla : new String[]{DataBaseManager.CREATE_TABLE_HORARIOS, DataBaseManager.CREATE_TABLE_ASIGNATURAS, DataBaseManager.CREATE_TABLE_BLOQUES,
                DataBaseManager.CREATE_TABLE_HORAS, DataBaseManager.CREATE_TABLE_EVENTOS, DataBaseManager.CREATE_TABLE_NOTAS, DataBaseManager.CREATE_TABLE_AJUSTES}) {
            db.execSQL(tabla);
        }
        return esquema(db);
    }

    // Every app table with its columns (name, type, not null, default, key), case-insensitive.
    private static String esquema(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // Skips tables whose names start with android or sqlite. texto joins the names with |, so
        // split yields one name per table.
        for (String tabla : texto(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name").split("\\|")) {
            // Each table_info row reads as cid, name, type, notnull, default and pk, so a change
            // in any of them alters the string.
            sb.append(tabla).append(": ").append(texto(db, "PRAGMA table_info(" + tabla + ")")).append('\n');
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Rows are separated by | and columns by a space. A SQL NULL is appended as the word null, so
     * rows (1, H1) and (2, NULL) give 1 H1|2 null.
     */
    static String texto(SQLiteDatabase db, String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? (c.isFirst() ? "" : "|") : " ").append(c.getString(i));
                }
            }
        }
        return sb.toString();
    }
}
