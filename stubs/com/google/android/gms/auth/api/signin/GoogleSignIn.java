/*
 * Stand-in for Google Sign-In (play-services-auth), which is not rebuilt here. No Google account
 * is ever used: the sign-in Intent of GoogleSignInClient carries one local account, and
 * getSignedInAccountFromIntent reads it back from the activity result. A result without it (a
 * cancelled sign-in: null data) gives a failed Task with ApiException (Status.RESULT_CANCELED).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.id";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
