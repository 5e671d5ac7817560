/*
 * Stores one numbered time block of a schedule as three strings: number, start and end. It also
 * holds its own id and the schedule's id.
 */
package com.priravex.horariodeclases.FireBaseClasses;

public class FirebaseBloques {

    /**
     * Both identifiers stay null when the three-argument or no-argument constructor is used, until
     * their setters are called.
     */
    private String idBloques;
    private String idHorarioFK;
    private String numero;
    private String comienzo;
    private String termino;

    public FirebaseBloques(){
    }

    /**
     * Argument order is number, start, end. All three are Strings, so a swap still compiles.
     */
    public FirebaseBloques(String numero, String comienzo, String termino) {
        this.numero = numero;
        this.comienzo = comienzo;
        this.termino = termino;
    }

    /**
     * Full form, with the block id and schedule id placed before the same three values.
     */
    public FirebaseBloques(String idBloques, String idHorarioFK, String numero, String comienzo, String termino) {
        this.idBloques = idBloques;
        this.idHorarioFK = idHorarioFK;
        this.numero = numero;
        this.comienzo = comienzo;
        this.termino = termino;
    }

    public String getIdBloques() {
        return idBloques;
    }

    public void setIdBloques(String idBloques) {
        this.idBloques = idBloques;
    }

    public String getIdHorarioFK() {
        return idHorarioFK;
    }

    public void setIdHorarioFK(String idHorarioFK) {
        this.idHorarioFK = idHorarioFK;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComienzo() {
        return comienzo;
    }

    public void setComienzo(String comienzo) {
        this.comienzo = comienzo;
    }

    public String getTermino() {
        return termino;
    }

    public void setTermino(String termino) {
        this.termino = termino;
    }
}
