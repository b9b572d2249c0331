package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wearable WearableListenerService. MessageApi does the host's part: it creates
 * the service the manifest declares for BIND_LISTENER_INTENT_ACTION and hands it the message.
 */
public abstract class WearableListenerService extends Service {

    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void deliverMessage(Context application, MessageEvent messageEvent) {
        attachBaseContext(application);
        onCreate();
        onMessageReceived(messageEvent);
        onDestroy();
    }
}
