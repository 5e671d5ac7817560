/*
 * Stand-in for a Firebase Authentication credential (firebase-auth): holds the id token of the
 * stand-in sign-in, which the FirebaseAuth stand-in reads the user from.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
