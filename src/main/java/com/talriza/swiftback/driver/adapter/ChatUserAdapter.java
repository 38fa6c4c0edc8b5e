/*
 * Binds a list of ChatDriver entries to chat rows in a ListView. Each row shows the entry's full
 * name, a cached profile picture and an unread badge. The adapter keeps the caller's list by
 * reference, so getCount and getView always read its current contents. A row is inflated only when
 * no recycled view is offered, and its looked-up views travel on the view's tag in a ViewHolder so
 * later binds skip findViewById.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class ChatUserAdapter extends BaseAdapter {

	private Activity contex;
	private ArrayList<ChatDriver> listDriver;
	private LayoutInflater inflater;
	private AQuery aQuery;
	private ImageOptions imageOptions;

	public ChatUserAdapter(Activity context,
			ArrayList<ChatDriver> listDriver) {
		super();
		this.listDriver = listDriver;
		this.contex = context;
		inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQuery = new AQuery(context);
		// Every row shares these options. Pictures are cached in memory and on disk, scaled to a
		// 200-pixel target width, and replaced by the add_picture drawable when loading fails.
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.add_picture;
	}

	@Override
	public int getCount() {
		return listDriver.size();
	}

	@Override
	public Object getItem(int position) {
		return listDriver.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can't be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its three views are found once, then stored on the view's
		// tag. A recycled row takes that holder back from its tag.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inflater_chat_list, parent,
					false);
			holder = new ViewHolder();
			holder.tvChatUserName = (MyFontTextView) convertView
					.findViewById(R.id.tvChatUserName);
			holder.ivProChatUser = (CircularImageView) convertView
					.findViewById(R.id.ivProChatUser);
			holder.tvListUnread = (MyFontTextView) convertView
					.findViewById(R.id.tvListUnread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatDriver data = listDriver.get(position);
		holder.tvChatUserName.setText(data.getFullName());
		// The view with id pBar is used as the progress indicator while this picture loads.
		aQuery.id(holder.ivProChatUser).progress(R.id.pBar)
				.image(data.getPicture(), imageOptions);
		// Both branches set visibility because a recycled row may still show the badge of the
		// entry it held before. For example, 3 unread shows "3", while 0 or a negative count hides
		// the badge.
		if (data.getUnread() > 0) {
			holder.tvListUnread.setVisibility(View.VISIBLE);
			holder.tvListUnread.setText(String.valueOf(data.getUnread()));
		} else {
			holder.tvListUnread.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private MyFontTextView tvChatUserName, tvListUnread;
		private CircularImageView ivProChatUser;
	}

}
