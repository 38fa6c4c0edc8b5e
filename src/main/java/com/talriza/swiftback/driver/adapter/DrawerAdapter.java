/*
 * Fills the navigation drawer. Each ApplicationPages entry gives a row its title, while the icon
 * is chosen only by row position, and only the row at position 4 can show an unread count. Rows
 * are recycled through a ViewHolder kept on each view's tag. The holder in use is also written to
 * a field that each getView call overwrites before reading it.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.ApplicationPages;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ApplicationPages> arrayListApplicationPages;
	private AQuery aQuery;
	private ImageOptions imageOptions;
	/**
	 * Every getView call overwrites this with the holder of the row being bound. It carries
	 * nothing from one call to the next.
	 */
	private ViewHolder holder;

	public DrawerAdapter(Context ctx,
			ArrayList<ApplicationPages> arrayListApplicationPages) {
		this.arrayListApplicationPages = arrayListApplicationPages;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQuery = new AQuery(ctx);
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.ic_launcher;
	}

	@Override
	public int getCount() {
		return arrayListApplicationPages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_item, parent, false);
			holder = new ViewHolder();
			holder.tvMenuItem = (MyFontTextView) convertView
					.findViewById(R.id.tvMenuItem);
			holder.ivMenuImage = (ImageView) convertView
					.findViewById(R.id.ivMenuImage);
			holder.tvDrawerUnread = (MyFontTextView) convertView
					.findViewById(R.id.tvDrawerUnread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMenuItem.setText(arrayListApplicationPages.get(position)
				.getTitle());
		// a recycled row drops the unread badge it may carry; position 4 sets its own below
		holder.tvDrawerUnread.setVisibility(View.GONE);

		// Icons are fixed to positions 0 to 10, so the order of the list passed in must match this
		// mapping. Reordering the entries moves the titles but not the icons.
		if (position == 0) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.launch_arrow);
		}
		else if (position == 1) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.advance);
		} else if (position == 2) {
			aQuery.id(holder.ivMenuImage).image(
					R.drawable.ic_turned_in_white_3x);
		} else if (position == 3) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.leaderbord);
		} else if (position == 4) {
			// Position 4 reads its own entry's unread count. A count of 5 shows "5", and 0 or less
			// hides the badge.
			if (arrayListApplicationPages.get(position).getUnRead() > 0) {
				holder.tvDrawerUnread.setText(String
						.valueOf(arrayListApplicationPages.get(position)
								.getUnRead()));
				holder.tvDrawerUnread.setVisibility(View.VISIBLE);
			} else
				holder.tvDrawerUnread.setVisibility(View.GONE);
			aQuery.id(holder.ivMenuImage).image(R.drawable.ic_chat_white);
		} else if (position == 5) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.icon_slider_profile);
		} else if (position == 6) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.history);
		} else if (position == 7) {
			aQuery.id(holder.ivMenuImage).image(
					R.drawable.icon_slider_settings);
		} else if (position == 8) {
			aQuery.id(holder.ivMenuImage)
					.image(R.drawable.icon_mail_white);
		} else if (position == 9) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.about);
		} else if (position == 10) {
			aQuery.id(holder.ivMenuImage).image(R.drawable.share);
		} else if (position == arrayListApplicationPages.size() - 1) {
			aQuery.id(holder.ivMenuImage).image(
					R.drawable.nav_logout);
		}
		return convertView;
	}

	class ViewHolder {

		public MyFontTextView tvMenuItem, tvDrawerUnread;
		public ImageView ivMenuImage;

	}
}
