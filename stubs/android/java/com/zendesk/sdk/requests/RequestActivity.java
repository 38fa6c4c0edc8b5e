/* Stand-in for the Zendesk SDK's RequestActivity: lists, in code-built views, the requests sent during this run. */
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class RequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        // Lists only the requests kept in memory during this run, not the user's requests fetched
        // from the help desk as the SDK does.
        tvTitle.setText(ZendeskConfig.INSTANCE.getRequests().isEmpty() ? "No requests yet" : "My requests");
        ListView lvRequests = new ListView(this);
        lvRequests.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                ZendeskConfig.INSTANCE.getRequests()));
        layout.addView(tvTitle);
        layout.addView(lvRequests);
        setContentView(layout);
    }
}
