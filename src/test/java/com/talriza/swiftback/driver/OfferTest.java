/*
 * Exercises the ride offer list for a signed-in driver. It creates an offer through the form's
 * validation, swipes to cancel the driver's own offer, and views all offers. On a confirmed offer
 * it opens a chat or marks the offer complete. open signs in, starts the list and waits for its
 * progress dialog to close. settle repeats that wait after each server call, and yes confirms the
 * latest alert and runs the looper.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talriza.swiftback.driver.adapter.InflaterConformedOffer;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Offer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class OfferTest extends AppTestCase {

    private OfferListActivity offers;
    private ListView list;

    /**
     * Calling open again after the form closes gives a fresh list loaded from the server.
     */
    private void open() throws Exception {
        signIn();
        offers = start(OfferListActivity.class);
        list = offers.findViewById(R.id.lvOffer);
        settle();
    }

    private void settle() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper makes the button's handler and anything it posts take effect before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void submit(RideOfferActivity form, int error) {
        click(form, R.id.btnOfferSubmit);
        // The refusal is read from the latest toast right after the click, so each check has to
        // happen before any server call.
        assertEquals(form.getString(error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newOfferRefusesEmptyFieldsAndShowsUnderMyOffers() throws Exception {
        open();
        click(offers, R.id.btnActionNotification);
        RideOfferActivity form = start(RideOfferActivity.class, nextStarted(offers));
        submit(form, R.string.error_empty_from);
        type(form, R.id.etOfferFrom, "Bugis");
        type(form, R.id.etOfferTo, "Changi Airport");
        submit(form, R.string.error_empty_date);
        click(form, R.id.tvOfferDate);
        // The date and time pickers are accepted as they open, and the time must then read as two
        // digits, a colon and two digits.
        yes();
        submit(form, R.string.error_empty_time);
        click(form, R.id.tvOfferTime);
        yes();
        assertTrue(text(form.getWindow().getDecorView(), R.id.tvOfferTime).matches("\\d\\d:\\d\\d"));
        submit(form, R.string.error_empty_price);
        // A lone "." passes the empty check but the server rejects it. The form must stay open and
        // show the server's message.
        type(form, R.id.etOfferPrice, ".");
        click(form, R.id.btnOfferSubmit);
        settle();
        assertEquals("Date must be yyyy-MM-dd and price a number", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        type(form, R.id.etOfferPrice, "20");
        click(form, R.id.btnOfferSubmit);
        waitFor(form::isFinishing);
        open();
        // The list now holds two offers, with the new one at position 1.
        assertEquals(2, list.getCount());
        assertEquals("Bugis", text(list.getAdapter().getView(1, null, list), R.id.tvOfferSource));
    }

    @Test
    public void swipeCancelsMineAndConfirmedOfferCompletesOrChats() throws Exception {
        open();
        assertEquals(1, list.getCount());
        // The drag crosses the first row's vertical middle from x 300 to 50, a leftward swipe that
        // reveals the row's actions. The first action cancels the offer.
        View row = list.getChildAt(0);
        float y = (row.getTop() + row.getBottom()) / 2f;
        drag(list, 300, y, 50, y);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        settle();
        // With the only own offer cancelled, the empty placeholder shows.
        assertTrue(offers.findViewById(R.id.ivOfferNoItem).isShown());

        click(offers, R.id.btnAllOffer);
        settle();
        assertEquals(2, list.getCount());
        drag(list, 300, y, 50, y);
        // In all offers the same swipe leaves the row with one child, so no actions are revealed
        // there.
        assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());

        click(offers, R.id.btnConfirmedOffer);
        settle();
        row = list.getChildAt(0);
        assertEquals("Diana", text(row, R.id.tvConformedName));
        row.findViewById(R.id.ivOfferConformedChat).performClick();
        Intent chat = nextStarted(offers);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the passenger as a serialized ChatDriver.
        assertEquals("diana.lim@passenger.example", ((ChatDriver) chat.getSerializableExtra("chatDriver")).getEmail());
        // a row reused for an offer with no date and no passenger: its own places, nobody to chat with
        Offer bare = new Offer();
        bare.setSourceAdd("Yishun");
        bare.setRequestDate("");
        bare.setDistance("0");
        InflaterConformedOffer adapter = new InflaterConformedOffer(offers,
                Arrays.asList((Offer) list.getAdapter().getItem(0), bare));
        // getView(0) builds a row for the confirmed offer, and that row is then passed as the
        // convert view for the bare offer. Any field the adapter does not reset would keep the
        // first offer's value.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("Yishun", text(reused, R.id.tvOfferSource));
        assertEquals("", text(reused, R.id.tvConformedName));
        reused.findViewById(R.id.ivOfferConformedChat).performClick();
        // With no passenger, the chat icon starts nothing.
        assertNull(nextStarted(offers));
        row.findViewById(R.id.tvMarkcomplete).performClick();
        yes();
        settle();
        // Completing the only confirmed offer leaves the list hidden.
        assertFalse(list.isShown());
    }
}
