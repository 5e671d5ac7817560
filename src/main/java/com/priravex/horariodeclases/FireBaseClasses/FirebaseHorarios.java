/*
 * Holds one schedule as a bean: times, seven day flags, notification options, and lists of its
 * subjects and blocks. The constructor with an id is used for a backup, and the one without an id
 * for sharing, which also stamps the creation time. The empty constructor plus the setters let a
 * record be filled field by field, including the old dias field that neither full constructor
 * sets.
 */
package com.priravex.horariodeclases.FireBaseClasses;

import java.util.ArrayList;

/**
 * One schedule with its subjects and blocks, as backed up under USERS/<uid>/HORARIOS and shared
 * under PUBLICO/HORARIOS_COMPARTIDOS. dias is only found in records of the old format, which had
 * a day count instead of the seven day flags. timestamp is the time of sharing in milliseconds.
 */
public class FirebaseHorarios {

    private String idHorario;
    private String titulo;
    private String ingreso;
    private String salida;
    /**
     * Set only through setDias; it stays null unless a record sets it.
     */
    private String dias;
    /**
     * One flag for each weekday the schedule covers, in place of the old dias count.
     */
    private boolean lunes;
    private boolean martes;
    private boolean miercoles;
    private boolean jueves;
    private boolean viernes;
    private boolean sabado;
    private boolean domingo;
    private boolean notificacion;
    /**
     * The notification lead time, kept as text.
     */
    private String minutos;
    /**
     * A second notification switch, separate from notificacion.
     */
    private boolean notificacion_bloques;
    /**
     * The lists are stored as passed in; the constructors keep the caller's list objects.
     */
    private ArrayList<FirebaseAsignaturas> asignaturas;
    private ArrayList<FirebaseBloques> bloques;
    /**
     * A boxed Long, so it can stay null; only the sharing constructor sets it.
     */
    private Long timestamp;

    /**
     * Lets a record be built empty and filled through the setters, including dias and timestamp.
     */
    public FirebaseHorarios(){
    }

    /**
     * For the cloud backup: keeps the schedule id.
     */
    public FirebaseHorarios(String idHorario, String titulo, String ingreso, String salida, boolean lunes, boolean martes, boolean miercoles, boolean jueves, boolean viernes, boolean sabado, boolean domingo, boolean notificacion, String minutos, boolean notificacion_bloques, ArrayList<FirebaseAsignaturas> asignaturas, ArrayList<FirebaseBloques> bloques) {
        this.idHorario = idHorario;
        this.titulo = titulo;
        this.ingreso = ingreso;
        this.salida = salida;
        this.lunes = lunes;
        this.martes = martes;
        this.miercoles = miercoles;
        this.jueves = jueves;
        this.viernes = viernes;
        this.sabado = sabado;
        this.domingo = domingo;
        this.notificacion = notificacion;
        this.minutos = minutos;
        this.notificacion_bloques = notificacion_bloques;
        this.asignaturas = asignaturas;
        this.bloques = bloques;
    }

    /**
     * For a shared schedule: no id, and timestamp is set to the current time.
     */
    public FirebaseHorarios(String titulo, String ingreso, String salida, boolean lunes, boolean martes, boolean miercoles, boolean jueves, boolean viernes, boolean sabado, boolean domingo, boolean notificacion, String minutos, boolean notificacion_bloques, ArrayList<FirebaseAsignaturas> asignaturas, ArrayList<FirebaseBloques> bloques) {
        // Delegates with a null id, then stamps the time, so every shared record gets a timestamp
        // and no id.
        this(null, titulo, ingreso, salida, lunes, martes, miercoles, jueves, viernes, sabado, domingo, notificacion, minutos, notificacion_bloques, asignaturas, bloques);
        this.timestamp = System.currentTimeMillis();
    }

    public String getIdHorario() {
        return idHorario;
    }

    public void setIdHorario(String idHorario) {
        this.idHorario = idHorario;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getIngreso() {
        return ingreso;
    }

    public void setIngreso(String ingreso) {
        this.ingreso = ingreso;
    }

    public String getSalida() {
        return salida;
    }

    public void setSalida(String salida) {
        this.salida = salida;
    }

    /**
     * Null for a record whose dias was never set.
     */
    public String getDias() {
        return dias;
    }

    public void setDias(String dias) {
        this.dias = dias;
    }

    public boolean isLunes() {
        return lunes;
    }

    public void setLunes(boolean lunes) {
        this.lunes = lunes;
    }

    public boolean isMartes() {
        return martes;
    }

    public void setMartes(boolean martes) {
        this.martes = martes;
    }

    public boolean isMiercoles() {
        return miercoles;
    }

    public void setMiercoles(boolean miercoles) {
        this.miercoles = miercoles;
    }

    public boolean isJueves() {
        return jueves;
    }

    public void setJueves(boolean jueves) {
        this.jueves = jueves;
    }

    public boolean isViernes() {
        return viernes;
    }

    public void setViernes(boolean viernes) {
        this.viernes = viernes;
    }

    public boolean isSabado() {
        return sabado;
    }

    public void setSabado(boolean sabado) {
        this.sabado = sabado;
    }

    public boolean isDomingo() {
        return domingo;
    }

    public void setDomingo(boolean domingo) {
        this.domingo = domingo;
    }

    public boolean isNotificacion() {
        return notificacion;
    }

    public void setNotificacion(boolean notificacion) {
        this.notificacion = notificacion;
    }

    public String getMinutos() {
        return minutos;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    public boolean isNotificacion_bloques() {
        return notificacion_bloques;
    }

    public void setNotificacion_bloques(boolean notificacion_bloques) {
        this.notificacion_bloques = notificacion_bloques;
    }

    public ArrayList<FirebaseAsignaturas> getAsignaturas() {
        return asignaturas;
    }

    public void setAsignaturas(ArrayList<FirebaseAsignaturas> asignaturas) {
        this.asignaturas = asignaturas;
    }

    public ArrayList<FirebaseBloques> getBloques() {
        return bloques;
    }

    public void setBloques(ArrayList<FirebaseBloques> bloques) {
        this.bloques = bloques;
    }

    /**
     * Null for objects built with the id constructor or the empty one, unless setTimestamp was
     * called.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
