/*
 * Stand-in for Firebase Authentication (firebase-auth), which is not rebuilt here. One instance
 * per process. signInWithCredential always succeeds at once: the user comes from the claims in
 * the stand-in id token (see GoogleSignInClient), uid "uid-" + the account id, and stays the
 * current user until signOut(). Nothing is sent anywhere.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Uri claims = Uri.parse("?" + credential.idToken);
        currentUser = new FirebaseUser("uid-" + claims.getQueryParameter("sub"),
                claims.getQueryParameter("email"), claims.getQueryParameter("name"));
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
