/*
 * Drives driver registration through the UI against the test server: the order of field checks,
 * the refusal of a taken email, the one-time-code screen with its resend and countdown, and
 * signing out and in afterwards. register() goes from the welcome screen into RegisterActivity,
 * fills the fields in FIELDS order and submits. verifying() waits until the activity reports the
 * verification fragment. The countdown tests advance the main looper by set durations and read the
 * minutes text, so they expect a five-minute countdown that runs on that looper. controller holds
 * the latest registration screen so that tests can stop or destroy it.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestCase {

    /**
     * FIELDS, ERRORS and the values in register() are read by the same index: step i fills
     * FIELDS[i] with values[i] and expects ERRORS[i] if the form is submitted first. The email
     * field appears twice: first it gets the partial "neo@" so the next submit fails the format
     * check, then it is overwritten with the real address.
     */
    private static final int[] FIELDS = {R.id.etRegisterFname, R.id.etRegisterLName, R.id.etRegisterEmail,
            R.id.etRegisterEmail, R.id.etRegisterPassword, R.id.etRegisterNumber, R.id.etRegisterCarcolor,
            R.id.etRegisterCarmodel, R.id.etRegisterCarnumber};
    private static final int[] ERRORS = {R.string.error_empty_fname, R.string.error_empty_lname,
            R.string.error_empty_email, R.string.error_valid_email, R.string.error_empty_password,
            R.string.error_empty_number, R.string.error_empty_carcolor, R.string.error_empty_cartype,
            R.string.error_empty_carnumber};
    private static final String EMAIL = "neo@x.example";
    private final PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    private ActivityController<RegisterActivity> controller;

    // from the welcome screen; check: each empty field refused in turn
    private RegisterActivity register(String email, boolean check) {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnFirstRegister);
        // The screen is built from the intent that the welcome screen's register button started,
        // so it carries the extras that click produced.
        controller = Robolectric.buildActivity(RegisterActivity.class, nextStarted(main)).setup();
        RegisterActivity activity = controller.get();
        String[] values = {"Neo", "Lim", "neo@", email, "pw1", "+651", "Red", "Kia", "S1"};
        for (int i = 0; i < FIELDS.length; i++) {
            if (check) {
                click(activity, R.id.btnRegister);
                // At step i only the fields before i are filled. For example, at i = 3 the email
                // holds "neo@", so the expected toast is the invalid-email one.
                assertEquals(context.getString(ERRORS[i]), ShadowToast.getTextOfLatestToast());
            }
            type(activity, FIELDS[i], values[i]);
        }
        click(activity, R.id.btnRegister);
        return activity;
    }

    private RegisterActivity verifying(RegisterActivity activity) {
        waitFor(() -> "verificationfragment".equals(activity.currentFragment));
        return activity;
    }

    @Test
    public void registerChecksFieldsAndShowsVerification() {
        RegisterActivity activity = register(DRIVER_EMAIL, true);
        // DRIVER_EMAIL already exists on the server, so the first full submit is refused; only the
        // email is retyped and the other fields keep their values.
        waitFor(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.etRegisterEmail, EMAIL);
        click(activity, R.id.btnRegister);
        verifying(activity);
        // A successful registration stores the same value as both the user id and the temporary
        // id.
        assertEquals(prefs.getUserId(), prefs.getTempId());
    }

    @Test
    public void otpVerifyResendThenSignOutAndIn() {
        RegisterActivity activity = verifying(register(EMAIL, false));
        click(activity, R.id.btnOTPSubmit);
        assertEquals(context.getString(R.string.error_enter_verification), ShadowToast.getTextOfLatestToast());
        // Prefixing a 0 gives a code other than the server's; after the submit the progress dialog
        // must close while the screen stays open.
        type(activity, R.id.etOtp, "0" + server.otpFor(EMAIL));
        click(activity, R.id.btnOTPSubmit);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        click(activity, R.id.btnResend);
        waitFor(() -> context.getString(R.string.sent_successfull).equals(ShadowToast.getTextOfLatestToast()));
        // The server log must hold exactly two lines naming the address in parentheses, one for
        // the first code and one for the resend.
        assertEquals(2, server.log().stream().filter(l -> l.contains("(" + EMAIL + ")")).count());
        type(activity, R.id.etOtp, server.otpFor(EMAIL));
        click(activity, R.id.btnOTPSubmit);
        waitFor(activity::isFinishing);
        assertEquals(MapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNull(prefs.getTempId());
        assertEquals("1", prefs.getVerification());

        // sign out (drawer), sign in again
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is switched on before the map starts; sign-out is then confirmed by the
        // user id becoming null.
        MapActivity map = start(MapActivity.class);
        ListView drawer = map.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getAdapter().getCount() > 1);
        // The sign-out entry is taken to be the drawer's last item; with 6 entries, for example,
        // position 5 is clicked and its confirm dialog accepted.
        int last = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(null, last, last);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.getUserId() == null);
        assertEquals(MapActivity.class.getName(),
                SignInTest.signInThroughApp(this, EMAIL, "pw1").getComponent().getClassName());
    }

    @Test
    public void countdownKeptAcrossStopAndSignsOutWhenItEnds() {
        RegisterActivity activity = verifying(register(EMAIL, false));
        // 150 s into a five-minute countdown leaves 2:30, shown as "02" minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals("02", ((TextView) activity.findViewById(R.id.tvTimerMinut)).getText().toString());
        controller.pause().stop();
        // A new screen started with the verification extra must resume the same countdown: one
        // second later it shows 2:29, still "02", rather than restarting at "04".
        RegisterActivity resumed = start(RegisterActivity.class,
                new Intent(context, RegisterActivity.class).putExtra("verification", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02", ((TextView) resumed.findViewById(R.id.tvTimerMinut)).getText().toString());
        // 151 s more runs past the 2:29 left, so the screen must sign out: it starts MainActivity
        // and clears both the temporary and the user id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
        assertEquals(MainActivity.class.getName(), nextStarted(resumed).getComponent().getClassName());
        assertNull(prefs.getTempId());
        assertNull(prefs.getUserId());
    }
    @Test
    public void leftCountdownEndsWithItsScreen() {
        // The verification screen is left with back and destroyed; the launcher routes back to
        // RegisterActivity, where a correct code still finishes sign-up. The 300 s that follow
        // pass any five-minute countdown, and the user id must survive them, so the destroyed
        // screen's timer must not sign out.
        verifying(register(EMAIL, false)).onBackPressed();
        controller.pause().stop().destroy();
        RegisterActivity again = start(RegisterActivity.class,
                nextStarted(Robolectric.buildActivity(LauncherActivity.class).create().get()));
        type(again, R.id.etOtp, server.otpFor(EMAIL));
        click(again, R.id.btnOTPSubmit);
        waitFor(again::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertNotNull(prefs.getUserId());
    }

    @Test
    public void nextRegistrationStartsAtFiveMinutes() {
        RegisterActivity first = verifying(register(EMAIL, false));
        // After 290 s, 10 s remain on the first countdown. Once that screen is verified and
        // destroyed, the remainder must not carry over: a second after the next registration
        // starts it shows 4:59, "04".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        type(first, R.id.etOtp, server.otpFor(EMAIL));
        click(first, R.id.btnOTPSubmit);
        waitFor(first::isFinishing);
        controller.pause().stop().destroy();
        RegisterActivity second = verifying(register("trin@x.example", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("04", ((TextView) second.findViewById(R.id.tvTimerMinut)).getText().toString());
        assertNotNull(prefs.getTempId());
    }
}
