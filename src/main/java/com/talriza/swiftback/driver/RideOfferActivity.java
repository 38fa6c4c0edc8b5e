/*
 * Collects a ride offer from three text fields and two pickers, checks that none is empty, then
 * posts it with the session's id and token (service 48). The date and time pickers write their
 * formatted values into text views, and submit reads those texts back as the request values. A
 * successful answer closes the screen; otherwise the server's error message is shown and the form
 * stays filled in.
 */
package com.talriza.swiftback.driver;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The driver offers a ride (from, to, date, time, price); on success it goes back to the offer
 * list, which reloads.
 */
public class RideOfferActivity extends ActionBarBaseActivitiy {
	private static final String TAG = "RideOfferActivity";
	private MyFontEdittextView etOfferFrom, etOfferTo, etOfferPrice;
	/**
	 * Not typed into directly: they are filled only by the picker callbacks in onClick, and start
	 * out holding whatever the layout gives them.
	 */
	private MyFontTextView tvOfferDate, tvOfferTime;
	private MyFontButton btnOfferSubmit;
	private PreferenceHelper helper;
	private ParseContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_offer);
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.INVISIBLE);
		imageView1.setVisibility(View.GONE);
		setActionBarTitle(getString(R.string.text_ride_offer));

		helper = new PreferenceHelper(this);
		content = new ParseContent(this);
		etOfferFrom = (MyFontEdittextView) findViewById(R.id.etOfferFrom);
		etOfferTo = (MyFontEdittextView) findViewById(R.id.etOfferTo);
		etOfferPrice = (MyFontEdittextView) findViewById(R.id.etOfferPrice);
		tvOfferDate = (MyFontTextView) findViewById(R.id.tvOfferDate);
		tvOfferTime = (MyFontTextView) findViewById(R.id.tvOfferTime);
		btnOfferSubmit = (MyFontButton) findViewById(R.id.btnOfferSubmit);
		tvOfferDate.setOnClickListener(this);
		tvOfferTime.setOnClickListener(this);
		btnOfferSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The current date and time only seed the pickers' starting values; a new Calendar is made
		// on every click, the submit included.
		Calendar c = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.tvOfferDate:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					// DatePicker months count from 0, so month + 1 is written: month 2 and day 9
					// give "-03-09". Locale.ENGLISH keeps ASCII digits whatever the device locale
					// is.
					tvOfferDate.setText(String.format(Locale.ENGLISH,
							"%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.tvOfferTime:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// The picker is in 24-hour mode (last argument true), so hour 9 and minute 5
					// give "09:05" and hour 21 gives "21:05".
					tvOfferTime.setText(String.format(Locale.ENGLISH,
							"%02d:%02d", hour, minute));
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			break;

		case R.id.btnOfferSubmit:
			// Checks run in form order and stop at the first empty field, so each press shows at
			// most one toast. Text is not trimmed, so a single space passes.
			if (TextUtils.isEmpty(etOfferFrom.getText().toString())) {
				AndyUtils.showToast(getString(R.string.error_empty_from), this);
			} else if (TextUtils.isEmpty(etOfferTo.getText().toString())) {
				AndyUtils.showToast(getString(R.string.error_empty_to), this);
			} else if (TextUtils.isEmpty(tvOfferDate.getText().toString())) {
				AndyUtils.showToast(getString(R.string.error_empty_date), this);
			} else if (TextUtils.isEmpty(tvOfferTime.getText().toString())) {
				AndyUtils.showToast(getString(R.string.error_empty_time), this);
			} else if (TextUtils.isEmpty(etOfferPrice.getText().toString())) {
				AndyUtils.showToast(getString(R.string.error_empty_price), this);
			} else {
				offerRide();
			}
			break;

		default:
			break;
		}
	}

	private void offerRide() {
		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "",
					getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/offer_ride");
			map.put("id", helper.getUserId());
			map.put("token", helper.getSessionToken());
			map.put("from_address", etOfferFrom.getText().toString());
			map.put("to_address", etOfferTo.getText().toString());
			map.put("date", tvOfferDate.getText().toString());
			map.put("time", tvOfferTime.getText().toString());
			map.put("price", etOfferPrice.getText().toString());
			// Every value goes in the map as its own field, unlike the GET screens that build a
			// query string; service code 48 matches the case in onTaskCompleted.
			new HttpRequester(this, map, 48, this);
		}
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case 48:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log(TAG, "offer ride response" + response);
			if (content.isSuccess(response)) {
				AndyUtils.showToast(getString(R.string.toast_offer_success), this);
				// Ending the screen drops the entered values; nothing from the form is kept.
				finish();
			} else {
				// The form is left as entered, so the driver can correct a field and submit again.
				AndyUtils.showToast(content.getErrorMessage(response), this);
			}
			break;

		default:
			break;
		}
	}
}
