/*
 * Owns the on-disk schema. A fresh database runs the seven CREATE statements held by
 * DataBaseManager. An existing one is moved to version 5 by the single onUpgrade branch that
 * matches its old version. Each branch jumps straight to 5 rather than chaining step by step.
 * Versions 1 to 3 rebuild horarios, turning the old dias value into seven day flags, then rebuild
 * notas under its current column names. Version 4 only adds three notification columns to
 * horarios. Every condition tests newVersion == 5, so raising DB_SCHEME_VERSION matches none of
 * these branches until new ones are added.
 */
package com.priravex.horariodeclases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and migrates the Horarios.sqlite schema. SQLiteOpenHelper picks onCreate or onUpgrade by
 * comparing the stored version with DB_SCHEME_VERSION.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Horarios.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion.
     */
    private static final int DB_SCHEME_VERSION = 5;

    Context mContext;
    public DBHelper(Context contexto) {
        super(contexto, DB_NAME, null, DB_SCHEME_VERSION);
        mContext = contexto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file has no schema yet, so existing installs never
        // reach these statements.
        db.execSQL(DataBaseManager.CREATE_TABLE_HORARIOS);
        db.execSQL(DataBaseManager.CREATE_TABLE_ASIGNATURAS);
        db.execSQL(DataBaseManager.CREATE_TABLE_BLOQUES);
        db.execSQL(DataBaseManager.CREATE_TABLE_HORAS);
        db.execSQL(DataBaseManager.CREATE_TABLE_NOTAS);
        db.execSQL(DataBaseManager.CREATE_TABLE_EVENTOS);
        db.execSQL(DataBaseManager.CREATE_TABLE_AJUSTES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From 1, the asignaturas columns, notas (in the version 2 format), eventos and ajustes are
        // created here. The later notas rebuild then turns notas into the current format.
        if (oldVersion == 1 && newVersion == 5) {
            // Existing asignaturas rows get NULL in the four new grade columns.
            db.execSQL("ALTER TABLE asignaturas ADD COLUMN promedio REAL");
            db.execSQL("ALTER TABLE asignaturas ADD COLUMN examen REAL");
            db.execSQL("ALTER TABLE asignaturas ADD COLUMN porcentaje_examen REAL");
            db.execSQL("ALTER TABLE asignaturas ADD COLUMN mensaje TEXT");
            // notas is created with its old column names (id_nota, nota, porcentaje) because the
            // rebuild further down selects exactly those names from notas_old.
            db.execSQL(" create table notas(id_nota integer primary key, id_asignatura_fk integer, " +
                    "nota real not null, porcentaje real); ");
            db.execSQL(DataBaseManager.CREATE_TABLE_EVENTOS);

            // SQLite's ALTER TABLE can't replace dias with per-day columns, so the table is
            // renamed, recreated from the current definition, copied and then dropped.
            db.execSQL("ALTER TABLE horarios RENAME TO horarios_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_HORARIOS);

            //Obtener información antes de eliminar la tabla de horarios
            Cursor horariosTotales = db.rawQuery("SELECT id_horarios,titulo,ingreso,salida," +
                    "dias FROM horarios_old ORDER BY id_horarios DESC", null);
            // Ids are inserted explicitly, so the descending order doesn't renumber anything.
            // Lunes to viernes are always set to 1, sabado only when dias was 6, and domingo
            // always 0. For example, dias 5 gives Monday to Friday, and dias 6 gives Monday to
            // Saturday.
            if (horariosTotales.moveToFirst()) {
                db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                        "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                        (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                // The remaining rows are copied with the same mapping; moveToFirst above already
                // consumed the first one.
                while (horariosTotales.moveToNext()) {
                    db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                            "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                            " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                            (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                }
            }
            // The cursor over horarios_old is closed before that table is dropped.
            horariosTotales.close();
            db.execSQL("DROP TABLE horarios_old");

            // Every existing asignaturas row receives 100 as its peso_total.
            db.execSQL("ALTER TABLE asignaturas ADD COLUMN peso_total REAL NOT NULL DEFAULT 100");

            // Old notas values are copied column by column: id_nota to id_notas, nota to
            // nota_notas, porcentaje to peso_notas.
            db.execSQL("ALTER TABLE Notas RENAME TO notas_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_NOTAS);
            db.execSQL("INSERT INTO notas (id_notas, id_asignatura_fk, " +
                    "nota_notas, peso_notas) " + "SELECT id_nota, id_asignatura_fk, nota, porcentaje FROM notas_old");
            db.execSQL("DROP TABLE notas_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_AJUSTES);

        }
        // From version 2, asignaturas already has the grade columns and notas exists, so only
        // eventos is created before the same horarios and notas rebuild.
        if (oldVersion == 2 && newVersion == 5) {
            db.execSQL(DataBaseManager.CREATE_TABLE_EVENTOS);
            db.execSQL("ALTER TABLE horarios RENAME TO horarios_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_HORARIOS);

            //Obtener información antes de eliminar la tabla de horarios
            Cursor horariosTotales = db.rawQuery("SELECT id_horarios,titulo,ingreso,salida," +
                    "dias FROM horarios_old ORDER BY id_horarios DESC", null);
            if (horariosTotales.moveToFirst()) {
                db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                        "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                        (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                while (horariosTotales.moveToNext()) {
                    db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                            "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                            " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                            (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                }
            }
            horariosTotales.close();
            db.execSQL("DROP TABLE horarios_old");

            db.execSQL("ALTER TABLE asignaturas ADD COLUMN peso_total REAL NOT NULL DEFAULT 100");

            db.execSQL("ALTER TABLE Notas RENAME TO notas_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_NOTAS);
            db.execSQL("INSERT INTO notas (id_notas, id_asignatura_fk, " +
                    "nota_notas, peso_notas) SELECT id_nota, id_asignatura_fk, nota, porcentaje FROM notas_old");
            db.execSQL("DROP TABLE notas_old");

            db.execSQL(DataBaseManager.CREATE_TABLE_AJUSTES);

        }
        // From version 3, eventos also exists; only the horarios rebuild, peso_total, the notas
        // rebuild and ajustes remain.
        if (oldVersion == 3 && newVersion == 5) {
            db.execSQL("ALTER TABLE horarios RENAME TO horarios_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_HORARIOS);

            //Obtener información antes de eliminar la tabla de horarios
            Cursor horariosTotales = db.rawQuery("SELECT id_horarios,titulo,ingreso,salida," +
                    "dias FROM horarios_old ORDER BY id_horarios DESC", null);
            if (horariosTotales.moveToFirst()) {
                db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                        "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                        (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                while (horariosTotales.moveToNext()) {
                    db.execSQL("INSERT INTO horarios (id_horarios,titulo,ingreso,salida," +
                            "lunes,martes,miercoles,jueves,viernes,sabado,domingo) " +
                            " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new String[]{horariosTotales.getString(0), horariosTotales.getString(1), horariosTotales.getString(2), horariosTotales.getString(3), "1", "1", "1", "1", "1",
                            (horariosTotales.getInt(4) == 6) ? "1" : "0", "0"});
                }
            }
            horariosTotales.close();
            db.execSQL("DROP TABLE horarios_old");

            db.execSQL("ALTER TABLE asignaturas ADD COLUMN peso_total REAL NOT NULL DEFAULT 100");

            db.execSQL("ALTER TABLE Notas RENAME TO notas_old");
            db.execSQL(DataBaseManager.CREATE_TABLE_NOTAS);
            db.execSQL("INSERT INTO notas (id_notas, id_asignatura_fk, " +
                    "nota_notas, peso_notas) " + "SELECT id_nota, id_asignatura_fk, nota, porcentaje FROM notas_old");
            db.execSQL("DROP TABLE notas_old");

            db.execSQL(DataBaseManager.CREATE_TABLE_AJUSTES);

        }
        // From version 4, horarios already has the per-day columns, so existing rows only gain the
        // three notification columns with their defaults: 0, 15 minutes and 0.
        if (oldVersion == 4 && newVersion == 5) {
            db.execSQL("ALTER TABLE horarios ADD COLUMN notificacion NUMERIC NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE horarios ADD COLUMN minutos INTEGER NOT NULL DEFAULT 15");
            db.execSQL("ALTER TABLE horarios ADD COLUMN notificacion_bloqueo NUMERIC NOT NULL DEFAULT 0");
        }
    }

}
