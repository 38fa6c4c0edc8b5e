/*
 * Fetches the driver's finished trips and shows them through a RideNextAdapter, or a no-history
 * label when none come back. onCreate builds the list and adapter and sends the request (service
 * 31). onTaskCompleted refills that shared list and then picks which of the two views is visible.
 */
package com.talriza.swiftback.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talriza.swiftback.driver.adapter.RideNextAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * History (drawer entry 6): the driver's finished trips from the server, newest first.
 */
public class HistoryActivity extends ActionBarBaseActivitiy {
	private static final String TAG = "HistoryActivity";
	private ListView lvHistory;
	private MyFontTextView tvNoHistory;
	/**
	 * Shared with historyAdapter, so it is always refilled in place rather than replaced.
	 */
	private ArrayList<Future> list;
	private RideNextAdapter historyAdapter;
	private ParseContent parseContent;
	private PreferenceHelper preferenceHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.INVISIBLE);
		imageView1.setVisibility(View.GONE);
		setActionBarTitle(getString(R.string.text_history));

		preferenceHelper = new PreferenceHelper(this);
		parseContent = new ParseContent(this);
		list = new ArrayList<Future>();
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		tvNoHistory = (MyFontTextView) findViewById(R.id.tvNoHistory);
		historyAdapter = new RideNextAdapter(this, list);
		lvHistory.setAdapter(historyAdapter);
		getHistory();
	}

	/**
	 * The user id and session token go in the query string. Without a network only a toast shows,
	 * and neither the list nor the label has its visibility set.
	 */
	private void getHistory() {
		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "", getResources()
					.getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/history?id="
					+ preferenceHelper.getUserId() + "&token="
					+ preferenceHelper.getSessionToken());
			new HttpRequester(this, map, 31, true, this);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case 31:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG, "history response :::" + response);
			// Cleared before the success check, so a failed answer leaves an empty list and the
			// no-history label instead of old rows.
			list.clear();
			if (parseContent.isSuccess(response)) {
				// the server sends the trips newest first
				parseContent.parseHistory(response, list);
			}
			// Example: an answer with three trips gives size 3, so the list shows and the label
			// hides; a failed or empty answer gives size 0 and the reverse.
			if (list.size() > 0) {
				lvHistory.setVisibility(View.VISIBLE);
				tvNoHistory.setVisibility(View.GONE);
			} else {
				lvHistory.setVisibility(View.GONE);
				tvNoHistory.setVisibility(View.VISIBLE);
			}
			// Runs after the visibility switch so the adapter redraws from the refilled list.
			historyAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
