package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status of a data layer call.
 */
public class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }
}
