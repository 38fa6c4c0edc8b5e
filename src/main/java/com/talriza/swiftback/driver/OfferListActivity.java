/*
 * Shows the driver's ride offers in a swipeable list with three tabs, and lets the driver cancel
 * or complete an offer. Each tab sets myOffer to 0, 1 or 2, clears the shared list and asks the
 * server for that tab's list with service code 47. onResume repeats that fetch for the current
 * tab. A cancel (code 49) or complete (code 50) request that the server reports as successful
 * triggers a fresh fetch, so rows are rebuilt only from server data in onTaskCompleted. Each
 * request first checks the network and shows a progress dialog, which the matching response branch
 * removes.
 */
package com.talriza.swiftback.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.talriza.swiftback.driver.adapter.InflaterConformedOffer;
import com.talriza.swiftback.driver.adapter.OfferAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.model.Offer;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferListActivity extends ActionBarBaseActivitiy implements
		SwipeMenuListView.OnMenuItemClickListener {

	private SwipeMenuListView lvOffer;
	private OfferAdapter offerAdapter;
	private ParseContent content;
	private ImageView ivOfferNoItem;
	/**
	 * Passed to every adapter this screen creates and refilled in place by the code-47 response;
	 * the field itself is never reassigned after onCreate.
	 */
	private ArrayList<Offer> list;
	private static final String TAG = "OFFERLISTACTIVITY";
	private MyFontButton btnAllOffer, btnMyOffer;
	private MyFontButton btnConfirmedOffer;
	/**
	 * Sent as my_offer in the list request: 0 for the My Offers tab (also the starting value), 1
	 * for Confirmed and 2 for All.
	 */
	private int myOffer = 0;
	public PreferenceHelper helper;
	/**
	 * Created only when the Confirmed tab is chosen, so it stays null until then; onTaskCompleted
	 * checks for null before notifying it.
	 */
	private InflaterConformedOffer adapterConformed;
	private AlertDialog completeAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.VISIBLE);
		imageView1.setVisibility(View.GONE);
		setActionBarTitle(getString(R.string.ride_offers));
		setIcon(R.drawable.icon_plus_white_new);
		setContentView(R.layout.activity_offer_list);

		// The list and its swipe menu are wired to an empty list here; rows appear only after the
		// fetch started in onResume returns.
		lvOffer = (SwipeMenuListView) findViewById(R.id.lvOffer);
		lvOffer.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		lvOffer.setOnMenuItemClickListener(this);
		list = new ArrayList<Offer>();
		offerAdapter = new OfferAdapter(this, list);
		lvOffer.setAdapter(offerAdapter);
		createMenu();

		ivOfferNoItem = (ImageView) findViewById(R.id.ivOfferNoItem);
		helper = new PreferenceHelper(this);
		content = new ParseContent(this);

		btnAllOffer = (MyFontButton) findViewById(R.id.btnAllOffer);
		btnMyOffer = (MyFontButton) findViewById(R.id.btnMyOffer);
		btnConfirmedOffer = (MyFontButton) findViewById(R.id.btnConfirmedOffer);

		// The activity itself handles all three tab buttons in onClick.
		btnAllOffer.setOnClickListener(this);
		btnMyOffer.setOnClickListener(this);
		btnConfirmedOffer.setOnClickListener(this);
	}

	/**
	 * Sends the complete request for the offer at position in list, so position must be a valid
	 * index into the current list; the reply arrives as service code 50. Without a network it only
	 * shows a toast and sends nothing.
	 */
	public void markComplete(int position) {
		if (!AndyUtils.isNetworkAvailable(OfferListActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					OfferListActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(
					OfferListActivity.this,
					"",
					getResources().getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			// The user id, session token and offer id all go into the query string of the url
			// entry rather than being separate map entries.
			map.put("url", "https://203.0.113.10/provider/complete_offer_ride?id="
					+ helper.getUserId() + "&token="
					+ helper.getSessionToken() + "&offer_id="
					+ list.get(position).getOfferId());
			AppLog.Log("RIDENEXTACTIVITY",
					"complete offer ride URL" + map);
			new HttpRequester(OfferListActivity.this, map, 50, true,
					OfferListActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen and re-fetches with whatever myOffer value the last
		// chosen tab left.
		getMyOffer();
	}

	/**
	 * Scales dp by densityDpi/160 and truncates toward zero. For example, 100 dp at densityDpi 320
	 * gives 100 * 2 = 200 px, and at 240 it gives 150 px.
	 */
	public int dp2px(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int pixel = (int) (dp * (metrics.densityDpi / 160f));
		return pixel;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only item createMenu adds, so tapping a row's swipe item cancels that
		// row's offer; any other index does nothing.
		switch (index) {
		case 0:
			cancelOffer(list.get(position).getOfferId());
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Every row gets the same single swipe item: 100 dp wide, with the delete colour and a cancel
	 * icon.
	 */
	private void createMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.color.color_delete);
				deleteItem.setWidth(dp2px(100));
				deleteItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
				menu.addMenuItem(deleteItem);

			}
		};

		lvOffer.setMenuCreator(creator);
	}

	/**
	 * Takes the offer id itself rather than a list position; the reply comes back as service code
	 * 49.
	 */
	public void cancelOffer(int offerId) {
		if (!AndyUtils.isNetworkAvailable(OfferListActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					OfferListActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(OfferListActivity.this, "",
					getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url",
					"https://203.0.113.10/provider/cancel_offer_ride?id="
							+ helper.getUserId() + "&token="
							+ helper.getSessionToken() + "&offer_id="
							+ offerId);

			new HttpRequester(OfferListActivity.this, map, 49, true,
					OfferListActivity.this);
		}
	}

	/**
	 * Fetches the list for the tab encoded in myOffer. It is called from onResume, from tab clicks
	 * and after a successful cancel or complete, and its reply is service code 47.
	 */
	public void getMyOffer() {
		if (!AndyUtils.isNetworkAvailable(OfferListActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					OfferListActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(OfferListActivity.this, "",
					getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url",
					"https://203.0.113.10/provider/offer_ride_list?id="
							+ helper.getUserId() + "&token="
							+ helper.getSessionToken() + "&my_offers="
							+ myOffer);

			new HttpRequester(OfferListActivity.this, map, 47, true,
					OfferListActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMyOffer:
			// Each tab empties the list before fetching, so old rows vanish at once until the
			// code-47 reply refills it. Each tab also disables its own button so it cannot
			// re-trigger itself.
			list.clear();
			lvOffer.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
			btnMyOffer.setEnabled(false);
			btnAllOffer.setEnabled(true);
			btnConfirmedOffer.setEnabled(true);
			myOffer = 0;
			getMyOffer();
			btnMyOffer.setBackgroundResource(R.drawable.round_green_nopadding);
			btnAllOffer.setBackgroundColor(Color.TRANSPARENT);
			btnConfirmedOffer.setBackgroundColor(Color.TRANSPARENT);
			// A new OfferAdapter over the same list replaces whichever adapter the Confirmed tab
			// may have set.
			offerAdapter = new OfferAdapter(this, list);
			lvOffer.setAdapter(offerAdapter);
			break;
		case R.id.btnConfirmedOffer:
			list.clear();
			lvOffer.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
			myOffer = 1;
			getMyOffer();
			btnConfirmedOffer
					.setBackgroundResource(R.drawable.round_green_nopadding);
			btnAllOffer.setBackgroundColor(Color.TRANSPARENT);
			btnMyOffer.setBackgroundColor(Color.TRANSPARENT);
			btnConfirmedOffer.setEnabled(false);
			btnMyOffer.setEnabled(true);
			btnAllOffer.setEnabled(true);
			// Confirmed offers are drawn with a different row adapter over the same list.
			adapterConformed = new InflaterConformedOffer(OfferListActivity.this, list);
			lvOffer.setAdapter(adapterConformed);
			break;

		case R.id.btnAllOffer:
			list.clear();
			lvOffer.setSwipeDirection(8);
			btnMyOffer.setEnabled(true);
			btnAllOffer.setEnabled(false);
			btnConfirmedOffer.setEnabled(true);
			myOffer = 2;
			getMyOffer();
			btnAllOffer.setBackgroundResource(R.drawable.round_green_nopadding);
			btnConfirmedOffer.setBackgroundColor(Color.TRANSPARENT);
			btnMyOffer.setBackgroundColor(Color.TRANSPARENT);
			offerAdapter = new OfferAdapter(this, list);
			lvOffer.setAdapter(offerAdapter);
			break;

		case R.id.btnActionNotification:
			startActivity(new Intent(OfferListActivity.this,
					RideOfferActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case 47:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG,
					"offer ride list response" + response);
			if (content.isSuccess(response)) {
				// Cleared again before parsing so that a repeated fetch never duplicates rows. A
				// failed reply skips this, leaving the old contents hidden behind the empty image.
				list.clear();
				content.parseOfferList(response, list);
				// A successful but empty result shows the no-items image instead of the list.
				if (list.size() > 0) {
					lvOffer.setVisibility(View.VISIBLE);
					ivOfferNoItem.setVisibility(View.GONE);
				} else {
					lvOffer.setVisibility(View.GONE);
					ivOfferNoItem.setVisibility(View.VISIBLE);
				}
			} else {
				lvOffer.setVisibility(View.GONE);
				ivOfferNoItem.setVisibility(View.VISIBLE);
			}
			// After tab switches both adapters may exist, so both are notified; adapterConformed
			// is null until the Confirmed tab has been chosen once.
			if (adapterConformed != null) {
				adapterConformed.notifyDataSetChanged();
			}
			offerAdapter.notifyDataSetChanged();
			break;

		case 49:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG,
					"Cancel offer response" + response);
			// On success the whole list is fetched again instead of removing the row locally.
			if (content.isSuccess(response)) {
				getMyOffer();
			}
			break;

		case 50:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG,
					"COMPLETE_OFFER_RIDE response" + response);
			// As with cancel, a successful complete reloads the list for the current tab.
			if (content.isSuccess(response)) {
				getMyOffer();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before calling markComplete. index is passed unchanged, so it must
	 * still match a list position when Yes is pressed. setCancelable(false) keeps the back key
	 * from dismissing the dialog, so only Yes or No closes it.
	 */
	public void showCompleteDialoge(final int index) {
		AlertDialog.Builder completeBuilder = new AlertDialog.Builder(this);
		completeBuilder.setCancelable(false);
		completeBuilder.setMessage(getString(R.string.alert_complete))
				.setPositiveButton(getString(R.string.text_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								markComplete(index);
							}
						})

				.setNegativeButton(getString(R.string.text_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		completeAlertDialog = completeBuilder.create();
		completeAlertDialog.show();
	}

}
