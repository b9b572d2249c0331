package com.google.android.gms.wearable;

/**
 * Stand-in for a Wearable PutDataRequest: the path and bytes of a data item to put.
 */
public class PutDataRequest {

    private final String mPath;
    private byte[] mData;

    private PutDataRequest(String path) {
        mPath = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
