/*
 * Supplies the pages of an intro ViewPager. Page 0 shows only the app-name layout. Pages 1 to 4
 * each show a heading, a subheading and an icon, taken from three parallel arrays at the same
 * index. Each page is inflated fresh in instantiateItem, added to the container and returned as
 * its own key. isViewFromObject compares that key by identity, and destroyItem removes it from the
 * container.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.widget.MyFontTextView;

public class LauncherAdapter extends PagerAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private String[] heading, subHeading;
	/**
	 * This array moves in step with heading and subHeading, so all three need the same length.
	 * getCount uses the length of heading, and instantiateItem indexes the other two arrays with
	 * the same position.
	 */
	private int[] image = { R.drawable.ic_launcher, R.drawable.icon_car,
			R.drawable.icon_doller, R.drawable.icon_people, R.drawable.icon_leaf };

	public LauncherAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Entry 0 is never displayed, because position 0 takes the app-name branch.
		heading = new String[] {
				"None",
				activity.getString(R.string.launcher_request),
				activity.getString(R.string.launcher_view),
				activity.getString(R.string.launcher_meet),
				activity.getString(R.string.launcher_save) };
		subHeading = new String[] {
				"None",
				activity.getString(R.string.launcher_subrequest),
				activity.getString(R.string.launcher_subview),
				activity.getString(R.string.launcher_submeet),
				activity.getString(R.string.launcher_subsave) };
	}

	@Override
	public int getCount() {
		return heading.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page view is itself the key that instantiateItem returns, so an identity check is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// No views are recycled here: each page gets a newly inflated view, and the Holder only
		// groups its lookups.
		Holder holder = new Holder();
		View convertView = inflater.inflate(R.layout.inflater_launcher,
				container, false);
		holder.tvLauncherHeading = (MyFontTextView) convertView
				.findViewById(R.id.tvLauncherHeading);

		holder.tvLauncherSubHeading = (MyFontTextView) convertView
				.findViewById(R.id.tvLauncherSubHeading);

		holder.ivLauncherImage = (ImageView) convertView
				.findViewById(R.id.ivLauncherImage);

		holder.llLauncherAppname = (LinearLayout) convertView
				.findViewById(R.id.llLauncherAppname);

		// Page 0 hides the heading, subheading and image and shows only the app-name block. The
		// other pages hide that block instead.
		if (position == 0) {
			holder.llLauncherAppname.setVisibility(View.VISIBLE);
			holder.tvLauncherHeading.setVisibility(View.GONE);
			holder.tvLauncherSubHeading.setVisibility(View.GONE);
			holder.ivLauncherImage.setVisibility(View.GONE);
		} else {
			holder.llLauncherAppname.setVisibility(View.GONE);
			holder.tvLauncherHeading.setText(heading[position]);
			holder.tvLauncherSubHeading.setText(subHeading[position]);
			holder.ivLauncherImage.setImageResource(image[position]);
		}
		container.addView(convertView);

		return convertView;
	}

	class Holder {
		MyFontTextView tvLauncherHeading;
		MyFontTextView tvLauncherSubHeading;
		ImageView ivLauncherImage;
		LinearLayout llLauncherAppname;
	}

}
