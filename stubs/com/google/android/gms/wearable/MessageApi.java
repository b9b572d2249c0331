/*
 * Runs each manifest-declared listener service on the calling thread and returns void, unlike Play
 * services, whose sendMessage is asynchronous and returns a PendingResult.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Wearable MessageApi. A message to the watch's node is handed to each
 * WearableListenerService that the app's manifest declares, as the host would.
 */
public class MessageApi {

    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!NodeApi.WATCH_NODE_ID.equals(nodeId)) {
            return;
        }
        Context application = client.getContext().getApplicationContext();
        Intent intent = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                .setPackage(application.getPackageName());
        for (ResolveInfo info : application.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                WearableListenerService service = (WearableListenerService) application.getClassLoader()
                        .loadClass(info.serviceInfo.name).newInstance();
                service.deliverMessage(application, new MessageEvent(path, data));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + info.serviceInfo.name, e);
            }
        }
    }
}
