/*
 * Hosts one of three fragments in the content frame, chosen from the boolean extras of the start
 * intent, and sends back presses first to the fragment tagged currentFragment. When that fragment
 * does not handle the press, the screen opens MainActivity and finishes.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.base.BaseRegisterFragment;
import com.talriza.swiftback.driver.fragment.RegisterFragment;
import com.talriza.swiftback.driver.fragment.SigninFragment;
import com.talriza.swiftback.driver.fragment.VerificationFragment;

/**
 * Holds the sign-in, register and verification fragments; which one shows
 * first depends on the extra it is started with ("isSignin", "isRegister" or
 * "verification").
 */
public class RegisterActivity extends ActionBarBaseActivitiy {

    /**
     * This class never assigns it; onBackPressed looks it up as a fragment tag, so the fragments
     * must keep it current.
     */
    public String currentFragment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        btnNotification.setVisibility(View.GONE);
        setActionBarIcon(R.drawable.left_back);

        // On re-creation the fragment manager restores the shown fragment itself, so adding one
        // here would put a second copy on screen.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // The order sets priority: verification wins over isRegister, and with neither extra true
        // the sign-in fragment is shown.
        if (intent.getBooleanExtra("verification", false)) {
            addFragment(new VerificationFragment(), false,
                    "verificationfragment", false);
        } else if (intent.getBooleanExtra("isRegister", false)) {
            addFragment(new RegisterFragment(), false, "registerfragment",
                    false);
        } else {
            addFragment(new SigninFragment(), false, "signinfragment", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnActionMenu:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, leaving only
        // fragments added without the back stack.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                currentFragment);
        // A BaseRegisterFragment returning true from OnBackPressed has handled the press itself;
        // for false, a null lookup or any other fragment the screen leaves to MainActivity.
        if (fragment instanceof BaseRegisterFragment
                && ((BaseRegisterFragment) fragment).OnBackPressed()) {
            return;
        }
        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
