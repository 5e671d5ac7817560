/*
 * Holds one schedule for display, with a setter for each day flag and for notificacion. The full
 * constructor sets the seven flags first by chaining to the flags-only one, then the remaining
 * fields; the flags-only form leaves the id at 0 and the texts null.
 */
package com.priravex.horariodeclases.Models;

/**
 * One schedule as listed on screen: id, name, start and end times and the seven day flags.
 */
public class ClaseHorarios {
    private int id;
    private String nombre;
    private String horaInicio;
    private String horaFin;
    private boolean lunes, martes, miercoles, jueves, viernes, sabado, domingo;
    private boolean notificacion;
    /**
     * A second notification switch, set only through the full constructor.
     */
    private boolean notificacionBloqueo;

    public ClaseHorarios(int id, String nombre, String horaInicio, String horaFin, boolean lunes, boolean martes, boolean miercoles, boolean jueves, boolean viernes, boolean sabado, boolean domingo, boolean notificacion, boolean notificacionBloqueo) {
        // Chaining sets the seven flags first; the rest are assigned after.
        this(lunes, martes, miercoles, jueves, viernes, sabado, domingo);
        this.id = id;
        this.nombre = nombre;
        this.horaInicio = horaInicio;
        this.horaFin = horaFin;
        this.notificacion = notificacion;
        this.notificacionBloqueo = notificacionBloqueo;
    }

    /**
     * Only the day flags, as the schedule dialogs toggle them.
     */
    public ClaseHorarios(boolean lunes, boolean martes, boolean miercoles, boolean jueves, boolean viernes, boolean sabado, boolean domingo) {
        this.lunes = lunes;
        this.martes = martes;
        this.miercoles = miercoles;
        this.jueves = jueves;
        this.viernes = viernes;
        this.sabado = sabado;
        this.domingo = domingo;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getHoraFin() {
        return horaFin;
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

    /**
     * Returns the first notification switch only; notificacionBloqueo is separate.
     */
    public boolean isNotificacion() {
        return notificacion;
    }

    public void setNotificacion(boolean notificacion) {
        this.notificacion = notificacion;
    }
}
