/*
 * Holds one event for display, with the id as text and the subject fields as options. The three
 * constructors chain, each adding fields to the one before, and the object is read-only after
 * construction.
 */
package com.priravex.horariodeclases.Models;

/**
 * One event as listed on screen, with its date and time already split into fecha and hora.
 */
public class ClaseEventos {
    private String id;
    private String titulo;
    private String prioridad;
    private String fecha;
    private String hora;
    private String descripcion;
    private String asignatura;
    private String idAsignatura;
    /**
     * Stays 0 unless the nine-argument constructor is used; asignatura and idAsignatura stay null
     * with the six-argument one.
     */
    private int colorAsignatura;

    public ClaseEventos(String id, String titulo, String prioridad, String fecha, String hora, String descripcion) {
        this.id = id;
        this.titulo = titulo;
        this.prioridad = prioridad;
        this.fecha = fecha;
        this.hora = hora;
        this.descripcion = descripcion;
    }

    /**
     * Builds on the basic constructor and adds the subject name and id.
     */
    public ClaseEventos(String id, String titulo, String prioridad, String fecha, String hora, String descripcion, String asignatura, String idAsignatura) {
        this(id, titulo, prioridad, fecha, hora, descripcion);
        this.asignatura = asignatura;
        this.idAsignatura = idAsignatura;
    }

    /**
     * Adds the subject colour on top of the eight-argument form.
     */
    public ClaseEventos(String id, String titulo, String prioridad, String fecha, String hora, String descripcion, String asignatura, String idAsignatura, int colorAsignatura) {
        this(id, titulo, prioridad, fecha, hora, descripcion, asignatura, idAsignatura);
        this.colorAsignatura = colorAsignatura;
    }

    public String getId() {
        return id;
    }

    /**
     * The id as a number; throws NumberFormatException if it is not one.
     */
    public int getIntId() {
        // "12" gives 12; text that is not a whole number, such as "a1", throws.
        return Integer.parseInt(id);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getPrioridad() {
        return prioridad;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getAsignatura() {
        return asignatura;
    }

    public int getColorAsignatura() {
        return colorAsignatura;
    }
}
