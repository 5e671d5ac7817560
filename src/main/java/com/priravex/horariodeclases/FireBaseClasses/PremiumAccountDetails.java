/*
 * Holds three String fields: the user id, the email and the transaction id of a purchase. It is a
 * plain bean that can be built empty and filled, or built with all three values at once.
 */
package com.priravex.horariodeclases.FireBaseClasses;

/**
 * The purchase record written under USERS/<uid>/PREMIUM_ACCOUNT after a successful purchase.
 */
public class PremiumAccountDetails {

    private String idUsuario;
    private String email;
    private String idTransaccion;

    /**
     * Lets the record be built empty and filled through the setters.
     */
    public PremiumAccountDetails(){
    }

    public PremiumAccountDetails(String idUsuario, String email, String idTransaccion) {
        this.idUsuario = idUsuario;
        this.email = email;
        this.idTransaccion = idTransaccion;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdTransaccion() {
        return idTransaccion;
    }

    public void setIdTransaccion(String idTransaccion) {
        this.idTransaccion = idTransaccion;
    }
}
