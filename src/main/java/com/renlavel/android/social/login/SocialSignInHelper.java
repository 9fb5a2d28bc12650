package com.renlavel.android.social.login;

import com.renlavel.android.gms.common.api.RenlavelClientImpl;

import java.util.HashMap;

/**
 * Takes the result of a Facebook or Google sign-in (reached by reflection from com.torletor.login)
 * to the client: success signs the player in, failure reaches the game as onConnectionFailed.
 */
public class SocialSignInHelper {

    public static void onLoginResultSuccess(HashMap<String, String> data) {
        RenlavelClientImpl client = RenlavelClientImpl.getInstance();
        if (client != null) {
            client.signInWithProfile(data);
        }
    }

    public static void onLoginResultFail(String msg) {
        RenlavelClientImpl client = RenlavelClientImpl.getInstance();
        if (client != null) {
            client.notifySignInFailed(msg);
        }
    }
}
