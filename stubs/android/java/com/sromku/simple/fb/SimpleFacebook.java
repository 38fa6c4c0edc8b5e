/*
 * Stand-in for the Simple Facebook library's SimpleFacebook (a Facebook sign-in and posting service). No network:
 * login() signs in at once, granting the configured permissions, and keeps the session in the app's private
 * preferences; publish() answers the listener with a new post id and keeps the last post's message there.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.UUID;

public class SimpleFacebook {

    private static final String PREFS = "stand_in_simple_facebook";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_LAST_POST = "last_post";

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration =
            new SimpleFacebookConfiguration.Builder().build();

    private final SharedPreferences prefs;

    private SimpleFacebook(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SimpleFacebook getInstance(Activity activity) {
        instance = new SimpleFacebook(activity);
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isLogin() {
        return prefs.getString(KEY_TOKEN, null) != null;
    }

    public void login(OnLoginListener listener) {
        String token = UUID.randomUUID().toString();
        prefs.edit().putString(KEY_TOKEN, token).commit();
        listener.onLogin(token, new ArrayList<Permission>(configuration.permissions), new ArrayList<Permission>());
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        String postId = UUID.randomUUID().toString();
        prefs.edit().putString(KEY_LAST_POST, feed.getMessage()).commit();
        listener.onComplete(postId);
    }
}
