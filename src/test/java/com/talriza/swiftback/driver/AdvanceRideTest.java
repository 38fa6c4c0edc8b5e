/*
 * Tests the open-ride list, the confirmed rides and the ride detail screen against the stub
 * server. The helpers build the id and token form from the stored preferences, read a row's pickup
 * text and wait for the latest dialog to close. take calls the server directly to accept or
 * decline the first ride of a sort, which changes what the app loads next. Each test signs in,
 * starts activities, drives them with clicks and drags, then checks rows, toasts, started intents
 * and the server log.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;
import com.talriza.swiftback.driver.adapter.RideNextAdapter;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvanceRideTest extends AppTestCase {

    private String auth() {
        PreferenceHelper h = new PreferenceHelper(context);
        // The server identifies the driver by these two fields, so signIn must have stored them
        // first; take and the direct posts all add this prefix.
        return "id=" + h.getUserId() + "&token=" + h.getSessionToken();
    }

    private String from(ListView list, int position) {
        // The adapter builds a fresh row for the position (no convertView), so the text is the one
        // it binds and not whatever a visible row happens to show.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.tvInflaterRideNextFrom)).getText().toString();
    }

    private void settle() {
        // Loads show a progress dialog, so its closing marks the end of the answer; there must
        // already be a dialog, since the latest one is read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private ListView open(RequestActivity rides) {
        settle();
        return rides.findViewById(R.id.lvRideNext);
    }

    /**
     * The regex takes the digits after the first request_id in the answer, for example 17 from
     * "request_id":17, so the answer must hold at least one request or m.group throws
     * IllegalStateException.
     */
    private String take(String sort, String accepted) throws Exception {
        Matcher m = Pattern.compile("request_id\\D+(\\d+)")
                .matcher(post("/provider/get_all_requests", auth() + "&" + sort + "=1&page=1"));
        m.find();
        // The response goes straight to the server, not through the app, so only a later load in
        // the app shows its effect.
        post("/provider/respondrequest", auth() + "&accepted=" + accepted + "&request_id=" + m.group(1));
        return m.group(1);
    }

    @Test
    public void nearestEarliestPagingRefreshAndBadge() throws Exception {
        signIn();
        RequestActivity rides = start(RequestActivity.class);
        ListView list = open(rides);
        assertEquals(12, list.getCount()); // header + 10 + footer
        assertEquals("Orchard Road", from(list, 1));
        // a row reused for a ride with no passenger attached shows no one's name
        RideNextAdapter adapter = new RideNextAdapter(rides,
                new ArrayList<>(Arrays.asList((Future) list.getAdapter().getItem(1), new Future())));
        // Row 0's view goes back in as convertView for the empty Future, so the adapter has to
        // clear the name it bound for row 0.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.tvInflaterRideNextDriverName)).getText().toString());
        // The first nearest ride, Orchard Road, is accepted, so the drag from y 10 to 400 that
        // follows is a pull to refresh and must load a list without it.
        take("nearest", "1");
        drag(list, 100, 10, 100, 400);
        settle();
        assertNotEquals("Orchard Road", from(list, 1));

        // Each upward drag (y 290 to 10) scrolls to the end and asks for the next page, until the
        // no-more toast or 40 tries.
        for (int i = 0; i < 40 && !rides.getString(R.string.no_more_request).equals(ShadowToast.getTextOfLatestToast()); i++) {
            drag(list, 100, 290, 100, 10);
            settle();
        }
        // Exactly one request reached the last page and none went past it, so paging stops at
        // AndyConstants.MAXPAGE; the trailing comma keeps page=1 from also counting page=10.
        assertEquals(1, server.log().stream().filter(l -> l.contains("nearest=1, page=" + AndyConstants.MAXPAGE + ",")).count());
        assertEquals(0, server.log().stream().filter(l -> l.contains("page=" + (AndyConstants.MAXPAGE + 1))).count());

        // a new sort starts again at page 1 and loads more at its end
        click(rides, R.id.btnRideNextEarliest);
        settle();
        assertEquals("Toa Payoh", from(list, 1));
        for (int i = 0; i < 10 && list.getCount() < 13; i++) {
            drag(list, 100, 290, 100, 10);
            settle();
        }
        // The header, ten rows and the footer make 12, so 13 means the next earliest page added
        // exactly one row.
        assertEquals(13, list.getCount());

        RequestActivity again = start(RequestActivity.class);
        TextView badge = again.findViewById(R.id.tvCounter);
        waitFor(() -> badge.isShown());
        // The ride accepted by take earlier is the driver's one confirmed ride, so the badge shows
        // 1.
        assertEquals("1", badge.getText().toString());
        click(again, R.id.tvCounter);
        assertEquals(ConformActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // a page that fails keeps the rows shown; offline, a pull to refresh ends at once
        int shown = list.getCount();
        // With the server stopped, every page request fails; the loop drags until a new dialog
        // shows that a load has started.
        server.stop();
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == before; i++) {
            drag(list, 100, 290, 100, 10);
        }
        settle();
        assertTrue(list.isShown());
        assertEquals(shown, list.getCount());
        // With no active network, a pull to refresh gives the no-internet toast instead of a
        // request.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String offline = rides.getString(R.string.toast_no_internet);
        for (int i = 0; i < 10 && !offline.equals(ShadowToast.getTextOfLatestToast()); i++) {
            drag(list, 100, 10, 100, 400); // back to the top, then a pull
        }
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // The header's first child stays GONE, so the pull ends at once rather than leaving a
        // refresh indicator.
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void emptyListsShowNoItemImage() throws Exception {
        signIn();
        // Declines the first nearest ride until page 1 has none left, so both the open list and
        // the confirmed list are empty.
        while (post("/provider/get_all_requests", auth() + "&page=1").contains("request_id")) {
            take("nearest", "0");
        }
        RequestActivity rides = start(RequestActivity.class);
        open(rides);
        assertTrue(rides.findViewById(R.id.ivNoitem).isShown());
        assertFalse(rides.findViewById(R.id.lvRideNext).isShown());
        ConformActivity confirmed = start(ConformActivity.class);
        settle();
        // Nothing was accepted, so the confirmed screen shows its empty image too.
        assertTrue(confirmed.findViewById(R.id.ivNoconfirmdRide).isShown());
    }

    @Test
    public void rideDetailsRoutesRatingsChatMapsAndAccept() throws Exception {
        signIn();
        // opened without ride data: the screen shows, with no ratings
        FutureAcceptActivity none = start(FutureAcceptActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.ivNoRating).getVisibility());
        RequestActivity rides = start(RequestActivity.class);
        ListView list = open(rides);
        click(rides, R.id.btnRideNextEarliest);
        settle();
        // Position 1 is the first ride after the header; with the earliest sort that is the Toa
        // Payoh ride, whose intent opens the details.
        list.performItemClick(null, 1, 0);
        FutureAcceptActivity ride = start(FutureAcceptActivity.class, nextStarted(rides));
        assertEquals("Bala", ((TextView) ride.findViewById(R.id.tvFutureClientName)).getText().toString());
        assertEquals("Changi Airport", ((TextView) ride.findViewById(R.id.tvFutureClientTo)).getText().toString());
        GoogleMap map = ((SupportMapFragment) ride.getSupportFragmentManager()
                .findFragmentById(R.id.futureMap)).getMap();
        assertEquals(3, map.getMarkers().size());
        waitFor(() -> map.getPolylines().size() == 2);
        for (Polyline line : map.getPolylines()) {
            // More than two points per line, so each route follows a path rather than a straight
            // segment between its two ends.
            assertTrue(line.getPoints().size() > 2);
        }

        click(ride, R.id.ivRate);
        ViewPager pager = ride.findViewById(R.id.requestRatePagger);
        // The rating pager has two pages; one tap on the right arrow reaches the last one, which
        // hides that arrow and shows the left.
        assertEquals(2, pager.getAdapter().getCount());
        click(ride, R.id.ivRateArrowRight);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ride.findViewById(R.id.ivRateArrowLeft).isShown());
        assertFalse(ride.findViewById(R.id.ivRateArrowRight).isShown());

        click(ride, R.id.btnChatAdvance);
        Intent chat = nextStarted(ride);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the passenger as a serialized ChatDriver, checked through its
        // email.
        assertEquals("bala.kumar@passenger.example", ((ChatDriver) chat.getSerializableExtra("chatDriver")).getEmail());
        click(ride, R.id.tvFutureOpenMap);
        Intent maps = nextStarted(ride);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString().startsWith("http://maps.google.com/maps?saddr="));

        // taken meanwhile: no confirmation; freed again: accepted
        String id = take("earliest", "1");
        click(ride, R.id.btnFutureAccept);
        settle();
        assertFalse(ride.isFinishing());
        // Cancelling frees the ride again, so the second accept reaches the confirmation dialog,
        // and OK finishes the screen.
        post("/provider/cancel_future_walk", auth() + "&request_id=" + id);
        click(ride, R.id.btnFutureAccept);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogeConfirmOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogeConfirmOk).performClick();
        assertTrue(ride.isFinishing());
        ConformActivity confirmed = start(ConformActivity.class);
        settle();
        ListView rows = confirmed.findViewById(R.id.lvConfirmedRide);
        assertEquals(1, rows.getCount());
        // The accepted ride is now the one confirmed row, with Toa Payoh as its pickup.
        assertEquals("Toa Payoh", from(rows, 0));
    }

    @Test
    public void confirmedRideCancelledReturnsToOpenRides() throws Exception {
        signIn();
        // Orchard Road, the first nearest ride, becomes the only confirmed ride before the
        // confirmed screen loads.
        take("nearest", "1");
        ConformActivity confirmed = start(ConformActivity.class);
        settle();
        ListView rows = confirmed.findViewById(R.id.lvConfirmedRide);
        rows.performItemClick(null, 0, 0);
        Intent open = nextStarted(confirmed);
        // The default of -1 would show that the extra is missing; CONFORMED_REQUEST makes the
        // detail screen offer rejection instead of acceptance.
        assertEquals(AndyConstants.CONFORMED_REQUEST, open.getIntExtra(AndyConstants.REQUEST_TYPE, -1));
        FutureAcceptActivity ride = start(FutureAcceptActivity.class, open);
        TextView button = ride.findViewById(R.id.btnFutureAccept);
        assertEquals(ride.getString(R.string.text_reject_pickup), button.getText().toString());
        click(ride, R.id.btnFutureAccept);
        waitFor(ride::isFinishing);
        // Rejecting hands the ride back, so it heads the nearest list again and the confirmed list
        // is empty.
        assertEquals("Orchard Road", from(open(start(RequestActivity.class)), 1));
        confirmed = start(ConformActivity.class);
        settle();
        assertTrue(confirmed.findViewById(R.id.ivNoconfirmdRide).isShown());
    }
}
