/*
 * Checks the welcome screen's start-up. With a network it shows a dialog and starts
 * RegistrationIntentService; running that service stores a device token in the default shared
 * preferences and closes the dialog. With no active network it shows the no-internet toast and the
 * latest dialog is not showing.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends AppTestCase {

    @Test
    public void pushRegistrationStoresDeviceToken() {
        MainActivity main = start(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and starts it itself before waiting for the token.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        PreferenceHelper helper = new PreferenceHelper(context);
        waitFor(() -> helper.getDeviceToken() != null);
        // The helper's token must equal the raw "device_token" entry of the default preferences,
        // which ties the helper to that key.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null),
                helper.getDeviceToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkShowsToast() {
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(MainActivity.class);
        assertEquals(context.getString(R.string.dialog_no_inter_message), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
