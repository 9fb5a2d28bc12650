/*
 * Callback that receives a request's result once it is ready.
 */
package com.renlavel.android.gms.common.api;

public interface ResultCallback<R> {
    public void onResult(R result);
}
