// Stand-in for Google sign-in's GoogleSignInClient: its sign-in intent is the stand-in sign-in
// screen's action, SIGN_IN_ACTION.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }
}
