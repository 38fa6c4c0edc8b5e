/*
 * Drives the launcher screen under Robolectric in three starting states: a fresh install that
 * shows the intro pager, a stored temporary id or user id that sends the launcher straight on, and
 * the client-app download dialog. Each test checks where the launcher went by reading the next
 * intent it started. The preference values written before a launch decide which branch is taken.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends AppTestCase {

    @Test
    public void newDriverSeesIntroAndDriverButtonOpensWelcome() {
        LauncherActivity launcher = start(LauncherActivity.class);
        // isShown needs the pager attached and visible, so the activity has to be started, not
        // only created.
        assertTrue(launcher.findViewById(R.id.launcherPagger).isShown());
        click(launcher, R.id.btnDriver);
        assertEquals(MainActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void pendingOtpGoesToVerificationAndSignedInDriverToMap() {
        // With a temporary id stored, the launcher must open registration in verification mode,
        // which the boolean extra below confirms.
        new PreferenceHelper(context).putTempId("12");
        // the launcher finishes in onCreate, so the host goes no further than create
        Intent next = nextStarted(Robolectric.buildActivity(LauncherActivity.class).create().get());
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("verification", false));

        // The temporary id is cleared before the user id is stored, so only the signed-in state is
        // in play for the second launch.
        new PreferenceHelper(context).putTempId(null);
        new PreferenceHelper(context).putUserId("3");
        assertEquals(MapActivity.class.getName(),
                nextStarted(Robolectric.buildActivity(LauncherActivity.class).create().get()).getComponent().getClassName());
    }

    @Test
    public void clientDownloadOpensStoreOrWebPage() {
        LauncherActivity launcher = start(LauncherActivity.class);
        click(launcher, R.id.btnClient);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogeYes).performClick();
        // Tapping yes in the confirmation dialog must start a view intent on the store's market
        // scheme, and the dialog must close.
        assertEquals(Uri.parse("market://details?id=com.talriza.swiftback"), nextStarted(launcher).getData());
        assertTrue(!dialog.isShowing());

        // no store app: the web page is the fallback
        shadowOf(launcher.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.talriza.swiftback"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The dialog is opened again because the first one was dismissed by its yes button.
        click(launcher, R.id.btnClient);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogeYes).performClick();
        assertEquals(web.getData(), nextStarted(launcher).getData());
    }
}
