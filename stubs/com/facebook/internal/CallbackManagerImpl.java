// Stand-in for the Facebook SDK's callback manager: reads the stand-in sign-in screen's result.
// RESULT_OK with id, name and email gives onSuccess with a token that becomes the current one;
// an "error" extra gives onError; RESULT_CANCELED gives onCancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public final class CallbackManagerImpl implements CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (data == null || data.getStringExtra("id") == null) {
            loginCallback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"),
                    data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
