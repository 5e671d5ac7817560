/*
 * Holds one event as plain String fields, with getters and setters for each. It can be built
 * empty, from the four content values alone, or with both ids; the ids then stay null until set.
 */
package com.priravex.horariodeclases.FireBaseClasses;

/**
 * One event of a subject, linked through idAsignaturaFK. fecha is the stored "yyyy-MM-dd HH:mm"
 * text, and every value is a String.
 */
public class FirebaseEventos {

    private String idEventos;
    private String idAsignaturaFK;
    private String tituloEvento;
    private String prioridad;
    private String fecha;
    private String descripcion;

    /**
     * Allows building an empty event and filling it one property at a time through the setters.
     */
    public FirebaseEventos(){
    }

    /**
     * With this constructor, idEventos and idAsignaturaFK stay null until their setters are called.
     */
    public FirebaseEventos(String tituloEvento, String prioridad, String fecha, String descripcion) {
        this.tituloEvento = tituloEvento;
        this.prioridad = prioridad;
        this.fecha = fecha;
        this.descripcion = descripcion;
    }

    /**
     * Full form, with the event id and the subject link set at once.
     */
    public FirebaseEventos(String idEventos, String idAsignaturaFK, String tituloEvento, String prioridad, String fecha, String descripcion) {
        this.idEventos = idEventos;
        this.idAsignaturaFK = idAsignaturaFK;
        this.tituloEvento = tituloEvento;
        this.prioridad = prioridad;
        this.fecha = fecha;
        this.descripcion = descripcion;
    }

    public String getIdEventos() {
        return idEventos;
    }

    public void setIdEventos(String idEventos) {
        this.idEventos = idEventos;
    }

    public String getIdAsignaturaFK() {
        return idAsignaturaFK;
    }

    public void setIdAsignaturaFK(String idAsignaturaFK) {
        this.idAsignaturaFK = idAsignaturaFK;
    }

    public String getTituloEvento() {
        return tituloEvento;
    }

    public void setTituloEvento(String tituloEvento) {
        this.tituloEvento = tituloEvento;
    }

    public String getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
