/*
 * Routes the user at start-up. A stored temp id sends them to RegisterActivity in verification
 * mode; otherwise a stored user id sends them to MapActivity. When neither exists, it builds an
 * intro pager with a page indicator, a looping background video, and two buttons. The client
 * button asks in a dialog whether to open a store page, and the driver button moves on to
 * MainActivity. Playback is paused and restarted with the activity lifecycle.
 */
package com.talriza.swiftback.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.talriza.swiftback.driver.adapter.LauncherAdapter;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.viewpagerindicator.CirclePageIndicator;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class LauncherActivity extends Activity implements View.OnClickListener {
	private MyFontButton btnClient, btnDriver;
	private ViewPager infiniteViewPager;
	private LauncherAdapter pagerAdapter;
	private ScalableVideoView launcherVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.Log("LAUNCHER", "Oncreate user id"
				+ new PreferenceHelper(this).getUserId());
		// The temp id is checked first, so an unfinished verification wins even when a user id is
		// also stored.
		if (!TextUtils.isEmpty(new PreferenceHelper(this).getTempId())) {
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			registerIntent.putExtra("verification", true);
			startActivity(registerIntent);
			// Finishing removes the launcher from the back stack, so Back from the next screen
			// does not return here.
			finish();
		} else if (!TextUtils.isEmpty(new PreferenceHelper(this).getUserId())) {

			startActivity(new Intent(this, MapActivity.class));
			finish();

		} else {

			setContentView(R.layout.activity_launcher);
			infiniteViewPager = (ViewPager) findViewById(R.id.launcherPagger);
			pagerAdapter = new LauncherAdapter(this);
			infiniteViewPager.setAdapter(pagerAdapter);
			CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.launcherIndicator);
			titleIndicator.setSnap(true);
			titleIndicator.setViewPager(infiniteViewPager);
			infiniteViewPager.setCurrentItem(0);

			btnClient = (MyFontButton) findViewById(R.id.btnClient);
			btnClient.setOnClickListener(this);

			btnDriver = (MyFontButton) findViewById(R.id.btnDriver);
			btnDriver.setOnClickListener(this);

			launcherVideo = (ScalableVideoView) findViewById(R.id.launcherVideo);

			try {
				// The prepared listener turns on looping once the player is ready, and start is
				// called right after prepare.
				launcherVideo.setRawData(R.raw.launcher_vid);
				launcherVideo
						.prepare(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.setLooping(true);

							}

						});
				launcherVideo.start();

			} catch (IOException e) {

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		launcherVideo.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts playback paused in onPause; it also runs right after onCreate, where start has
		// already been called.
		launcherVideo.start();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnClient:

			// The client button leaves this screen in place and only opens the dialog.
			showDownloadDialoge();

			break;

		case R.id.btnDriver:
			startActivity(new Intent(LauncherActivity.this, MainActivity.class));
			finish();
			break;

		}

	}

	private void showDownloadDialoge() {
		final Dialog downloadDialoge = new Dialog(LauncherActivity.this);
		downloadDialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialoge.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		downloadDialoge.setContentView(R.layout.dialoge_download);
		// Since the dialog cannot be cancelled, only its two buttons close it.
		downloadDialoge.setCancelable(false);
		downloadDialoge.show();

		downloadDialoge.findViewById(R.id.btnDialogeNo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadDialoge.dismiss();
					}
				});

		downloadDialoge.findViewById(R.id.btnDialogeYes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openLinkDownload();
						// The store is launched before the dialog is dismissed.
						downloadDialoge.dismiss();
					}
				});
	}

	private void openLinkDownload() {
		try {
			// The market scheme is handled by an installed store app. If nothing resolves it,
			// ActivityNotFoundException falls back to the https page in a browser.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.talriza.swiftback")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.talriza.swiftback")));
		}
	}

}
