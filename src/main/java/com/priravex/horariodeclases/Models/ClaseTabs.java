package com.priravex.horariodeclases.Models;

/**
 * One weekday tab: its Calendar day, its letter in the horas table and its full name.
 */
public class ClaseTabs {
    private int diaSemana;
    private String dia;
    private String diaCompleto;

    public ClaseTabs(int diaSemana, String dia) {
        this.diaSemana = diaSemana;
        this.dia = dia;
    }

    public ClaseTabs(int diaSemana, String dia, String diaCompleto) {
        this(diaSemana, dia);
        this.diaCompleto = diaCompleto;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    public String getDia() {
        return dia;
    }

    public String getDiaCompleto() {
        return diaCompleto;
    }
}
