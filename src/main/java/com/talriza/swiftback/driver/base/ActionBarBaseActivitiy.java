package com.talriza.swiftback.driver.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.swiftback.driver.LauncherActivity;
import com.talriza.swiftback.driver.MainActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.locationupdate.LocationUpdateService;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.util.HashMap;

/**
 * Base of the app's screens: the custom action bar (menu button, logo, title, chat icon,
 * notification button and its counter), ready right after super.onCreate so a screen can set it up
 * before its own content. Clicks on the menu and notification buttons go to the screen's onClick;
 * server answers go to its onTaskCompleted.
 */
public abstract class ActionBarBaseActivitiy extends FragmentActivity implements
		OnClickListener, AsyncTaskCompleteListener {

	private static final String TAG = "ActionBarBaseActivitiy";
	private static final String WHATSAPP_PACKAGE = "com.whatsapp";

	public ActionBar actionBar;
	public ImageButton btnActionMenu, btnNotification;
	public TextView tvTitle, tvCounter;
	public ImageView imageView1, ivChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = getLayoutInflater().inflate(R.layout.custom_action_bar, null);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		btnActionMenu = (ImageButton) customView.findViewById(R.id.btnActionMenu);
		btnNotification = (ImageButton) customView.findViewById(R.id.btnActionNotification);
		tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
		tvCounter = (TextView) customView.findViewById(R.id.tvCounter);
		imageView1 = (ImageView) customView.findViewById(R.id.imageView1);
		ivChat = (ImageView) customView.findViewById(R.id.ivChat);

		btnActionMenu.setOnClickListener(this);
		btnNotification.setOnClickListener(this);
	}

	public void setActionBarTitle(String title) {
		tvTitle.setText(title);
	}

	// the menu button's icon
	public void setActionBarIcon(int drawableId) {
		btnActionMenu.setImageResource(drawableId);
	}

	// the notification button's icon
	public void setIcon(int drawableId) {
		btnNotification.setImageResource(drawableId);
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		// screens handle their own answers
	}

	/**
	 * Asks for one page of the passengers the driver has chatted with; the answer comes to
	 * onTaskCompleted with service code 39.
	 */
	public void getChatClient(Context context, boolean showProgress, int page) {
		if (!AndyUtils.isNetworkAvailable(context)) {
			AndyUtils.showToast(getString(R.string.toast_no_internet), context);
			return;
		}
		if (showProgress) {
			AndyUtils.showCustomProgressDialog(context, "",
					getString(R.string.progress_loading), false);
		}
		PreferenceHelper preferenceHelper = new PreferenceHelper(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", "https://203.0.113.10/provider/chat_users?id="
				+ preferenceHelper.getUserId() + "&token="
				+ preferenceHelper.getSessionToken() + "&page=" + page);
		AppLog.Log(TAG, "get chat users page " + page);
		new HttpRequester(context, map, 39, true, this);
	}

	public void startLocationUpdateService() {
		startService(new Intent(this, LocationUpdateService.class));
	}

	public void stopLocationUpdateService() {
		stopService(new Intent(this, LocationUpdateService.class));
	}

	/**
	 * Shows the fragment in the screen's content (R.id.content_frame), replacing the one there.
	 */
	public void addFragment(Fragment fragment, boolean addToBackStack,
			String tag, boolean isAnimate) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);
		}
		ft.replace(R.id.content_frame, fragment, tag);
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		// answers from the server can arrive after the screen has saved its state
		ft.commitAllowingStateLoss();
	}

	public void goToLauncherActivity() {
		startActivity(new Intent(this, LauncherActivity.class));
	}

	// back to the welcome screen, leaving no signed-in screen behind
	public void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void shareWithWhatsapp(String text) {
		try {
			getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			AndyUtils.showToast(getString(R.string.whatsapp_not_installed), this);
			return;
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.setPackage(WHATSAPP_PACKAGE);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(sendIntent);
	}
}
