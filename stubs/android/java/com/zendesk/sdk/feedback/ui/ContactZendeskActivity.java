/*
 * Stand-in for the Zendesk SDK's ContactZendeskActivity: a contact form built in code (message box and Send). Send
 * keeps the request (subject, message, the user and the ticket's custom fields) in ZendeskConfig and closes the form.
 */
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class ContactZendeskActivity extends Activity {

    public static final String EXTRA_SUBJECT = "zendesk_subject";

    private EditText etMessage;
    private String subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject = getIntent().getStringExtra(EXTRA_SUBJECT);
        if (subject == null) {
            subject = "Contact us";
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvSubject = new TextView(this);
        tvSubject.setText(subject);
        etMessage = new EditText(this);
        etMessage.setHint("How can we help you?");
        etMessage.setMinLines(4);
        Button btnSend = new Button(this);
        btnSend.setText("Send");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(tvSubject);
        layout.addView(etMessage);
        layout.addView(btnSend);
        setContentView(layout);
    }

    private void send() {
        String message = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
            return;
        }
        ZendeskConfig config = ZendeskConfig.INSTANCE;
        String from = config.getIdentity() != null ? config.getIdentity().getJwtUserIdentifier() : "";
        // Nothing leaves the app, unlike the SDK, which creates a ticket on the Zendesk server;
        // here the request is stored as one joined string, with an empty user when no identity is
        // set.
        config.getRequests().add(subject + " - " + message + " (" + from + ") " + config.getCustomFields());
        Toast.makeText(this, "Request sent", Toast.LENGTH_SHORT).show();
        finish();
    }
}
