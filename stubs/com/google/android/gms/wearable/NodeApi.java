package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for the Wearable NodeApi. The stand-in watch is one node, WATCH_NODE_ID, whose id the
 * companion app passes to the phone's settings screen.
 */
public class NodeApi {

    public static final String WATCH_NODE_ID = "watch";

    public static class GetLocalNodeResult {

        private final Node mNode;

        GetLocalNodeResult(Node node) {
            mNode = node;
        }

        public Node getNode() {
            return mNode;
        }
    }

    NodeApi() {
    }

    /** The data layer's local node is the watch, where the listener service runs. */
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult(new Node(WATCH_NODE_ID)));
    }
}
