// Stand-in for the Facebook SDK's FacebookCallback.
package com.facebook;

public interface FacebookCallback<RESULT> {

    public void onSuccess(RESULT result);

    public void onCancel();

    public void onError(FacebookException error);
}
