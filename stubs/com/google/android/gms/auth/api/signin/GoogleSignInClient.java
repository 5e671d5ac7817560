/*
 * Stand-in for the Google Sign-In client (play-services-auth). getSignInIntent() returns an
 * Intent (action GOOGLE_SIGN_IN, which nothing here resolves) carrying one local account, never a
 * real one: id "local-user", e-mail "usuario@example.com", name "Usuario local". Its id token is
 * not a Google token but the query string "sub=..&email=..&name=..", which the FirebaseAuth
 * stand-in reads the user from. signOut() completes at once.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String ID = "local-user";
    private static final String EMAIL = "usuario@example.com";
    private static final String NAME = "Usuario local";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        String idToken = new Uri.Builder().appendQueryParameter("sub", ID)
                .appendQueryParameter("email", EMAIL)
                .appendQueryParameter("name", NAME)
                .build().getEncodedQuery();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_ID, ID)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
