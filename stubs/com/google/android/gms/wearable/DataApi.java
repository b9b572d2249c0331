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

    private final Map<Context, Map<String, DataItem>> mItems = new WeakHashMap<>();
    private final Map<Context, List<DataListener>> mListeners = new WeakHashMap<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemResult(items(client).get(uri.toString())));
    }

    /** Puts the item on the watch's node, the one node that writes data items here. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .authority(NodeApi.WATCH_NODE_ID)
                .path(request.getPath())
                .build();
        DataItem dataItem = new DataItem(uri, request.getData());
        items(client).put(uri.toString(), dataItem);
        for (DataListener listener : new ArrayList<>(listeners(client))) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(
                    new DataEvent(DataEvent.TYPE_CHANGED, dataItem))));
        }
        return new PendingResult<>(new DataItemResult(dataItem));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners(client).add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners(client).remove(listener);
    }

    private synchronized Map<String, DataItem> items(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mItems.containsKey(application)) {
            mItems.put(application, new HashMap<String, DataItem>());
        }
        return mItems.get(application);
    }

    private synchronized List<DataListener> listeners(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mListeners.containsKey(application)) {
            mListeners.put(application, new ArrayList<DataListener>());
        }
        return mListeners.get(application);
    }
}
