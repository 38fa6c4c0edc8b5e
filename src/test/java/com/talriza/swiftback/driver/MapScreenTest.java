/*
 * Exercises the map screen for a signed-in driver against the local test server. It covers a live
 * job restored from the server, stale requests and sessions that fall back, and a status check
 * that gets no answer. It also covers the request list's polling across recreate and pause, the
 * GPS and network dialogs, and the side menu. Server state is set by direct posts before the
 * activity starts. The checks read the shown fragment, the stored preferences and the server's
 * request log.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.fragment.JobFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MapScreenTest extends MapTestCase {

    @Test
    public void liveJobShowsJobScreenWithBillAtFive() throws Exception {
        // Accepting request 1 and then advancing its status four times leaves the job at the fifth
        // status, whose reply carries the bill. answer keeps only the last reply, so its total can
        // be compared with the bill label.
        String answer = post("/provider/respondrequest", auth() + "&request_id=1&accepted=1");
        for (int i = 0; i < 4; i++) answer = post("/provider/changestatus", auth() + "&request_id=1");
        MapActivity a = map(JobFragment.class);
        assertEquals(1, prefs().getRequestId());
        assertEquals(a.getString(R.string.job_status_5), label(a, R.id.tvJobStatus));
        assertTrue(label(a, R.id.tvJobBill).contains("Total: " + new JSONObject(answer).getJSONObject("bill").getString("total")));
    }

    @Test
    public void staleRequestOrSessionFallsBack() throws Exception {
        // The driver holds request 1 until the passenger cancels it. For each stored id, the map
        // must end on the request screen with the id reset to -1.
        post("/provider/respondrequest", auth() + "&request_id=1&accepted=1");
        server.cancelByPassenger(1);
        for (int id : new int[]{2, 1}) { // 407: not this driver's, 408: cancelled
            prefs().putRequestId(id);
            map(ClientRequestFragment.class);
            assertEquals(-1, prefs().getRequestId());
        }
        // Signing in again with the same credentials replaces the session, so the token the app
        // holds goes stale. The map must then finish, go to the launcher and clear the user id.
        post("/provider/login", "email=" + DRIVER_EMAIL + "&password=" + DRIVER_PASSWORD); // 406
        MapActivity a = start(MapActivity.class);
        waitFor(a::isFinishing);
        assertEquals(LauncherActivity.class.getName(), started(a));
        assertNull(prefs().getUserId());
    }

    @Test
    public void statusCheckWithoutAnswerClosesItsProgress() {
        prefs().putRequestId(1);
        // With the server stopped, the status request for the stored id gets no answer. The test
        // passes only once the progress dialog that request opened is dismissed anyway.
        server.stop();
        start(MapActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private long polls() { // this driver's only: screens of earlier tests may still poll
        String mine = "token=" + prefs().getSessionToken();
        return server.log().stream().filter(l -> l.startsWith("GET /provider/getrequests ") && l.contains(mine)).count();
    }

    @Test
    public void requestListComesBackAfterRecreateAndPollsOnlyWhileShown() throws Exception {
        // setup drives the activity through create, start and resume to visible, so the request
        // list begins polling.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        waitFor(() -> rows(c.get()) > 0);
        c.recreate(); // a rotation or a restored process
        waitFor(() -> rows(c.get()) > 0);
        c.pause();
        settleFor(1000); // a poll already sent still arrives
        long polls = polls();
        settleFor(10500); // the list polls every 10 s while shown
        // No poll with this token may appear in the 10.5 s after pause. That is longer than one 10
        // s period, so a timer still running would add at least one log line.
        assertEquals(polls, polls());
        c.resume();
        // Resuming must start polling again, seen as the count rising above the value taken while
        // paused.
        waitFor(() -> polls() > polls);
    }

    @Test
    public void gpsAndInternetDialogs() {
        // GPS is turned off before start, so the map opens with the no-GPS dialog and an empty
        // content frame.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity a = start(MapActivity.class);
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_no_gps), shadowOf(gps).getTitle().toString());
        assertNull(current(a));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Running the looper lets the app react to the provider change and dismiss its dialog.
        idle();
        assertFalse(gps.isShowing());
        // Clearing the mobile network info and sending the connectivity broadcast makes the app
        // see no connection. The dialog's negative button must finish the activity.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        AlertDialog net = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_no_internet), shadowOf(net).getTitle().toString());
        net.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sideMenuOpensPagesAndLogsOut() throws Exception {
        MapActivity a = map(ClientRequestFragment.class);
        ListView menu = a.findViewById(R.id.left_drawer);
        // The drawer fills in asynchronously, so the test waits for all 14 entries before clicking
        // by position: 5 opens the profile, 12 a menu page and 13 logout.
        waitFor(() -> menu.getAdapter().getCount() == 14);
        menu.performItemClick(null, 5, 0);
        assertEquals(ProfileActivity.class.getName(), started(a));
        menu.performItemClick(null, 12, 0);
        // The page is started from the intent the menu fired, so its extras choose the title and
        // the web view's content.
        MenuDescActivity page = start(MenuDescActivity.class, nextStarted(a));
        assertEquals("Privacy Policy", page.tvTitle.getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webMenuDesc)).getLastLoadDataWithBaseURL().data.startsWith("We keep"));
        // The credentials are captured before logout, because logout clears the stored user id.
        // Posting them afterward checks that the server marked the driver inactive.
        String auth = auth();
        menu.performItemClick(null, 13, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(), started(a));
        assertNull(prefs().getUserId());
        assertEquals(0, new JSONObject(post("/provider/checkstate", auth)).getInt("is_active"));
    }
}
