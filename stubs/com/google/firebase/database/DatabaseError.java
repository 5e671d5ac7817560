/*
 * Stand-in for the Firebase Realtime Database error (firebase-database). The in-memory stand-in
 * never fails, so it never makes one; the type exists for the app's onCancelled and
 * CompletionListener signatures.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
