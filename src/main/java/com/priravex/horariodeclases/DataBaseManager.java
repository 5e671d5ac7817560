/*
 * Wraps one writable SQLite connection for a class-timetable app and holds the reads and writes on
 * seven tables: timetables (horarios), their subjects (asignaturas) and time blocks (bloques),
 * each subject's lesson slots (horas), events (eventos), grades (notas) and grading settings
 * (ajustes). Callers pass every value as a String. The generarValores* builders pack those strings
 * into ContentValues keyed by the column constants, and the insertar*, modificar* and eliminar*
 * methods hand them to insert, update or delete on the shared db field. Methods returning a Cursor
 * leave it open for the caller to close; obtenerUltimaIdAsignatura closes its own. The *Firebase
 * variants write or read every column of a row, optionally with its primary key, and
 * vaciarBDFirebase empties all seven tables, so a full data set can be cleared and reloaded.
 */
package com.priravex.horariodeclases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager {
    /**
     * Table names used by the DDL strings and by every query and write below.
     */
    private static final String TABLE_NAME_HORARIOS = "horarios",TABLE_NAME_ASIGNATURAS = "asignaturas",TABLE_NAME_BLOQUES = "bloques", TABLE_NAME_HORAS = "horas", TABLE_NAME_EVENTOS = "eventos", TABLE_NAME_NOTAS = "notas", TABLE_NAME_AJUSTES = "ajustes";





    /**
     * Schema for timetables. The seven day columns have numeric affinity, so a string such as "1"
     * passed through ContentValues is stored as the integer 1. notificacion defaults to 0, minutos
     * to 15 and notificacion_bloqueo to 0, so insertarHorarios, which omits those three columns,
     * gets the defaults. These DDL strings are public constants, and no method in this class runs
     * them.
     */
    public static final String CREATE_TABLE_HORARIOS = " create table " + TABLE_NAME_HORARIOS + "(id_horarios integer primary key, titulo text not null, ingreso text not null, salida text not null, lunes numeric not null, martes numeric not null, miercoles numeric not null, jueves numeric not null, viernes numeric not null, sabado numeric not null, domingo numeric not null, notificacion numeric not null default 0, minutos integer not null default 15, notificacion_bloqueo numeric not null default 0); ";
    /**
     * id_horarios_fk is a plain integer with no REFERENCES clause, so SQLite does not check that
     * the timetable exists, and removing a timetable leaves its subjects until eliminarAsignaturas
     * runs. peso_total becomes 100 when an insert omits it, as insertarAsignaturas does.
     */
    public static final String CREATE_TABLE_ASIGNATURAS = " create table " + TABLE_NAME_ASIGNATURAS + "(id_asignatura integer primary key, id_horarios_fk integer not null, asignatura text not null, profesor text, color integer not null, promedio real, examen real, porcentaje_examen real, mensaje text, peso_total real not null default 100); ";
    /**
     * comienzo and termino are text. The reads sort them with time(), which orders them
     * chronologically only when they are in a form SQLite parses, such as "08:30"; values it
     * cannot parse become NULL and sort first.
     */
    public static final String CREATE_TABLE_BLOQUES = " create table " + TABLE_NAME_BLOQUES + "(id_bloque integer primary key, id_horarios_fk integer not null, numero text not null, comienzo text not null, termino text not null); ";
    /**
     * One row per lesson slot of a subject: a day code, start and end text and an optional room.
     * Like the other child tables, it links to its parent only by value through id_asignatura_fk,
     * with no enforced constraint.
     */
    public static final String CREATE_TABLE_HORAS = " create table " + TABLE_NAME_HORAS + "(id_horas integer primary key, id_asignatura_fk integer not null, inicio text not null, dia text not null, fin text not null, sala text); ";
    /**
     * id_asignatura_fk may be NULL here. Such an event can be reached only through obtenerEvento
     * by its own id, because every other event read filters or joins on that column, and NULL
     * never equals a bound parameter.
     */
    public static final String CREATE_TABLE_EVENTOS = " create table " + TABLE_NAME_EVENTOS + "(id_evento integer primary key, id_asignatura_fk integer, tituloevento text not null, prioridad text not null, fecha text not null, descripcion text); ";
    /**
     * nota_notas is required; peso_notas may be NULL when a grade is stored without a weight.
     */
    public static final String CREATE_TABLE_NOTAS = " create table " + TABLE_NAME_NOTAS + "(id_notas integer primary key, id_asignatura_fk integer, nota_notas real not null, peso_notas real); ";
    /**
     * Grading settings linked to a subject. Nothing enforces one row per subject: obtenerAjustes
     * reads only the first match, while obtenerAjustesFirebase returns all of them.
     */
    public static final String CREATE_TABLE_AJUSTES = " create table " + TABLE_NAME_AJUSTES + "(id_ajustes integer primary key, id_asignatura_fk integer, tipo_ajustes text not null, maxima_ajustes real not null, minima_ajustes real not null, aprobacion_ajustes real not null, decimales_ajustes integer not null, aprobacionexamen_ajustes real not null, examen_ajustes numeric not null, aproximar_ajustes numeric not null); ";
    /**
     * Column names of horarios. Every insert, update and select string is assembled from these, so
     * renaming a column means changing both the constant and the matching DDL text.
     */
    private static final String  ID_HORARIOS = "id_horarios", TITULO = "titulo", INGRESO = "ingreso", SALIDA = "salida", LUNES = "lunes", MARTES = "martes", MIERCOLES = "miercoles", JUEVES = "jueves", VIERNES = "viernes", SABADO = "sabado", DOMINGO = "domingo", NOTIFICACION = "notificacion", MINUTOS = "minutos", NOTIFICACION_BLOQUEO = "notificacion_bloqueo";
    /**
     * Column names of asignaturas. ID_HORARIOS_FK also serves bloques, whose timetable link column
     * has the same name.
     */
    private static final String ID_ASIGNATURA = "id_asignatura", ID_HORARIOS_FK = "id_horarios_fk", ASIGNATURA = "asignatura", PROFESOR = "profesor", COLOR = "color", PROMEDIO = "promedio", EXAMEN = "examen", MENSAJE = "mensaje", PORCENTAJE_EXAMEN = "porcentaje_examen", PESO_TOTAL = "peso_total";
    private static final String ID_BLOQUE = "id_bloque", COMIENZO = "comienzo", TERMINO = "termino", NUMERO = "numero";
    /**
     * ID_ASIGNATURA_FK is shared by horas, eventos, notas and ajustes, which all name their
     * subject link the same way. The subquery-based deletes and reads depend on that shared name.
     */
    private static final String ID_HORAS = "id_horas", ID_ASIGNATURA_FK = "id_asignatura_fk", INICIO = "inicio", DIA = "dia", FIN = "fin", SALA = "sala";
    /**
     * TITULO_EVENTO is the single word tituloevento, distinct from the timetable column titulo.
     */
    private static final String ID_EVENTO = "id_evento", TITULO_EVENTO = "tituloevento", PRIORIDAD= "prioridad", FECHA = "fecha", DESCRIPCION = "descripcion";
    private static final String ID_NOTAS = "id_notas", NOTA_NOTAS = "nota_notas", PESO_NOTAS = "peso_notas";
    /**
     * Every ajustes column carries the _ajustes suffix; the subject link comes from
     * ID_ASIGNATURA_FK instead.
     */
    private static final String ID_AJUSTES = "id_ajustes", TIPO_AJUSTES = "tipo_ajustes", MAXIMA_AJUSTES = "maxima_ajustes", MINIMA_AJUSTES = "minima_ajustes", APROBACION_AJUSTES = "aprobacion_ajustes", DECIMALES_AJUSTES = "decimales_ajustes", APROBACIONEXAMEN_AJUSTES = "aprobacionexamen_ajustes", EXAMEN_AJUSTES = "examen_ajustes", APROXIMAR_AJUSTES = "aproximar_ajustes";
    /**
     * Created once in the constructor; its getWritableDatabase result is cached in db.
     */
    private DBHelper helper;
    /**
     * Single connection used by every method. It is opened in the constructor, and this class
     * never closes or reopens it.
     */
    private SQLiteDatabase db;

    /**
     * Opening the writable database here makes a failure to open or create the file surface at
     * construction. Every later method can then use db without a null check.
     */
    public DataBaseManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }


    /**
     * Values for a full timetable edit: title, entry and exit text and the seven day flags. The
     * notification columns are left out, so an insert gets their defaults and an update leaves
     * them unchanged.
     */
    public ContentValues generarValoresHorarios(String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo) {
        ContentValues valores = new ContentValues();
        valores.put(TITULO, titulo);
        valores.put(INGRESO, ingreso);
        valores.put(SALIDA, salida);
        valores.put(LUNES, lunes);
        valores.put(MARTES, martes);
        valores.put(MIERCOLES, miercoles);
        valores.put(JUEVES, jueves);
        valores.put(VIERNES, viernes);
        valores.put(SABADO, sabado);
        valores.put(DOMINGO, domingo);
        return valores;
    }

    /**
     * Partial overload for the notification settings only, so the update in
     * modificarHorarioNotificacion touches notificacion and minutos and nothing else. A string
     * such as "15" is stored as the number 15 by the integer column's affinity.
     */
    public ContentValues generarValoresHorarios(String opcion, String minutos) {
        ContentValues valores = new ContentValues();
        valores.put(NOTIFICACION, opcion);
        valores.put(MINUTOS, minutos);
        return valores;
    }

    /**
     * One-column overload for notificacion_bloqueo. It differs from the two-string version only by
     * arity, so the number of arguments alone decides which columns are written.
     */
    public ContentValues generarValoresHorarios(String opcion) {
        ContentValues valores = new ContentValues();
        valores.put(NOTIFICACION_BLOQUEO, opcion );
        return valores;
    }

    /**
     * Values for a subject's editable fields. A null profesor is stored as NULL, which the schema
     * allows. A null asignatura or color violates NOT NULL, and the insert or update is rejected.
     */
    public ContentValues generarValoresAsignaturas(String id_horario, String asignatura, String profesor, String color) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(ASIGNATURA, asignatura);
        valores.put(PROFESOR, profesor);
        valores.put(COLOR, color);
        return valores;
    }

    /**
     * Values for a time block. The fin argument is stored in the termino column.
     */
    public ContentValues generarValoresBloques(String id_horario, String numero, String comienzo, String fin) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(NUMERO, numero);
        valores.put(COMIENZO, comienzo);
        valores.put(TERMINO, fin);
        return valores;
    }

    /**
     * Values for a lesson slot. The comienzo argument is stored in inicio and fin in fin; sala may
     * be NULL.
     */
    public ContentValues generarValoresHoras(String id_asignatura, String dia, String comienzo, String fin, String sala) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asignatura);
        valores.put(DIA, dia);
        valores.put(INICIO, comienzo);
        valores.put(FIN, fin);
        valores.put(SALA, sala);
        return valores;
    }

    /**
     * Values for an event. fecha is later sorted and compared with datetime(), so it has to be
     * text SQLite parses, such as the YYYY-MM-DD HH:MM form; otherwise datetime() yields NULL and
     * the event drops out of every time-filtered read.
     */
    public ContentValues generarValoresEventos(String id_asignatura, String tituloevento, String prioridad, String fecha, String descripcion) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asignatura);
        valores.put(TITULO_EVENTO, tituloevento);
        valores.put(PRIORIDAD, prioridad);
        valores.put(FECHA, fecha);
        valores.put(DESCRIPCION, descripcion);
        return valores;
    }

    /**
     * Sets only the exam flag and exam percentage of a subject row, for agregarExamen.
     */
    public ContentValues generarValoresExamen(String opcion, String porcentaje) {
        ContentValues valores = new ContentValues();
        valores.put(EXAMEN, opcion);
        valores.put(PORCENTAJE_EXAMEN, porcentaje);
        return valores;
    }

    /**
     * Sets the average, message and total weight. The porcentaje argument goes to peso_total, not
     * to porcentaje_examen.
     */
    public ContentValues generarValoresPromedio(String promedio, String mensaje, String porcentaje) {
        ContentValues valores = new ContentValues();
        valores.put(PROMEDIO, promedio);
        valores.put(MENSAJE, mensaje);
        valores.put(PESO_TOTAL, porcentaje);
        return valores;
    }

    /**
     * Values for one grade. nota_notas is NOT NULL, so a null grade makes the insert fail, while a
     * null peso is stored as NULL.
     */
    public ContentValues generarValoresNota(String id_asgn, String nota_notas, String peso_notas) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(NOTA_NOTAS, nota_notas);
        valores.put(PESO_NOTAS, peso_notas);
        return valores;
    }

    /**
     * Full settings row including the subject link. Each of the nine strings is converted by its
     * column's real, integer or numeric affinity when stored.
     */
    public ContentValues generarValoresAjustes(String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacion_examen, String examen, String aproximar) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(TIPO_AJUSTES, tipo);
        valores.put(MAXIMA_AJUSTES, maxima);
        valores.put(MINIMA_AJUSTES, minima);
        valores.put(APROBACION_AJUSTES, aprobacion);
        valores.put(DECIMALES_AJUSTES, decimales);
        valores.put(APROBACIONEXAMEN_AJUSTES, aprobacion_examen);
        valores.put(EXAMEN_AJUSTES, examen);
        valores.put(APROXIMAR_AJUSTES, aproximar);
        return valores;
    }

    /**
     * Six-column overload that leaves tipo_ajustes, examen_ajustes and the subject link untouched,
     * for modificarAjustes.
     */
    public ContentValues generarValoresAjustes(String maxima, String minima, String aprobacion, String decimales, String aprobacion_examen, String aproximar) {
        ContentValues valores = new ContentValues();
        valores.put(MAXIMA_AJUSTES, maxima);
        valores.put(MINIMA_AJUSTES, minima);
        valores.put(APROBACION_AJUSTES, aprobacion);
        valores.put(DECIMALES_AJUSTES, decimales);
        valores.put(APROBACIONEXAMEN_AJUSTES, aprobacion_examen);
        valores.put(APROXIMAR_AJUSTES, aproximar);
        return valores;
    }

    /**
     * Two-column overload that writes only tipo_ajustes and examen_ajustes, for
     * modificarTipoExamen.
     */
    public ContentValues generarValoresAjustes(String tipo, String examen) {
        ContentValues valores = new ContentValues();
        valores.put(TIPO_AJUSTES, tipo);
        valores.put(EXAMEN_AJUSTES, examen);
        return valores;
    }


    /**
     * Inserts a timetable without an id, so SQLite assigns the next integer key and the
     * notification columns take their schema defaults. SQLiteDatabase.insert returns the new row
     * id, or -1 on failure without throwing, and this method keeps neither.
     */
    public void insertarHorarios(String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo) {
        db.insert(TABLE_NAME_HORARIOS, null, generarValoresHorarios(titulo, ingreso, salida, lunes, martes, miercoles, jueves, viernes, sabado, domingo));
    }

    /**
     * Adds a subject to timetable id_horario. promedio, examen, porcentaje_examen and mensaje stay
     * NULL, and peso_total becomes 100. obtenerUltimaIdAsignatura can read back the largest
     * subject id afterwards.
     */
    public void insertarAsignaturas(String id_horario, String asignatura, String profesor, String color) {
        db.insert(TABLE_NAME_ASIGNATURAS, null, generarValoresAsignaturas(id_horario, asignatura, profesor, color));
    }

    public void insertarBloques(String id_horario, String numero, String comienzo, String fin) {
        db.insert(TABLE_NAME_BLOQUES, null, generarValoresBloques(id_horario, numero, comienzo, fin));
    }

    /**
     * Adds a lesson slot without checking it against other slots; obtenerHoras and comprobarDias
     * give the data for such a check.
     */
    public void insertarHoras(String id_asignatura, String dia, String comienzo, String fin, String sala) {
        db.insert(TABLE_NAME_HORAS, null, generarValoresHoras(id_asignatura, dia, comienzo, fin, sala));
    }

    public void insertarNota(String id_asgn, String nota, String peso) {
        db.insert(TABLE_NAME_NOTAS, null, generarValoresNota(id_asgn, nota, peso));
    }

    public void insertarAjustes(String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionexamen, String examen, String aproximar) {
        db.insert(TABLE_NAME_AJUSTES, null, generarValoresAjustes(id_asgn, tipo, maxima, minima, aprobacion, decimales, aprobacionexamen, examen, aproximar));
    }

    public void insertarEvento(String id_asignatura, String tituloevento, String prioridad, String fecha, String descripcion)
    {
        db.insert(TABLE_NAME_EVENTOS,null,generarValoresEventos(id_asignatura, tituloevento, prioridad, fecha, descripcion));
    }

    /**
     * Rewrites every editable column of the timetable whose id_horarios equals id. If no row
     * matches, the update changes nothing and raises no error.
     */
    public void modificarHorario(String id, String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo) {
        db.update(TABLE_NAME_HORARIOS, generarValoresHorarios(titulo, ingreso, salida, lunes, martes, miercoles, jueves, viernes, sabado, domingo), ID_HORARIOS + "=?", new String[]{id});
    }

    /**
     * Updates only the notification switch and its minutes for one timetable, leaving title, hours
     * and day flags as they are.
     */
    public void modificarHorarioNotificacion(String id, String opcion, String minutos) {
        db.update(TABLE_NAME_HORARIOS, generarValoresHorarios(opcion, minutos), ID_HORARIOS + "=?", new String[]{id});
    }

    public void modificarHorarioNotificacionBloqueo(String id, String opcion) {
        db.update(TABLE_NAME_HORARIOS, generarValoresHorarios(opcion), ID_HORARIOS + "=?", new String[]{id});
    }

    /**
     * Updates a subject by its own id. id_horarios_fk is rewritten too, so passing a different
     * id_horario moves the subject to that timetable.
     */
    public void modificarAsignatura(String id_asig, String id_horario, String asignatura, String profesor, String color) {
        db.update(TABLE_NAME_ASIGNATURAS, generarValoresAsignaturas(id_horario, asignatura, profesor, color), ID_ASIGNATURA + "=?", new String[]{id_asig});
    }

    /**
     * Replaces every field of event id_evento, its subject link included.
     */
    public void modificarEvento(String id_evento, String id_asignatura, String tituloevento, String prioridad, String fecha, String descripcion)
    {
        db.update(TABLE_NAME_EVENTOS,generarValoresEventos(id_asignatura,tituloevento,prioridad,fecha,descripcion),ID_EVENTO + "=?", new String[]{id_evento});
    }

    /**
     * Replaces every field of slot id_hora, its subject link included.
     */
    public void modificarHora(String id_hora, String id_asignatura, String dia, String comienzo, String fin, String sala)
    {
        db.update(TABLE_NAME_HORAS,generarValoresHoras(id_asignatura, dia,comienzo,fin,sala),ID_HORAS + "=?", new String[]{id_hora});
    }

    /**
     * Only stores the values it is given. The average is not computed here.
     */
    public void modificarPromedio(String id_asgn, String promedio, String mensaje, String porcentaje)
    {
        db.update(TABLE_NAME_ASIGNATURAS,generarValoresPromedio(promedio, mensaje, porcentaje),ID_ASIGNATURA + "=?", new String[]{id_asgn});
    }

    /**
     * Keyed by the settings row's own id_ajustes, not by subject id; the same holds for
     * modificarAjustes.
     */
    public void modificarTipoExamen(String id_ajustes, String tipo, String examen)
    {
        db.update(TABLE_NAME_AJUSTES,generarValoresAjustes(tipo, examen),ID_AJUSTES + "=?", new String[]{id_ajustes});
    }

    public void modificarAjustes(String id_ajustes, String maxima, String minima, String aprobacion, String decimales, String aprobacion_examen, String aproximar)
    {
        db.update(TABLE_NAME_AJUSTES,generarValoresAjustes(maxima, minima, aprobacion, decimales, aprobacion_examen, aproximar),ID_AJUSTES + "=?", new String[]{id_ajustes});
    }
    /**
     * Updates examen and porcentaje_examen on an existing subject row and inserts nothing.
     */
    public void agregarExamen(String id, String opcion, String porcentaje)
    {
        db.update(TABLE_NAME_ASIGNATURAS,generarValoresExamen(opcion, porcentaje),ID_ASIGNATURA + "=?", new String[]{id});
    }


    /**
     * Deletes only the timetable row. No constraint cascades, so its subjects, blocks, slots,
     * events, grades and settings remain until the eliminar*Horario, eliminarBloques and
     * eliminarAsignaturas calls remove them.
     */
    public void eliminarHorario(String id) {
        db.delete(TABLE_NAME_HORARIOS, ID_HORARIOS + "=?", new String[]{id});
    }

    /**
     * id is a timetable id here, unlike eliminarAsignatura, which takes a subject id. Run
     * eliminarHorasHorario, eliminarEventosHorario, eliminarNotasHorario and
     * eliminarAjustesHorario first: they find their rows through asignaturas and match nothing
     * once the subjects are gone.
     */
    public void eliminarAsignaturas(String id) {
        db.delete(TABLE_NAME_ASIGNATURAS, ID_HORARIOS_FK + "=?", new String[]{id});
    }

    /**
     * id is a subject id, and every event of that subject is removed. eliminarEvento, by contrast,
     * removes one event by its own id.
     */
    public void eliminarEventos(String id) {
        db.delete(TABLE_NAME_EVENTOS, ID_ASIGNATURA_FK + "=?", new String[]{id});
    }

    public void eliminarEvento(String id) {
        db.delete(TABLE_NAME_EVENTOS, ID_EVENTO + "=?", new String[]{id});
    }

    /**
     * id is a timetable id; all its blocks are removed.
     */
    public void eliminarBloques(String id) {
        db.delete(TABLE_NAME_BLOQUES, ID_HORARIOS_FK + "=?", new String[]{id});
    }

    /**
     * id is a subject id. Its slots, events, grades and settings stay unless eliminarHoras,
     * eliminarEventos, eliminarNotas and eliminarAjustes are also called with the same id.
     */
    public void eliminarAsignatura(String id) {
        db.delete(TABLE_NAME_ASIGNATURAS, ID_ASIGNATURA + "=?", new String[]{id});
    }

    public void eliminarHora(String id) {
        db.delete(TABLE_NAME_HORAS, ID_HORAS + "=?", new String[]{id});
    }

    /**
     * id is a subject id; every slot of that subject is removed, whereas eliminarHora removes one
     * slot by its own id.
     */
    public void eliminarHoras(String id) {
        db.delete(TABLE_NAME_HORAS, ID_ASIGNATURA_FK + "=?", new String[]{id});
    }

    public void eliminarHorasHorario(String id)
    {
        // Deletes the slots of every subject in timetable id through a subquery on asignaturas.
        // Example: if timetable 3 owns subjects 7 and 9, the subquery yields 7 and 9, and every
        // horas row linked to either is removed.
        db.delete(TABLE_NAME_HORAS,ID_ASIGNATURA_FK + " IN (SELECT "+ID_ASIGNATURA+" FROM "+TABLE_NAME_ASIGNATURAS+" WHERE "+ID_HORARIOS_FK+" = ?)",new String[]{id});
    }
    public void eliminarEventosHorario(String id)
    {
        // Same subquery pattern as eliminarHorasHorario, applied to events.
        db.delete(TABLE_NAME_EVENTOS,ID_ASIGNATURA_FK + " IN (SELECT "+ID_ASIGNATURA+" FROM "+TABLE_NAME_ASIGNATURAS+" WHERE "+ID_HORARIOS_FK+" = ?)",new String[]{id});
    }

    public void eliminarNotasHorario(String id)
    {
        // Same subquery pattern, applied to grades.
        db.delete(TABLE_NAME_NOTAS,ID_ASIGNATURA_FK + " IN (SELECT "+ID_ASIGNATURA+" FROM "+TABLE_NAME_ASIGNATURAS+" WHERE "+ID_HORARIOS_FK+" = ?)",new String[]{id});
    }
    public void eliminarAjustesHorario(String id)
    {
        // Same subquery pattern, applied to settings rows.
        db.delete(TABLE_NAME_AJUSTES,ID_ASIGNATURA_FK + " IN (SELECT "+ID_ASIGNATURA+" FROM "+TABLE_NAME_ASIGNATURAS+" WHERE "+ID_HORARIOS_FK+" = ?)",new String[]{id});
    }

    public void eliminarNotas(String id)
    {
        // id is a subject id; all of that subject's grades are removed.
        db.delete(TABLE_NAME_NOTAS,ID_ASIGNATURA_FK + "=?", new String[]{id});
    }

    public void eliminarAjustes(String id)
    {
        db.delete(TABLE_NAME_AJUSTES,ID_ASIGNATURA_FK + "=?", new String[]{id});
    }


    public Cursor comprobarHoras(String id, String inicio, String fin) {
        // Returns the ids of slots in timetable id that start before inicio or end after fin,
        // meaning lessons lying at least partly outside that window. time() normalizes both sides
        // to HH:MM:SS, so the text comparison is chronological. Example: for a window of 08:00 to
        // 14:00, a 07:30 to 09:00 slot matches because 07:30:00 is less than 08:00:00, and a 09:00
        // to 10:30 slot does not. Parameters bind in the order inicio, fin, id.
        Cursor c = db.rawQuery("SELECT " + ID_HORAS + " FROM " + TABLE_NAME_HORAS + " WHERE (time(" + INICIO + ") < time(?) OR time(" + FIN + ") > time(?)) AND " + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?)", new String[]{inicio, fin, id});
        return c;
    }

    public Cursor comprobarDias(String id, String dia) {
        // Ids of timetable id's slots on day dia. Any row means that day has at least one lesson.
        Cursor c = db.rawQuery("SELECT " + ID_HORAS + " FROM " + TABLE_NAME_HORAS + " WHERE " + DIA + " = ? AND " + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?)", new String[]{dia, id});
        return c;
    }

    public Cursor comprobarHora(String id_asig) {
        // Ids of all slots of one subject. An empty cursor means the subject has no scheduled
        // lessons.
        Cursor c = db.rawQuery("SELECT " + ID_HORAS + " FROM " + TABLE_NAME_HORAS + " WHERE " + ID_ASIGNATURA_FK + " =?", new String[]{id_asig});
        return c;
    }

    public Cursor comprobarSabado(String id) {
        // Same query as comprobarDias with the day code fixed to "S"; the day binds first and the
        // timetable id second, matching the placeholder order.
        Cursor c = db.rawQuery("SELECT " + ID_HORAS + " FROM " + TABLE_NAME_HORAS + " WHERE " + DIA + "=? AND " + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?)", new String[]{"S", id});
        return c;
    }

    /**
     * Full timetable row including an explicit id_horarios, so the inserted row keeps the given
     * key instead of receiving a new one. All fourteen columns are set, the notification fields
     * included.
     */
    public ContentValues generarValoresHorariosFirebase(String id_horario, String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo, String notificacion, String minutos, String notificacion_bloqueo) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORARIOS, id_horario);
        valores.put(TITULO, titulo);
        valores.put(INGRESO, ingreso);
        valores.put(SALIDA, salida);
        valores.put(LUNES, lunes);
        valores.put(MARTES, martes);
        valores.put(MIERCOLES, miercoles);
        valores.put(JUEVES, jueves);
        valores.put(VIERNES, viernes);
        valores.put(SABADO, sabado);
        valores.put(DOMINGO, domingo);
        valores.put(NOTIFICACION, notificacion);
        valores.put(MINUTOS, minutos);
        valores.put(NOTIFICACION_BLOQUEO, notificacion_bloqueo);
        return valores;
    }

    /**
     * Subject row with its own id and all ten columns. Keeping the id lets slot, event, grade and
     * settings rows inserted with the same link values point at it.
     */
    public ContentValues generarValoresAsignaturasFirebase(String id_asignatura, String id_horario, String asignatura, String profesor, String color, String promedio, String examen, String porcentaje_examen, String mensaje, String peso_total) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA, id_asignatura);
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(ASIGNATURA, asignatura);
        valores.put(PROFESOR, profesor);
        valores.put(COLOR, color);
        valores.put(PROMEDIO, promedio);
        valores.put(EXAMEN, examen);
        valores.put(PORCENTAJE_EXAMEN, porcentaje_examen);
        valores.put(MENSAJE, mensaje);
        valores.put(PESO_TOTAL, peso_total);
        return valores;
    }

    /**
     * Block row including its id_bloque key.
     */
    public ContentValues generarValoresBloquesFirebase(String id_bloque, String id_horario, String numero, String comienzo, String fin) {
        ContentValues valores = new ContentValues();
        valores.put(ID_BLOQUE, id_bloque);
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(NUMERO, numero);
        valores.put(COMIENZO, comienzo);
        valores.put(TERMINO, fin);
        return valores;
    }

    /**
     * Slot row including its id_horas key; dia, comienzo and fin go to dia, inicio and fin.
     */
    public ContentValues generarValoresHorasFirebase(String id_hora, String id_asignatura, String dia, String comienzo, String fin, String sala) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORAS, id_hora);
        valores.put(ID_ASIGNATURA_FK, id_asignatura);
        valores.put(DIA, dia);
        valores.put(INICIO, comienzo);
        valores.put(FIN, fin);
        valores.put(SALA, sala);
        return valores;
    }

    /**
     * Event row including its key; nombre is stored in tituloevento.
     */
    public ContentValues generarValoresEventosFirebase(String id_evento, String id_asgn, String nombre, String prioridad, String fecha, String descripcion) {
        ContentValues valores = new ContentValues();
        valores.put(ID_EVENTO, id_evento);
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(TITULO_EVENTO, nombre);
        valores.put(PRIORIDAD, prioridad);
        valores.put(FECHA, fecha);
        valores.put(DESCRIPCION, descripcion);
        return valores;
    }

    /**
     * Grade row; the id argument becomes id_notas.
     */
    public ContentValues generarValoresNotaFirebase(String id, String id_asgn, String nota, String peso) {
        ContentValues valores = new ContentValues();
        valores.put(ID_NOTAS, id);
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(NOTA_NOTAS, nota);
        valores.put(PESO_NOTAS, peso);
        return valores;
    }

    /**
     * Settings row including id_ajustes and every other column.
     */
    public ContentValues generarValoresAjustesFirebase(String id, String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionexamen, String examen, String aproximar) {
        ContentValues valores = new ContentValues();
        valores.put(ID_AJUSTES, id);
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(TIPO_AJUSTES, tipo);
        valores.put(MAXIMA_AJUSTES, maxima);
        valores.put(MINIMA_AJUSTES, minima);
        valores.put(APROBACION_AJUSTES, aprobacion);
        valores.put(DECIMALES_AJUSTES, decimales);
        valores.put(APROBACIONEXAMEN_AJUSTES, aprobacionexamen);
        valores.put(EXAMEN_AJUSTES, examen);
        valores.put(APROXIMAR_AJUSTES, aproximar);
        return valores;
    }

    /**
     * Same as the fourteen-column builder but without id_horarios, so SQLite assigns a fresh key
     * on insert.
     */
    public ContentValues generarValoresHorariosFirebase(String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo, String notificacion, String minutos, String notificacion_bloqueo) {
        ContentValues valores = new ContentValues();
        valores.put(TITULO, titulo);
        valores.put(INGRESO, ingreso);
        valores.put(SALIDA, salida);
        valores.put(LUNES, lunes);
        valores.put(MARTES, martes);
        valores.put(MIERCOLES, miercoles);
        valores.put(JUEVES, jueves);
        valores.put(VIERNES, viernes);
        valores.put(SABADO, sabado);
        valores.put(DOMINGO, domingo);
        valores.put(NOTIFICACION, notificacion);
        valores.put(MINUTOS, minutos);
        valores.put(NOTIFICACION_BLOQUEO, notificacion_bloqueo);
        return valores;
    }

    /**
     * Subject row without id_asignatura, so the key is assigned on insert.
     */
    public ContentValues generarValoresAsignaturasFirebase(String id_horario, String asignatura, String profesor, String color, String promedio, String examen, String porcentaje_examen, String mensaje, String peso_total) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(ASIGNATURA, asignatura);
        valores.put(PROFESOR, profesor);
        valores.put(COLOR, color);
        valores.put(PROMEDIO, promedio);
        valores.put(EXAMEN, examen);
        valores.put(PORCENTAJE_EXAMEN, porcentaje_examen);
        valores.put(MENSAJE, mensaje);
        valores.put(PESO_TOTAL, peso_total);
        return valores;
    }

    /**
     * Keyless variants for blocks, slots, events, grades and settings. The link column is written
     * exactly as given, so it has to hold the parent's id in this database.
     */
    public ContentValues generarValoresBloquesFirebase(String id_horario, String numero, String comienzo, String fin) {
        ContentValues valores = new ContentValues();
        valores.put(ID_HORARIOS_FK, id_horario);
        valores.put(NUMERO, numero);
        valores.put(COMIENZO, comienzo);
        valores.put(TERMINO, fin);
        return valores;
    }

    public ContentValues generarValoresHorasFirebase(String id_asignatura, String dia, String comienzo, String fin, String sala) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asignatura);
        valores.put(DIA, dia);
        valores.put(INICIO, comienzo);
        valores.put(FIN, fin);
        valores.put(SALA, sala);
        return valores;
    }

    public ContentValues generarValoresEventosFirebase(String id_asgn, String nombre, String prioridad, String fecha, String descripcion) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(TITULO_EVENTO, nombre);
        valores.put(PRIORIDAD, prioridad);
        valores.put(FECHA, fecha);
        valores.put(DESCRIPCION, descripcion);
        return valores;
    }

    public ContentValues generarValoresNotaFirebase(String id_asgn, String nota, String peso) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(NOTA_NOTAS, nota);
        valores.put(PESO_NOTAS, peso);
        return valores;
    }

    public ContentValues generarValoresAjustesFirebase(String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionexamen, String examen, String aproximar) {
        ContentValues valores = new ContentValues();
        valores.put(ID_ASIGNATURA_FK, id_asgn);
        valores.put(TIPO_AJUSTES, tipo);
        valores.put(MAXIMA_AJUSTES, maxima);
        valores.put(MINIMA_AJUSTES, minima);
        valores.put(APROBACION_AJUSTES, aprobacion);
        valores.put(DECIMALES_AJUSTES, decimales);
        valores.put(APROBACIONEXAMEN_AJUSTES, aprobacionexamen);
        valores.put(EXAMEN_AJUSTES, examen);
        valores.put(APROXIMAR_AJUSTES, aproximar);
        return valores;
    }


    /**
     * Empties all seven tables; a null where clause deletes every row. Each delete is its own
     * statement with no surrounding transaction, so a failure partway leaves the earlier tables
     * empty and the later ones untouched. No table declares a foreign key, so SQLite does not
     * depend on the delete order. Because the keys are plain INTEGER PRIMARY KEY without
     * AUTOINCREMENT, keyless inserts after this start again from 1.
     */
    public void vaciarBDFirebase() {
        db.delete(TABLE_NAME_NOTAS, null, null);
        db.delete(TABLE_NAME_HORAS, null, null);
        db.delete(TABLE_NAME_EVENTOS, null, null);
        db.delete(TABLE_NAME_BLOQUES, null, null);
        db.delete(TABLE_NAME_ASIGNATURAS, null, null);
        db.delete(TABLE_NAME_HORARIOS, null, null);
        db.delete(TABLE_NAME_AJUSTES, null, null);

    }

    /**
     * Inserts a timetable with its given id. If that id already exists, the primary-key conflict
     * makes insert return -1 and the row is not written, and this method does not report it.
     */
    public void insertarHorariosFirebase(String id_horario, String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo, String notificacion, String minutos, String notificacion_bloqueo) {
        db.insert(TABLE_NAME_HORARIOS, null, generarValoresHorariosFirebase(id_horario, titulo, ingreso, salida, lunes, martes, miercoles, jueves, viernes, sabado, domingo, notificacion, minutos, notificacion_bloqueo));
    }

    /**
     * Keeps the given id_asig as the subject's key and writes every other column as passed.
     */
    public void insertarAsignaturasFirebase(String id_asig, String id_horario, String asignatura, String profesor, String color, String promedio, String examen, String porcentaje_examen, String mensaje, String peso_total) {
        db.insert(TABLE_NAME_ASIGNATURAS, null, generarValoresAsignaturasFirebase(id_asig, id_horario, asignatura, profesor, color, promedio, examen, porcentaje_examen, mensaje, peso_total));
    }

    public void insertarBloquesFirebase(String id_bloque, String id_horario, String numero, String comienzo, String fin) {
        db.insert(TABLE_NAME_BLOQUES, null, generarValoresBloquesFirebase(id_bloque, id_horario, numero, comienzo, fin));
    }

    /**
     * id_hora is kept as the slot's key.
     */
    public void insertarHorasFirebase(String id_hora, String id_asig, String dia, String comienzo, String fin, String sala) {
        db.insert(TABLE_NAME_HORAS, null, generarValoresHorasFirebase(id_hora, id_asig, dia, comienzo, fin, sala));
    }

    public void insertarEventosFirebase(String id_evento, String id_asgn, String nombre, String prioridad, String fecha, String descripcion) {
        db.insert(TABLE_NAME_EVENTOS, null, generarValoresEventosFirebase(id_evento, id_asgn, nombre, prioridad, fecha, descripcion));
    }

    /**
     * id is kept as id_notas.
     */
    public void insertarNotasFirebase(String id, String id_asgn, String nota, String peso) {
        db.insert(TABLE_NAME_NOTAS, null, generarValoresNotaFirebase(id, id_asgn, nota, peso));
    }

    public void insertarAjustesFirebase(String id, String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionexamen, String examen, String aproximar) {
        db.insert(TABLE_NAME_AJUSTES, null, generarValoresAjustesFirebase(id, id_asgn, tipo, maxima, minima, aprobacion, decimales, aprobacionexamen, examen, aproximar));
    }


    /**
     * Inserts without an id, then reads back the largest id_horarios as a one-row cursor. SQLite
     * normally gives the new row the current maximum plus one, so this is its id. If the insert
     * failed, the cursor holds the previous largest id instead, or is empty for an empty table.
     * Example: with ids 1, 2 and 5 present, the new row gets 6, and the cursor returns 6.
     */
    public Cursor insertarHorariosFirebase(String titulo, String ingreso, String salida, String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo, String notificacion, String minutos, String notificacion_bloqueo) {
        db.insert(TABLE_NAME_HORARIOS, null, generarValoresHorariosFirebase(titulo, ingreso, salida, lunes, martes, miercoles, jueves, viernes, sabado, domingo, notificacion, minutos, notificacion_bloqueo));
        Cursor c = db.rawQuery("SELECT " + ID_HORARIOS + " FROM " + TABLE_NAME_HORARIOS + " ORDER BY " + ID_HORARIOS + " DESC LIMIT 1" , null);
        return c;
    }

    /**
     * Same insert-then-read-back pattern for subjects. The caller closes the returned cursor.
     */
    public Cursor insertarAsignaturasFirebase(String id_horario, String asignatura, String profesor, String color, String promedio, String examen, String porcentaje_examen, String mensaje, String peso_total) {
        db.insert(TABLE_NAME_ASIGNATURAS, null, generarValoresAsignaturasFirebase(id_horario, asignatura, profesor, color, promedio, examen, porcentaje_examen, mensaje, peso_total));
        Cursor c = db.rawQuery("SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " ORDER BY " + ID_ASIGNATURA + " DESC LIMIT 1" , null);
        return c;
    }

    public void insertarBloquesFirebase(String id_horario, String numero, String comienzo, String fin) {
        db.insert(TABLE_NAME_BLOQUES, null, generarValoresBloquesFirebase(id_horario, numero, comienzo, fin));
    }

    /**
     * The keyless slot insert leaves the choice of id_horas to SQLite.
     */
    public void insertarHorasFirebase(String id_asig, String dia, String comienzo, String fin, String sala) {
        db.insert(TABLE_NAME_HORAS, null, generarValoresHorasFirebase(id_asig, dia, comienzo, fin, sala));
    }

    public void insertarEventosFirebase(String id_asgn, String nombre, String prioridad, String fecha, String descripcion) {
        db.insert(TABLE_NAME_EVENTOS, null, generarValoresEventosFirebase(id_asgn, nombre, prioridad, fecha, descripcion));
    }

    public void insertarNotasFirebase(String id_asgn, String nota, String peso) {
        db.insert(TABLE_NAME_NOTAS, null, generarValoresNotaFirebase(id_asgn, nota, peso));
    }

    public void insertarAjustesFirebase(String id_asgn, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionexamen, String examen, String aproximar) {
        db.insert(TABLE_NAME_AJUSTES, null, generarValoresAjustesFirebase(id_asgn, tipo, maxima, minima, aprobacion, decimales, aprobacionexamen, examen, aproximar));
    }


    /**
     * All fourteen columns of one timetable, in the same order as generarValoresHorariosFirebase,
     * so values can be handed back by index.
     */
    public Cursor obtenerHorarioFirebase(String id) {
        Cursor c = db.rawQuery("SELECT " + ID_HORARIOS + "," + TITULO + "," + INGRESO + "," + SALIDA + "," + LUNES + "," + MARTES + "," + MIERCOLES + "," + JUEVES + "," + VIERNES + "," + SABADO + "," + DOMINGO + ", " + NOTIFICACION + ", " + MINUTOS + ", " + NOTIFICACION_BLOQUEO + " FROM " + TABLE_NAME_HORARIOS + " WHERE " + ID_HORARIOS + " = ?", new String[]{id});
        return c;
    }

    public Cursor obtenerHorariosFirebase() {
        // Every timetable with all fourteen columns, highest id first.
        Cursor c = db.rawQuery("SELECT " + ID_HORARIOS + "," + TITULO + "," + INGRESO + "," + SALIDA + "," + LUNES + "," + MARTES + "," + MIERCOLES + "," + JUEVES + "," + VIERNES + "," + SABADO + "," + DOMINGO + ", " + NOTIFICACION + ", " + MINUTOS + ", " + NOTIFICACION_BLOQUEO + " FROM " + TABLE_NAME_HORARIOS + " ORDER BY " + ID_HORARIOS + " DESC", null);
        return c;
    }

    public Cursor obtenerBloquesFirebase(String id_horario) {
        // Blocks of one timetable, including their ids, sorted by start time.
        Cursor c = db.rawQuery("SELECT " + ID_BLOQUE + ", " + ID_HORARIOS_FK + ", " + NUMERO + ", " + COMIENZO + ", " + TERMINO + " FROM " + TABLE_NAME_BLOQUES + " WHERE " + ID_HORARIOS_FK + " = ? ORDER BY time(" + COMIENZO + ") ASC", new String[]{id_horario});
        return c;
    }

    public Cursor obtenerAsignaturasFirebase(String id) {
        // All ten subject columns for one timetable. There is no ORDER BY, so row order is
        // whatever SQLite returns.
        Cursor c = db.rawQuery("SELECT " + ID_ASIGNATURA + ", " + ID_HORARIOS_FK + ", " + ASIGNATURA + "," + PROFESOR + "," + COLOR + "," + PROMEDIO + "," + EXAMEN + ", " + PORCENTAJE_EXAMEN + ", " + MENSAJE + ", " + PESO_TOTAL + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?", new String[]{id});
        return c;
    }

    public Cursor obtenerHorasFirebase(String id) {
        // Slots of one subject sorted by start time. Index 2 is inicio and index 3 is dia, the
        // reverse of the builder's parameter order, so copying by position has to swap them.
        Cursor c = db.rawQuery("SELECT " + ID_HORAS + ", " + ID_ASIGNATURA_FK + ", " + INICIO + ", " + DIA + ", " + FIN + ", " + SALA + " FROM " + TABLE_NAME_HORAS + " WHERE " + ID_ASIGNATURA_FK + " = ? ORDER BY time(" + INICIO + ") ASC", new String[]{id});
        return c;
    }

    public Cursor obtenerEventosFirebase(String id_asignatura) {
        // Events of one subject sorted by datetime(fecha).
        Cursor c = db.rawQuery("SELECT " + ID_EVENTO + ", " + ID_ASIGNATURA_FK + ", " + TITULO_EVENTO + ", " + PRIORIDAD + ", " + FECHA + ", " + DESCRIPCION + " FROM " + TABLE_NAME_EVENTOS + " WHERE " + ID_ASIGNATURA_FK + " = ? ORDER BY datetime(" + FECHA + ") ASC", new String[]{id_asignatura});
        return c;
    }

    public Cursor obtenerNotasFirebase(String id_asgn) {
        Cursor c = db.rawQuery("SELECT " + ID_NOTAS + ", " + ID_ASIGNATURA_FK + ", " + NOTA_NOTAS + ", " + PESO_NOTAS + " FROM " + TABLE_NAME_NOTAS + " WHERE " + ID_ASIGNATURA_FK + " =? ", new String[]{id_asgn});
        return c;
    }

    public Cursor obtenerAjustesFirebase(String id_asgn) {
        // Every settings row of the subject, not just the first.
        Cursor c = db.rawQuery("SELECT " + ID_AJUSTES + ", " + ID_ASIGNATURA_FK + ", " + TIPO_AJUSTES + ", " + MAXIMA_AJUSTES + ", " + MINIMA_AJUSTES + ", " + APROBACION_AJUSTES + ", " + DECIMALES_AJUSTES + ", " + APROBACIONEXAMEN_AJUSTES + ", " + EXAMEN_AJUSTES + ", " + APROXIMAR_AJUSTES + " FROM " + TABLE_NAME_AJUSTES + " WHERE " + ID_ASIGNATURA_FK + " =? ", new String[]{id_asgn});
        return c;
    }



    public Cursor obtenerHorarios() {
        // Thirteen columns: those of obtenerHorariosFirebase without minutos, so notificacion sits
        // at index 11 and notificacion_bloqueo at index 12.
        Cursor c = db.rawQuery("SELECT " + ID_HORARIOS + "," + TITULO + "," + INGRESO + "," + SALIDA + "," + LUNES + "," + MARTES + "," + MIERCOLES + "," + JUEVES + "," + VIERNES + "," + SABADO + "," + DOMINGO + "," + NOTIFICACION +"," + NOTIFICACION_BLOQUEO+ " FROM " + TABLE_NAME_HORARIOS + " ORDER BY " + ID_HORARIOS + " DESC", null);
        return c;
    }

    public Cursor obtenerHoras(String id, String dia, String id_hora) {
        // Start and end times of the other slots of timetable id on day dia, leaving out slot
        // id_hora, sorted by start. Leaving that slot out lets an edited slot be compared with its
        // neighbours without matching itself. Parameters bind as id_hora, id, dia.
        Cursor c = db.rawQuery("SELECT " + INICIO + "," + FIN + " FROM " + TABLE_NAME_HORAS + " WHERE " + ID_HORAS + " <> ? AND " + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?) AND " + DIA + " = ? ORDER BY time(" + INICIO + ") ASC", new String[]{id_hora, id, dia});
        return c;
    }

    public Cursor obtenerHoras(String id, String dia) {
        // Same as the three-argument version, without excluding any slot.
        Cursor c = db.rawQuery("SELECT " + INICIO + "," + FIN + " FROM " + TABLE_NAME_HORAS + " WHERE " + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?) AND " + DIA + " = ? ORDER BY time(" + INICIO + ") ASC", new String[]{id, dia});
        return c;
    }

    public Cursor obtenerHorarios(String id) {
        // One timetable with the same thirteen columns as obtenerHorarios().
        Cursor c = db.rawQuery("SELECT " + ID_HORARIOS + "," + TITULO + "," + INGRESO + "," + SALIDA + "," + LUNES + "," + MARTES + "," + MIERCOLES + "," + JUEVES + "," + VIERNES + "," + SABADO + "," + DOMINGO + "," + NOTIFICACION +"," + NOTIFICACION_BLOQUEO + " FROM " + TABLE_NAME_HORARIOS + " WHERE " + ID_HORARIOS + " = ?", new String[]{id});
        return c;
    }

    public Cursor obtenerAsignaturas(String id, String dia) {
        // Joins subjects with their slots for one timetable and day, one row per slot in start
        // order. A subject with two slots that day appears twice, and one with none does not
        // appear. Columns: 0 id_asignatura, 1 asignatura, 2 profesor, 3 inicio, 4 fin, 5 sala, 6
        // color, 7 id_horas, 8 dia, 9 promedio, 10 examen, 11 mensaje.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",a." + COLOR + ",h." + ID_HORAS + ",h." + DIA + ",a." + PROMEDIO + ",a." + EXAMEN + ",a." + MENSAJE + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " + TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE a." + ID_HORARIOS_FK + " = ? AND h." + DIA + " = ? ORDER BY time(h." + INICIO + ") ASC", new String[]{id, dia});
        return c;
    }

    public Cursor obtenerAsignaturasOrdenado(String id, String dia) {
        // Keeps only slots on dia whose start is strictly later than the device's local clock, and
        // returns the earliest. Example: at 10:05 local time, slots at 08:00, 10:05 and 11:30
        // leave only 11:30. The result is empty after the day's last start, and the time filter
        // uses the current clock whatever day dia names.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",a." + COLOR + ",h." + ID_HORAS + ",h." + DIA + ",a." + PROMEDIO + ",a." + EXAMEN + ",a." + MENSAJE + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " +
                TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE a." + ID_HORARIOS_FK + " = ? AND h." + DIA + " = ? AND time(current_timestamp, 'localtime') <  time(h." + INICIO + ") ORDER BY time(h." + INICIO + ") ASC LIMIT 1", new String[]{id, dia});
        return c;
    }

    public Cursor obtenerAsignaturasHora(String id, String dia, String hora, String milisegundos) {
        // First slot whose start lies between hora and milisegundos, both bounds included and both
        // parsed with time(). Example: hora 10:00 and milisegundos 10:15 match a lesson at 10:15
        // but not one at 10:16. If either bound is not a time SQLite parses, time() yields NULL
        // and nothing matches.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",a." + COLOR + ",h." + ID_HORAS + ",h." + DIA + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " +
                TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE a." + ID_HORARIOS_FK + " = ? AND h." + DIA + " = ? AND ( time(h." + INICIO + ") >= time(?) AND time(h." + INICIO + ") <= time(?) ) ORDER BY time(h." + INICIO + ") ASC LIMIT 1", new String[]{id, dia,hora,milisegundos});
        return c;
    }

    public Cursor obtenerAsignaturasDia(String dia) {
        // Across every timetable with notificacion = 1, returns slots on day dia that start now or
        // later in local time, earliest first. Unlike obtenerAsignaturasOrdenado, a slot starting
        // this very second is kept because the test is <=. Indexes 9, 10 and 11 hold the timetable
        // id, notificacion and minutos.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",a." + COLOR + ",h." + ID_HORAS + ",h." + DIA + ", a." + ID_HORARIOS_FK + ", hor."+ NOTIFICACION + ", hor." + MINUTOS + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " +
                TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " INNER JOIN " + TABLE_NAME_HORARIOS + " hor ON hor." + ID_HORARIOS + " = a." + ID_HORARIOS_FK + " WHERE h." + DIA + " = ? AND hor." + NOTIFICACION + " = 1 " +
                "AND time(current_timestamp, 'localtime') <= time(h." + INICIO + ") ORDER BY time(h." + INICIO + ") ASC", new String[]{dia});
        return c;
    }

    public Cursor obtenerAsignaturas(String id, String dia, String id_asig) {
        // Slots on dia for timetable id, leaving out every slot of subject id_asig; the row
        // carries only seven columns.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",a." + COLOR + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " + TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE a." + ID_HORARIOS_FK + " = ? AND h." + DIA + " = ? AND a." + ID_ASIGNATURA + " <> ? ORDER BY time(h." + INICIO + ") ASC", new String[]{id, dia, id_asig});
        return c;
    }

    public Cursor obtenerBloques(String id) {
        // Block number, start and end of one timetable, sorted by start time.
        Cursor c = db.rawQuery("SELECT " + NUMERO + ", " + COMIENZO + "," + TERMINO + " FROM " + TABLE_NAME_BLOQUES + " WHERE " + ID_HORARIOS_FK + " = ? ORDER BY time(" + COMIENZO + ") ASC", new String[]{id});
        return c;
    }

    public Cursor obtenerAsignatura(String id) {
        // One subject with each of its slots by start time. Because of the inner join, a subject
        // with no slots gives an empty cursor even though its row exists.
        Cursor c = db.rawQuery("SELECT a." + ID_ASIGNATURA + ",a." + ASIGNATURA + ",a." + PROFESOR + ",h." + INICIO + ",h." + FIN + ",h." + SALA + ",h."+ DIA + ",a." + COLOR + " FROM " + TABLE_NAME_ASIGNATURAS + " a INNER JOIN " +
                TABLE_NAME_HORAS + " h ON h." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE a." + ID_ASIGNATURA + " = ? ORDER BY time(h." + INICIO + ") ASC", new String[]{id});
        return c;
    }

    public Cursor obtenerAsignaturas(String id) {

        // Only the names of a timetable's subjects.
        Cursor c = db.rawQuery("SELECT " + ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " = ?", new String[]{id});
        return c;
    }

    public Cursor obtenerAsignatura(String nombre, String id_horario) {
        // Exact name match within one timetable. SQLite's default comparison is case-sensitive,
        // and subjects sharing a name all come back.
        Cursor c = db.rawQuery("SELECT " + ID_ASIGNATURA + "," + ASIGNATURA + "," + PROFESOR + "," + COLOR + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ASIGNATURA + " = ? AND " + ID_HORARIOS_FK + " = ?", new String[]{nombre, id_horario});
        return c;
    }

    public Cursor obtenerEventos(String id_asignatura) {
        // SELECT * returns columns in table order: id_evento, id_asignatura_fk, tituloevento,
        // prioridad, fecha, descripcion.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_EVENTOS + " WHERE " + ID_ASIGNATURA_FK + " = ? ORDER BY datetime(" + FECHA + ") ASC", new String[]{id_asignatura});
        return c;
    }

    public Cursor obtenerEventosPrioridad(String id) {
        // Up to five future events of timetable id, with the subject name joined in. Rows sort by
        // prioridad as text first, so 'A' precedes 'B' and 'C', then by date. An A event a month
        // away therefore outranks a B event tomorrow. Only events later than the current local
        // time are included.
        Cursor c = db.rawQuery("SELECT e." + ID_EVENTO + ", e." + ID_ASIGNATURA_FK + ", e." + TITULO_EVENTO + ", e." + PRIORIDAD + ", e." + FECHA + ", e." + DESCRIPCION + ", a." + ASIGNATURA + " FROM " + TABLE_NAME_EVENTOS + " e INNER JOIN " + TABLE_NAME_ASIGNATURAS + " a ON " +
                "e." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE e." + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " =?) AND datetime(e." + FECHA + ") > datetime('now','localtime') ORDER BY " + PRIORIDAD + " ASC, datetime(" + FECHA + ") ASC  LIMIT 5", new String[]{id});
        return c;
    }

    public Cursor obtenerEventosTiempo(String id){
        // Same filter as obtenerEventosPrioridad, ordered purely by date, up to five rows.
        Cursor c = db.rawQuery("SELECT e." + ID_EVENTO + ", e." + ID_ASIGNATURA_FK + ", e." + TITULO_EVENTO + ", e." + PRIORIDAD + ", e." + FECHA + ", e." + DESCRIPCION + ", a." + ASIGNATURA + " FROM " + TABLE_NAME_EVENTOS + " e INNER JOIN " + TABLE_NAME_ASIGNATURAS + " a ON " +
                "e." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE e." + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " =?) AND datetime(e." + FECHA + ") > datetime('now','localtime') ORDER BY datetime(" + FECHA + ") ASC LIMIT 5", new String[]{id});
        return c;
    }

    public Cursor obtenerEventosPrioridadMain(String id) {
        // As obtenerEventosPrioridad but without a LIMIT, with the subject colour added at index
        // 7.
        Cursor c = db.rawQuery("SELECT e." + ID_EVENTO + ", e." + ID_ASIGNATURA_FK + ", e." + TITULO_EVENTO + ", e." + PRIORIDAD + ", e." + FECHA + ", e." + DESCRIPCION + ", a." + ASIGNATURA + ", a." + COLOR + " FROM " + TABLE_NAME_EVENTOS + " e INNER JOIN " + TABLE_NAME_ASIGNATURAS + " a ON " +
                "e." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE e." + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " =?) AND datetime(e." + FECHA + ") > datetime('now','localtime') ORDER BY " + PRIORIDAD + " ASC, datetime(" + FECHA + ") ASC", new String[]{id});
        return c;
    }

    public  Cursor obtenerEventosTiempoMain(String id){
        // Date-ordered counterpart of obtenerEventosPrioridadMain, also without a limit.
        Cursor c = db.rawQuery("SELECT e." + ID_EVENTO + ", e." + ID_ASIGNATURA_FK + ", e." + TITULO_EVENTO + ", e." + PRIORIDAD + ", e." + FECHA + ", e." + DESCRIPCION + ", a." + ASIGNATURA + ", a." + COLOR + " FROM " + TABLE_NAME_EVENTOS + " e INNER JOIN " + TABLE_NAME_ASIGNATURAS + " a ON " +
                "e." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE e." + ID_ASIGNATURA_FK + " IN (SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_HORARIOS_FK + " =?) AND datetime(e." + FECHA + ") > datetime('now','localtime') ORDER BY datetime(" + FECHA + ") ASC", new String[]{id});
        return c;

    }

    public Cursor obtenerContadorEventos(String op, String id) {
        // Returns a one-row cursor with the count in column 0. A count of zero still yields that
        // row, so moveToFirst succeeds even when nothing matches.
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME_EVENTOS + " WHERE " + PRIORIDAD + " = ? AND " + ID_ASIGNATURA_FK + " = ?", new String[]{op, id});

        return c;
    }

    public Cursor obtenerEvento(String id) {
        // The single event with that id, all columns in table order.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_EVENTOS + " WHERE " + ID_EVENTO + " = ?", new String[]{id});
        return c;
    }

    public Cursor obtenerEventosProximos(String id_asignatura) {
        // Upcoming events of one subject within a window that depends on priority: A within 21
        // days, B within 14 and C within 7. Example: a B event 10 days ahead is returned, and one
        // 16 days ahead is not, while an A event 16 days ahead is. Other priority values never
        // match. These bounds use datetime('now') without 'localtime', so now is taken in UTC
        // here.
        Cursor c = db.rawQuery("SELECT " + ID_EVENTO + ", " + ID_ASIGNATURA_FK + "," + TITULO_EVENTO + "," + PRIORIDAD + "," + FECHA + "," + DESCRIPCION + " FROM " + TABLE_NAME_EVENTOS + " WHERE " + ID_ASIGNATURA_FK + " = ? AND ((" +
                PRIORIDAD + " = 'A' AND datetime(" + FECHA + ") < datetime('now','+21 days') AND datetime(" + FECHA + ") >= datetime('now')) OR (" + PRIORIDAD + " = 'B' AND datetime(" + FECHA + ") < datetime('now','+14 days') AND datetime(" + FECHA + ") >= datetime('now')) OR (" +
                PRIORIDAD + " = 'C' AND datetime(" + FECHA + ") < datetime('now','+7 days') AND datetime(" + FECHA + ") >= datetime('now'))) ORDER BY datetime(" + FECHA + ") ASC", new String[]{id_asignatura});
        return c;
    }

    public Cursor obtenerEventosProximosHorario() {
        // The same priority windows across every subject of every timetable, with the subject name
        // joined in and rows sorted by date. There is no placeholder, so rawQuery gets null bind
        // arguments.
        Cursor c = db.rawQuery("SELECT e." + ID_EVENTO + ", e." + ID_ASIGNATURA_FK + ", e." + TITULO_EVENTO + ", e." + PRIORIDAD + ", e." + FECHA + ", e." + DESCRIPCION + ", a." + ASIGNATURA + " FROM " + TABLE_NAME_EVENTOS + " e INNER JOIN " +
                TABLE_NAME_ASIGNATURAS + " a ON e." + ID_ASIGNATURA_FK + " = a." + ID_ASIGNATURA + " WHERE (" +
                PRIORIDAD + " = 'A' AND datetime(" + FECHA + ") < datetime('now','+21 days') AND datetime(" + FECHA + ") >= datetime('now')) OR (" + PRIORIDAD + " = 'B' AND datetime(" + FECHA + ") < datetime('now','+14 days') AND datetime(" + FECHA + ") >= datetime('now')) OR (" +
                PRIORIDAD + " = 'C' AND datetime(" + FECHA + ") < datetime('now','+7 days') AND datetime(" + FECHA + ") >= datetime('now')) ORDER BY datetime(" + FECHA + ") ASC", null);
        return c;
    }



    public Cursor obtenerUnicaAsignatura(String id_asignatura) {
        // Eight columns for one subject, without its id: column 0 is the name and column 7 is
        // peso_total.
        Cursor c = db.rawQuery("SELECT " + ASIGNATURA + "," + PROMEDIO + ", " + EXAMEN + ", " + PORCENTAJE_EXAMEN + ", " + MENSAJE + ", " + PROFESOR + "," + COLOR + "," + PESO_TOTAL +  " FROM " + TABLE_NAME_ASIGNATURAS + " WHERE " + ID_ASIGNATURA + " = ?", new String[]{id_asignatura});
        return c;
    }


    public Cursor obtenerNotas(String id_asgn) {
        // Grade and weight pairs for one subject, with no declared order.
        Cursor c = db.rawQuery("SELECT " + NOTA_NOTAS + ", " + PESO_NOTAS + " FROM " + TABLE_NAME_NOTAS + " WHERE " + ID_ASIGNATURA_FK + " =? ", new String[]{id_asgn});
        return c;
    }

    public Cursor obtenerAjustes(String id_asgn) {
        // Only the first settings row of the subject comes back; with none, the cursor is empty.
        Cursor c = db.rawQuery("SELECT " + ID_AJUSTES + ", " + ID_ASIGNATURA_FK + ", " + TIPO_AJUSTES + ", " + MAXIMA_AJUSTES + ", " + MINIMA_AJUSTES + ", " + APROBACION_AJUSTES + ", " + DECIMALES_AJUSTES + ", " + APROBACIONEXAMEN_AJUSTES + ", " + EXAMEN_AJUSTES + ", " + APROXIMAR_AJUSTES + " FROM " + TABLE_NAME_AJUSTES + " WHERE " + ID_ASIGNATURA_FK + " = ? LIMIT 1", new String[]{id_asgn});
        return c;
    }

    /**
     * Returns the largest subject id as text, or null when the table is empty. This method closes
     * its cursor itself, unlike the other reads. Right after a successful insertarAsignaturas,
     * this is normally the new subject's id.
     */
    public String obtenerUltimaIdAsignatura() {
        Cursor c = db.rawQuery("SELECT " + ID_ASIGNATURA + " FROM " + TABLE_NAME_ASIGNATURAS + " ORDER BY " + ID_ASIGNATURA + " DESC LIMIT 1" , null);
        String id = null;
        if (c.moveToFirst()) {
            id = c.getString(0);
        }
        c.close();
        return id;
    }


}
