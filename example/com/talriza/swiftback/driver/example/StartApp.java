package com.talriza.swiftback.driver.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriza.swiftback.driver.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Does the host's part of a start: the stub server on 127.0.0.1, the app pointed at it, LauncherActivity started
 * under Robolectric, and the visible text of the screen it shows printed. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("port", 8089);
        StubServer server = StubServer.start(port);
        System.setProperty("swiftback.server", "http://127.0.0.1:" + port);
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
