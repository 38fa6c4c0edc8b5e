/*
 * Shows an about screen. It hides the action-bar menu, notification button and image, and loads a
 * remote page into a WebView with JavaScript enabled. A button opens the tutorial screen and
 * closes this one.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.widget.MyFontButton;

public class AboutActivity extends ActionBarBaseActivitiy {
	private MyFontButton btnWalkThrough;
    private WebView webAbout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
        setActionBarIcon(R.drawable.about);
        btnActionMenu.setVisibility(View.INVISIBLE);
        btnNotification.setVisibility(View.INVISIBLE);
		setActionBarTitle(getString(R.string.about));
        imageView1.setVisibility(View.GONE);
		btnWalkThrough=(MyFontButton) findViewById(R.id.btnWalkThrough);
		// The activity itself is the click listener, and onClick below routes by view id.
		btnWalkThrough.setOnClickListener(this);
        webAbout=(WebView) findViewById(R.id.webAbout);
        webAbout.getSettings().setJavaScriptEnabled(true);
        webAbout.loadUrl("http://app.example/aboutpage/");
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnWalkThrough:
			Intent intent=new Intent(AboutActivity.this, Tutorial.class);
			startActivity(intent);
			// Finishing here means Back from the tutorial does not return to the about screen.
			finish();
			break;

		default:
			break;
		}
	}
}
