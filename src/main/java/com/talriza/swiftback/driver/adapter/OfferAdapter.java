/*
 * Shows a list of offers. Each row holds the source and destination addresses, the price, a
 * formatted request day, the distance and the time. getView reuses rows through a tag holder and
 * formats every field on each bind. The currency sign comes from the owning OfferListActivity's
 * helper, so that activity must have helper set before the list is drawn.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talriza.swiftback.driver.OfferListActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.Offer;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfferAdapter extends BaseAdapter {

	class Holder {

		private MyFontTextView tvOfferSource, tvOfferDest, tvOfferPrice,
				tvOfferDate, tvOfferDistance, tvOfferTime;

	}

	private List<Offer> listOffer;
	private LayoutInflater inflater;
	private OfferListActivity offerListActivity;
	/**
	 * Gives two fixed decimals: a distance of "3.456" prints as 3.46, and the unit is appended
	 * with no space. The separator characters follow the default locale.
	 */
	DecimalFormat decimalFormat=new DecimalFormat("0.00");
	
	public OfferAdapter(OfferListActivity offerListActivity,
			List<Offer> listOffer) {
		this.offerListActivity = offerListActivity;
		this.listOffer = listOffer;
		inflater = (LayoutInflater) offerListActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return listOffer.size();
	}

	@Override
	public Object getItem(int position) {
		return listOffer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.inflater_offer_list,
					parent, false);

			holder.tvOfferSource = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferSource);

			holder.tvOfferDest = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDest);

			holder.tvOfferPrice = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferPrice);

			holder.tvOfferDate = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDate);

			holder.tvOfferTime = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferTime);

			holder.tvOfferDistance = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDistance);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		Date date;
		Calendar calendar;
		Offer offer = listOffer.get(position);

		// Request dates are expected as yyyy-MM-dd; a new format object is made on every bind.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		holder.tvOfferSource.setText(offer.getSourceAdd());
		holder.tvOfferDest.setText(offer.getDestAddress());
		
		holder.tvOfferPrice.setText(offerListActivity.helper.getCurrencySign()+offer.getTotal());
		// If the request date fails to parse, it is shown as it came; the rest of the row is still
		// set from this offer.
		try {
			date = simpleDateFormat.parse(offer.getRequestDate());

			calendar = DateToCalendar(date);

			// The quoted %s passes through date formatting as literal text. String.format then
			// fills it with the suffix for the day of month, so day 5 renders as 05, then the
			// suffix returned for 5, then the English short month name. Locale.ENGLISH keeps month
			// names in English on any device.
			SimpleDateFormat sdf = new SimpleDateFormat("dd'%s' MMM",Locale.ENGLISH);
			holder.tvOfferDate.setText(String.format(sdf.format(calendar.getTime()),AndyUtils.getDayNumberSuffix(calendar.get(Calendar.DAY_OF_MONTH))));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tvOfferDate.setText(offer.getRequestDate());
		}
		// A distance that is not a number throws NumberFormatException out of getView; a bad date,
		// by contrast, is caught above.
		holder.tvOfferDistance.setText(decimalFormat.format(Double.parseDouble(offer.getDistance())) + offer.getUnit());
		holder.tvOfferTime.setText(offer.getRequestTime());

		return convertView;
	}
	
	/**
	 * Wraps the date in a Calendar in the device's default time zone so that Calendar.DAY_OF_MONTH
	 * can be read.
	 */
	public Calendar DateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
}
