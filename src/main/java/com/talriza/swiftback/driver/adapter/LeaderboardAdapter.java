/*
 * Binds leaderboard entries to ListView rows. Each row shows "rank. name", the points value, a
 * cached profile picture and a medal badge chosen by row position. Rows are recycled through a
 * Holder stored on each view's tag. The adapter keeps the caller's list by reference, so the
 * list's current order decides which rows get medals.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.LeaderboardActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.LeaderBoard;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {
	private LeaderboardActivity leaderboardActivity;
	private List<LeaderBoard> list;
	private LayoutInflater inflater;
	private AQuery aQuery;
	private ImageOptions imageOptions;

	public LeaderboardAdapter(LeaderboardActivity leaderboardActivity,
			List<LeaderBoard> leaderBoards) {
		this.leaderboardActivity = leaderboardActivity;
		this.list = leaderBoards;
		inflater = (LayoutInflater) leaderboardActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQuery = new AQuery(leaderboardActivity);
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		// Pictures are cached in memory and on disk, scaled to a 200-pixel target width, and
		// replaced by add_picture when loading fails.
		imageOptions.fallback = R.drawable.add_picture;
	}

	@Override
	public int getCount() {
		return list.size();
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.inflater_leaderboard,
					parent, false);
			holder.tvLeaderName = (MyFontTextView) convertView
					.findViewById(R.id.tvLeaderName);
			holder.tvSwiftPoint = (MyFontTextView) convertView
					.findViewById(R.id.tvSwiftPoints);
			holder.ivProfileDriver = (CircularImageView) convertView
					.findViewById(R.id.ivProfileDriver);
			holder.ivBadge = (ImageView) convertView.findViewById(R.id.ivBadge);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LeaderBoard leaderBoard = list.get(position);
		// The rank comes from the entry, not from the row position. An entry with rank 7 shows "7.
		// " followed by its walker name.
		holder.tvLeaderName.setText(leaderBoard.getRank() + ". "
				+ leaderBoard.getWalkerName());

		holder.tvSwiftPoint.setText(leaderBoard.getSwiftPoint());
		// The view with id pBar is used as the progress indicator while the picture loads.
		aQuery.id(holder.ivProfileDriver).progress(R.id.pBar)
				.image(leaderBoard.getPicture(), imageOptions);

		// The badge depends on the row index, not on the stored rank. Index 0 gets gold, 1 and 2
		// get silver, and 3 and 4 get bronze. The list must already be sorted by rank for the
		// badges to match the ranks shown.
		switch (position) {
		case 0:
			holder.ivBadge.setBackgroundResource(R.drawable.golden);
			break;
		case 1:
			holder.ivBadge.setBackgroundResource(R.drawable.silver);
			break;
		case 2:
			holder.ivBadge.setBackgroundResource(R.drawable.silver);
			break;
		case 3:
			holder.ivBadge.setBackgroundResource(R.drawable.bronze);
			break;
		case 4:
			holder.ivBadge.setBackgroundResource(R.drawable.bronze);
			break;

		default:
			// Rows from index 5 on replace any medal background left on a recycled row with a
			// transparent color.
			holder.ivBadge.setBackgroundColor(Color.TRANSPARENT);
			break;
		}

		return convertView;
	}

	private class Holder {
		private MyFontTextView tvLeaderName, tvSwiftPoint;
		private CircularImageView ivProfileDriver;
		private ImageView ivBadge;

	}
}
