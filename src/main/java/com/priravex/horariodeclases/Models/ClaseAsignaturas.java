/*
 * Holds the data for one grid cell: a subject's class slot with its times, room, day and colour,
 * or an empty slot. The long constructor adds the hour row id, average, exam and message text and
 * the subject's AjustesModel. Most fields are read-only after construction; only id, asignatura,
 * profesor and color have setters.
 */
package com.priravex.horariodeclases.Models;

/**
 * One class slot of a subject (or, with the three-argument constructor, an empty slot of the
 * grid, whose asignatura stays null).
 */
public class ClaseAsignaturas {
    private int id;
    private String asignatura;
    private String profesor;
    private String inicio;
    private String fin;
    private String sala;
    private String dia;
    private int color;
    private String idHora;
    private String promedio;
    private String examen;
    private String mensaje;
    /**
     * The subject's grading settings; null unless the full constructor is used.
     */
    private AjustesModel ajustesModel;

    /**
     * Empty slot from inicio to fin on dia; it has no hour row yet, so its idHora is empty.
     */
    public ClaseAsignaturas(String inicio, String fin, String dia) {
        // An empty slot has idHora "", not null, while asignatura, profesor, sala and ajustesModel
        // stay null and id and color stay 0.
        this.idHora = "";
        this.inicio = inicio;
        this.fin = fin;
        this.dia = dia;
    }

    /**
     * Leaves idHora, promedio, examen, mensaje and ajustesModel null.
     */
    public ClaseAsignaturas(int id, String asignatura, String profesor, String inicio, String fin, String sala, String dia, int color) {
        this.id = id;
        this.asignatura = asignatura;
        this.profesor = profesor;
        this.inicio = inicio;
        this.fin = fin;
        this.sala = sala;
        this.dia = dia;
        this.color = color;
    }

    public ClaseAsignaturas(int id, String asignatura, String profesor, String inicio, String fin, String sala, String dia, int color, String idHora, String promedio, String examen, String mensaje, AjustesModel ajustesModel) {
        // Sets the basic fields first through the eight-argument constructor, then the extra ones.
        this(id, asignatura, profesor, inicio, fin, sala, dia, color);
        this.idHora = idHora;
        this.promedio = promedio;
        this.examen = examen;
        this.mensaje = mensaje;
        this.ajustesModel = ajustesModel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAsignatura() {
        return asignatura;
    }

    public void setAsignatura(String asignatura) {
        this.asignatura = asignatura;
    }

    public String getProfesor() {
        return profesor;
    }

    public void setProfesor(String profesor) {
        this.profesor = profesor;
    }

    public String getInicio() {
        return inicio;
    }

    public String getFin() {
        return fin;
    }

    public String getSala() {
        return sala;
    }

    public String getDia() {
        return dia;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getIdHora() {
        return idHora;
    }

    public String getPromedio() {
        return promedio;
    }

    public String getExamen() {
        return examen;
    }

    public String getMensaje() {
        return mensaje;
    }

    public AjustesModel getAjustesModel() {
        return ajustesModel;
    }
}
