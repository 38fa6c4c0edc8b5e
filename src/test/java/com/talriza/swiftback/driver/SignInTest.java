package com.talriza.swiftback.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    @Test
    public void driverSignsInAndMapOpens() {
        RegisterActivity activity = start(RegisterActivity.class,
                new Intent(context, RegisterActivity.class).putExtra("isSignin", true));
        type(activity, R.id.etLoginEmail, DRIVER_EMAIL);
        type(activity, R.id.etLoginPassword, DRIVER_PASSWORD);
        click(activity, R.id.btnSignIn);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = nextStarted(activity);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = start(MapActivity.class);
    }
}
