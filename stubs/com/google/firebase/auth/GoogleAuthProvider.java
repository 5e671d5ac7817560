/*
 * Stand-in for the Firebase Authentication Google provider (firebase-auth): wraps the stand-in id
 * token in a credential; the access token is ignored.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
