/*
 * Defines how a caller gets the result of a platform call: block with await, optionally bounded by
 * a timeout, or register a callback. It also carries cancellation and a batch completion hook.
 */
package com.renlavel.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The pending result of a call to the Renlavel platform.
 */
public interface PendingResult<R> {

    public interface BatchCallback {
        public void onComplete(Status status);
    }

    public R await();

    public R await(long timeout, TimeUnit units);

    public void cancel();

    public boolean isCanceled();

    public void addBatchCallback(BatchCallback callback);

    public void setResultCallback(ResultCallback<R> callback);

    public void setResultCallback(ResultCallback<R> callback, long timeout, TimeUnit units);
}
