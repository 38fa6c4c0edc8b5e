/*
 * Support screen whose buttons open Zendesk SDK screens: the user's request list, a rate-app
 * dialog with a feedback option, and a contact form. onCreate loads the stored user and configures
 * the shared ZendeskConfig singleton before any button can be tapped: a JWT identity built from
 * the user's email, a ticket form id, and custom fields filled with device details. Those details
 * (free storage, battery level, memory) are read once when the screen is created, so a ticket
 * carries the values from that moment. The ticket field constants pair with the values built in
 * getCustomFields, one field per value.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.User;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.DeviceInfo;
import com.zendesk.sdk.model.MemoryInformation;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.rating.ui.RateMyAppDialog;
import com.zendesk.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MySupportActivity extends ActionBarBaseActivitiy {

    private Button btnMyTicket, btnRateApp, btnChatZendeks, btnContactUs;
    private DBHelper dbHelper;
    private User user;
    /**
     * Zendesk ticket form custom fields
     */

    private static final long TICKET_FIELD_APP_VERSION = 24328555L;
    private static final long TICKET_FIELD_OS_VERSION = 24273979L;
    private static final long TICKET_FIELD_DEVICE_MODEL = 24273989L;
    private static final long TICKET_FIELD_DEVICE_MEMORY = 24273999L;
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE = 24274009L;
    private static final long TICKET_FIELD_DEVICE_BATTERY_LEVEL = 24274019L;

    /**
     * Zendesk ticket form ID
     */
    private static final long TICKET_FORM_ID = 62599L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        btnMyTicket = (Button) findViewById(R.id.btnMyTicket);
        btnRateApp = (Button) findViewById(R.id.btnRateApp);
        btnChatZendeks = (Button) findViewById(R.id.btnChatZendeks);
        btnContactUs = (Button) findViewById(R.id.btnContactUs);
        btnMyTicket.setOnClickListener(this);
        btnRateApp.setOnClickListener(this);
        btnChatZendeks.setOnClickListener(this);
        btnContactUs.setOnClickListener(this);
        dbHelper = new DBHelper(this);
        // initializeZendesk reads this user's email, so a user must already be stored in the
        // database.
        user = dbHelper.getUser();
        initializeZendesk();
    }

    /**
     * Writes global SDK settings; it runs in onCreate so they are in place before onClick opens
     * any Zendesk screen.
     */
    private void initializeZendesk() {
        // set user identity

        ZendeskConfig.INSTANCE.setIdentity(new JwtIdentity(user.getEmail()));

//set ticket form id
        ZendeskConfig.INSTANCE.setTicketFormId(TICKET_FORM_ID);


        ZendeskConfig.INSTANCE.setCustomFields(getCustomFields());

    }

    /**
     * This method generates all custom ticket form data, and returns a list
     * that will be added to the Ticket Form.
     *
     * @return list of CustomField
     */
    private List<CustomField> getCustomFields() {

        DeviceInfo deviceInfo = new DeviceInfo(this);

        MemoryInformation memoryInformation = new MemoryInformation(this);

        // The app version is a fixed string, not read from the installed package.
        String appVersion = String.format(Locale.US, "version_%s", "3.8");

        String osVersion = String.format(Locale.US, "Android %s, Version %s", deviceInfo.getVersionName(), deviceInfo.getVersionCode());

        String deviceModel = String.format(Locale.US, "%s, %s, %s", deviceInfo.getModelName(), deviceInfo.getModelDeviceName(), deviceInfo.getModelManufacturer());

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long happens before multiplying: 4096-byte blocks times 1,000,000 blocks is
        // 4,096,000,000, which would overflow an int.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        String freeSpace = FileUtils.humanReadableFileSize(bytesAvailable);

        // One decimal place plus a percent sign: a level of 0.873 of full gives "87.3 %".
        String batteryLevel = String.format(Locale.US, "%.1f %s", getBatteryLevel(), "%");

        // Six fields, each pairing a ticket field id with the value computed above.
        List<CustomField> customFields = new ArrayList<CustomField>();
        customFields.add(new CustomField(TICKET_FIELD_APP_VERSION, appVersion));
        customFields.add(new CustomField(TICKET_FIELD_OS_VERSION, osVersion));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MODEL, deviceModel));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MEMORY, memoryInformation.formatMemoryUsage()));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_FREE_SPACE, freeSpace));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_BATTERY_LEVEL, batteryLevel));


        return customFields;
    }

    /**
     * A helper method that returns battery level in float
     *
     * @return battery level as percentage in float
     */
    public float getBatteryLevel() {
        // Registering a null receiver for this sticky broadcast returns the last battery status
        // intent without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Example: level 45 on scale 50 gives 0.9 × 100 = 90.0; if either extra is missing, 50.0
        // is returned instead.
        return level != -1 && scale != -1 ? ((float) level / scale) * 100.0f : 50.0f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyTicket:
                // Opens the SDK's list of requests for the identity set in initializeZendesk.
                Intent intent = new Intent(this, com.zendesk.sdk.requests.RequestActivity.class);
                startActivity(intent);
                break;
            case R.id.btnRateApp:
                // Builds the rating dialog with a store-rating button, a send-feedback button
                // using the subject, tags and info below, and a button to stop reminders.
                new RateMyAppDialog.Builder(this)

                        .withAndroidStoreRatingButton()

                        .withSendFeedbackButton(new ZendeskFeedbackConfiguration() {
                            @Override
                            public String getRequestSubject() {
                                return "Remember the date feedback";
                            }

                            @Override
                            public List<String> getTags() {
                                return Arrays.asList("tag1", "tag2");
                            }

                            @Override
                            public String getAdditionalInfo() {
                                return "Additional info.";
                            }
                        })

                        .withDontRemindMeAgainButton()

                        .build()

                        .showAlways(MySupportActivity.this);
                break;
            case R.id.btnContactUs:
                // Opens the SDK's contact form, which runs under the identity, form id and custom
                // fields set in initializeZendesk.
                Intent callboxIntent = new Intent(this, ContactZendeskActivity.class);
                startActivity(callboxIntent);
                break;
        }

    }
}
