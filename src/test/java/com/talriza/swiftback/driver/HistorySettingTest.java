/*
 * Tests the history and settings screens against the stub server. The first test finishes a trip
 * through direct posts, then checks the first history row and the empty state when the history
 * request fails. The second turns availability off and on through the switch, checks each state on
 * the server, then checks that the switch does nothing offline and that the bank entry opens bank
 * details.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistorySettingTest extends AppTestCase {

    private String auth() {
        PreferenceHelper ph = new PreferenceHelper(context);
        return "id=" + ph.getUserId() + "&token=" + ph.getSessionToken();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedTripIsListedFirstAndFailedHistoryShowsNoHistory() throws Exception {
        signIn();
        // Request 2 is accepted, moved on four times and rated, so it ends as a finished trip.
        String ride = auth() + "&request_id=2";
        post("/provider/respondrequest", ride + "&accepted=1");
        String bill = "";
        // Only the answer of the last change is kept, as it holds the bill whose total the row
        // must show.
        for (int i = 0; i < 4; i++) bill = post("/provider/changestatus", ride);
        post("/provider/rating", ride + "&rating=5&comment=Thanks");

        HistoryActivity a = start(HistoryActivity.class);
        ListView lv = a.findViewById(R.id.lvHistory);
        // Waits for rows beyond the first before reading row 0.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Dhoby Ghaut", text(row, R.id.tvInflaterRideNextFrom));
        assertEquals("Changi Airport", text(row, R.id.tvInflaterRideNextTo));
        assertEquals(new PreferenceHelper(context).getCurrencySign()
                + new JSONObject(bill).getJSONObject("bill").getString("total"), text(row, R.id.tvInflaterRideNextPrice));
        String suffix = AndyUtils.getDayNumberSuffix(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The suffix sits in quotes so that SimpleDateFormat takes its letters as text; this
        // builds today's date the way the row shows it, in English.
        assertEquals(new SimpleDateFormat("dd'" + suffix + "' MMM", Locale.ENGLISH).format(new Date()),
                text(row, R.id.tvInflaterRideNextDepartureDate));
        assertEquals(View.GONE, a.findViewById(R.id.tvNoHistory).getVisibility());

        // With a bad token the history request fails, so the empty text shows and the list is
        // hidden.
        new PreferenceHelper(context).putSessionToken("expired");
        HistoryActivity b = start(HistoryActivity.class);
        waitFor(() -> b.findViewById(R.id.tvNoHistory).isShown());
        assertEquals(View.GONE, b.findViewById(R.id.lvHistory).getVisibility());
    }

    @Test
    public void availabilitySwitchesBothWaysAndBankEntryOpensBankDetails() throws Exception {
        signIn();
        SettingActivity a = start(SettingActivity.class);
        Switch sw = a.findViewById(R.id.swAvailability);
        // The screen loads the current state behind a dialog, so the switch is read only once that
        // dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sw.isChecked());
        for (boolean on : new boolean[]{false, true}) {
            sw.performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(on, sw.isChecked());
            // The first click turns availability off and the second turns it on; checkstate must
            // agree with each, 0 then 1.
            assertEquals(on ? 1 : 0, new JSONObject(post("/provider/checkstate", auth())).getInt("is_active"));
        }
        // offline: nothing is sent, so the switch stays as it was
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sw.performClick();
        assertTrue(sw.isChecked());
        click(a, R.id.tvBankDetail);
        assertEquals(BankDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
