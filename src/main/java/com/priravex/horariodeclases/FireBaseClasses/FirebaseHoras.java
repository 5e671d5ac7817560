/*
 * Records one class meeting of a subject as strings for start, day, end and room. It also holds
 * its own id and the owning subject's id in idAsignaturasFK.
 */
package com.priravex.horariodeclases.FireBaseClasses;

public class FirebaseHoras {


    /**
     * These two identifiers are null until set, unless the six-argument constructor supplied them.
     */
    private String idHoras;
    private String idAsignaturasFK;
    private String inicio;
    private String dia;
    private String fin;
    private String sala;

    public FirebaseHoras(){
    }

    /**
     * Parameters run start, day, end, room, with the day between the two times rather than after
     * them. This is easy to mix up, since all of them are Strings.
     */
    public FirebaseHoras(String inicio, String dia, String fin, String sala) {
        this.inicio = inicio;
        this.dia = dia;
        this.fin = fin;
        this.sala = sala;
    }

    /**
     * Takes the same order as the four-argument form, preceded by the two identifiers.
     */
    public FirebaseHoras(String idHoras, String idAsignaturasFK, String inicio, String dia, String fin, String sala) {
        this.idHoras = idHoras;
        this.idAsignaturasFK = idAsignaturasFK;
        this.inicio = inicio;
        this.dia = dia;
        this.fin = fin;
        this.sala = sala;
    }

    public String getIdHoras() {
        return idHoras;
    }

    public void setIdHoras(String idHoras) {
        this.idHoras = idHoras;
    }

    public String getIdAsignaturasFK() {
        return idAsignaturasFK;
    }

    public void setIdAsignaturasFK(String idAsignaturasFK) {
        this.idAsignaturasFK = idAsignaturasFK;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    public String getSala() {
        return sala;
    }

    public void setSala(String sala) {
        this.sala = sala;
    }
}
