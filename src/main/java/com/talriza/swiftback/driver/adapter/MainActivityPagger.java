/*
 * Supplies four tutorial pages to a ViewPager. Each page is inflated from one layout that pairs a
 * drawable with a caption string. The constructor resolves the captions once from the activity's
 * resources. instantiateItem builds a page, adds it to the container and returns the view itself
 * as the page key; isViewFromObject compares that key by identity, and destroyItem removes the
 * view.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.widget.MyFontTextView;

public class MainActivityPagger extends PagerAdapter {

	private LayoutInflater inflater;

	/**
	 * These four drawables set getCount. The text array is indexed by the same position, so both
	 * arrays need matching lengths.
	 */
	private int[] image = {

	R.drawable.test_tut2, R.drawable.test_tut3, R.drawable.test_tut4,
			R.drawable.test_tut5 };

	private Activity activity;

	private String[] text;

	class Holder {
		ImageView ivInflaterMain;
		MyFontTextView tvInflaterUpper;

	}

	public MainActivityPagger(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		text = new String[] { activity.getString(R.string.main_welcome),
				activity.getString(R.string.main_begin_ride),
				activity.getString(R.string.main_notification),
				activity.getString(R.string.main_rate) };
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Holder holder = new Holder();

		View convertView = inflater.inflate(R.layout.inflater_mainactivity,
				container, false);
		holder.ivInflaterMain = (ImageView) convertView
				.findViewById(R.id.ivInflaterMain);
		holder.tvInflaterUpper = (MyFontTextView) convertView
				.findViewById(R.id.tvInflaterUpper);

		// the last page shows only the image
		if (position == 3) {
			// Every page is inflated fresh, so hiding the caption here never carries over to
			// another page.
			holder.tvInflaterUpper.setVisibility(View.GONE);
			holder.ivInflaterMain.setImageResource(image[position]);
		} else {

			holder.ivInflaterMain.setImageResource(image[position]);
			holder.tvInflaterUpper.setText(text[position]);
		}

		container.addView(convertView);
		return convertView;
	}
}
