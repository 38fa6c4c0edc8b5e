package com.talriza.swiftback.driver.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talriza.swiftback.driver.RegisterActivity;

/**
 * Base of the fragments shown inside RegisterActivity (sign in, register,
 * verification). Keeps the activity and lets it ask the fragment about back.
 */
public abstract class BaseRegisterFragment extends Fragment implements
        View.OnClickListener {

    protected RegisterActivity registerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActivity = (RegisterActivity) getActivity();
    }

    /**
     * @return true when the fragment handled the back press itself
     */
    public abstract boolean OnBackPressed();
}
