package com.google.android.gms.wearable;

/**
 * Stand-in for a Wearable node: a device of the data layer, known by its id.
 */
public class Node {

    private final String mId;

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
