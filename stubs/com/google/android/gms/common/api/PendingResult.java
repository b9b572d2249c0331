package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult. The in-process data layer of these stubs has
 * its answer at once, so the callback is called as soon as it is set.
 */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
