/*
 * Tests driver sign-in through the UI. A known driver reaches MapActivity and is stored in the
 * local database. Each missing or bad input is refused with its own toast. A driver registered but
 * never verified gets a code dialog on the map screen. signInThroughApp is static and takes the
 * AppTestCase as a parameter so RegisterTest can reuse it; once the sign-in screen finishes, it
 * returns the intent that screen started.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    // sign in from the welcome screen; answers what it started
    static Intent signInThroughApp(AppTestCase t, String email, String password) {
        MainActivity main = t.start(MainActivity.class);
        t.click(main, R.id.btnFirstSignIn);
        // The sign-in form lives in RegisterActivity, opened with the intent that the welcome
        // screen's sign-in button started.
        RegisterActivity activity = t.start(RegisterActivity.class, t.nextStarted(main));
        t.type(activity, R.id.etLoginEmail, email);
        t.type(activity, R.id.etLoginPassword, password);
        t.click(activity, R.id.btnSignIn);
        t.waitFor(activity::isFinishing);
        return t.nextStarted(activity);
    }

    @Test
    public void driverSignsInAndMapOpens() {
        Intent next = signInThroughApp(this, DRIVER_EMAIL, DRIVER_PASSWORD);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DRIVER_EMAIL, new DBHelper(context).getUser().getEmail());
    }

    @Test
    public void refusedInput() {
        RegisterActivity activity = start(RegisterActivity.class,
                new Intent(context, RegisterActivity.class).putExtra("isSignin", true));
        // The password stays empty throughout. "" fails the empty-email check, "g@" fails the
        // format check, and the valid DRIVER_EMAIL gets as far as the password check, so the three
        // toasts are expected in that order.
        String[] emails = {"", "g@", DRIVER_EMAIL};
        int[] errors = {R.string.error_empty_email, R.string.error_valid_email, R.string.error_empty_password};
        for (int i = 0; i < emails.length; i++) {
            type(activity, R.id.etLoginEmail, emails[i]);
            click(activity, R.id.btnSignIn);
            assertEquals(context.getString(errors[i]), ShadowToast.getTextOfLatestToast());
        }
        // With both fields filled the attempt reaches the server, whose refusal toast is awaited
        // rather than read at once.
        type(activity, R.id.etLoginPassword, "wrong");
        click(activity, R.id.btnSignIn);
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unverifiedDriverGetsOtpDialog() throws Exception {
        // The driver is registered straight through the server endpoint, so no code has ever been
        // entered for this account.
        post("/provider/register", "first_name=Una&last_name=Tan&email=una%40x.example&password=pw2"
                + "&phone=1&car_model=K&car_number=S&car_color=R");
        Intent next = signInThroughApp(this, "una@x.example", "pw2");
        // Only create() is run on the map screen, and the code dialog must already be showing
        // after it.
        Robolectric.buildActivity(MapActivity.class, next).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.etOtp)).setText(server.otpFor("una@x.example"));
        dialog.findViewById(R.id.btnOTPSubmit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("1", new PreferenceHelper(context).getVerification());
    }
}
