/*
 * Collects a new driver's details, checks them on the device, posts them to the register endpoint
 * and, on success, stores the returned user and shows verification. onCreateView binds eight
 * fields and the button. onClick runs isValid, which stops at the first problem and shows it as a
 * toast, and then register, which opens a progress dialog and sends the map with code REGISTER.
 * onTaskCompleted closes that dialog whatever the outcome. onResume records this fragment's name
 * and title on the activity.
 */
package com.talriza.swiftback.driver.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.base.BaseRegisterFragment;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;

import java.util.HashMap;

public class RegisterFragment extends BaseRegisterFragment implements
        AsyncTaskCompleteListener {

    private static final String TAG = "RegisterFragment";
    /**
     * Service code passed to HttpRequester and matched in onTaskCompleted to pick out this reply.
     */
    private static final int REGISTER = 1;

    private View view;
    private MyFontEdittextView etRegisterFname, etRegisterLName,
            etRegisterEmail, etRegisterPassword, etRegisterNumber,
            etRegisterCarcolor, etRegisterCarmodel, etRegisterCarnumber;
    private MyFontButton btnRegister;
    private ParseContent content;
    private PreferenceHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register, container, false);
        etRegisterFname = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterFname);
        etRegisterLName = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterLName);
        etRegisterEmail = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterEmail);
        etRegisterPassword = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterPassword);
        etRegisterNumber = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterNumber);
        etRegisterCarcolor = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterCarcolor);
        etRegisterCarmodel = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterCarmodel);
        etRegisterCarnumber = (MyFontEdittextView) view
                .findViewById(R.id.etRegisterCarnumber);
        btnRegister = (MyFontButton) view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        // registerActivity is set by the base class in onCreate, which runs before onCreateView,
        // so it is available here.
        content = new ParseContent(registerActivity);
        helper = new PreferenceHelper(registerActivity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only at creation, so coming back to this screen restores both
        // the name and the title.
        registerActivity.currentFragment = "registerfragment";
        registerActivity.setActionBarTitle(registerActivity
                .getString(R.string.text_register));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                if (isValid()) {
                    register();
                }
                break;

            default:
                break;
        }
    }

    private boolean isValid() {
        // Zero means no error; otherwise it holds the string of the first failed check, in the
        // order first name, last name, email, email format, password, phone, colour, model,
        // number. For example, an empty last name together with a bad email reports only the last
        // name.
        int error = 0;
        if (etRegisterFname.getText().length() == 0) {
            error = R.string.error_empty_fname;
        } else if (etRegisterLName.getText().length() == 0) {
            error = R.string.error_empty_lname;
        } else if (etRegisterEmail.getText().length() == 0) {
            error = R.string.error_empty_email;
        } else if (!AndyUtils.eMailValidation(etRegisterEmail.getText()
                .toString())) {
            error = R.string.error_valid_email;
        } else if (TextUtils.isEmpty(etRegisterPassword.getText().toString())) {
            error = R.string.error_empty_password;
        } else if (etRegisterNumber.getText().length() == 0) {
            error = R.string.error_empty_number;
        } else if (TextUtils.isEmpty(etRegisterCarcolor.getText().toString())) {
            error = R.string.error_empty_carcolor;
        } else if (TextUtils.isEmpty(etRegisterCarmodel.getText().toString())) {
            error = R.string.error_empty_cartype;
        } else if (TextUtils.isEmpty(etRegisterCarnumber.getText().toString())) {
            error = R.string.error_empty_carnumber;
        }
        if (error != 0) {
            AndyUtils.showToast(registerActivity.getString(error),
                    registerActivity);
            return false;
        }
        return true;
    }

    private void register() {
        // Offline, the user gets a toast, and neither a request nor a dialog is created.
        if (!AndyUtils.isNetworkAvailable(registerActivity)) {
            AndyUtils.showToast(
                    registerActivity.getString(R.string.dialog_no_inter_message),
                    registerActivity);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", "https://203.0.113.10/provider/register");
        map.put("first_name", etRegisterFname.getText().toString());
        map.put("last_name", etRegisterLName.getText().toString());
        map.put("email", etRegisterEmail.getText().toString());
        map.put("password", etRegisterPassword.getText().toString());
        map.put("phone", etRegisterNumber.getText().toString());
        // The model field goes out as car_model and the colour field as car_color.
        map.put("car_model", etRegisterCarmodel.getText().toString());
        map.put("car_number", etRegisterCarnumber.getText().toString());
        map.put("car_color", etRegisterCarcolor.getText().toString());
        map.put("device_token", helper.getDeviceToken());
        map.put("device_type", "android");
        map.put("login_by", "manual");
        AndyUtils.showCustomProgressDialog(registerActivity, "",
                registerActivity.getString(R.string.progress_register), false);
        AppLog.Log(TAG, "register URL :::" + map.get("url"));
        new HttpRequester(registerActivity, map, REGISTER, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case REGISTER:
                AppLog.Log(TAG, "register responce :::" + response);
                AndyUtils.removeCustomProgressDialog();
                if (content.isSuccess(response)) {
                    // Runs before the preference calls below, which copy the user id into the
                    // temporary id and set the remaining time to 0.
                    content.parseUserAndStoreToDb(response);
                    helper.putTempId(helper.getUserId());
                    helper.putRemainTime(0);
                    registerActivity.clearBackStack();
                    // Added only after clearBackStack runs, so the verification screen goes onto
                    // the stack that call leaves.
                    registerActivity.addFragment(new VerificationFragment(),
                            false, "verificationfragment", true);
                } else {
                    // On failure, the form keeps its text so the user can correct it and send
                    // again.
                    AndyUtils.showToast(content.getErrorMessage(response),
                            registerActivity);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean OnBackPressed() {
        // False reports that the fragment did not handle the back press itself.
        return false;
    }
}
