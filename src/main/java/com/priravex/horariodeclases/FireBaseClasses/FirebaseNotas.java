/*
 * Holds one grade of a subject and its percentage as strings, linked to the subject through
 * idAsignaturaFK.
 */
package com.priravex.horariodeclases.FireBaseClasses;

public class FirebaseNotas {

    /**
     * Own id and subject id are null unless the four-argument constructor or their setters fill
     * them.
     */
    private String idNota;
    private String idAsignaturaFK;
    private String nota;
    private String porcentaje;

    public FirebaseNotas(){
    }

    /**
     * Grade comes first, then percentage. Both are Strings, so the compiler would not catch a
     * swap.
     */
    public FirebaseNotas(String nota, String porcentaje) {
        this.nota = nota;
        this.porcentaje = porcentaje;
    }

    /**
     * Adds the two identifiers ahead of the grade and percentage.
     */
    public FirebaseNotas(String idNota, String idAsignaturaFK, String nota, String porcentaje) {
        this.idNota = idNota;
        this.idAsignaturaFK = idAsignaturaFK;
        this.nota = nota;
        this.porcentaje = porcentaje;
    }

    public String getIdNota() {
        return idNota;
    }

    public void setIdNota(String idNota) {
        this.idNota = idNota;
    }

    public String getIdAsignaturaFK() {
        return idAsignaturaFK;
    }

    public void setIdAsignaturaFK(String idAsignaturaFK) {
        this.idAsignaturaFK = idAsignaturaFK;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(String porcentaje) {
        this.porcentaje = porcentaje;
    }
}
