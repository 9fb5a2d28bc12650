/*
 * Runs Google sign-in in an activity that sets no layout, then reports name, email, id and photo
 * URL to the listener from setParams. An account already signed in on the device is used at once.
 * Otherwise the sign-in intent is started and onActivityResult reads the account it returns. Each
 * outcome posts onSuccess or onFailed to the UI thread and finishes the activity.
 */
package com.torletor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class GoogleLoginTranActivity extends Activity {

    public static int TYPE_GOOGLE = 1;
    public static int TYPE_FACEBOOK = 2;

    /**
     * Tags the sign-in request so that onActivityResult handles only its own result.
     */
    public static int GOOGLE_LOGIN_REQUEST_CODE = 999;
    private static SocialLoginLocalListener mListener;
    private static int mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginWithGoogle();
    }

    public static void setParams(SocialLoginLocalListener listener) {
        mListener = listener;

    }


    private void loginWithGoogle() {

        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            // A previous sign-in returns the stored account without showing any account picker.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            if (account != null) {
                onGoogleLoggedIn(account);
            } else {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_LOGIN_REQUEST_CODE);
            }
        } catch (Exception e) {
            // An exception here neither calls the listener nor finishes the activity.
            e.printStackTrace();
        }
    }

    private void onGoogleLoggedIn(GoogleSignInAccount account) {
        try {
            if (account != null) {
                HashMap<String, String> data = new HashMap<>();
                // Name, email and id are put only when they are non-null, so those keys can be
                // absent. The image key is always present and is empty text when there is no
                // photo.
                if (account.getDisplayName() != null)
                    data.put("name", account.getDisplayName());
                if (account.getEmail() != null)
                    data.put("email", account.getEmail());
                if (account.getId() != null)
                    data.put("id", account.getId());

                String imageUrl = "";
                if (account.getPhotoUrl() != null && account.getPhotoUrl().toString() != null) {
                    imageUrl = account.getPhotoUrl().toString();
                }

                data.put("image", imageUrl);
                onSuccess(data);
                finish();
            } else {
                onFailed("Login failed Account null ");
                finish();
            }
        } catch (Exception e) {
            onFailed("Login failed with exception : " + e);
            finish();
            e.printStackTrace();
        }
    }

    void onFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting keeps the listener call on the UI thread; the static listener must have
                // been set through setParams first.
                mListener.onFailed(msg);
            }
        });

    }

    void onSuccess(final HashMap<String, String> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(data);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_LOGIN_REQUEST_CODE) {
            try {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                if (resultCode == RESULT_OK) {
                    try {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        final GoogleSignInAccount account = task.getResult(ApiException.class);
                        // If the account is null, this branch finishes without calling the
                        // listener.
                        if (account != null) {
                            onGoogleLoggedIn(account);
                        }
                        finish();
                    } catch (ApiException e) {
                        onFailed("Google Sign In failed,try again! 22222");
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    onFailed("Google Sign In failed,try again!");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailed("Login failed");
                finish();
            }
        }
    }
}
