/*
 * Stand-in for the Firebase Authentication sign-in result (firebase-auth). The app reads nothing
 * from it, so it has no members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
