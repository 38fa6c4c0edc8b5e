/*
 * Runs on the IntentService worker thread, so the blocking getToken call stays off the main
 * thread. The token is asked for with the sender id from gcm_defaultSenderId.
 */
package com.talriza.swiftback.driver;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talriza.swiftback.driver.utills.AppLog;

/**
 * Gets the push token for this device, keeps it as "device_token" in the
 * default preferences and tells MainActivity with "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(
                    getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AppLog.Log(TAG, "GCM Registration Token: " + token);
            sharedPreferences.edit().putString("device_token", token).apply();
        } catch (IOException e) {
            AppLog.Log(TAG, "Failed to complete token refresh " + e);
            // The key is removed rather than left as it was, so after a failed refresh readers
            // find no token at all.
            sharedPreferences.edit().remove("device_token").apply();
        }
        // Sent after success and failure alike, so a listener has to read device_token to tell
        // which happened.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("registrationComplete"));
    }
}
