/*
 * Hosts the driver's main screen inside a left sliding menu and chooses which fragment fills it
 * from the server's view of the driver's current request. When the activity resumes with network
 * and GPS available and the menu not yet loaded, checkStatus sends either an in-progress query
 * (service code 6) or a status query for the stored request id (code 5). onTaskCompleted routes
 * each response by its code to a ClientRequestFragment or to a JobFragment carrying the job
 * status, and fetches the menu pages (code 13). An unverified driver gets a blocking OTP dialog
 * whose countdown is saved in onStop and restored on create; expiry logs out. Receivers registered
 * in onResume raise or clear blocking dialogs for lost connectivity and disabled GPS, and menu
 * logout chains checkstate (19), togglestate (20) and a local logout.
 */
package com.talriza.swiftback.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.adapter.DrawerAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.fragment.JobFragment;
import com.talriza.swiftback.driver.model.ApplicationPages;
import com.talriza.swiftback.driver.model.Bill;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.utills.Utils;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.splunk.mint.Mint;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * <p>
 * Main driver screen with the side menu drawer. Loads the current request
 * state and shows the matching fragment.
 * </p>
 *
 **/
public class MapActivity extends ActionBarBaseActivitiy implements
        AdapterView.OnItemClickListener, AsyncTaskCompleteListener {

    private static final String TAG = "MapActivity";
    private CircularImageView ivMenuPic;
    private MyFontTextView tvMenuUsername;
    private LocationManager manager;
    private AlertDialog gpsAlertDialog;
    private AlertDialog internetDialog;
    /**
     * Set to true only after the menu pages response is handled. onResume skips the status check
     * and the location service start once it is true, so those run again on every resume until the
     * menu has loaded.
     */
    private boolean isDataRecieved = false;
    /**
     * Pads each timer component to two digits, so 7 seconds shows as "07" and onStop can parse the
     * fields back into milliseconds.
     */
    private DecimalFormat decimalFormat;
    /**
     * Set in onResume after both receivers are registered, and checked in onDestroy so
     * unregisterReceiver, which throws for a receiver that was never registered, is only called
     * after registration.
     */
    private boolean isRecieverRegistered = false;
    /**
     * Keep the receivers from stacking a second copy of a dialog that is already shown; the remove
     * methods reset them so a later broadcast can show the dialog again.
     */
    private boolean isNetDialogShowing = false, isGpsDialogShowing = false;
    private AQuery aQuery;
    private User user;
    private ImageOptions imageOptions;
    private ParseContent parseContent;
    private DBHelper dbHelper;
    private DrawerAdapter adapter;
    private ListView drawerList;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private MenuDrawer mMenuDrawer;
    /**
     * Flips on each tap of the notification button and picks which of the two action-bar looks
     * onClick applies.
     */
    public boolean isClicked;
    private MyFontTextView tvTimerMinut, tvTimerSecond;
    /**
     * Backing list of the drawer adapter. It starts empty, is filled by the menu pages response
     * and ends with a synthetic logout entry; onItemClick reads its last index as logout.
     */
    private ArrayList<ApplicationPages> arrayListApplicationPages;
    private MyFontEdittextView etOtp;
    public PreferenceHelper preferenceHelper;
    private MyFontButton btnOtpSubmit;
    /**
     * Non-null only after showVerificationDialoge has run. onStop uses it to decide whether there
     * are timer fields to save.
     */
    private Dialog verifyDialoge;
    private Dialog whatsAppDialoge;
    /**
     * Non-null while the OTP countdown is active. A successful verification and onFinish both null
     * it, and onFinish only acts while it is non-null.
     */
    private SeekbarTimer seekbarTimer;
    private MyFontButton btnShareEmail, btnShareWhatsapp, btnShareFb, btnWhatsappOk;
    private LinearLayout llTimeOtp;
    private SharedPreferences pref;
    private int is_approved = 0;
    SharedPreferences.Editor editor;
    public int vd;
    public boolean isCreateSession = false;
    private SimpleFacebook mSimpleFacebook;
    private SimpleFacebookConfiguration facebookConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before the configuration is set further down; onResume fetches the instance again
        // so later share and login calls use a current one.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        pref = getSharedPreferences("approved", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Starts the reporting session; onStop closes it and onResume starts it again.
        Mint.initAndStartSession(this,
                "YOUR_MINT_API_KEY");
        preferenceHelper = new PreferenceHelper(MapActivity.this);
        decimalFormat = new DecimalFormat("00");
        // The menu slides in from the left behind the content and can be dragged from anywhere on
        // the window. The content and menu layouts are attached before the lookups below, so
        // findViewById finds views from both.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setContentView(R.layout.activity_map);
        mMenuDrawer.setMenuView(R.layout.menu_drawer);
        mMenuDrawer.setDropShadowEnabled(false);
        arrayListApplicationPages = new ArrayList<>();
        parseContent = new ParseContent(this);
        mTitle = mDrawerTitle = getTitle();
        drawerList = (ListView) findViewById(R.id.left_drawer);
        ivMenuPic = (CircularImageView) findViewById(R.id.ivMenuPic);
        tvMenuUsername = (MyFontTextView) findViewById(R.id.tvMenuUsername);
        // The list is still empty here; rows appear only when the menu pages response calls
        // notifyDataSetChanged.
        drawerList.setOnItemClickListener(this);
        adapter = new DrawerAdapter(MapActivity.this,
                arrayListApplicationPages);
        drawerList.setAdapter(adapter);

        // These views come from the base action bar. The notification button is hidden, yet it
        // still gets this activity as listener so onClick can toggle it if it is shown later.
        btnNotification.setVisibility(View.GONE);
        ivChat.setVisibility(View.VISIBLE);
        btnActionMenu.setVisibility(View.VISIBLE);
        btnActionMenu.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        setActionBarIcon(R.drawable.menu);

        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        aQuery = new AQuery(this);
        // The menu avatar is cached in memory and on disk, scaled to a 200 px target width, and
        // falls back to the add-picture drawable when the URL cannot be loaded.
        imageOptions = new ImageOptions();
        imageOptions.memCache = true;
        imageOptions.fileCache = true;
        imageOptions.targetWidth = 200;
        imageOptions.fallback = R.drawable.add_picture;
        dbHelper = new DBHelper(getApplicationContext());
        user = dbHelper.getUser();
        // With no stored user the drawer header keeps its layout defaults.
        if (user != null) {
            ivMenuPic.setBorderColor(getResources().getColor(R.color.white));
            ivMenuPic.setBorderWidth(2.0f);

            aQuery.id(ivMenuPic).image(user.getPicture(), imageOptions);
            tvMenuUsername.setText(user.getFname() + " " + user.getLname()
                    + "!");
        }

        // Builds the login configuration for the SimpleFacebook library: app id and namespace come
        // from string resources, the permission list from Utils, and permissions are requested
        // step by step rather than all at once.
        facebookConfiguration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.app_id))
                .setNamespace(getString(R.string.app_name))
                .setPermissions(Utils.permissions)
                .setAskForAllPermissionsAtOnce(false)
                .build();

        SimpleFacebook.setConfiguration(facebookConfiguration);
        // "0" marks an unverified driver. The dialog is shown before the timer starts because each
        // timer tick writes into the dialog's minute and second views.
        if ("0".equals(preferenceHelper.getVerification())) {
            showVerificationDialoge();
            startTimer();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing the result on lets the library finish a login begun in checkLoginAndShareViaFb;
        // here the outcome is only logged.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        if (mSimpleFacebook.isLogin()) {
            AppLog.Log("MAPACTIVITY", "login Success onActivityResult");

        } else {
            AppLog.Log("MAPACTIVITY", "login Failed onActivityResult");

        }
    }

    private void startTimer() {
        // A saved remaining time of 0 means no countdown was interrupted, so a fresh 300000 ms
        // (five minute) timer starts, ticking every second.
        if (preferenceHelper.getRemainTime() == 0) {
            seekbarTimer = new SeekbarTimer(300000, 1000);
            seekbarTimer.start();
        } else {
            AppLog.Log("ACTIVITY", "Current" + Calendar.getInstance().getTimeInMillis());

            // Subtracts the time spent away from the saved remainder. Example: 120000 ms saved and
            // 45000 ms elapsed since the stored destroy time leaves a 75000 ms timer.
            long time = Calendar.getInstance().getTimeInMillis() - preferenceHelper.getDestroyTime();
            time = preferenceHelper.getRemainTime() - time;
            if (time > 0) {
                seekbarTimer = new SeekbarTimer(time, 1000);
                seekbarTimer.start();
            } else {
                // The OTP window ran out while the screen was away, so the temporary id is cleared
                // and the driver is logged out and sent to MainActivity, as in
                // SeekbarTimer.onFinish.
                preferenceHelper.putTempId(null);
                preferenceHelper.Logout();
                startActivity(new Intent(MapActivity.this, MainActivity.class));
                finish();
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        Mint.closeSession(this);
        // Runs only after the OTP dialog has been created, since the timer views exist only inside
        // it.
        if (verifyDialoge != null) {
            if (!TextUtils.isEmpty(tvTimerMinut.getText().toString())
                    || !TextUtils.isEmpty(tvTimerSecond.getText().toString())) {
                // Turns the shown mm:ss back into milliseconds: "03" and "25" give 3*60*1000 +
                // 25*1000 = 205000. Sub-second remainders are lost because the fields hold whole
                // seconds.
                long time = (Long.parseLong(tvTimerMinut.getText().toString())
                        * 60 * 1000)
                        + (Long.parseLong(tvTimerSecond.getText().toString()) * 1000);
                preferenceHelper.putRemainTime(time);
                // The stop time is stored so startTimer can subtract the elapsed time on the next
                // create.
                preferenceHelper.putDestroyTime(System.currentTimeMillis());
            }

        }

    }

    public void checkLoginAndShareViaFb() {
        // Without a session, sharing waits for the login callback; with one it shares at once.
        // Failure, exception and cancel callbacks do nothing beyond a log, so nothing is posted in
        // those cases.
        if (!mSimpleFacebook.isLogin()) {

            mSimpleFacebook.login(new OnLoginListener() {
                public void onLogin() {

                }

                @Override
                public void onLogin(String s, List<Permission> list, List<Permission> list1) {

                    AppLog.Log("MAPACTIVITY", "fb Login onLogin");
                    shareViaFB();
                }


                public void onNotAcceptingPermissions(Permission.Type type) {
                }

                public void onThinking() {

                }

                @Override
                public void onException(Throwable throwable) {

                }

                @Override
                public void onFail(String s) {

                }

                @Override
                public void onCancel() {
                    AppLog.Log("MAPACTIVITY", "fb Login onCancel");

                }
            });

        } else {
            shareViaFB();
        }
    }

    public void shareViaFB() {
        AppLog.Log("shareViaFB", "shareViaFB");

        // The post uses the share banner as both picture and link, the app name as message, the
        // app_id string as place and the share_email string as name.
        Feed feed = new Feed.Builder()
                .setPicture("http://driver-app.example/images/share_banner.png")
                .setMessage(getString(R.string.app_name))
                .setLink(
                        "http://driver-app.example/images/share_banner.png")
                .setPlace(getString(R.string.app_id))
                .setName(getString(R.string.share_email)).build();

        // The publish outcome is only logged; the user gets no toast or dialog for success or
        // failure.
        SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() {

            @Override
            public void onException(Throwable throwable) {
                AppLog.Log("MAPACTIVITY", "on exception"
                );

            }

            @Override
            public void onFail(String s) {
                AppLog.Log("MAPACTIVITY", "on fail" + s);


            }

            @Override
            public void onComplete(String s) {
                AppLog.Log("MAPACTIVITY", "on Complete" + s);

            }

        });

    }

    private void showVerificationDialoge() {
        // Full screen and not cancelable, so Back cannot close it; only a successful OTP response
        // or the driver's logout when the countdown ends removes it.
        verifyDialoge = new Dialog(MapActivity.this);
        verifyDialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verifyDialoge.setContentView(R.layout.otp_layout);
        verifyDialoge.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        etOtp = (MyFontEdittextView) verifyDialoge.findViewById(R.id.etOtp);
        btnOtpSubmit = (MyFontButton) verifyDialoge
                .findViewById(R.id.btnOTPSubmit);
        tvTimerMinut = (MyFontTextView) verifyDialoge
                .findViewById(R.id.tvTimerMinut);
        tvTimerSecond = (MyFontTextView) verifyDialoge
                .findViewById(R.id.tvTimerSecond);
        // The submit button is routed to this activity's onClick, which checks for empty input and
        // then calls verifyAccount.
        btnOtpSubmit.setOnClickListener(this);
        verifyDialoge.setCancelable(false);
        verifyDialoge.show();

    }


    private void shareByEmail() {
        // A plain-text send through a chooser, so the user picks any app that can send text, with
        // subject and body from string resources.
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_email));
        startActivity(Intent.createChooser(sharingIntent,
                getString(R.string.send_email)));

    }

    /**
     * Countdown that drives the OTP dialog's minute and second fields and logs the driver out when
     * it finishes. It reads and clears the outer seekbarTimer field, so only one instance is meant
     * to be active.
     */
    private class SeekbarTimer extends CountDownTimer {


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SeekbarTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // The guard keeps a timer whose field was already cleared by a successful verification
            // from logging the driver out.
            if (seekbarTimer != null) {
                cancel();
                seekbarTimer = null;
                preferenceHelper.putTempId(null);
                tvTimerSecond.setText("0");
                preferenceHelper.Logout();
                startActivity(new Intent(MapActivity.this, MainActivity.class));
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Floors to whole seconds and splits into minutes and seconds: 205400 ms gives 205 s,
            // shown as "03" and "25".
            int time = (int) (millisUntilFinished / 1000);
            tvTimerMinut.setText(""
                    + decimalFormat.format(time / 60));
            tvTimerSecond.setText(""
                    + decimalFormat.format(time % 60));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void checkStatus() {
        // A stored request id of -1 means no known job, so the server is asked for any request in
        // progress (code 6); otherwise the status of the stored request is fetched (code 5).
        if (preferenceHelper.getRequestId() == -1) {
            AppLog.Log("MapActivity", "onResume getreuest in progress");

            getRequestsInProgress();

        } else {

            AppLog.Log("MapActivity", "onResume check request status");
            checkRequestStatus();
        }
    }

    public void getMenuItems() {
        // The pages response (code 13) fills the drawer list and then sets isDataRecieved.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", "https://203.0.113.10/application/pages");
        AppLog.Log("MAP", "menuItem" + map.toString());
        new HttpRequester(this, map, 13, true, this);

    }

    /**
     * Show no GPS dialog
     */
    private void ShowGpsDialog() {
        // Any progress dialog is removed first so it does not stay on top of the blocking GPS
        // dialog.
        AndyUtils.removeCustomProgressDialog();
        isGpsDialogShowing = true;
        AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(this);
        gpsBuilder.setCancelable(false);
        gpsBuilder
                .setTitle(getString(R.string.dialog_no_gps))
                .setMessage(getString(R.string.dialog_no_gps_messgae))
                .setPositiveButton(getString(R.string.dialog_enable_gps),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the user to location settings. When GPS is turned on
                                // there, GpsChangeReceiver or the next onResume clears any dialog
                                // still showing.
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                removeGpsDialog();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish the current activity
                                removeGpsDialog();
                                // Exit closes only this activity; the finish is the only effect of
                                // declining to enable GPS.
                                MapActivity.this.finish();
                            }
                        });
        gpsAlertDialog = gpsBuilder.create();
        gpsAlertDialog.show();
    }

    /**
     * Remove the no gps alert dialog
     */
    private void removeGpsDialog() {
        // Dismisses only a dialog that is actually showing, then resets the flag and drops the
        // reference so the next show builds a new dialog.
        if (gpsAlertDialog != null && gpsAlertDialog.isShowing()) {
            gpsAlertDialog.dismiss();
            isGpsDialogShowing = false;
            gpsAlertDialog = null;
        }

    }

    /**
     * Remove the no internet alert dialog
     */
    private void removeInternetDialog() {
        // Same pattern as removeGpsDialog: dismiss only if showing, then reset the flag so the
        // receiver may show the dialog again.
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            isNetDialogShowing = false;
            internetDialog = null;
        }

    }

    /**
     * ShowInternetDialog
     */
    private void showInternetDialog() {
        // Offers three exits: general settings, Wi-Fi settings, or closing the activity. Each
        // dismisses the dialog first through removeInternetDialog.
        AndyUtils.removeCustomProgressDialog();
        isNetDialogShowing = true;
        AlertDialog.Builder internetBuilder = new AlertDialog.Builder(this);
        internetBuilder.setCancelable(false);
        internetBuilder
                .setTitle(getString(R.string.dialog_no_internet))
                .setMessage(getString(R.string.dialog_no_inter_message))
                .setPositiveButton(getString(R.string.dialog_enable_3g),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(intent);
                                removeInternetDialog();
                            }
                        })
                .setNeutralButton(getString(R.string.dialog_enable_wifi),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                                removeInternetDialog();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeInternetDialog();
                                MapActivity.this.finish();

                            }
                        });
        internetDialog = internetBuilder.create();
        internetDialog.show();
    }

    /**
     * No network reciever
     */
    public BroadcastReceiver internetConnectionReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Checks mobile and Wi-Fi separately instead of the active network; a connection on
            // either one counts as online.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo activeWIfi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // either network type may be missing on the device
            if ((activeWIfi != null && activeWIfi.isConnected())
                    || (activeNetwork != null && activeNetwork.isConnected())) {
                // Back online clears the dialog. Offline shows it only when it is not already up,
                // so repeated broadcasts do not stack dialogs.
                removeInternetDialog();
            } else if (!isNetDialogShowing) {
                showInternetDialog();
            }

        }
    };

    /**
     * GPS State change reciever
     */
    public BroadcastReceiver GpsChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.Log(TAG, "On recieve GPS provider broadcast");

            // Runs on every provider change broadcast. The live GPS provider state, not the intent
            // extras, decides whether the dialog is cleared or shown.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS enabled
                removeGpsDialog();
            } else if (!isGpsDialogShowing) {
                ShowGpsDialog();
            }
        }
    };

    @Override
    protected void onResume() {
        // GPS is checked directly here because the provider-change receiver only fires on later
        // changes, not on the current state.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ShowGpsDialog();
        } else {
            removeGpsDialog();
        }
        this.registerReceiver(this.internetConnectionReciever,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.registerReceiver(this.GpsChangeReceiver, new IntentFilter(
                LocationManager.PROVIDERS_CHANGED_ACTION));
        isRecieverRegistered = true;
        // Status and location updates start only with both network and GPS available and before
        // the menu has loaded. startLocationUpdateService is inherited from the base activity.
        if (AndyUtils.isNetworkAvailable(this)
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !isDataRecieved) {
            checkStatus();
            startLocationUpdateService();
        }
        super.onResume();
        Mint.startSession(MapActivity.this);
        mSimpleFacebook = SimpleFacebook.getInstance(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndyUtils.removeCustomProgressDialog();
        // Both receivers are registered together in onResume, so the one flag covers both
        // unregister calls.
        if (isRecieverRegistered) {
            this.unregisterReceiver(internetConnectionReciever);
            this.unregisterReceiver(GpsChangeReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The drawer closes first for every position, including position 0, which only closes it.
        mMenuDrawer.closeMenu();
        if (position == 0) {

        } else if (position == 1) {
            startActivity(new Intent(MapActivity.this,
                    RequestActivity.class));

        } else if (position == 2) {
            startActivity(new Intent(MapActivity.this,
                    OfferListActivity.class));


        } else if (position == 3) {
            startActivity(new Intent(MapActivity.this,
                    LeaderboardActivity.class));

        } else if (position == 4) {

            startActivity(new Intent(MapActivity.this,
                    ChatListActivity.class));
        } else if (position == 5) {
            startActivity(new Intent(MapActivity.this,
                    ProfileActivity.class));

        } else if (position == 6) {
            startActivity(new Intent(MapActivity.this,
                    HistoryActivity.class));

        } else if (position == 7) {
            startActivity(new Intent(MapActivity.this,
                    SettingActivity.class));

        } else if (position == 8) {

            support();

        } else if (position == 9) {
            startActivity(new Intent(MapActivity.this,
                    AboutActivity.class));
        } else if (position == 10) {
            share();

        } else if (position == arrayListApplicationPages.size() - 1) {

            new AlertDialog.Builder(MapActivity.this)
                    .setTitle(getString(R.string.dialog_logout))
                    .setMessage(
                            getString(R.string.dialog_logout_text))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Confirming logout starts checkstate (code 19), which in turn
                                    // either toggles availability before logging out or logs out
                                    // at once.
                                    checkState();

                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            // Any other page opens a description screen with that page's title and data taken from
            // the list at the clicked index.
            Intent intent = new Intent(MapActivity.this, MenuDescActivity.class);
            intent.putExtra("title", arrayListApplicationPages.get(position).getTitle());
            intent.putExtra("content", arrayListApplicationPages.get(position).getData());
            startActivity(intent);

        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnActionMenu:
                mMenuDrawer.toggleMenu();
                break;

            case R.id.tvTitle:
                mMenuDrawer.toggleMenu();
                break;

            case R.id.btnActionNotification:
                // Flips between two looks. Turning off restores the map icon and app title and
                // shows the counter unless its text is "0"; turning on switches to the
                // ride-request title and hides imageView1 and the counter.
                if (isClicked) {
                    isClicked = false;
                    btnNotification.setImageResource(R.drawable.ride_request);
                    setActionBarTitle(getString(R.string.swiftback));
                    imageView1.setVisibility(View.VISIBLE);
                    if (!tvCounter.getText().toString().equals("0")) {

                        tvCounter.setVisibility(View.VISIBLE);
                    }
                } else {
                    isClicked = true;
                    btnNotification.setImageResource(R.drawable.btn_mapui);
                    setActionBarTitle(getString(R.string.ride_request));
                    imageView1.setVisibility(View.GONE);
                    tvCounter.setVisibility(View.GONE);
                }

                break;

            case R.id.btnOTPSubmit:
                // An empty OTP only shows a toast; no request is sent and the countdown keeps
                // running.
                if (TextUtils.isEmpty(etOtp.getText().toString())) {
                    AndyUtils.showToast(
                            getString(R.string.error_enter_verification),
                            MapActivity.this);
                } else {
                    verifyAccount();

                }

                break;

            // The three share buttons exist only in the share dialog, which sets this activity as
            // their listener.
            case R.id.btnshareFb:
                checkLoginAndShareViaFb();
                break;
            case R.id.btnShareWhatsapp:
                shareWithWhatsapp(getString(R.string.share_msg_whatsapp));
                break;
            case R.id.btnshareEmail:
                shareByEmail();
                break;

            default:
                break;
        }
    }


    private void verifyAccount() {
        // Offline, only a toast is shown and the OTP dialog stays open with the timer still
        // running.
        if (!AndyUtils.isNetworkAvailable(MapActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(
                            R.string.dialog_no_inter_message),
                    MapActivity.this);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://203.0.113.10/provider/otp_verification");
            map.put("otp_code",
                    etOtp.getText().toString());
            map.put("id", preferenceHelper.getUserId());
            map.put("token", preferenceHelper.getSessionToken());
            AndyUtils.showCustomProgressDialog(MapActivity.this, "",
                    getResources().getString(R.string.verifying), false);
            AppLog.Log("MAPACTIVITY", "verification URL :::"+map);
            // Uses the four-argument HttpRequester form, as togglestate does, while the
            // query-string requests pass an extra true. The response returns with code 29.
            new HttpRequester(MapActivity.this, map, 29, this);
        }
    }

    /***
     * call the get request in progress HTTP request if user not accepted any request
     */
    public void getRequestsInProgress() {
        if (!AndyUtils.isNetworkAvailable(MapActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    MapActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(MapActivity.this, "",
                    getResources().getString(R.string.progress_dialog_request),
                    false);
            HashMap<String, String> map = new HashMap<>();
            // The user id and session token go in the query string; the response returns with code
            // 6.
            map.put("url", "https://203.0.113.10/provider/requestinprogress?"
                    + "id=" + preferenceHelper.getUserId() + "&"
                    + "token=" + preferenceHelper.getSessionToken());
            AppLog.Log("MAPACTIVITY", "getrequest prog url" + map.toString());
            new HttpRequester(MapActivity.this, map,
                    6, true, this);
        }

    }

    /***
     * call the check request status HTTP request to get the status and user informatiom
     */
    public void checkRequestStatus() {
        if (!AndyUtils.isNetworkAvailable(MapActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    MapActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(MapActivity.this, "",
                    getResources().getString(R.string.progress_dialog_request),
                    false);
            HashMap<String, String> map = new HashMap<>();
            // Adds the stored request id to the query; the response returns with code 5 and
            // decides which fragment is shown.
            map.put("url", "https://203.0.113.10/provider/getrequest?"
                    + "id=" + preferenceHelper.getUserId() + "&"
                    + "token=" + preferenceHelper.getSessionToken() + "&"
                    + "request_id=" + preferenceHelper.getRequestId());

            new HttpRequester(MapActivity.this, map,
                    5, true, this);
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // The base activity sees every response first, then this switch acts on the service code.
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case 2:
                AndyUtils.removeCustomProgressDialog();
                // A success carrying an id triggers a new status check through checkStatus.
                if (parseContent.isSuccessWithId(response)) {
                    checkStatus();
                }
                break;

            case 5:
                AppLog.Log(TAG, "checkrequeststatus Response :" + response);

                if (parseContent.isSuccess(response)) {
                    AndyUtils.removeCustomProgressDialog();
                    Bundle bundle = new Bundle();
                    JobFragment jobFragment = new JobFragment();


                    // A null parse shows no fragment. Otherwise the menu is requested, and the job
                    // status picks the fragment: -1 means no job, 1 to 5 open JobFragment, and any
                    // other value adds nothing.
                    RequestDetail requestDetail = parseContent
                            .parseRequestStatus(response);

                    if (requestDetail != null) {
                        getMenuItems();
                        switch (requestDetail.getJobStatus()) {

                            case -1:
                                AppLog.Log("MAPACTIVITY", "No request");
                                AndyUtils.removeCustomProgressDialog();
                                // No active request: stored request data is cleared so the next
                                // checkStatus asks for in-progress requests instead of this id.
                                preferenceHelper.clearRequestData();
                                getMenuItems();
                                addFragment(new ClientRequestFragment(), false,
                                        "clientRequestFragment", true);
                                break;

                            case 1:
                                // Statuses 1 to 4 differ only in the jobstatus value passed to the
                                // same JobFragment under one tag.
                                bundle.putInt("jobstatus", 1);
                                bundle.putSerializable("requestDetails",
                                        requestDetail);
                                jobFragment.setArguments(bundle);
                                addFragment(jobFragment, false,
                                        "jobDoneFragment", true);
                                break;

                            case 2:
                                bundle.putInt("jobstatus", 2);
                                bundle.putSerializable("requestDetails",
                                        requestDetail);
                                jobFragment.setArguments(bundle);
                                addFragment(jobFragment, false,
                                        "jobDoneFragment", true);
                                break;

                            case 3:
                                bundle.putInt("jobstatus", 3);
                                bundle.putSerializable("requestDetails",
                                        requestDetail);
                                jobFragment.setArguments(bundle);
                                addFragment(jobFragment, false,
                                        "jobDoneFragment", true);
                                break;

                            case 4:
                                bundle.putInt("jobstatus", 4);
                                bundle.putSerializable("requestDetails",
                                        requestDetail);
                                jobFragment.setArguments(bundle);
                                addFragment(jobFragment, false,
                                        "jobDoneFragment", true);
                                break;

                            //if walk completed
                            case 5:
                                //parse the bill of the completed walk
                                Bill bill = parseContent.parsebillwhenwalkcomplete(response);
                                // Only the completed status also passes the parsed bill to the
                                // fragment.
                                bundle.putInt("jobstatus",
                                        5);
                                bundle.putSerializable("requestDetails",
                                        requestDetail);
                                bundle.putSerializable("bill", bill);
                                jobFragment.setArguments(bundle);
                                addFragment(jobFragment, false,
                                        "jobDoneFragment", true);
                                break;
                        }
                    }
                } else if (parseContent.getErrorCode(response) == 408) {
                    preferenceHelper.clearRequestData();
                    AndyUtils.removeCustomProgressDialog();
                    addFragment(new ClientRequestFragment(), false,
                            "clientRequestFragment", true);

                } else if (parseContent.getErrorCode(response) == 406) {
                    AndyUtils.removeCustomProgressDialog();
                    preferenceHelper.Logout();
                    goToLauncherActivity();
                    finish();

                } else if (parseContent.getErrorCode(response) == 407) {
                    AndyUtils.removeCustomProgressDialog();
                    preferenceHelper.clearRequestData();
                    addFragment(new ClientRequestFragment(), false,
                            "clientRequestFragment", true);
                } else {
                    AndyUtils.removeCustomProgressDialog();
                }
                break;


            case 29:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log(TAG, "verification responce ::::" + response);
                if (parseContent.isSuccess(response)) {
                    // Storing "1" keeps onCreate from showing the dialog again. The timer is
                    // cancelled and nulled so onFinish cannot log out afterwards. On failure the
                    // dialog stays and the countdown continues.
                    preferenceHelper.putVerification("1");
                    seekbarTimer.cancel();
                    seekbarTimer = null;
                    verifyDialoge.dismiss();
                }
                break;
            case 6:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log(TAG, "requestInProgress Response :" + response);
                if (parseContent.isSuccess(response)) {
                    AndyUtils.removeCustomProgressDialog();
                    // -1 means no job in progress, so the request list and menu are shown; any
                    // other value chains into the status request (code 5).
                    int requestId = parseContent.parseRequestInProgress(response);
                    if (requestId == -1) {
                        getMenuItems();
                        addFragment(new ClientRequestFragment(), false,
                                "clientRequestFragment", true);
                    } else {
                        checkRequestStatus();
                    }
                } else if (parseContent.getErrorCode(response) == 408) {
                    AndyUtils.removeCustomProgressDialog();
                    preferenceHelper.clearRequestData();
                    getMenuItems();
                    addFragment(new ClientRequestFragment(), false,
                            "clientRequestFragment", true);
                } else if (parseContent.getErrorCode(response) == 406) {
                    // logout driver
                    preferenceHelper.Logout();
                    goToLauncherActivity();
                    finish();
                }

                break;
            case 13:
                AppLog.Log(TAG, "Menuitems Response::" + response);
                // The current list is passed to parsePages, and its result then gets the logout
                // entry with id -4 appended at the end, which onItemClick treats as logout.
                arrayListApplicationPages = parseContent.parsePages(arrayListApplicationPages, response);
                ApplicationPages page = new ApplicationPages();
                page.setData("");
                page.setId(-4);
                page.setUnRead(AndyConstants.unreadMsg);
                page.setIcon("");
                page.setTitle(getString(R.string.text_logout));
                arrayListApplicationPages.add(page);
                adapter.notifyDataSetChanged();
                // Marks the menu as loaded, so later resumes skip the status check and the
                // location service start.
                isDataRecieved = true;
                break;

            case 19:
                // A true availability result toggles state first (code 20) and logs out after that
                // succeeds; a false result logs out straight away.
                if (parseContent.parseAvaibilty(response)) {
                    changeState();
                } else {
                    preferenceHelper.Logout();
                    goToLauncherActivity();
                }
                break;

            case 20:
                AndyUtils.removeCustomProgressDialog();
                // If the toggle fails, the driver stays logged in and sees a toast; if it
                // succeeds, the local session is cleared and the launcher opens.
                if (!parseContent.isSuccess(response)) {
                    Toast.makeText(MapActivity.this, getString(R.string.not_logout), Toast.LENGTH_LONG).show();
                } else {
                    preferenceHelper.Logout();
                    goToLauncherActivity();
                }

                break;

            default:
                break;
        }
    }

    private void changeState() {

        if (!AndyUtils.isNetworkAvailable(MapActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    MapActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(MapActivity.this, "",
                    getResources().getString(R.string.progress_changing_avaibilty), false);
            HashMap<String, String> map = new HashMap<>();
            // The second step of menu logout; the response returns with code 20.
            map.put("url", "https://203.0.113.10/provider/togglestate");
            map.put("id", preferenceHelper.getUserId());
            map.put("token", preferenceHelper.getSessionToken());

            new HttpRequester(MapActivity.this, map, 20, this);
        }

    }


    private void checkState() {

        if (!AndyUtils.isNetworkAvailable(MapActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    MapActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(MapActivity.this, "",
                    getResources().getString(R.string.progress_getting_avaibility), false);
            HashMap<String, String> map = new HashMap<>();
            // The first step of menu logout, asking for the driver's current availability; the
            // response returns with code 19.
            map.put("url", "https://203.0.113.10/provider/checkstate?"
                    + "id=" + preferenceHelper.getUserId() + "&"
                    + "token=" + preferenceHelper.getSessionToken());

            new HttpRequester(MapActivity.this, map, 19, true, this);
        }
    }


    private void support() {
        Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.support);

        // The email option needs a stored user to fill the body, so with no user the tap does
        // nothing. The subject and body are passed through Uri.encode so line breaks and spaces
        // survive in the mailto URI.
        mDialog.findViewById(R.id.btnemail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (user != null) {
                                Intent intent = new Intent(
                                        Intent.ACTION_SENDTO, Uri.parse("mailto:"
                                        + "support@driver-app.example" + "?subject="
                                        + Uri.encode(getString(R.string.email_subject))
                                        + "&body="
                                        + Uri.encode(getString(R.string.reference) + "\n"
                                        + getString(R.string.name) + user.getFname() + " " + user.getLname() + "\n"
                                        + getString(R.string.user_id) + user.getUserId() + "\n"
                                        + getString(R.string.app_version) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName)));
                                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        mDialog.findViewById(R.id.btnHelpDesk).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MapActivity.this, MySupportActivity.class));
                    }
                });

        // Neither button dismisses this dialog, so it stays open under the screen it started.
        mDialog.show();

    }

    private void share() {
        Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.share);
        // The buttons are kept in fields and routed to this activity's onClick, which picks the
        // share method by view id; the dialog is not dismissed after a share.
        btnShareEmail = (MyFontButton) mDialog.findViewById(R.id.btnshareEmail);
        btnShareWhatsapp = (MyFontButton) mDialog.findViewById(R.id.btnShareWhatsapp);
        btnShareFb = (MyFontButton) mDialog.findViewById(R.id.btnshareFb);
        btnShareEmail.setOnClickListener(this);
        btnShareWhatsapp.setOnClickListener(this);
        btnShareFb.setOnClickListener(this);

        mDialog.show();

    }


}
