// Stand-in for Google sign-in's GoogleSignIn: the account comes from the stand-in sign-in screen's
// result data (extras id, name, email, photo) and is kept on the device as the last signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import android.content.Intent;

public final class GoogleSignIn {

    private static final String PREFS = "google_signin";
    private static Context appContext = null;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored, so the account always holds id, name, email and photo, whereas the
     * real client requests only what the options ask for.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("id", null) == null) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("name", null),
                prefs.getString("email", null), prefs.getString("photo", null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(12500, data == null ? "no result" : data.getStringExtra("error")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("email"), data.getStringExtra("photo"));
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("id", account.getId())
                    .putString("name", account.getDisplayName()).putString("email", account.getEmail())
                    .putString("photo", data.getStringExtra("photo")).apply();
        }
        return new Task<>(account, null);
    }
}
