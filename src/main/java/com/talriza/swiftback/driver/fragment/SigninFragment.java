/*
 * Signs an existing driver in with email and password and, on success, stores the returned user
 * and moves from RegisterActivity to MapActivity. onClick checks that an email is present and well
 * formed and that a password is given, and shows only the first problem as a toast. signIn then
 * opens a progress dialog and posts the login with code LOGIN. onTaskCompleted closes the dialog
 * and either opens the map or shows the server's error text. onResume records this fragment's name
 * and title on the activity.
 */
package com.talriza.swiftback.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.swiftback.driver.MapActivity;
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

public class SigninFragment extends BaseRegisterFragment implements
        AsyncTaskCompleteListener {

    private static final String TAG = "SigninFragment";
    /**
     * Matched in onTaskCompleted; RegisterFragment uses 1 for its own request.
     */
    private static final int LOGIN = 2;

    private View view;
    private MyFontEdittextView etLoginEmail, etLoginPassword;
    private MyFontButton btnSignIn;
    private ParseContent content;
    private PreferenceHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signin, container, false);
        etLoginEmail = (MyFontEdittextView) view.findViewById(R.id.etLoginEmail);
        etLoginPassword = (MyFontEdittextView) view
                .findViewById(R.id.etLoginPassword);
        btnSignIn = (MyFontButton) view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        // registerActivity was set by the base class in onCreate, which runs before this method.
        content = new ParseContent(registerActivity);
        helper = new PreferenceHelper(registerActivity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActivity.currentFragment = "signinfragment";
        registerActivity.setActionBarTitle(registerActivity
                .getString(R.string.text_sign_in));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                // The checks run in order and only the first failure is shown; for example, an
                // empty email with an empty password reports only the email.
                if (TextUtils.isEmpty(etLoginEmail.getText().toString())) {
                    AndyUtils.showToast(
                            registerActivity.getString(R.string.error_empty_email),
                            registerActivity);
                } else if (!AndyUtils.eMailValidation(etLoginEmail.getText()
                        .toString())) {
                    AndyUtils.showToast(
                            registerActivity.getString(R.string.error_valid_email),
                            registerActivity);
                } else if (TextUtils.isEmpty(etLoginPassword.getText()
                        .toString())) {
                    AndyUtils.showToast(registerActivity
                                    .getString(R.string.error_empty_password),
                            registerActivity);
                } else {
                    signIn();
                }
                break;

            default:
                break;
        }
    }

    private void signIn() {
        // Offline, only a toast is shown; no dialog opens, so none needs removing.
        if (!AndyUtils.isNetworkAvailable(registerActivity)) {
            AndyUtils.showToast(
                    registerActivity.getString(R.string.dialog_no_inter_message),
                    registerActivity);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", "https://203.0.113.10/provider/login");
        map.put("email", etLoginEmail.getText().toString());
        map.put("password", etLoginPassword.getText().toString());
        // Sends the same device fields as registration, with login_by fixed to manual.
        map.put("device_token", helper.getDeviceToken());
        map.put("device_type", "android");
        map.put("login_by", "manual");
        AndyUtils.showCustomProgressDialog(registerActivity, "",
                registerActivity.getString(R.string.progress_signin), false);
        AppLog.Log(TAG, "login URL :::" + map.get("url"));
        new HttpRequester(registerActivity, map, LOGIN, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case LOGIN:
                AppLog.Log(TAG, "login responce :::" + response);
                AndyUtils.removeCustomProgressDialog();
                if (content.isSuccess(response)) {
                    // The user is stored before MapActivity starts, and finish then closes
                    // RegisterActivity, so back from the map does not return to this form.
                    content.parseUserAndStoreToDb(response);
                    registerActivity.clearBackStack();
                    startActivity(new Intent(registerActivity, MapActivity.class));
                    registerActivity.finish();
                } else {
                    // The message comes from the reply, and the fields keep their text for another
                    // try.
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
