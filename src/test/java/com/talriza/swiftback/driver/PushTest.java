/*
 * Checks that push messages handled by MyGcmListenerService post a notification with the message
 * text, and that each one leads to the right screen. A ride request fills the request list without
 * waiting for the poll. A passenger's cancel takes the accepted job back to the request list and
 * clears the stored request id. A chat message opens MessageActivity and saves the sender's email.
 * The push helper builds and starts the service with a made-up intent, reads notification 0 and
 * returns the class its content intent targets.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.fragment.JobFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends MapTestCase {

    /** Push via the GCM stand-in; returns the screen its notification opens. */
    private String push(String message, String team) {
        Robolectric.buildService(MyGcmListenerService.class, new Intent(context, MyGcmListenerService.class)
                .putExtra("from", "1").putExtra("message", message).putExtra("team", team)).create().startCommand(0, 1);
        // Every push is read back under id 0, so the text check after it passes for later pushes
        // only if each new notification replaces the one before under that id.
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(message, n.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushesNotifyAndReachTheScreens() throws Exception {
        // The first toggle takes the driver off duty, so the list opens empty; the second puts the
        // driver back on duty, so any rows seen later come from the push.
        post("/provider/togglestate", auth()); // off duty
        MapActivity a = map(ClientRequestFragment.class);
        waitFor(() -> rows(a) == 0);
        post("/provider/togglestate", auth());
        long t = System.currentTimeMillis();
        assertEquals(MapActivity.class.getName(), push("New ride request", "{\"unique_id\":1}"));
        waitFor(() -> rows(a) == 4);
        // A 5 s bound sits below the poll interval, so four rows arriving inside it shows that the
        // push itself started the reload.
        assertTrue(System.currentTimeMillis() - t < 5000); // not the 10 s poll
        requestRow(a, 0).findViewById(R.id.circularImageView_accept_trip).performClick();
        waitFor(() -> current(a) instanceof JobFragment);
        // The server marks the accepted request as cancelled before the cancel push arrives, so
        // the screen it reaches no longer holds that job.
        server.cancelByPassenger(prefs().getRequestId());
        assertEquals(MapActivity.class.getName(), push("Ride cancelled", "{\"unique_id\":2}"));
        waitFor(() -> current(a) instanceof ClientRequestFragment);
        assertEquals(-1, prefs().getRequestId());
        // This payload carries an owner email, which makes the push open MessageActivity and store
        // that address as the chat partner.
        assertEquals(MessageActivity.class.getName(), push("Hi", "{\"unique_id\":111,\"owner\":{\"email\":\"amy@p.example\"}}"));
        assertEquals("amy@p.example", prefs().getchatEmail());
    }
}
