// Stand-in for the Facebook SDK's CallbackManager: hands an activity's result to the sign-in callback.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
