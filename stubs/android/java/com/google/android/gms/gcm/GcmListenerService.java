/*
 * Stand-in for Google Cloud Messaging's GcmListenerService: a Service that hands each delivered push message to
 * onMessageReceived(from, data). A message is delivered by starting the service with an intent whose extras are the
 * message's data; the extra "from" (if any) is the sender and is not part of the data. Delivery runs on the calling
 * thread, one message per start, and the service stops itself afterwards.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
