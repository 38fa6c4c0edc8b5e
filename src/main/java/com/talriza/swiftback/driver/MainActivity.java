/*
 * Entry screen where a driver chooses to sign in or register, and where the device token is
 * obtained. Each resume without a stored token registers a local receiver for
 * "registrationComplete" behind a progress dialog. When Play services are usable, it starts
 * RegistrationIntentService. The receiver copies "device_token" from the default shared
 * preferences into PreferenceHelper, or shows an error toast. The receiver is unregistered in
 * onPause, so this cycle repeats on every resume until a token is stored. Both buttons open
 * RegisterActivity with a mode flag, and Back returns to LauncherActivity.
 */
package com.talriza.swiftback.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.talriza.swiftback.driver.adapter.MainActivityPagger;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.viewpagerindicator.CirclePageIndicator;

public class MainActivity extends ActionBarBaseActivitiy implements
        View.OnClickListener {
    private static final String TAG = "FirstFragment";
    private ViewPager mainPagger;
    private MainActivityPagger activityPagger;
    private PreferenceHelper preferenceHelper;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set only after a successful registration and cleared in onPause, this flag keeps the
     * receiver from being registered twice.
     */
    private boolean isReceiverRegistered;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = new PreferenceHelper(this);
        AppLog.Log("MAIN", "IDd :::" + preferenceHelper.getUserId());

        // The action bar is hidden so the pager layout fills the screen.
        actionBar.hide();

        setContentView(R.layout.fragment_main);
        mainPagger = (ViewPager) findViewById(R.id.mainPagger);
        activityPagger = new MainActivityPagger(this);

        mainPagger.setAdapter(activityPagger);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.mainIndicator);
        titleIndicator.setSnap(true);
        titleIndicator.setViewPager(mainPagger);
        mainPagger.setCurrentItem(0);

        findViewById(R.id.btnFirstSignIn).setOnClickListener(this);
        findViewById(R.id.btnFirstRegister).setOnClickListener(this);
        findViewById(R.id.ivMainBack).setOnClickListener(this);
        // The receiver is created once here but only registered inside registerReceiver.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.Log(TAG, "on recieve");
                // Closes the dialog opened in registerReceiver.
                AndyUtils.removeCustomProgressDialog();
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // The token is read from the default shared preferences rather than
                // PreferenceHelper; the null default makes a missing key count as empty.
                String deviceToken = sharedPreferences.getString("device_token",
                        null);
                if (!TextUtils.isEmpty(deviceToken)) {
                    preferenceHelper.putDeviceToken(deviceToken);
                } else {
                    AndyUtils.showToast(
                            getString(R.string.error_gcm_register),
                            MainActivity.this);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the receiver depends on a missing token; the service start below runs on every
        // resume where Play services are available.
        if (TextUtils.isEmpty(preferenceHelper.getDeviceToken())) {
            registerReceiver();
        }
        if (checkPlayServices()) {
            Intent intent = new Intent(this,RegistrationIntentService.class);
            startService(intent);
        }
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            // The dialog appears before the network check. Without a network it is removed at once
            // and the receiver stays unregistered.
            AndyUtils.showCustomProgressDialog(MainActivity.this, "", getString(R.string.progress_loading), false);
            if (AndyUtils.isNetworkAvailable(this)) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));
                isReceiverRegistered = true;
            } else {
                AndyUtils.showToast(getString(R.string.dialog_no_inter_message),
                        this);
                AndyUtils.removeCustomProgressDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability
                .getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A resolvable error shows the system dialog; any other error shows a toast and finishes.
        // Both paths return false, so the service is not started.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AndyUtils.showToast(getString(R.string.device_not_supported),
                        MainActivity.this);
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // A single intent serves both buttons, and only the extra flag tells sign-in from
        // register.
        Intent registerIntent = new Intent(MainActivity.this,
                RegisterActivity.class);
        switch (v.getId()) {
            case R.id.ivMainBack:
                onBackPressed();

                break;

            case R.id.btnFirstSignIn:
                registerIntent.putExtra("isSignin", true);
                startActivity(registerIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing here means Back from RegisterActivity does not return to this screen.
                finish();
                break;

            case R.id.btnFirstRegister:
                // Only registration requires a network; sign-in proceeds without checking.
                if (!AndyUtils.isNetworkAvailable(MainActivity.this)) {
                    AndyUtils.showToast(
                            getResources()
                                    .getString(R.string.toast_no_internet),
                            MainActivity.this);
                } else {
                    registerIntent.putExtra("isRegister", true);
                    startActivity(registerIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, LauncherActivity is launched with a reversed slide so
        // the move reads as going back.
        startActivity(new Intent(MainActivity.this, LauncherActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
