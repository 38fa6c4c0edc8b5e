/*
 * Shows the idle driver's map with a child request list and sends the driver's answer to a chosen
 * request. onCreateView captures the activity and helpers, and onActivityCreated then places a
 * LeftMenu in the list container and centres the map on the last GPS fix. Between onResume and
 * onPause, two local receivers are live. One looks up the tapped request and posts the answer with
 * service code 4. The other only refetches the list. A successful reply stores the answered
 * request id in preferences before MapActivity.checkStatus runs.
 */
package com.talriza.swiftback.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talriza.swiftback.driver.MapActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shown by MapActivity while the driver has no job: the map with the driver's position and
 * LeftMenu's list of waiting requests. Accepting a row (MyRequestAdapter's local broadcast
 * "request_request") answers respondrequest and lets MapActivity show the job; a new-request
 * push (local broadcast "new_request") reloads the list at once.
 */
public class ClientRequestFragment extends Fragment implements AsyncTaskCompleteListener {

    private static final String TAG = "ClientRequestFragment";
    private MapActivity mapActivity;
    private PreferenceHelper preferenceHelper;
    private ParseContent parseContent;
    private LeftMenu leftMenu;
    private GoogleMap mMap;
    /**
     * Set when an answer is sent and read back in onTaskCompleted, because the id is not parsed
     * from the reply. A second answer sent before the first reply returns overwrites it.
     */
    private int respondedRequestId;

    private BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the whole list plus the tapped index. With no "position"
            // extra, index 0 is used, and with no "response" extra, the answer defaults to 1.
            ArrayList<RequestDetail> allRequest = intent.getParcelableArrayListExtra("all_request");
            respondRequest(allRequest.get(intent.getIntExtra("position", 0)),
                    intent.getIntExtra("response", 1));
        }
    };

    private BroadcastReceiver newRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.Log(TAG, "new request push :" + intent.getStringExtra("new_request"));
            // Only refetches the list; the push text itself is just logged.
            leftMenu.getAllRequests();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapActivity = (MapActivity) getActivity();
        preferenceHelper = new PreferenceHelper(mapActivity);
        parseContent = new ParseContent(mapActivity);
        return inflater.inflate(R.layout.fragment_client_request, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because it needs the MapActivity captured in onCreateView.
        leftMenu = new LeftMenu(mapActivity);
        getChildFragmentManager().beginTransaction().replace(R.id.flRequestList, leftMenu).commit();
        setUpMap();
    }

    private void setUpMap() {
        // Either a null map or no last GPS fix skips the marker and camera move, leaving the map
        // as it was.
        mMap = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.clientRequestMap)).getMap();
        Location location = ((LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mMap != null && location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_pin)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mapActivity);
        // Registered here and removed in onPause, so broadcasts that arrive while the fragment is
        // paused are not handled.
        manager.registerReceiver(respondReceiver, new IntentFilter("request_request"));
        manager.registerReceiver(newRequestReceiver, new IntentFilter("new_request"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mapActivity);
        manager.unregisterReceiver(respondReceiver);
        manager.unregisterReceiver(newRequestReceiver);
    }

    private void respondRequest(RequestDetail requestDetail, int response) {
        // Offline, only a toast is shown; no progress dialog opens, so none needs removing.
        if (!AndyUtils.isNetworkAvailable(mapActivity)) {
            AndyUtils.showToast(getResources().getString(R.string.toast_no_internet), mapActivity);
        } else {
            AndyUtils.showCustomProgressDialog(mapActivity, "",
                    getResources().getString(R.string.progress_respond_request), false);
            // Saved before the call so that the reply handler knows which request was answered.
            respondedRequestId = requestDetail.getRequestId();
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://203.0.113.10/provider/respondrequest");
            map.put("id", preferenceHelper.getUserId());
            map.put("request_id", String.valueOf(respondedRequestId));
            map.put("token", preferenceHelper.getSessionToken());
            map.put("accepted", String.valueOf(response));
            // Service code 4 routes the reply to the matching case in onTaskCompleted.
            new HttpRequester(mapActivity, map, 4, this);
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case 4:
                // The dialog is removed for every reply, but only a success stores the id and lets
                // MapActivity re-check the job state.
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log(TAG, "respondrequest Response :" + response);
                if (parseContent.isSuccess(response)) {
                    preferenceHelper.putRequestId(respondedRequestId);
                    mapActivity.checkStatus();
                }
                break;
        }
    }
}
