/*
 * Base class for the app's Robolectric tests. Before each test it clears a static
 * LocalBroadcastManager instance, starts a StubServer on a free port and sets
 * HttpRequester.SERVER_PROPERTY to the server's URL. After each test it stops the server. Answers
 * come from another thread, so waitFor keeps running the main looper and sleeping until a
 * condition holds. post talks to the server over plain HTTP, outside the app, to set up or check
 * server state; signIn uses it. start, click and drag drive activities and views, and click and
 * drag then run any pending main-looper work.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server for each test and points the app at it; waits for answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A seed driver of the stub server. */
    protected static final String DRIVER_EMAIL = "gary.ong@driver.example";
    protected static final String DRIVER_PASSWORD = "secret1";

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Robolectric: the broadcast manager's singleton keeps an earlier test's Application
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so a null receiver sets it; the next getInstance call then builds a
        // manager for this test's Application.
        instance.set(null, null);
        // Port 0 lets the system pick a free port, so every URL is built from server.port()
        // instead of a fixed number.
        server = StubServer.start(0);
        System.setProperty(HttpRequester.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers come from a worker thread). */
    protected void waitFor(BooleanSupplier condition) {
        // A 15-second deadline: each loop first runs the queued main-looper work and then tests
        // the condition, so a condition already true returns with no sleep.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the seed driver in on the server and stores the answer as the app does. */
    protected void signIn() throws Exception {
        // The email is URL-encoded, so its @ goes as %40 and the form parses on the server.
        String answer = post("/provider/login", "email=" + enc(DRIVER_EMAIL) + "&password=" + enc(DRIVER_PASSWORD)
                + "&device_token=t&device_type=android&login_by=manual");
        // Parsing the answer through the app's own ParseContent stores the user id and session
        // token where the app and auth() read them.
        new ParseContent(context).parseUserAndStoreToDb(answer);
    }

    protected String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For codes of 400 and above, getInputStream throws, so the error stream is read instead;
        // callers get error bodies as text like any other answer.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and its first requests are sent.
        return controller.setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        // Idling after the click runs the handlers it posted, such as a started load or a shown
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on the view from (x0,y0) to (x1,y1): down, two moves, up. */
    protected void drag(View view, float x0, float y0, float x1, float y1) {
        // Four points: start, midpoint, end, and end again for the up event; drag(list, 100, 10,
        // 100, 400) gives (100,10), (100,205), (100,400), (100,400).
        float[][] at = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events are 50 ms apart from a down time of 0, so the view sees them as one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], at[i][0], at[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
