/*
 * Shows confirmed offers in a ListView. Each row binds the route, a formatted request date, the
 * time, the distance with its unit, the total with a currency sign, and the owner's name, picture
 * and rating. Tapping "mark complete" passes the row position to
 * OfferListActivity.showCompleteDialoge. Tapping the chat icon builds a ChatDriver from the
 * offer's owner and starts MessageActivity with it under the "chatDriver" extra. The constructor
 * reads the stored user from DBHelper once, and all pictures load through one AQuery with shared
 * cache options.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.MessageActivity;
import com.talriza.swiftback.driver.OfferListActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Offer;
import com.talriza.swiftback.driver.model.Owner;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InflaterConformedOffer extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Offer> listOffer;
	private OfferListActivity offerListActivity;
	private DBHelper dbHelper;
	private User user;
	private ImageOptions imageOptions;
	private AQuery aQuery;
	/**
	 * Each chat tap overwrites this just before sending it in an intent, so the field only holds
	 * the most recent contact.
	 */
	private ChatDriver chatDriver;
	/**
	 * Keeps two fixed decimals. A distance of "3.456" shows as 3.46 and "2" as 2.00, each followed
	 * by the unit.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public InflaterConformedOffer(OfferListActivity activity,
			List<Offer> listOffer) {
		this.offerListActivity = activity;
		this.listOffer = listOffer;
		inflater = (LayoutInflater) offerListActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbHelper = new DBHelper(offerListActivity);
		user = dbHelper.getUser();
		imageOptions = new ImageOptions();
		aQuery = new AQuery(offerListActivity);
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.add_picture;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up only when a row is first inflated. After that the holder comes back
		// from the recycled view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.inflater_conformed_offer,
					parent, false);
			holder.tvOfferSource = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferSource);
			holder.tvOfferDest = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDest);
			holder.tvOfferDate = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDate);
			holder.tvOfferTime = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferTime);
			holder.tvOfferDistance = (MyFontTextView) convertView
					.findViewById(R.id.tvOfferDistance);

			holder.tvConformedName = (MyFontTextView) convertView
					.findViewById(R.id.tvConformedName);

			holder.tvMarkcomplete = (MyFontTextView) convertView
					.findViewById(R.id.tvMarkcomplete);

			holder.ivOfferConformedImage = (CircularImageView) convertView
					.findViewById(R.id.ivOfferConformedImage);

			holder.ivOfferConformedChat = (ImageView) convertView
					.findViewById(R.id.ivOfferConformedChat);

			holder.ratingConformed = (RatingBar) convertView
					.findViewById(R.id.ratingConformed);
			holder.tvMarkcomplete = (MyFontTextView) convertView
					.findViewById(R.id.tvMarkcomplete);

			holder.tvConfirmedPrice = (MyFontTextView) convertView
					.findViewById(R.id.tvConfirmedPrice);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Offer offer = listOffer.get(position);
		// Request dates arrive as yyyy-MM-dd and are shown as the day with its suffix plus the
		// English short month name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		holder.tvOfferSource.setText(offer.getSourceAdd());
		holder.tvOfferDest.setText(offer.getDestAddress());
		// Only the date is bound inside this try. When the request date doesn't parse, it is shown
		// as it came and the rest of the row is still bound to this offer.
		try {
			date = dateFormat.parse(offer.getRequestDate());

			// The pattern leaves %s after the two-digit day. String.format then fills it with
			// whatever AndyUtils.getDayNumberSuffix returns for the day of month, and the English
			// short month name follows.
			Calendar cal = DateToCalendar(date);
			SimpleDateFormat sdf = new SimpleDateFormat("dd'%s' MMM", Locale.ENGLISH);
			holder.tvOfferDate.setText(String.format(sdf.format(cal.getTime()),
					AndyUtils.getDayNumberSuffix(cal.get(Calendar.DAY_OF_MONTH))));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tvOfferDate.setText(offer.getRequestDate());
		}
		// The distance must be a numeric string. Only ParseException is caught above.
		holder.tvOfferDistance.setText(decimalFormat.format(Double
				.parseDouble(offer.getDistance()))
				+ offer.getUnit());
		holder.tvOfferTime.setText(offer.getRequestTime());

		// The listener is reset on every bind so it reports the position the row shows now, not
		// the one it was created for. The activity resolves the offer from that index.
		holder.tvMarkcomplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				offerListActivity.showCompleteDialoge(position);
			}
		});

		final Owner owner = offer.getOwner();
		// The currency sign from the activity's helper is joined directly to the raw total, with
		// no separator and no decimal formatting.
		holder.tvConfirmedPrice.setText(offerListActivity.helper.getCurrencySign() +  offer.getTotal());
		// Both branches set the name, picture and rating, so a recycled row never keeps a previous
		// owner's details. With no owner, the name is blank, the placeholder picture shows and the
		// rating drops to 0.
		if (owner != null) {
			holder.tvConformedName.setText(owner.getName());
			holder.ivOfferConformedImage.setBorderColor(offerListActivity
					.getResources().getColor(R.color.color_app_dark));
			holder.ivOfferConformedImage.setBorderWidth(2f);
			aQuery.id(holder.ivOfferConformedImage).progress(R.id.pBar)
					.image(owner.getPicture(), imageOptions);
			
			// The rating shown is the owner's getFututreRating value.
			holder.ratingConformed.setRating(owner.getFututreRating());
		} else {
			holder.tvConformedName.setText("");
			aQuery.id(holder.ivOfferConformedImage).image(R.drawable.add_picture);
			holder.ratingConformed.setRating(0);
		}
		
		holder.ivOfferConformedChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no owner there is nobody to chat with.
				if (owner == null) {
					return;
				}
				// A new ChatDriver is built on each tap from the owner captured when this row was
				// bound. The name joins first and last name with a single space.
				chatDriver = new ChatDriver();
				chatDriver.setEmail(owner.getEmail());
				chatDriver.setFullName(owner.getName() + " " + owner.getLastName());
				chatDriver.setPicture(owner.getPicture());
				chatDriver.setId(owner.getOwnerId());
				chatDriver.setPhone(owner.getPhone());
				
				Intent intent = new Intent(offerListActivity, MessageActivity.class);
				intent.putExtra("chatDriver", chatDriver);
				offerListActivity.startActivity(intent);
			}
		});

		return convertView;

	}

	/**
	 * Wraps the date in a Calendar using the device's default time zone and locale, so single
	 * fields such as the day of month can be read from it.
	 */
	public Calendar DateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	class Holder {
		private MyFontTextView tvOfferDate, tvOfferDest, tvOfferSource,
				tvOfferTime, tvOfferDistance, tvConformedName, tvMarkcomplete, tvConfirmedPrice;
		
		private CircularImageView ivOfferConformedImage;
		private RatingBar ratingConformed;
		private ImageView ivOfferConformedChat;

	}

}
