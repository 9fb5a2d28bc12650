/*
 * Starts a Google sign-in from any activity and forwards the result to a SocialSignInHelper class
 * looked up by name. The listener is stored in GoogleLoginTranActivity before the activity is
 * launched, because that activity reports only through it.
 */
package com.torletor.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GoogleLogin {
	
	private static String TAG = "GoogleLogin";

  public static void loginWithGoogle(Activity activity) {
      try {
          if (activity != null ) {
              GoogleLoginTranActivity.setParams(loginLocalListener);
              Intent intent = new Intent(activity, GoogleLoginTranActivity.class);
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
     * Passes each result through reflection to the static onLoginResultSuccess or
     * onLoginResultFail method. If the class or method cannot be found, only the exception is
     * printed and the result is lost.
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
