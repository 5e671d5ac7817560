/*
 * Represents one subject as a flat record. It holds identifiers, descriptive text such as name,
 * teacher and color, several values kept as strings, and four child lists for its hours, events,
 * grades and settings. The child lists reuse the other record types in this package, so one
 * instance carries a subject together with everything attached to it. The two filled constructors
 * differ only in whether the identifiers are set; the no-argument one leaves everything null for
 * the setters to fill.
 */
package com.priravex.horariodeclases.FireBaseClasses;

import java.util.ArrayList;

public class FirebaseAsignaturas {

    /**
     * Identifier of this subject; it is null unless given to the full constructor or
     * setIdAsignatura.
     */
    private String idAsignatura;
    /**
     * Identifier of the schedule the subject belongs to, with the same null rule.
     */
    private String idHorarioFK;
    private String asignatura;
    private String profesor;
    private String color;
    private String promedio;
    private String examen;
    private String porcentajeExamen;
    private String mensaje;
    /**
     * Like the other scalar fields, this is kept as a String; nothing here converts or validates
     * it.
     */
    private String pesoTotal;
    /**
     * The four lists are stored as the exact references passed in, not copies, so later changes to
     * the caller's list show up here and the reverse. Any of them may be null if the constructor
     * got null or the no-argument constructor was used.
     */
    private ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras> horas;
    private ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos> eventos;
    private ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas> notas;
    private ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseAjustes> ajustes;

    /**
     * Leaves every field, lists included, null, so callers must check a list for null before
     * iterating it.
     */
    public FirebaseAsignaturas(){
    }

    /**
     * Builds a subject without identifiers; idAsignatura and idHorarioFK stay null until their
     * setters run. The scalar arguments are all Strings, so their order must match exactly.
     */
    public FirebaseAsignaturas(String asignatura, String profesor, String color, String promedio, String examen, String porcentajeExamen, String mensaje, String pesoTotal,
                               ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras> horas, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos> eventos, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas> notas, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseAjustes> ajustes){
        this.asignatura = asignatura;
        this.profesor = profesor;
        this.color = color;
        this.promedio = promedio;
        this.examen = examen;
        this.porcentajeExamen = porcentajeExamen;
        this.mensaje = mensaje;
        this.pesoTotal = pesoTotal;
        this.horas = horas;
        this.eventos = eventos;
        this.notas = notas;
        this.ajustes = ajustes;
    }

    /**
     * Same as the shorter constructor, with the two identifiers placed first.
     */
    public FirebaseAsignaturas(String idAsignatura, String idHorarioFK, String asignatura, String profesor, String color, String promedio, String examen, String porcentajeExamen, String mensaje, String pesoTotal,
                               ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras> horas, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos> eventos, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas> notas, ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseAjustes> ajustes) {
        this.idAsignatura = idAsignatura;
        this.idHorarioFK = idHorarioFK;
        this.asignatura = asignatura;
        this.profesor = profesor;
        this.color = color;
        this.promedio = promedio;
        this.examen = examen;
        this.porcentajeExamen = porcentajeExamen;
        this.mensaje = mensaje;
        this.pesoTotal = pesoTotal;
        this.horas = horas;
        this.eventos = eventos;
        this.notas = notas;
        this.ajustes = ajustes;
    }

    public String getIdAsignatura() {
        return idAsignatura;
    }

    public void setIdAsignatura(String idAsignatura) {
        this.idAsignatura = idAsignatura;
    }

    public String getIdHorarioFK() {
        return idHorarioFK;
    }

    public void setIdHorarioFK(String idHorarioFK) {
        this.idHorarioFK = idHorarioFK;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPromedio() {
        return promedio;
    }

    public void setPromedio(String promedio) {
        this.promedio = promedio;
    }

    public String getExamen() {
        return examen;
    }

    public void setExamen(String examen) {
        this.examen = examen;
    }

    public String getPorcentajeExamen() {
        return porcentajeExamen;
    }

    public void setPorcentajeExamen(String porcentajeExamen) {
        this.porcentajeExamen = porcentajeExamen;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    /**
     * Returns the stored list itself, so adding to it changes this subject's hours directly.
     */
    public ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras> getHoras() {
        return horas;
    }

    public void setHoras(ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseHoras> horas) {
        this.horas = horas;
    }

    public ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos> getEventos() {
        return eventos;
    }

    public void setEventos(ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseEventos> eventos) {
        this.eventos = eventos;
    }

    public ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas> getNotas() {
        return notas;
    }

    public void setNotas(ArrayList<com.priravex.horariodeclases.FireBaseClasses.FirebaseNotas> notas) {
        this.notas = notas;
    }

    public String getPesoTotal() {
        return pesoTotal;
    }

    public void setPesoTotal(String pesoTotal) {
        this.pesoTotal = pesoTotal;
    }

    /**
     * Declared with the short type name, which resolves to the same FirebaseAjustes class in this
     * package.
     */
    public ArrayList<FirebaseAjustes> getAjustes() {
        return ajustes;
    }

    public void setAjustes(ArrayList<FirebaseAjustes> ajustes) {
        this.ajustes = ajustes;
    }
}
