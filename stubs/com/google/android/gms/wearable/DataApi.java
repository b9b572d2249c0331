package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Wearable DataApi: data items stored under wear://&lt;node id&gt;&lt;path&gt;,
 * one store per application, since the phone screen and the watch run in one process. A put item
 * is handed to every added DataListener as a TYPE_CHANGED event.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {

        private final DataItem mDataItem;

        DataItemResult(DataItem dataItem) {
            mDataItem = dataItem;
        }

        /** The store answers every call; a missing item is a success with no item. */
        public Status getStatus() {
            return new Status(0);
        }

        public DataItem getDataItem() {
            return mDataItem;
        }
    }

    /** The items and listeners of one application's data layer. */
    private static class Layer {
        final Map<String, DataItem> items = new HashMap<>();
        final List<DataListener> listeners = new ArrayList<>();
    }

    private final Map<Context, Layer> mLayers = new WeakHashMap<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemResult(layer(client).items.get(uri.toString())));
    }

    /** Puts the item on the watch's node, the one node that writes data items here. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .authority(NodeApi.WATCH_NODE_ID)
                .path(request.getPath())
                .build();
        DataItem dataItem = new DataItem(uri, request.getData());
        layer(client).items.put(uri.toString(), dataItem);
        for (DataListener listener : new ArrayList<>(layer(client).listeners)) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(
                    new DataEvent(DataEvent.TYPE_CHANGED, dataItem))));
        }
        return new PendingResult<>(new DataItemResult(dataItem));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        layer(client).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        layer(client).listeners.remove(listener);
    }

    private synchronized Layer layer(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mLayers.containsKey(application)) {
            mLayers.put(application, new Layer());
        }
        return mLayers.get(application);
    }
}
