/*
 * A callback pair through which the login activities report either a profile map or a failure
 * message.
 */
package com.torletor.login;

import java.util.HashMap;

public interface SocialLoginLocalListener {
    void onSuccess(HashMap<String, String> data);

    void onFailed(String msg);

}
