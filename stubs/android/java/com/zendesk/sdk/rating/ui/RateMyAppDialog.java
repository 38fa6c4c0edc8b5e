/*
 * Stand-in for the Zendesk SDK's RateMyAppDialog: a dialog offering the buttons the builder was asked for - rate the
 * app in the store (opens market://details for this package), send feedback (opens ContactZendeskActivity with the
 * configured subject) and don't remind me again (remembered in the app's private preferences).
 */
package com.zendesk.sdk.rating.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

public class RateMyAppDialog {

    private static final String PREFS = "stand_in_rate_my_app";

    private final boolean storeButton;
    private final ZendeskFeedbackConfiguration feedbackConfiguration;
    private final boolean dontRemindButton;

    private RateMyAppDialog(Builder builder) {
        storeButton = builder.storeButton;
        feedbackConfiguration = builder.feedbackConfiguration;
        dontRemindButton = builder.dontRemindButton;
    }

    public void showAlways(final Activity activity) {
        // A plain AlertDialog with fixed English text stands in for the SDK's own styled dialog
        // fragment, and each button the builder asked for takes one of its three button slots.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?");
        if (storeButton) {
            builder.setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                }
            });
        }
        if (feedbackConfiguration != null) {
            builder.setNeutralButton("Send feedback", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    Intent intent = new Intent(activity, ContactZendeskActivity.class);
                    // Only the subject reaches the contact screen; the configuration's tags and
                    // additional info, which the SDK adds to the feedback request it sends, are
                    // dropped here.
                    intent.putExtra(ContactZendeskActivity.EXTRA_SUBJECT, feedbackConfiguration.getRequestSubject());
                    activity.startActivity(intent);
                }
            });
        }
        if (dontRemindButton) {
            builder.setNegativeButton("Don't remind me again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putBoolean("dont_remind", true).commit();
                }
            });
        }
        builder.show();
    }

    public static class Builder {

        private boolean storeButton;
        private ZendeskFeedbackConfiguration feedbackConfiguration;
        private boolean dontRemindButton;

        public Builder(Activity activity) {
        }

        public Builder withAndroidStoreRatingButton() {
            storeButton = true;
            return this;
        }

        public Builder withSendFeedbackButton(ZendeskFeedbackConfiguration configuration) {
            feedbackConfiguration = configuration;
            return this;
        }

        public Builder withDontRemindMeAgainButton() {
            dontRemindButton = true;
            return this;
        }

        public RateMyAppDialog build() {
            return new RateMyAppDialog(this);
        }
    }
}
