/*
 * Holds one subject's grading settings as plain fields with a getter and setter each, and ties
 * them to a subject through idAsignaturaFK. Every setting is kept as a String, so any parsing or
 * range checking happens in the code that reads it.
 */
package com.priravex.horariodeclases.FireBaseClasses;

public class FirebaseAjustes {

    /**
     * Own identifier of this settings record; it is null unless set by the full constructor or
     * setIdAjuste.
     */
    private String idAjuste;
    /**
     * Identifier of the subject these settings belong to; it is also null until supplied.
     */
    private String idAsignaturaFK;
    private String tipo;
    private String maxima;
    private String minima;
    private String aprobacion;
    private String decimales;
    private String aprobacionExamen;
    private String examen;
    private String aproximar;

    /**
     * Leaves every field null. A no-argument constructor plus getter/setter pairs is what
     * reflection-based object mappers need to create and fill an instance.
     */
    public FirebaseAjustes(){
    }

    /**
     * Full form, for when both identifiers are already known; the eight settings follow in the
     * same order as in the shorter constructor.
     */
    public FirebaseAjustes(String idAjuste, String idAsignaturaFK, String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionExamen, String examen, String aproximar) {
        this.idAjuste = idAjuste;
        this.idAsignaturaFK = idAsignaturaFK;
        this.tipo = tipo;
        this.maxima = maxima;
        this.minima = minima;
        this.aprobacion = aprobacion;
        this.decimales = decimales;
        this.aprobacionExamen = aprobacionExamen;
        this.examen = examen;
        this.aproximar = aproximar;
    }

    /**
     * Builds settings without identifiers, so getIdAjuste and getIdAsignaturaFK return null until
     * the setters are called. All parameters are Strings, so swapping two arguments still
     * compiles.
     */
    public FirebaseAjustes(String tipo, String maxima, String minima, String aprobacion, String decimales, String aprobacionExamen, String examen, String aproximar) {
        this.tipo = tipo;
        this.maxima = maxima;
        this.minima = minima;
        this.aprobacion = aprobacion;
        this.decimales = decimales;
        this.aprobacionExamen = aprobacionExamen;
        this.examen = examen;
        this.aproximar = aproximar;
    }

    public String getIdAjuste() {
        return idAjuste;
    }

    public void setIdAjuste(String idAjuste) {
        this.idAjuste = idAjuste;
    }

    public String getIdAsignaturaFK() {
        return idAsignaturaFK;
    }

    public void setIdAsignaturaFK(String idAsignaturaFK) {
        this.idAsignaturaFK = idAsignaturaFK;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getMaxima() {
        return maxima;
    }

    public void setMaxima(String maxima) {
        this.maxima = maxima;
    }

    public String getMinima() {
        return minima;
    }

    public void setMinima(String minima) {
        this.minima = minima;
    }

    public String getAprobacion() {
        return aprobacion;
    }

    public void setAprobacion(String aprobacion) {
        this.aprobacion = aprobacion;
    }

    public String getDecimales() {
        return decimales;
    }

    public void setDecimales(String decimales) {
        this.decimales = decimales;
    }

    public String getAprobacionExamen() {
        return aprobacionExamen;
    }

    public void setAprobacionExamen(String aprobacionExamen) {
        this.aprobacionExamen = aprobacionExamen;
    }

    public String getExamen() {
        return examen;
    }

    public void setExamen(String examen) {
        this.examen = examen;
    }

    public String getAproximar() {
        return aproximar;
    }

    public void setAproximar(String aproximar) {
        this.aproximar = aproximar;
    }
}
