package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Wearable entry point, which no registry here serves. Its
 * data layer lives in this process: the phone's settings screen and the watch share it, and the
 * watch is the one node NodeApi.WATCH_NODE_ID.
 */
public class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
