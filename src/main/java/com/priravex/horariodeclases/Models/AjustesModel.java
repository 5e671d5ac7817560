/*
 * Carries ten settings values for one record: two string identifiers, a type string, three double
 * bounds, a decimal count, a second double threshold and two flags. The single constructor sets
 * them all at once. Plain getters and setters then read or replace each one, with no checks and no
 * derived values.
 */
package com.priravex.horariodeclases.Models;

public class AjustesModel {
    private String idAjustes;
    private String idAsignaturaFk;
    private String tipo;
    /**
     * Nothing here keeps minima <= aprobacion <= maxima or any other order among these three
     * values.
     */
    private double maxima, minima, aprobacion;
    private int decimales;
    private double aprobacionExamen;
    /**
     * The flags are independent of the numeric fields, so aprobacionExamen is stored whether
     * examen is true or false.
     */
    private boolean examen;
    private boolean aproximar;

    /**
     * Arguments are stored as given with no validation, so a minima above maxima, a negative
     * decimales or null strings are all kept.
     */
    public AjustesModel(String idAjustes, String idAsignaturaFk, String tipo, double maxima, double minima, double aprobacion, int decimales, double aprobacionExamen, boolean examen, boolean aproximar) {
        this.idAjustes = idAjustes;
        this.idAsignaturaFk = idAsignaturaFk;
        this.tipo = tipo;
        this.maxima = maxima;
        this.minima = minima;
        this.aprobacion = aprobacion;
        this.decimales = decimales;
        this.aprobacionExamen = aprobacionExamen;
        this.examen = examen;
        this.aproximar = aproximar;
    }

    public String getIdAjustes() {
        return idAjustes;
    }

    public void setIdAjustes(String idAjustes) {
        this.idAjustes = idAjustes;
    }

    public String getIdAsignaturaFk() {
        return idAsignaturaFk;
    }

    public void setIdAsignaturaFk(String idAsignaturaFk) {
        this.idAsignaturaFk = idAsignaturaFk;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public double getMaxima() {
        return maxima;
    }

    public void setMaxima(double maxima) {
        this.maxima = maxima;
    }

    public double getMinima() {
        return minima;
    }

    public void setMinima(double minima) {
        this.minima = minima;
    }

    public double getAprobacion() {
        return aprobacion;
    }

    public void setAprobacion(double aprobacion) {
        this.aprobacion = aprobacion;
    }

    public int getDecimales() {
        return decimales;
    }

    public void setDecimales(int decimales) {
        this.decimales = decimales;
    }

    public double getAprobacionExamen() {
        return aprobacionExamen;
    }

    public void setAprobacionExamen(double aprobacionExamen) {
        this.aprobacionExamen = aprobacionExamen;
    }

    public boolean isExamen() {
        return examen;
    }

    public void setExamen(boolean examen) {
        this.examen = examen;
    }

    public boolean isAproximar() {
        return aproximar;
    }

    public void setAproximar(boolean aproximar) {
        this.aproximar = aproximar;
    }
}
