/*
 * Receives push messages, then broadcasts and posts a notification based on their payload.
 * onMessageReceived reads "message" and "team" and hands them to generateNotification, which
 * parses team as JSON and branches on unique_id: 2 clears stored request data and broadcasts
 * CANCEL_REQUEST, 111 saves the sender's chat email, name and picture in preferences for
 * MessageActivity to read, 1 does nothing extra, and any other value clears request data. A 111
 * push opens MessageActivity; every other one sends a local "new_request" broadcast carrying team
 * and opens MapActivity. All notifications share id 0, so a newer one replaces the one shown.
 */
package com.talriza.swiftback.driver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.talriza.swiftback.driver.gcm.CommonUtilities;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    public PreferenceHelper preferenceHelper;
    public static final String CHAT_PUSH = "chat_push";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String team = data.getString("team");
        AppLog.Log("GCM", "msg " + message);
        AppLog.Log("GCM", "team " + team);
        // Created before generateNotification, which uses it in several branches.
        preferenceHelper = new PreferenceHelper(this);
        try {
            // Any failure is only logged, so a bad push shows no notification and does not crash
            // the service.
            generateNotification(this, message, team);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void generateNotification(Context context, String message, String team) {
        // Carries the raw team JSON; it is broadcast only on the MapActivity path below.
        Intent pushIntent = new Intent("new_request");
        pushIntent.putExtra("new_request", team);
        CommonUtilities.displayMessage(context, message);
        Intent intent = null;

        try {

            // If team is not a JSON object the constructor throws and the catch below skips the
            // notification entirely.
            JSONObject jsonObject = new JSONObject(team);
            // optInt returns 0 when unique_id is missing or not numeric, which falls through to
            // the last branch.
            if (jsonObject.optInt("unique_id") == 1) {
                // handled below by opening MapActivity
            } else if (jsonObject.optInt("unique_id") == 2) {

                preferenceHelper.clearRequestData();
                sendBroadcast(new Intent("CANCEL_REQUEST"));

            } else if (jsonObject.optInt("unique_id") == 111) {
                ChatDriver chatDriverActionbar = new ChatDriver();
                ParseContent parseContent = new ParseContent(context);
                parseContent.parseDriverPush(team, chatDriverActionbar);
                // These values let MessageActivity rebuild the contact in onResume when it is
                // opened without a chatDriver extra.
                preferenceHelper.putChatEmail(chatDriverActionbar.getEmail());
                preferenceHelper.putChatName(chatDriverActionbar.getFullName());
                preferenceHelper.putChatPic(chatDriverActionbar.getPicture());
                intent = new Intent(context, MessageActivity.class);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } else {

                preferenceHelper.clearRequestData();
            }

            // Still null for every unique_id except 111.
            if (intent == null) {

                intent = new Intent(context, MapActivity.class);
                LocalBroadcastManager.getInstance(context).sendBroadcast(pushIntent);

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT makes the pending intent usable once; request code 0 is shared by
            // every notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            // setColor is applied only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                notificationBuilder.setColor(context.getResources().getColor(
                        R.color.color_app));
            }
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
