/*
 * Shows the driver's confirmed rides in a list. Each time the screen resumes and the network is
 * up, it shows a progress dialog and sends the user id and session token through HttpRequester
 * under code 27. When the reply arrives, onTaskCompleted removes the dialog. On success it clears
 * and refills the list through ParseContent; otherwise it shows the empty-state image. Because the
 * adapter wraps that same list object, notifying it redraws the rows. Tapping a row opens
 * FutureAcceptActivity with the chosen Future.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talriza.swiftback.driver.adapter.RideNextAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ConformActivity extends ActionBarBaseActivitiy implements
		android.widget.AdapterView.OnItemClickListener {
	private ImageView ivNoRide;
	private ParseContent content;
	private ArrayList<Future> list;
	private ListView lvConfirmedRide;
	private RideNextAdapter nextAdapter;
	private PreferenceHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the menu and notification buttons inherited from the base activity, since this
		// screen does not use them.
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.INVISIBLE);
		imageView1.setVisibility(View.GONE);

		helper = new PreferenceHelper(this);
		content = new ParseContent(this);
		// The adapter is built on this exact instance, so later updates must mutate it in place
		// rather than assign a new list.
		list = new ArrayList<Future>();

		setActionBarTitle(getString(R.string.confirmed_ride));
		setContentView(R.layout.activity_confirm);
		lvConfirmedRide = (ListView) findViewById(R.id.lvConfirmedRide);
		ivNoRide = (ImageView) findViewById(R.id.ivNoconfirmdRide);

		lvConfirmedRide.setOnItemClickListener(this);
		nextAdapter = new RideNextAdapter(this, list);
		lvConfirmedRide.setAdapter(nextAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched
		// again whenever the screen comes back to the front.
		getIncomingRequest();
	}

	private void getIncomingRequest() {
		// Without a network only a toast appears, and the list and its visibility keep their
		// previous state.
		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "", getResources()
					.getString(R.string.progress_dialog_request), false);
			// The map carries the whole request under the "url" key, and the id and token travel
			// in the query string.
			HashMap<String, String> map = new HashMap<String, String>();
			String url = "https://203.0.113.10/provider/get_Confirm_requests"
					+ "?id=" + helper.getUserId();
			map.put("url", url + "&token=" + helper.getSessionToken());
			// the session token is kept out of the log
			AppLog.Log("RIDENEXTACTIVITY", "get confirm URL" + url);
			// Code 27 routes the reply to the matching case in onTaskCompleted.
			new HttpRequester(this, map, 27, true, this);

		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {

		case 27:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("CONFIRM",
					"GET CONFIRM REQUEST RESPONCE :::" + response);

			if (content.isSuccess(response)) {
				// Clearing before parsing keeps rows from piling up across repeated resumes.
				list.clear();
				ivNoRide.setVisibility(View.GONE);
				lvConfirmedRide.setVisibility(View.VISIBLE);
				content.parseIncomingResponce(response, list);

			} else {
				ivNoRide.setVisibility(View.VISIBLE);
				lvConfirmedRide.setVisibility(View.GONE);
			}
			// Runs on both branches; after a failure any old rows stay in the list, but the
			// ListView is hidden.
			nextAdapter.notifyDataSetChanged();

			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FutureAcceptActivity.class);
		intent.putExtra(AndyConstants.REQUEST_TYPE,
				AndyConstants.CONFORMED_REQUEST);
		// The position indexes the same list the adapter shows, so the Future passed on is the row
		// that was tapped.
		intent.putExtra("futur_data", list.get(position));
		startActivity(intent);

	}

}
