/*
 * Mirrors the driver's availability in a Switch and links to the bank details screen. onCreate
 * reads the state from the server (service 19), and each tap sends a toggle (service 20). The tap
 * flips the switch locally before changeState runs, so each path then confirms it from the answer,
 * flips it back, or reads the state again. Both requests close their progress dialog in
 * onTaskCompleted, and onDestroy closes one still open.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.HashMap;

/**
 * Settings (drawer entry 7): the driver's availability, read with checkstate and switched with
 * togglestate, and the entry to the bank details.
 */
public class SettingActivity extends ActionBarBaseActivitiy {
    private static final String TAG = "SettingActivity";
    private Switch swAvailability;
    private MyFontTextView tvBankDetail;
    private PreferenceHelper preferenceHelper;
    private ParseContent parseContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        btnActionMenu.setVisibility(View.INVISIBLE);
        btnNotification.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.GONE);
        setActionBarTitle(getString(R.string.text_setting));

        preferenceHelper = new PreferenceHelper(this);
        parseContent = new ParseContent(this);
        swAvailability = (Switch) findViewById(R.id.swAvailability);
        // A click listener rather than a checked-change listener, so the setChecked calls made
        // from server answers never send another toggle.
        swAvailability.setOnClickListener(this);
        tvBankDetail = (MyFontTextView) findViewById(R.id.tvBankDetail);
        tvBankDetail.setOnClickListener(this);
        checkState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swAvailability:
                changeState();
                break;

            case R.id.tvBankDetail:
                startActivity(new Intent(SettingActivity.this,
                        BankDetailActivity.class));
                break;

            default:
                break;
        }
    }

    private void changeState() {

        if (!AndyUtils.isNetworkAvailable(SettingActivity.this)) {
            // The Switch has already flipped on the tap, so with no network it is flipped back to
            // the value last shown.
            swAvailability.setChecked(!swAvailability.isChecked());
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    SettingActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(SettingActivity.this, "",
                    getResources().getString(R.string.progress_changing_avaibilty), false);
            HashMap<String, String> map = new HashMap<>();
            // No new state is sent, only id and token, so the server decides the new value and the
            // switch is set from its answer.
            map.put("url", "https://203.0.113.10/provider/togglestate");
            map.put("id", preferenceHelper.getUserId());
            map.put("token", preferenceHelper.getSessionToken());

            new HttpRequester(SettingActivity.this, map, 20, this);
        }

    }

    private void checkState() {

        if (!AndyUtils.isNetworkAvailable(SettingActivity.this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.toast_no_internet),
                    SettingActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(SettingActivity.this, "",
                    getResources().getString(R.string.progress_getting_avaibility), false);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://203.0.113.10/provider/checkstate?"
                    + "id=" + preferenceHelper.getUserId() + "&"
                    + "token=" + preferenceHelper.getSessionToken());

            // Service code 19 is used both on start and after a failed toggle; each time the
            // answer sets the switch.
            new HttpRequester(SettingActivity.this, map, 19, true, this);
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case 19:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log(TAG, "checkstate Response :" + response);
                // parseAvaibilty reads the state from the answer; its boolean becomes the switch
                // position whether or not the request succeeded.
                swAvailability.setChecked(parseContent.parseAvaibilty(response));
                break;

            case 20:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log(TAG, "togglestate Response :" + response);
                if (parseContent.isSuccess(response)) {
                    swAvailability.setChecked(parseContent.parseAvaibilty(response));
                } else {
                    // the switch goes back to what the server holds
                    checkState();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still showing when the screen goes away before its answer
        // arrives.
        AndyUtils.removeCustomProgressDialog();
    }
}
