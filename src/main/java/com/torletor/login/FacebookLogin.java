/*
 * Starts a Facebook login from any activity and forwards the result to a SocialSignInHelper class
 * looked up by name. loginWithFb stores the shared listener in FacebookLoginTranActivity before
 * launching it, because that activity reports only through the listener that setParams stored.
 */
package com.torletor.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.HashMap;

public class FacebookLogin {
	
	private static String TAG = "FacebookLogin";



    public static void loginWithFb(Activity activity) {
        try {
            if (activity != null ) {
                // This has to run before startActivity, because the activity's callbacks call
                // whatever listener setParams last stored.
                FacebookLoginTranActivity.setParams(loginLocalListener);
                FacebookSdk.sdkInitialize(activity);
                Intent intent = new Intent(activity, FacebookLoginTranActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                Log.v(TAG, "activity and listeners are null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   /**
    * One listener is shared by every call. It passes each result to the static
    * onLoginResultSuccess or onLoginResultFail method through reflection, so the receiving class
    * is not needed at compile time. If the class or method cannot be found, the exception is
    * printed and the result is dropped.
    */
   static SocialLoginLocalListener loginLocalListener=new SocialLoginLocalListener() {
        @Override
        public void onSuccess(HashMap<String, String> data) {
            try {
                Class c=Class.forName("com.renlavel.android.social.login.SocialSignInHelper");
                Method m=c.getDeclaredMethod("onLoginResultSuccess",HashMap.class);
                m.invoke(null,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String msg) {
            try{
                Class c=Class.forName("com.renlavel.android.social.login.SocialSignInHelper");
                Method m=c.getDeclaredMethod("onLoginResultFail",String.class);
                m.invoke(null,msg);}
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
