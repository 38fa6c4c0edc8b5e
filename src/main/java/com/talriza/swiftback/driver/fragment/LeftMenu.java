/*
 * Keeps a list of the signed-in driver's requests up to date while the fragment is in the
 * foreground. It does this in two ways: it polls the server every ten seconds, and it accepts
 * lists pushed to it over a local broadcast. Both paths build a new MyRequestAdapter from the
 * parsed RequestDetail list and set it as the list adapter. Polling and receiver registration
 * start in onResume and both stop in onPause. A poll that returns error 406 logs the user out and
 * sends them back to the launcher activity.
 */
package com.talriza.swiftback.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talriza.swiftback.driver.MapActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.adapter.MyRequestAdapter;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LeftMenu extends ListFragment implements AsyncTaskCompleteListener {

    /**
     * A new adapter is built on every successful poll or broadcast; the existing one is never
     * updated in place.
     */
    MyRequestAdapter myRequestAdapter;
    /**
     * Set by the constructor or, later, from the host activity in onActivityCreated;
     * getAllRequests and the adapters use it as their context.
     */
    private MapActivity mapActivity;
    private ParseContent parseContent;
    /**
     * A new Timer is created in each onResume and cancelled and nulled in onPause, because a
     * cancelled Timer cannot be scheduled again.
     */
    Timer timer;
    recieverData recieverData;
    private PreferenceHelper preferenceHelper;

    public LeftMenu() {
    }

    public LeftMenu(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces any activity passed to the constructor with the attached one, and the cast
        // requires the host to be a MapActivity.
        mapActivity = (MapActivity) getActivity();
        preferenceHelper = new PreferenceHelper(getActivity());
        parseContent = new ParseContent(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts with this action carry the request list under the "request_data" extra, which
        // recieverData.onReceive reads.
        IntentFilter intentFilter = new IntentFilter("recieved_new_response");
        recieverData = new recieverData();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recieverData, intentFilter);
        // The initial delay of 0 makes the first poll run at once on resume, and every poll runs
        // on the Timer's background thread.
        timer = new Timer();
        // poll the request list every 10 seconds
        timer.scheduleAtFixedRate(new TimerRequestStatus(), 0, 10 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver registered in onResume, so each resume adds one registration and
        // each pause removes it.
        if (recieverData != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recieverData);
        if (timer != null) {
            // Stops further polls, and nulling the field lets the next onResume create a fresh
            // timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Does nothing without a network connection or a stored user id; otherwise it sends the user
     * id and session token as query parameters.
     */
    public void getAllRequests() {
        if (AndyUtils.isNetworkAvailable(mapActivity) && !TextUtils.isEmpty(preferenceHelper.getUserId())) {

            HashMap<String, String> hashMap = new HashMap<>();
            String url = "https://203.0.113.10/provider/getrequests?id=" + preferenceHelper.getUserId() + "&token=" + preferenceHelper.getSessionToken();
            hashMap.put("url", url);
            // Service code 3 routes the response back to the matching case in onTaskCompleted.
            new HttpRequester(mapActivity, hashMap, 3, true, this);
        }

    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Only service code 3 is handled; other codes fall through without effect.
        switch (serviceCode) {
            case 3:
                AppLog.Log("LEFTMENU", "getAllRequests Response :" + response);
                if (parseContent.isSuccess(response)) {
                    ArrayList<RequestDetail> requestDetail = parseContent.parseAllRequests(response);
                    myRequestAdapter = new MyRequestAdapter(mapActivity, requestDetail);
                    setListAdapter(myRequestAdapter);
                } else {
                    // Failures with any code other than 406 are ignored, so the list already shown
                    // stays in place.
                    int errorCode = parseContent.getErrorCode(response);
                    // 406: session token no longer valid
                    if (errorCode == 406) {

                        // Clears the stored session, opens the launcher, then finishes the map
                        // activity so the user cannot go back into it.
                        preferenceHelper.Logout();
                        mapActivity.goToLauncherActivity();
                        mapActivity.finish();
                    }
                }
                break;
        }
    }

    /**
     * Each timer tick calls getAllRequests, which runs off the UI thread.
     */
    private class TimerRequestStatus extends TimerTask {
        @Override
        public void run() {

            getAllRequests();
        }
    }

    /**
     * Inflates R.layout.row when no view is given to reuse, then fills the icon and title from the
     * SampleItem at that position.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            MyFontTextView title = (MyFontTextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);

            return convertView;
        }

    }
    /**
     * Holds one row's title text and its drawable resource id for SampleAdapter.
     */
    private class SampleItem {
        public String tag;
        public int iconRes;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }


    /**
     * Replaces the list with the pushed data only when it holds at least one request; an empty
     * list leaves the current adapter showing.
     */
    private class recieverData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<RequestDetail> requestDetail = intent.getParcelableArrayListExtra("request_data");
            if (requestDetail.size() > 0) {
                myRequestAdapter = new MyRequestAdapter(mapActivity, requestDetail);
                setListAdapter(myRequestAdapter);

            }
        }
    }

}
