/*
 * Moves one accepted request through numbered stages, starting from the stage passed in as an
 * argument. jobStatus, from 1 to 5, indexes both text tables, and showStatus redraws the screen
 * from it. The status button posts changestatus with code 7. Only a successful reply raises
 * jobStatus, and reaching 5 also parses the bill. The rating form posts with code 8, and its
 * success clears the stored request and swaps in the request list. Both calls take the request id
 * from preferences rather than from requestDetail.
 */
package com.talriza.swiftback.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.talriza.swiftback.driver.MapActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.Bill;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.talriza.swiftback.driver.widget.MyFontTextViewTitle;

import java.util.HashMap;

/**
 * The driver's current job (arguments "jobstatus", "requestDetails" and, at status 5, "bill"):
 * the passenger, pickup and destination on the map and one button that moves the request on
 * by one status (changestatus). At status 5 the bill shows and the driver rates the passenger,
 * which clears the request. A cancelled-request push ("CANCEL_REQUEST") goes back to the list.
 */
public class JobFragment extends Fragment implements View.OnClickListener,
        AsyncTaskCompleteListener {

    private static final String TAG = "JobFragment";
    /**
     * Indexed by jobStatus - 1, so stage 1 maps to entry 0 and stage 5 to entry 4.
     */
    private static final int[] STATUS_TEXT = {R.string.job_status_1, R.string.job_status_2,
            R.string.job_status_3, R.string.job_status_4, R.string.job_status_5};
    /**
     * Holds only four entries because stage 5 hides the button instead of labelling it.
     */
    private static final int[] ACTION_TEXT = {R.string.job_action_1, R.string.job_action_2,
            R.string.job_action_3, R.string.job_action_4};
    private MapActivity mapActivity;
    private PreferenceHelper preferenceHelper;
    private ParseContent parseContent;
    /**
     * Raised by one on each successful changestatus reply; the reply itself is not read for the
     * new stage.
     */
    private int jobStatus;
    private RequestDetail requestDetail;
    /**
     * Null when the fragment opens below stage 5 without a bill; showStatus then leaves the bill
     * text hidden.
     */
    private Bill bill;
    private MyFontTextView tvJobStatus, tvJobBill;
    private MyFontButton btnJobStatus, btnRateSubmit;
    private LinearLayout llJobRate;
    private RatingBar rbRatePassenger;
    private MyFontEdittextView etRateComment;
    private GoogleMap mMap;

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.Log(TAG, "request cancelled");
            showClientRequest();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapActivity = (MapActivity) getActivity();
        preferenceHelper = new PreferenceHelper(mapActivity);
        parseContent = new ParseContent(mapActivity);
        // The fragment must be created with an arguments bundle, and jobstatus must be 1 to 5,
        // because showStatus indexes the tables with it.
        jobStatus = getArguments().getInt("jobstatus");
        requestDetail = (RequestDetail) getArguments().getSerializable("requestDetails");
        bill = (Bill) getArguments().getSerializable("bill");

        View view = inflater.inflate(R.layout.fragment_job, container, false);
        ((MyFontTextViewTitle) view.findViewById(R.id.tvJobClientName)).setText(requestDetail.getClientName());
        ((RatingBar) view.findViewById(R.id.rbJobClientRating)).setRating(requestDetail.getClientRating());
        ((MyFontTextView) view.findViewById(R.id.tvJobSource)).setText(requestDetail.getSource_address());
        ((MyFontTextView) view.findViewById(R.id.tvJobDest)).setText(requestDetail.getDest_address());
        CircularImageView ivJobClientPic = (CircularImageView) view.findViewById(R.id.ivJobClientPic);
        // AQuery loads the passenger photo into the round view; the two true flags turn on its
        // memory and file caches.
        new AQuery(view).id(ivJobClientPic).image(requestDetail.getClientProfile(), true, true);
        tvJobStatus = (MyFontTextView) view.findViewById(R.id.tvJobStatus);
        tvJobBill = (MyFontTextView) view.findViewById(R.id.tvJobBill);
        btnJobStatus = (MyFontButton) view.findViewById(R.id.btnJobStatus);
        llJobRate = (LinearLayout) view.findViewById(R.id.llJobRate);
        rbRatePassenger = (RatingBar) view.findViewById(R.id.rbRatePassenger);
        etRateComment = (MyFontEdittextView) view.findViewById(R.id.etRateComment);
        btnRateSubmit = (MyFontButton) view.findViewById(R.id.btnRateSubmit);
        btnJobStatus.setOnClickListener(this);
        btnRateSubmit.setOnClickListener(this);
        // Called only after all the views it touches have been bound above.
        showStatus();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is set up here so that the child SupportMapFragment declared in the layout can
        // be found; if getMap returns null, no pins are drawn.
        mMap = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.jobMap)).getMap();
        if (mMap != null) {
            // Pin A marks the pickup and pin B the destination; the camera centres on the pickup
            // at zoom 14.
            LatLng pickup = new LatLng(requestDetail.getClientLatitude(), requestDetail.getClientLongitude());
            mMap.addMarker(new MarkerOptions().position(pickup)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a)));
            mMap.addMarker(new MarkerOptions().position(new LatLng(requestDetail.getClient_d_latitude(),
                    requestDetail.getClient_d_longitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 14.0f));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the push service's broadcast comes from inside the app (API 33+ asks for the flag)
        if (Build.VERSION.SDK_INT >= 33) {
            mapActivity.registerReceiver(cancelReceiver, new IntentFilter("CANCEL_REQUEST"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mapActivity.registerReceiver(cancelReceiver, new IntentFilter("CANCEL_REQUEST"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is held on the activity, so each
        // registration needs this matching unregister.
        mapActivity.unregisterReceiver(cancelReceiver);
    }

    private void showStatus() {
        // For example, jobStatus 3 shows STATUS_TEXT[2] and labels the button ACTION_TEXT[2].
        tvJobStatus.setText(STATUS_TEXT[jobStatus - 1]);
        // Below 5, the method returns once the button is labelled; at 5, it swaps the button for
        // the rating form.
        if (jobStatus < 5) {
            btnJobStatus.setText(ACTION_TEXT[jobStatus - 1]);
            return;
        }
        btnJobStatus.setVisibility(View.GONE);
        llJobRate.setVisibility(View.VISIBLE);
        if (bill != null) {
            tvJobBill.setVisibility(View.VISIBLE);
            // The eight format arguments must match the placeholders in text_bill, in this order.
            tvJobBill.setText(getString(R.string.text_bill, bill.getDistance(), bill.getUnit(),
                    bill.getTime(), bill.getBasePrice(), bill.getDistanceCost(),
                    bill.getTimeCost(), bill.getTotal(), bill.getPaymentMode()));
        }
    }

    /**
     * Used both when the request is cancelled and after rating, so both paths end on the request
     * list.
     */
    private void showClientRequest() {
        mapActivity.addFragment(new ClientRequestFragment(), false,
                "clientRequestFragment", true);
    }

    @Override
    public void onClick(View v) {
        // Checked before any dialog opens, so an offline tap leaves nothing to remove.
        if (!AndyUtils.isNetworkAvailable(mapActivity)) {
            AndyUtils.showToast(getString(R.string.toast_no_internet), mapActivity);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("id", preferenceHelper.getUserId());
        map.put("token", preferenceHelper.getSessionToken());
        // Both calls identify the job by the request id stored in preferences when the driver
        // accepted it.
        map.put("request_id", String.valueOf(preferenceHelper.getRequestId()));
        switch (v.getId()) {
            case R.id.btnJobStatus:
                AndyUtils.showCustomProgressDialog(mapActivity, "",
                        getString(R.string.progress_changing_status), false);
                map.put("url", "https://203.0.113.10/provider/changestatus");
                new HttpRequester(mapActivity, map, 7, this);
                break;

            case R.id.btnRateSubmit:
                AndyUtils.showCustomProgressDialog(mapActivity, "",
                        getString(R.string.progress_rating), false);
                map.put("url", "https://203.0.113.10/provider/rating");
                // The rating is truncated to a whole number; for example, 3.5 stars sends "3".
                map.put("rating", String.valueOf((int) rbRatePassenger.getRating()));
                map.put("comment", etRateComment.getText().toString());
                new HttpRequester(mapActivity, map, 8, this);
                break;
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Dismissed for every reply. A failed reply then returns without changing the stage, so
        // the same button can be pressed again.
        AndyUtils.removeCustomProgressDialog();
        AppLog.Log(TAG, "Response " + serviceCode + " :" + response);
        if (!parseContent.isSuccess(response)) {
            return;
        }
        switch (serviceCode) {
            case 7:
                jobStatus++;
                if (jobStatus == 5) {
                    // Parsed from the reply that reaches stage 5, so the bill is set before
                    // showStatus draws it.
                    bill = parseContent.parsebillwhenwalkcomplete(response);
                }
                showStatus();
                break;

            case 8:
                // Cleared before the swap, so no current request remains in preferences.
                preferenceHelper.clearRequestData();
                showClientRequest();
                break;
        }
    }
}
