/*
 * Stand-in for the Firebase Realtime Database listener interface (firebase-database). The
 * in-memory stand-in only ever calls onDataChange.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
