/*
 * Drives the job flow on MapActivity with helpers from MapTestCase: the request list with open map
 * and accept, a job stepped through its statuses to the bill and the passenger rating, and
 * location sending by LocationUpdateService. Setup goes to the stub server directly through
 * respondrequest and cancelByPassenger. Results are checked in the stored preferences, the shown
 * fragment, the labels, toasts and the server log.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.fragment.JobFragment;
import com.talriza.swiftback.driver.locationupdate.LocationUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class JobTest extends MapTestCase {

    @Test
    public void requestListOpenMapAndAccept() throws Exception {
        MapActivity a = map(ClientRequestFragment.class);
        waitFor(() -> rows(a) == 4);
        var first = requestRow(a, 0);
        first.findViewById(R.id.btnRequestOpenMap).performClick();
        // The maps link carries the pickup as saddr and the destination as daddr of request 1.
        assertEquals("http://maps.google.com/maps?saddr=1.3048,103.8318&daddr=1.2834,103.8607", nextStarted(a).getDataString());
        server.cancelByPassenger(1); // accept fails: 408
        first.findViewById(R.id.circularImageView_accept_trip).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current(a) instanceof ClientRequestFragment);
        // A failed accept keeps the request list and stores no request, so the id stays -1.
        assertEquals(-1, prefs().getRequestId());
        // Row 1 is request 2, which can still be accepted, so the job screen opens at its first
        // status.
        requestRow(a, 1).findViewById(R.id.circularImageView_accept_trip).performClick();
        waitFor(() -> current(a) instanceof JobFragment);
        assertEquals(2, prefs().getRequestId());
        assertEquals(a.getString(R.string.job_status_1), label(a, R.id.tvJobStatus));
    }

    private void logout(MapActivity a) {
        ListView drawer = a.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getAdapter().getCount() > 1);
        int last = drawer.getAdapter().getCount() - 1;
        // The last drawer item is taken as logout, confirmed with the positive button.
        drawer.performItemClick(null, last, last);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void jobRunsToBillAndRating() throws Exception {
        // Request 1 is accepted on the server before the map opens, so the job screen shows first.
        post("/provider/respondrequest", auth() + "&request_id=1&accepted=1");
        MapActivity a = map(JobFragment.class);
        logout(a);
        waitFor(() -> a.getString(R.string.not_logout).equals(ShadowToast.getTextOfLatestToast()));
        // Logout is refused during a job with the not_logout toast, and the user id stays stored.
        assertNotNull(prefs().getUserId());
        // Each button press moves the job one status on, from status 2 to 5, and waits for its
        // label.
        for (int s : new int[]{R.string.job_status_2, R.string.job_status_3, R.string.job_status_4, R.string.job_status_5}) {
            String next = a.getString(s);
            view(a, R.id.btnJobStatus).performClick();
            waitFor(() -> label(a, R.id.tvJobStatus).equals(next));
        }
        assertTrue(label(a, R.id.tvJobBill).contains("Total: "));
        ((RatingBar) view(a, R.id.rbRatePassenger)).setRating(4);
        ((TextView) view(a, R.id.etRateComment)).setText("Polite");
        view(a, R.id.btnRateSubmit).performClick();
        waitFor(() -> current(a) instanceof ClientRequestFragment);
        assertEquals(-1, prefs().getRequestId());
        // The rating goes to the server with the rating, the comment and request 1.
        assertTrue(server.log().toString().contains("comment=Polite, id=1, rating=4, request_id=1"));
        // One row fewer than the four listed in requestListOpenMapAndAccept, as request 1 is done.
        waitFor(() -> rows(a) == 3);
        logout(a);
        // With no job running, logout goes through and clears the stored user id.
        waitFor(() -> prefs().getUserId() == null);
    }

    private int sent() {
        // Counts the location posts in the log: two matches split the text into three parts, which
        // gives 2.
        return server.log().toString().split("/provider/location").length - 1;
    }

    @Test
    public void locationReachesServerWhileServiceRuns() throws Exception {
        MapActivity a = map(ClientRequestFragment.class);
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        // The service is built from the intent MapActivity started, then created and started.
        var service = Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1);
        // The first location goes out as soon as the service starts.
        waitFor(() -> sent() == 1);
        shadowOf(lm).simulateLocation(at(1.31, 103.86));
        // A new fix plus five seconds of looper time make the second send.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        waitFor(() -> sent() == 2);
        assertTrue(server.log().toString().contains("latitude=1.31, longitude=103.86"));
        String file = Files.readString(context.getFileStreamPath(LocationUpdateService.LOG_FILE).toPath());
        // The service's log file holds one line per fix, a number followed by latitude and
        // longitude.
        assertTrue(file.matches("\\d+ 1.3,103.85\n\\d+ 1.31,103.86\n"));
        a.stopLocationUpdateService();
        assertEquals(started.getComponent(), shadowOf(a.getApplication()).getNextStoppedService().getComponent());
        service.destroy();
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        // After the stop, destroy and ten more seconds, the count is still 2, so nothing is sent
        // once the service has ended.
        assertEquals(2, sent());
    }
}
