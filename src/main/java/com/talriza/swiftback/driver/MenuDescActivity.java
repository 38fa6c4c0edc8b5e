package com.talriza.swiftback.driver;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;

/**
 * A side menu page from the server: the title and HTML content come as the extras
 * "title" and "content" (see MapActivity.onItemClick).
 */
public class MenuDescActivity extends ActionBarBaseActivitiy {

    private WebView webMenuDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_desc);
        btnActionMenu.setVisibility(View.INVISIBLE);
        btnNotification.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.GONE);
        setActionBarTitle(getIntent().getStringExtra("title"));
        webMenuDesc = (WebView) findViewById(R.id.webMenuDesc);
        webMenuDesc.loadDataWithBaseURL(null, getIntent().getStringExtra("content"),
                "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
    }
}
