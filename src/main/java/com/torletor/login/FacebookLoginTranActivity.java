/*
 * Runs the Facebook login flow in an activity that sets no layout, then reports name, email, id
 * and a picture URL to the listener from setParams. A current token that has not expired goes
 * straight to the profile request. Otherwise a LoginButton built in code is clicked to start the
 * login, and onActivityResult passes the login's result to the CallbackManager. Each outcome calls
 * onSuccess or onFailed, which post to the UI thread, and then finishes the activity.
 */
package com.torletor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookLoginTranActivity extends Activity {

    /**
     * Created only on the login-button path. It stays null when an existing token is used, and
     * onActivityResult then skips it.
     */
    private CallbackManager callbackManager = null;
    /**
     * Static, so it is shared by all instances and must be set before the activity starts.
     */
    private static SocialLoginLocalListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginWithFb();
    }

    public static void setParams(SocialLoginLocalListener listener) {
        mListener = listener;
    }


    private void loginWithFb() {
        try {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // An expired token goes through the full login again instead of reusing it for the
            // profile request.
            if (accessToken != null && !accessToken.isExpired()) {
                getFacebookUserProfile(AccessToken.getCurrentAccessToken());
            } else {
                callbackManager = CallbackManager.Factory.create();
                // The button is never added to a layout; performClick below starts the same login
                // that a tap would.
                LoginButton authButton = new LoginButton(this);
                // Callback registration
                authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult.getAccessToken() != null) {
                            getFacebookUserProfile(loginResult.getAccessToken());
                        } else {
                            onFailed("Login failed");
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        onFailed("Login failed");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onFailed(exception.getMessage());
                        finish();
                    }
                });
                authButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception here only finishes the activity and sends no onFailed, so the listener
            // is not called.
            finish();
        }
    }

    void onFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting through runOnUiThread keeps the listener call on the UI thread,
                // whichever thread delivered the result.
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

    private void getFacebookUserProfile(AccessToken token) {
        try {
            // Requests the signed-in user's own profile. The callback turns it into the map that
            // is passed to onSuccess.
            final GraphRequest request = GraphRequest.newMeRequest(
                    token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            try {
                                if (object != null) {

                                    // Missing name, email or id fields become empty text, so the
                                    // map always carries all four keys.
                                    final String name = object.optString("name", "");
                                    final String email = object.optString("email", "");
                                    final String id = object.optString("id");
                                    // The image entry is built from the id alone, not from the
                                    // picture field requested below.
                                    final String imageurl = "https://graph.facebook.com/" + id + "/picture?type=large";

                                    HashMap<String, String> data = new HashMap<>();

                                    data.put("name", name);
                                    data.put("email", email);
                                    data.put("id", id);
                                    data.put("image", imageurl);
                                    onSuccess(data);
                                    finish();
                                } else {
                                    onFailed("Login Failed");
                                    finish();
                                }
                            } catch (Exception e) {
                                onFailed("Login Failed");
                                e.printStackTrace();
                                finish();
                            }
                        }
                    });
            Bundle bundle = new Bundle();
            bundle.putString(
                    "fields",
                    "id,name,email,address,birthday,gender,location,picture.width(200)");
            request.setParameters(bundle);
            // This returns at once; success or failure arrives later in onCompleted.
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null when an existing token was used, in which case there is no login result to
        // pass on.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
