// Stand-in for the Facebook SDK's FacebookSdk (sign-in services are not rebuilt): initialising keeps nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
