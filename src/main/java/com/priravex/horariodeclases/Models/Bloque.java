/*
 * Represents a span between two Calendar times, optionally tied to a ClaseAsignaturas, with a
 * clash flag and a growing list of further ClaseAsignaturas. getLargo turns the span into an
 * integer length scaled by two caller-supplied factors.
 */
package com.priravex.horariodeclases.Models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Bloque {
    private ClaseAsignaturas claseAsignaturas;
    /**
     * Both constructors leave this list empty. setAsignaturaEnChoque only appends, duplicates
     * included, and nothing ties the list's contents to the choque flag.
     */
    private List<ClaseAsignaturas> asignaturasEnChoque =new ArrayList<>();
    private Calendar horaInicio;
    private Calendar horaFin;
    private boolean choque;

    public Bloque(ClaseAsignaturas claseAsignaturas, Calendar horaInicio, Calendar horaFin, boolean choque) {
        this.claseAsignaturas = claseAsignaturas;
        this.horaInicio = horaInicio;
        this.horaFin = horaFin;
        this.choque = choque;
    }

    /**
     * claseAsignaturas stays null until setClaseAsignaturas is called.
     */
    public Bloque(Calendar horaInicio, Calendar horaFin, boolean choque) {
        this.horaInicio = horaInicio;
        this.horaFin = horaFin;
        this.choque = choque;
    }

    public ClaseAsignaturas getClaseAsignaturas() {
        return claseAsignaturas;
    }

    public void setClaseAsignaturas(ClaseAsignaturas claseAsignaturas) {

        this.claseAsignaturas = claseAsignaturas;
    }

    public Calendar getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(Calendar horaInicio) {
        this.horaInicio = horaInicio;
    }

    public Calendar getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(Calendar horaFin) {
        this.horaFin = horaFin;
    }

    public boolean isChoque() {
        return choque;
    }

    public void setChoque(boolean choque) {
        this.choque = choque;
    }

    public List<ClaseAsignaturas> getAsignaturasEnChoque() {
        return asignaturasEnChoque;
    }

    public void setAsignaturaEnChoque(ClaseAsignaturas asignaturas) {
        this.asignaturasEnChoque.add(asignaturas);
    }
    // Duración del bloque en minutos, escalada por escala/intervalo, menos un margen de 2 (nunca negativa)
    public int getLargo(int escala, int intervalo){
        int h = (horaFin.get(Calendar.HOUR_OF_DAY) - horaInicio.get(Calendar.HOUR_OF_DAY)) * 60;
        int m = horaFin.get(Calendar.MINUTE) - horaInicio.get(Calendar.MINUTE);
        // Example: from 8:30 to 10:00, h is 120 and m is -30, giving 90 minutes; with escala 2 and
        // intervalo 30 that is 180/30 = 6, minus 2 = 4. Integer division truncates, and intervalo
        // 0 throws ArithmeticException.
        int largo = (((h + m) * escala) / intervalo) - 2;
        // Dates are ignored, so an end earlier in the day than the start, as when crossing
        // midnight, gives a negative sum that ends up as 0 here.
        return largo < 0 ? 0 : largo;
    }
}
