package net.zenvevik.suitandtie;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

import net.zenvevik.common.Constants;

/**
 * Runs on the watch. Each message from the phone's settings screen carries config keys as a
 * DataMap; they are merged into the config item stored at PATH_WITH_FEATURE on the watch's own
 * node, and the watch face follows that item through its data listener.
 */
public class BusinessConfigListenerService extends WearableListenerService {

    private static final String TAG = "Suit&Tie";

    private GoogleApiClient mGoogleApiClient;

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (!messageEvent.getPath().equals(Constants.PATH_WITH_FEATURE)) {
            return;
        }
        final DataMap configKeysToOverwrite = DataMap.fromByteArray(messageEvent.getData());
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        }
        if (!mGoogleApiClient.isConnected()) {
            ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Failed to connect to GoogleApiClient.");
                return;
            }
        }
        // The stored item is read, the received keys overwrite its values, and it is put back.
        fetchConfigDataMap(mGoogleApiClient, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                currentConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(mGoogleApiClient, currentConfig);
            }
        });
    }

    /**
     * Reads the config item of the watch's own node, or hands on an empty DataMap where none is
     * stored yet.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client, final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult localNodeResult) {
                Uri uri = new Uri.Builder()
                        .scheme("wear")
                        .path(Constants.PATH_WITH_FEATURE)
                        .authority(localNodeResult.getNode().getId())
                        .build();
                Wearable.DataApi.getDataItem(client, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        DataItem configDataItem = dataItemResult.getDataItem();
                        if (dataItemResult.getStatus().isSuccess() && configDataItem != null) {
                            callback.onConfigDataMapFetched(DataMapItem.fromDataItem(configDataItem).getDataMap());
                        } else {
                            callback.onConfigDataMapFetched(new DataMap());
                        }
                    }
                });
            }
        });
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig) {
        PutDataRequest request = PutDataRequest.create(Constants.PATH_WITH_FEATURE).setData(newConfig.toByteArray());
        Wearable.DataApi.putDataItem(client, request);
    }
}
