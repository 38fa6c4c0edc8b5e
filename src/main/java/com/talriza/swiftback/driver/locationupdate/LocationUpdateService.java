/*
 * Keeps the driver's latest position and posts it to the server on a fixed timer while the service
 * runs. onStartCommand first checks that Google Play services are available. On the first start
 * only, it seeds lastLocation from the last known GPS or network fix, subscribes to GPS updates
 * and posts updateTask on a main-looper handler. GPS callbacks only replace lastLocation, while
 * updateTask reads it every UPDATE_INTERVAL, sends it through HttpRequester, appends it to
 * LOG_FILE and reschedules itself until onDestroy removes both the timer and the GPS subscription.
 */
package com.talriza.swiftback.driver.locationupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talriza.swiftback.driver.maputills.FileUtils;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.util.HashMap;

/**
 * Sends the driver's position to the server every UPDATE_INTERVAL while it runs
 * (started and stopped by ActionBarBaseActivitiy) and appends each sent position to LOG_FILE.
 */
public class LocationUpdateService extends Service implements LocationListener,
        AsyncTaskCompleteListener {

    private static final String TAG = "LocationUpdateService";
    /**
     * Milliseconds between sends, also passed as the minimum time between GPS updates; 5000 gives
     * one post about every five seconds.
     */
    public static final long UPDATE_INTERVAL = 5000;
    public static final String LOG_FILE = "location_updates.txt";
    private LocationManager locationManager;
    /**
     * Written by the GPS callback and read by updateTask, both on the main looper; null until a
     * first fix is known, which makes sendLocation skip.
     */
    private Location lastLocation;
    private PreferenceHelper preferenceHelper;
    private Handler handler;
    /**
     * Keeps a repeated onStartCommand from starting a second timer and a second GPS listener.
     */
    private boolean isRunning = false;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            sendLocation();
            // The delay counts from after sendLocation returns, and HttpRequester only queues the
            // request, so a slow server does not stretch the interval.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Without Play services the service stops itself, and START_NOT_STICKY keeps the system
        // from recreating it.
        if (result != ConnectionResult.SUCCESS) {
            AppLog.Log(TAG, LocationServiceErrorMessages.getErrorString(this, result));
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!isRunning) {
            isRunning = true;
            preferenceHelper = new PreferenceHelper(this);
            handler = new Handler(Looper.getMainLooper());
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Seeds the position so a send can happen before any fresh GPS fix; the network fix is
            // used only when GPS has none.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, this);
            // post rather than postDelayed makes the first send immediate when a last known
            // location exists.
            handler.post(updateTask);
        }
        // START_STICKY asks the system to recreate the service if it is killed; a recreated
        // instance starts with isRunning false and sets everything up again.
        return START_STICKY;
    }

    private void sendLocation() {
        // Skips this tick without stopping the timer, until a position is known and a user id is
        // stored.
        if (lastLocation == null || TextUtils.isEmpty(preferenceHelper.getUserId())) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://203.0.113.10/provider/location");
        map.put("id", preferenceHelper.getUserId());
        map.put("token", preferenceHelper.getSessionToken());
        map.put("latitude", String.valueOf(lastLocation.getLatitude()));
        map.put("longitude", String.valueOf(lastLocation.getLongitude()));
        // Service code 1 tags this call in onTaskCompleted; requests go through HttpRequester's
        // single worker, so sends leave in the order made.
        new HttpRequester(this, map, 1, this);
        // Each log line is the current epoch milliseconds, a space, then latitude and longitude
        // joined by a comma.
        FileUtils.writeToFile(LOG_FILE, System.currentTimeMillis() + " "
                + lastLocation.getLatitude() + "," + lastLocation.getLongitude(), this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Only logs; a null response means the request failed, and nothing resends it, since the
        // next tick sends a newer position anyway.
        AppLog.Log(TAG, "location update Response :" + response);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when Play services were missing, because handler and locationManager were then
        // never created.
        if (isRunning) {
            handler.removeCallbacks(updateTask);
            locationManager.removeUpdates(this);
            isRunning = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
