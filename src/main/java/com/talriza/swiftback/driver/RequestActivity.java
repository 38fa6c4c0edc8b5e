/*
 * Lists the driver's future ride requests with nearest or earliest sorting, pull-to-refresh and
 * paged loading, and opens a detail screen for a tapped item. onResume requests the pending count
 * (code 43), resets to page 1 in nearest order and fetches the first page (code 26). Later pages
 * come from onLoadMore and are appended to the shared list until pageCount passes
 * AndyConstants.MAXPAGE. selectedPosition, set when an item is tapped, is the list index that the
 * accept (code 4) and cancel (code 28) requests read and that their success branches remove.
 * Static flags in AndyConstants are set here alongside these steps.
 */
package com.talriza.swiftback.driver;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.talriza.swiftback.driver.adapter.RideNextAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestActivity extends ActionBarBaseActivitiy implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		PullAndLoadListView.OnLoadMoreListener {

	private PullAndLoadListView lvRideNext;
	private ImageView ivNoitem;
	private MyFontButton btnRideNextEarliest, btnRideNextNearest;
	boolean requested = false;
	private RideNextAdapter nextAdapter;
	/**
	 * Refilled in place and never reassigned after onCreate; the code only clears it, appends to
	 * it or removes from it, then notifies nextAdapter.
	 */
	private ArrayList<Future> list;
	/**
	 * Index into list, with the header row already subtracted, of the last tapped item.
	 * respondRequest and cancelFutureRequest read it, and their success branches remove that
	 * entry.
	 */
	private int selectedPosition;

	/**
	 * Sent as the value paired with the sort-order key in each page request.
	 */
	private String fututreType = "1";
	/**
	 * Current sort order, reused by onLoadMore and onRefresh so that paging and refreshing keep
	 * the chosen tab.
	 */
	private String param = "nearest";

	/**
	 * Passed to the detail screen: set to ALL_REQUEST by the code-26 reply and to
	 * CONFORMED_REQUEST by the code-27 reply.
	 */
	private int requestType = AndyConstants.ALL_REQUEST;

	private static Dialog dialog;
	private MyFontTextView tvNoteConfirm;

	private PreferenceHelper helper;
	private ParseContent parseContent;

	private boolean isGetAll = true;
	private boolean isNearest = true;

	/**
	 * 1-based page number: reset to 1 by onResume, tab clicks and refresh, and raised by
	 * onLoadMore.
	 */
	private int pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ridenext);

		setActionBarTitle(getString(R.string.advanced_ride));
		setIcon(R.drawable.ic_done_white);
		imageView1.setVisibility(View.GONE);
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setBackground(getResources().getDrawable(
				R.drawable.round_strok_whiteimage));

		btnRideNextEarliest = (MyFontButton) findViewById(R.id.btnRideNextEarliest);
		btnRideNextNearest = (MyFontButton) findViewById(R.id.btnRideNextNearest);
		lvRideNext = (PullAndLoadListView) findViewById(R.id.lvRideNext);
		tvNoteConfirm = (MyFontTextView) findViewById(R.id.tvNoteConfirm);
		btnRideNextEarliest.setOnClickListener(this);
		btnRideNextNearest.setOnClickListener(this);

		helper = new PreferenceHelper(this);
		parseContent = new ParseContent(this);
		lvRideNext.setOnItemClickListener(this);
		lvRideNext.setOnRefreshListener(this);
		lvRideNext.setOnLoadMoreListener(this);

		// Both flags are cleared on creation; onItemClick sets ISLISTSELECTED again before opening
		// the detail screen.
		AndyConstants.ISLISTSELECTED = false;
		AndyConstants.ISINCOMING = false;

		// Nearest is the starting order, so its button starts disabled.
		btnRideNextNearest.setEnabled(false);
		btnRideNextEarliest.setEnabled(true);
		list = new ArrayList<Future>();
		ivNoitem = (ImageView) findViewById(R.id.ivNoitem);
		nextAdapter = new RideNextAdapter(this, list);
		lvRideNext.setAdapter(nextAdapter);
		// Both the counter and the notification button open ConformActivity through onClick.
		tvCounter.setOnClickListener(this);
		btnNotification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Changing the order restarts paging. The page goes back to 1, the load-more listener is
		// reattached in case onLoadMore removed it, and the list is emptied before page 1 is
		// fetched.
		case R.id.btnRideNextNearest:
			actionNearest();
			pageCount = 1;
			lvRideNext.setOnLoadMoreListener(this);
			list.clear();
			nextAdapter.notifyDataSetChanged();
			getFutureRequest("nearest", pageCount);
			break;

		// Mirrors actionNearest but is done inline; isNearest and param record the earliest choice
		// so refresh and paging keep it.
		case R.id.btnRideNextEarliest:
			isNearest = false;
			btnRideNextEarliest.setEnabled(false);
			btnRideNextNearest.setEnabled(true);
			btnRideNextEarliest
					.setBackgroundResource(R.drawable.round_green_nopadding);
			btnRideNextNearest.setBackgroundColor(Color.TRANSPARENT);
			param = "earliest";
			pageCount = 1;
			lvRideNext.setOnLoadMoreListener(this);
			list.clear();
			nextAdapter.notifyDataSetChanged();
			getFutureRequest("earliest", pageCount);
			break;

		case R.id.btnActionNotification:
		case R.id.tvCounter:
			intent = new Intent(RequestActivity.this, ConformActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shown after a successful respond request; its single button only closes it.
	 */
	private void showAcceptAlert() {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialoge_confirm_request);
		MyFontTextView tvConfirm = (MyFontTextView) mDialog
				.findViewById(R.id.tvDialogeConfirmOk);
		mDialog.show();
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Sends value as the accepted field for the item at selectedPosition, so an item must have
	 * been tapped first; the reply is service code 4.
	 */
	public void respondRequest(int value) {
		if (!AndyUtils.isNetworkAvailable(RequestActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					RequestActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(
					RequestActivity.this,
					"",
					getResources().getString(
							R.string.progress_respond_request), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/respondrequest");
			map.put("id", helper.getUserId());
			map.put("request_id", list.get(selectedPosition).getRequstId());
			map.put("token", helper.getSessionToken());
			map.put("accepted", String.valueOf(value));
			new HttpRequester(RequestActivity.this, map, 4,
					RequestActivity.this);
		}
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);
		switch (serviceCode) {
		case 4:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("RESPOND", "RESPOND REQUEST RESPONCE :::" + response);
			AndyUtils.removeCustomProgressDialog();
			if (parseContent.isSuccess(response)) {
				// Removes the entry by selectedPosition, which must still point at the same row; a
				// failed reply leaves the list unchanged.
				list.remove(selectedPosition);
				nextAdapter.notifyDataSetChanged();
				showAcceptAlert();
			}
			break;

		// Page replies: only pageCount == 1 clears the list, so page 1 replaces it and later pages
		// append. For example, if page 1 gave 10 items, a page 2 reply adds its items after those
		// 10.
		case 26:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("RIDENEXTACTIVITY", "get ALL  Request Responce ::::"
					+ response);
			// Restarts the location updates that getFutureRequest stopped before sending.
			startLocationUpdateService();
			if (pageCount == 1) {
				list.clear();
			}
			AndyConstants.ISLISTSELECTED = false;
			AndyConstants.ISFUTURE = true;
			AndyConstants.ISINCOMING = false;
			if (parseContent.isSuccess(response)) {
				ivNoitem.setVisibility(View.GONE);
				lvRideNext.setVisibility(View.VISIBLE);
				parseContent.parseGetFutureResponce(response, list);
			} else if (pageCount == 1) {
				ivNoitem.setVisibility(View.VISIBLE);
				lvRideNext.setVisibility(View.GONE);
			}
			btnRideNextEarliest.setVisibility(View.VISIBLE);
			btnRideNextNearest.setVisibility(View.VISIBLE);
			nextAdapter.notifyDataSetChanged();
			requestType = AndyConstants.ALL_REQUEST;
			// Both the pull and the load-more indicators are ended, whichever of them started the
			// request.
			lvRideNext.onRefreshComplete();
			lvRideNext.onLoadMoreComplete();
			break;

		// Replaces the list with incoming items and, on success, hides the sort buttons. On
		// failure the list stays empty with its visibility unchanged. requestType and ISINCOMING
		// are switched either way.
		case 27:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("CONFIRM", "GET CONFIRM REQUEST RESPONCE :::"
					+ response);
			AndyConstants.ISLISTSELECTED = false;
			AndyConstants.ISFUTURE = false;
			list.clear();
			if (parseContent.isSuccess(response)) {
				ivNoitem.setVisibility(View.GONE);
				lvRideNext.setVisibility(View.VISIBLE);
				parseContent.parseIncomingResponce(response, list);
				btnRideNextEarliest.setVisibility(View.GONE);
				btnRideNextNearest.setVisibility(View.GONE);
			}
			requestType = AndyConstants.CONFORMED_REQUEST;
			AndyConstants.ISINCOMING = true;
			nextAdapter.notifyDataSetChanged();
			break;

		case 28:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("RIDENEXTACTIVITY", "cancel futur request responce ::::"
					+ response);

			AndyConstants.ISLISTSELECTED = false;

			// Like the respond branch, a successful cancel removes the row at selectedPosition
			// locally without reloading.
			if (parseContent.isSuccess(response)) {
				list.remove(selectedPosition);
				nextAdapter.notifyDataSetChanged();
			}

			break;

		// No progress dialog is removed here because countRequest never shows one. For example, a
		// count of 3 shows "3" on the red counter and hides the notification button, while 0 or
		// less shows the button and hides the counter.
		case 43:

			AppLog.Log("MAPACTIVITY", "count responce :: " + response);

			int count = parseContent.parseCount(response);
			tvCounter.setText(String.valueOf(count));
			if (count > 0) {
				btnNotification.setVisibility(View.GONE);
				tvCounter.setVisibility(View.VISIBLE);
				tvCounter.setBackground(getResources().getDrawable(
						R.drawable.round_red_conformed));
			} else {
				btnNotification.setVisibility(View.VISIBLE);
				tvCounter.setVisibility(View.GONE);
			}

			break;

		default:
			break;

		}
	}

	/**
	 * Asks for the pending request count without a progress dialog; the reply is service code 43.
	 */
	public void countRequest() {
		if (!AndyUtils.isNetworkAvailable(RequestActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					RequestActivity.this);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/all_request_count?id="
					+ helper.getUserId() + "&token="
					+ helper.getSessionToken());

			new HttpRequester(RequestActivity.this, map,
					43, true, RequestActivity.this);
		}
	}

	/**
	 * Each return to the screen resets to nearest order and page 1, even if earliest was chosen
	 * before; the list is cleared only when the page-1 reply arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		countRequest();
		pageCount = 1;
		lvRideNext.setOnLoadMoreListener(this);
		actionNearest();
		getFutureRequest("nearest", pageCount);
	}

	/**
	 * Sets the nearest tab's look and param without fetching; callers reset paging and fetch on
	 * their own.
	 */
	private void actionNearest() {
		isNearest = true;
		btnRideNextNearest.setEnabled(false);
		btnRideNextEarliest.setEnabled(true);
		btnRideNextNearest
				.setBackgroundResource(R.drawable.round_green_nopadding);
		btnRideNextEarliest.setBackgroundColor(Color.TRANSPARENT);
		param = "nearest";
	}

	/**
	 * Fetches confirmed requests as service code 27. isShowProgress decides whether a progress
	 * dialog is shown; the reply branch removes one in either case.
	 */
	private void getIncomingRequest(boolean isShowProgress) {
		if (!AndyUtils.isNetworkAvailable(RequestActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					RequestActivity.this);
		} else {
			if (isShowProgress) {
				AndyUtils.showCustomProgressDialog(
						RequestActivity.this,
						"",
						getResources().getString(
								R.string.progress_dialog_request), false);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/get_Confirm_requests?id="
					+ helper.getUserId() + "&token="
					+ helper.getSessionToken());
			AppLog.Log("RIDENEXTACTIVITY", "get confirm URL" + map);
			new HttpRequester(RequestActivity.this, map,
					27, true, RequestActivity.this);
		}
	}

	/**
	 * Without a network it sends nothing but still ends both list indicators, since no reply will
	 * arrive to end them. For example, sortOrder "earliest" with page 2 sends id, token,
	 * earliest=1 and page=2.
	 */
	private void getFutureRequest(String sortOrder, int pageCount) {
		if (!AndyUtils.isNetworkAvailable(RequestActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					RequestActivity.this);
			lvRideNext.onRefreshComplete();
			lvRideNext.onLoadMoreComplete();
		} else {
			// Location updates stay stopped from here until the code-26 reply restarts them.
			stopLocationUpdateService();
			AndyUtils.showCustomProgressDialog(
					RequestActivity.this,
					"",
					getResources().getString(
							R.string.progress_dialog_request), false);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/get_all_requests");
			map.put("id", helper.getUserId());
			map.put("token", helper.getSessionToken());
			// the sort order ("nearest" or "earliest") is sent as the key
			map.put(sortOrder, fututreType);
			map.put("page", String.valueOf(pageCount));
			AppLog.Log("RIDENEXTACTIVITY", "get ALL REQUEST URL" + map);
			new HttpRequester(RequestActivity.this, map,
					26, false, RequestActivity.this);

		}
	}

	/**
	 * Yes closes the dialog, clears ISLISTSELECTED and cancels the item at selectedPosition; No
	 * only closes it.
	 */
	public void showCancelAlert() {

		dialog = new Dialog(RequestActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoge_cancel_request);
		MyFontTextView tvCancelYes = (MyFontTextView) dialog
				.findViewById(R.id.tvCancelRequestYes);
		dialog.show();
		MyFontTextView tvCancelNo = (MyFontTextView) dialog
				.findViewById(R.id.tvCancelRequestNo);
		tvCancelYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AndyConstants.ISLISTSELECTED = false;
				cancelFutureRequest();
			}
		});
		tvCancelNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppLog.Log("IDPOSITION", "pos" + position + "id" + id);
		// Marks that an item was opened; the code-26, 27 and 28 reply branches and the cancel
		// dialog clear it again.
		AndyConstants.ISLISTSELECTED = true;
		Intent intent = new Intent(RequestActivity.this,
				FutureAcceptActivity.class);
		intent.putExtra(AndyConstants.REQUEST_TYPE, requestType);
		// position includes the pull-to-refresh header row
		selectedPosition = position - 1;
		// Future goes into the intent as an extra, so it must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("futur_data", list.get(position - 1));

		startActivity(intent);
	}

	/**
	 * Cancels the item at selectedPosition; the reply is service code 28.
	 */
	private void cancelFutureRequest() {
		if (!AndyUtils.isNetworkAvailable(RequestActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					RequestActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(RequestActivity.this, "",
					getResources().getString(R.string.canceling), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/cancel_future_walk");
			map.put("id", helper.getUserId());
			map.put("request_id", list.get(selectedPosition).getRequstId());
			map.put("token", helper.getSessionToken());
			new HttpRequester(RequestActivity.this, map,
					28, RequestActivity.this);
		}
	}

	@Override
	public void onLoadMore() {

		// pageCount rises before the limit check, so it ends one past MAXPAGE. For example, if
		// MAXPAGE were 5, the call after page 5 loaded would make it 6, remove the load-more
		// listener and show a toast instead of fetching; a refresh or tab change reattaches the
		// listener and resets the page.
		pageCount++;
		if (pageCount <= AndyConstants.MAXPAGE) {
			getFutureRequest(param, pageCount);
		} else {
			lvRideNext.setOnLoadMoreListener(null);
			AndyUtils.showToast(getString(R.string.no_more_request),
					RequestActivity.this);
			lvRideNext.onLoadMoreComplete();
		}

	}

	@Override
	public void onRefresh() {
		// Empties the list at once, then reloads page 1 in the current sort order and reattaches
		// load-more.
		list.clear();
		nextAdapter.notifyDataSetChanged();
		pageCount = 1;
		lvRideNext.setOnLoadMoreListener(this);
		getFutureRequest(param, pageCount);
	}
}
