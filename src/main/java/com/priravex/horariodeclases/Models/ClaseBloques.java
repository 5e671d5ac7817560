package com.priravex.horariodeclases.Models;

/**
 * One numbered block (period) of a schedule, with its start and end as "HH:mm" text.
 */
public class ClaseBloques {
    private String numero;
    private String comienzo;
    private String termino;

    public ClaseBloques(String numero, String comienzo, String termino) {
        this.numero = numero;
        this.comienzo = comienzo;
        this.termino = termino;
    }

    public String getNumero() {
        return numero;
    }

    public String getComienzo() {
        return comienzo;
    }

    public String getTermino() {
        return termino;
    }
}
