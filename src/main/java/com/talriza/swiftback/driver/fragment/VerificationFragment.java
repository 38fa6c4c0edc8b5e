/*
 * Runs the one-time-code step of driver registration. The user enters a code to submit for
 * verification or asks for it to be resent, while a five-minute countdown limits how long the step
 * stays open. In onStop, the remaining time is read back from the on-screen minute and second
 * fields and saved together with a timestamp. onActivityCreated then resumes the countdown minus
 * the time that has passed. When time runs out, either live or while stopped, the temporary id,
 * the session and the local user record are cleared and the app returns to MainActivity. A
 * successful verification marks the account as verified, stops the timer and opens MapActivity.
 */
package com.talriza.swiftback.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.swiftback.driver.MainActivity;
import com.talriza.swiftback.driver.MapActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.base.BaseRegisterFragment;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

public class VerificationFragment extends BaseRegisterFragment implements
        AsyncTaskCompleteListener {

    private View view;
    private DBHelper dbHelper;
    private User user;
    private MyFontEdittextView etOtp;
    private MyFontButton btnOtpSubmit,btnResend;
    private MyFontTextView tvTimerMinut;
    private MyFontTextView tvTimerSecond;
    /**
     * The "00" pattern pads values to two digits, so 7 is shown as "07".
     */
    private DecimalFormat decimalFormat;
    /**
     * Null when no countdown is running; onFinish checks this before doing its cleanup.
     */
    private SeekbarTimer seekbarTimer;

    private ParseContent content;
    private PreferenceHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.otp_layout, container, false);
        etOtp = (MyFontEdittextView) view.findViewById(R.id.etOtp);
        btnOtpSubmit = (MyFontButton) view.findViewById(R.id.btnOTPSubmit);
        btnOtpSubmit.setOnClickListener(this);
        btnResend = (MyFontButton) view.findViewById(R.id.btnResend);
        btnResend.setOnClickListener(this);

        content = new ParseContent(registerActivity);
        helper = new PreferenceHelper(registerActivity);

        tvTimerMinut = (MyFontTextView) view.findViewById(R.id.tvTimerMinut);
        tvTimerSecond = (MyFontTextView) view.findViewById(R.id.tvTimerSecond);
        decimalFormat = new DecimalFormat("00");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerActivity.btnActionMenu
                .setVisibility(View.INVISIBLE);
        registerActivity.setActionBarTitle(registerActivity.getResources()
                .getString(R.string.verification));

        dbHelper = new DBHelper(registerActivity);
        user = dbHelper.getUser();


        // A stored remaining time of 0 means there is no saved countdown, so a full 5 * 60 * 1000
        // = 300000 ms timer starts, ticking once per second.
        if (helper.getRemainTime()==0){
        seekbarTimer = new SeekbarTimer(5 * 60 * 1000,
                1000);
        seekbarTimer.start();

        }else {
            // resume the countdown, subtracting the time spent while stopped
            long gap=Calendar.getInstance().getTimeInMillis()-helper.getDestroyTime();
            // Example: if 120000 ms remained and 45000 ms have passed since onStop, the timer
            // resumes at 75000 ms. If 130000 ms had passed instead, the result is negative and the
            // registration is abandoned.
            long remainingTime=helper.getRemainTime()-gap;
            if (remainingTime>0){
                seekbarTimer = new SeekbarTimer(remainingTime,1000);
                seekbarTimer.start();
            }else {
                // Performs the same cleanup as SeekbarTimer.onFinish: clears the temporary id,
                // logs out, deletes the stored user and restarts at MainActivity.
                helper.putTempId(null);
                helper.Logout();
                dbHelper.deleteUser();
                startActivity(new Intent(registerActivity, MainActivity.class));
                registerActivity.finish();
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(tvTimerMinut.getText().toString())||!TextUtils.isEmpty(tvTimerSecond.getText().toString())){
            // Rebuilds milliseconds from the displayed fields. For example, "04" and "30" give
            // 4*60*1000 + 30*1000 = 270000. Because the display rounds seconds down, the saved
            // value can be up to a second less than the real remaining time.
            long remainTime=Long.parseLong(tvTimerMinut.getText().toString())*60*1000+Long.parseLong(tvTimerSecond.getText().toString())*1000;
            helper.putRemainTime(remainTime);
            // This wall-clock time is what onActivityCreated subtracts from the current time when
            // the fragment starts again.
            helper.putDestroyTime(System.currentTimeMillis());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and prevents onFinish from running after the fragment is
        // destroyed.
        if (seekbarTimer != null) {
            seekbarTimer.cancel();
            seekbarTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResend:
                resendOtp();
                break;
            case R.id.btnOTPSubmit:
                // An empty code shows a toast and sends no request.
                if (TextUtils.isEmpty(etOtp.getText().toString())) {
                    AndyUtils
                            .showToast(
                                    registerActivity
                                            .getString(R.string.error_enter_verification),
                                    registerActivity);
                } else {
                    verifyAccount();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sends the stored email under service code 30 only when a network is available; the progress
     * dialog shown here is removed in case 30 of onTaskCompleted.
     */
    private void resendOtp() {
        if (AndyUtils.isNetworkAvailable(registerActivity)) {
            HashMap<String, String> map = new HashMap<String, String>();
            String url = "https://203.0.113.10/provider/resend_otp";
            map.put("url", url);
            map.put("email", helper.getEmail());

            AndyUtils.showCustomProgressDialog(registerActivity, "", registerActivity.getResources()
                    .getString(R.string.sending), false);
            AppLog.Log("VERIFICATION", "RESEND URL :::" + map);
            new HttpRequester(registerActivity, map, 30, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActivity.currentFragment = "verificationfragment";
        registerActivity.actionBar.setTitle(registerActivity
                .getString(R.string.verification));
    }
    /**
     * Sends the entered code together with the temporary id and session token under service code
     * 29, only when a network is available.
     */
    public void verifyAccount() {
        if (AndyUtils.isNetworkAvailable(registerActivity)) {
            HashMap<String, String> map = new HashMap<String, String>();
            String url = "https://203.0.113.10/provider/otp_verification";
            map.put("url", url);
            map.put("otp_code", etOtp.getText().toString());
            map.put("id", helper.getTempId());
            map.put("token", helper.getSessionToken());
            AndyUtils.showCustomProgressDialog(registerActivity, "", registerActivity.getResources()
                    .getString(R.string.verifying), false);
            AppLog.Log("VERIFICATION", "verification URL :::" + url);
            new HttpRequester(registerActivity, map, 29, this);
        }

    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Both cases remove the progress dialog first. A failed response shows nothing more and
        // leaves the countdown running.
        switch (serviceCode) {
            case 29:
                AppLog.Log("VRIFICATION", "Verification responce :::"
                        + response);
                AndyUtils.removeCustomProgressDialog();
                if (content.isSuccess(response)) {
                    helper.putVerification("1");
                    AndyConstants.ISSIGNIN = false;
                    // The countdown is cancelled before leaving, so onFinish cannot log the user
                    // out afterwards.
                    if (seekbarTimer!=null){
                        seekbarTimer.cancel();
                        seekbarTimer=null;
                    }
                    helper.putTempId(null);
                    AndyUtils
                            .showToast(
                                    registerActivity
                                            .getResources()
                                            .getString(
                                                    R.string.toast_register_success),
                                    registerActivity);
                    // The back stack is cleared and the registration activity finished, so
                    // pressing back from MapActivity does not return to this step.
                    registerActivity.clearBackStack();
                    startActivity(new Intent(registerActivity, MapActivity.class));
                    registerActivity.finish();
                }
                break;
            case 30:
                AppLog.Log("VRIFICATION", "Resend responce :::"
                        + response);
                AndyUtils.removeCustomProgressDialog();
                if (content.isSuccess(response)) {
                    AndyUtils.showToast(registerActivity.getString(R.string.sent_successfull),registerActivity);
                }

        }
    }


    @Override
    public boolean OnBackPressed() {
        return false;
    }

    private class SeekbarTimer extends CountDownTimer {

        public SeekbarTimer(long startTime, long interval) {
            super(startTime, interval);

        }

        @Override
        public void onFinish() {
            // The null check skips the cleanup when seekbarTimer has already been cleared, for
            // example by a successful verification.
            if (seekbarTimer != null){
                cancel();
                seekbarTimer = null;
                helper.putTempId(null);
                tvTimerSecond.setText("0");
                dbHelper.deleteUser();
                helper.Logout();
                startActivity(new Intent(registerActivity, MainActivity.class));
                registerActivity.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Gives whole seconds left, rounded down. For example, 89999 ms gives 89, which
            // displays as "01" minutes and "29" seconds.
            int progress = (int) (millisUntilFinished / 1000);
            // The text fields are only updated while the fragment is visible, but the countdown
            // keeps running either way.
            if (isVisible()){
                tvTimerMinut.setText(decimalFormat.format(progress/60)+"");
                tvTimerSecond.setText(decimalFormat.format(progress%60)+"");
            }


        }
    }
}
