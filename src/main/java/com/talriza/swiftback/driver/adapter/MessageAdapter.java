/*
 * Binds a chat history to a PinnedSectionListView, mixing message bubbles with day header rows. A
 * set of positions supplied by the caller marks which rows are headers, and getItemViewType checks
 * that set. getView inflates or recycles the matching layout. It then either fills a bubble with
 * the picture, unescaped text and time and aligns it through setAlignment, or labels a header as
 * today, yesterday or a formatted day. Header rows still read the Message at their own list
 * position to get the day. The holder and sectionHolder fields are overwritten on every getView
 * call and refer only to the row being bound.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Message;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.hb.views.PinnedSectionListView;
import com.mikhaellopez.circularimageview.CircularImageView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;

public class MessageAdapter extends BaseAdapter implements 
PinnedSectionListView.PinnedSectionListAdapter {

	private List<Message> listMessge;
	private Activity activity;
	private LayoutInflater inflater;
	private Holder holder;
	public static final int DIRECTION_INCOMING = 0;
	public static final int DIRECTION_OUTGOING = 1;
	private AQuery aQuery;
	private ImageOptions imageOptions;
	private ChatDriver chatDriver;

	/**
	 * dateFormat renders the hour and minute shown under a bubble, where 'hh' is a 12-hour clock;
	 * formatter parses the sent-time string from the model before that.
	 */
	SimpleDateFormat dateFormat,formatter;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	/**
	 * The set is held by reference, not copied. Positions the caller adds later change row types
	 * on the next layout, and every position in it must also exist in the message list.
	 */
	TreeSet<Integer> mSeparatorsSet;

	public MessageAdapter(Activity activity, List<Message> listMessage,
			ChatDriver chatDriver,TreeSet<Integer> mSeparatorsSet) {

		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listMessge = listMessage;
		dateFormat = new SimpleDateFormat("hh:mm");
		formatter = new SimpleDateFormat("dd-mM-yyyy hh:mm");
		aQuery = new AQuery(activity);
		// Chat pictures are cached in memory and on disk, downsampled to 200 pixels wide, and
		// replaced by add_picture when loading fails.
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.add_picture;
		this.chatDriver = chatDriver;
		this.mSeparatorsSet = mSeparatorsSet;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getViewTypeCount reports two types, so the ListView only hands back a convertView
		// inflated for the same type, and the getTag casts below match.
		final int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.list_item_message,
						parent, false);

				holder = new Holder();
				holder.txtMessage = (EmojiconTextView) convertView
						.findViewById(R.id.txtMessage);
				holder.contentWithBG = (LinearLayout) convertView
						.findViewById(R.id.contentWithBackground);
				holder.content = (LinearLayout) convertView
						.findViewById(R.id.content);
				holder.txtInfo = (MyFontTextView) convertView
						.findViewById(R.id.txtInfo);
				holder.ivCornerRight = (ImageView) convertView
						.findViewById(R.id.ivCornerRight);
				holder.ivCornerLeft = (ImageView) convertView
						.findViewById(R.id.ivCornerLeft);
				holder.tvMessageTime = (MyFontTextView) convertView
						.findViewById(R.id.tvMessageTime);
				holder.ivMessagePic = (CircularImageView) convertView
						.findViewById(R.id.ivMessagePic);

				convertView.setTag(holder);
				break;

			case TYPE_SEPARATOR:
				sectionHolder = new SectionViewHolder();
				convertView = inflater.inflate(R.layout.message_section,
						parent, false);
				sectionHolder.tvMsgSection = (MyFontTextView) convertView.findViewById(R.id.tvMsgSection);
				
				convertView.setTag(sectionHolder);
			}

		} else {
			switch (type) {
			case TYPE_ITEM:
				holder = (Holder) convertView.getTag();
				break;

			case TYPE_SEPARATOR:
				sectionHolder = (SectionViewHolder) convertView.getTag();
				
			}

		}
		
		switch (type) {
		case TYPE_ITEM:
			Message message = listMessge.get(position);
			// Only a value of 1 means outgoing; any other number is laid out as incoming. A
			// non-numeric value throws NumberFormatException out of getView.
			int direction = Integer.parseInt(message.getMyMessage());

			if (holder.txtMessage != null) {
				 holder.txtMessage.setTextColor(activity.getResources()
				 .getColor(R.color.white));

				// The same driver picture is requested for every bubble. pBar is shown while it
				// loads, and setAlignment later hides the picture for outgoing rows.
				aQuery.id(holder.ivMessagePic)
						.progress(R.id.pBar)
						.image(chatDriver.getPicture(), imageOptions);
				
				try {
					
					// The text comes back Java-escaped, as MessageActivity sent it, and is
					// Java-unescaped, e.g. "caf\\u00E9" becomes "café". A failure here also skips
					// the time, so the recycled row keeps its old time.
					holder.txtMessage.setText(
							StringEscapeUtils.unescapeJava(message.getMessage())
					);
					
					// Only hours and minutes are shown here, so the day comes from the nearest
					// header row.
					Date date=formatter.parse(message.getSentTime());
					holder.tvMessageTime.setText(dateFormat.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
			// This runs on every bind, new or recycled, because a recycled row's layout params
			// still carry the previous message's direction.
			setAlignment(holder, direction);
			
			break;

		case TYPE_SEPARATOR:
			Message separatorMessage = listMessge.get(position);
			// Today is turned into a yyyy-MM-dd string so it can be compared as text with the
			// message's day.
			Date currentDate = new Date();
			Date returnDate = new Date();
			DateFormat dayFormat;
			String stringDate = "";
			dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			stringDate = dayFormat.format(currentDate);
			
			try {
				// Parsing and then re-formatting reduces the sent time to its day.
				// SimpleDateFormat.parse stops at the end of the pattern, so a trailing time part
				// is ignored. If parsing fails, the header keeps whatever text the recycled view
				// already had.
				String messageDate=dayFormat.format(dayFormat.parse(separatorMessage.getSentTime()));
				
				if (messageDate.equals(stringDate)) {
					sectionHolder.tvMsgSection.setText(activity.getString(R.string.text_today));
					
				} else if (messageDate.equals(getYesterdayDateString())) {
					sectionHolder.tvMsgSection.setText(activity.getString(R.string.text_yesterday));

				} else {
					
					try {

						// This repeats the parse above on the same string, so it succeeds here.
						// The result is shown as the day, the short month name and the year.
						returnDate = dayFormat.parse(separatorMessage.getSentTime());

					} catch (ParseException e) {

						e.printStackTrace();

					}
					SimpleDateFormat pinnedDate = new SimpleDateFormat("dd-MMM-yyyy");
					
					sectionHolder.tvMsgSection.setText(pinnedDate.format(returnDate));

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			break;
		}

		
		return convertView;
	}

	@Override
	public int getCount() {
		return listMessge.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessge.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		// Keeps two pools of recycled views, one per type. ListView needs type ids from 0 up to
		// this count minus one, which TYPE_ITEM and TYPE_SEPARATOR meet.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	/**
	 * Lays a bubble out for one direction by rewriting every property the other direction changes:
	 * margins, gravity, parent-alignment rules, corner and picture visibility, and background. A
	 * recycled row is therefore fully switched, whichever direction it held before.
	 */
	private void setAlignment(Holder holder, int direction) {

		if (direction == DIRECTION_OUTGOING) {

			LinearLayout.LayoutParams contentWithBGParams = (LinearLayout.LayoutParams) holder.contentWithBG
					.getLayoutParams();

			// The negative right margin pulls the bubble 8 pixels past its parent's edge, and the
			// 50-pixel left margin keeps outgoing bubbles off the opposite side.
			contentWithBGParams
					.setMargins(50, 0, -8, 0);
			contentWithBGParams.gravity = Gravity.RIGHT;

			holder.contentWithBG.setLayoutParams(contentWithBGParams);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content
					.getLayoutParams();
			// Passing 0 removes the opposite rule. With both ALIGN_PARENT rules set,
			// RelativeLayout would stretch the content across the row.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.content.setLayoutParams(lp);

			holder.ivCornerRight.setVisibility(View.VISIBLE);
			holder.ivCornerLeft.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the picture's space in the layout.
			holder.ivMessagePic.setVisibility(View.INVISIBLE);

			LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.txtInfo
					.getLayoutParams();
			infoParams.gravity = Gravity.RIGHT;
			holder.txtInfo.setLayoutParams(infoParams);

			if (holder.txtMessage != null) {
				holder.contentWithBG
						.setBackgroundResource(R.drawable.round_chat_green);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.txtMessage
						.getLayoutParams();
				params.setMargins(0, 0, 10, 0);
				params.gravity = Gravity.LEFT;

				holder.txtMessage.setLayoutParams(params);

				LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.tvMessageTime
						.getLayoutParams();
				timeParams.gravity = Gravity.RIGHT;

				holder.tvMessageTime.setLayoutParams(timeParams);

			} else {

				// When the row has no message text view, the background is cleared instead of
				// drawn as a bubble.
				holder.contentWithBG
						.setBackgroundResource(android.R.color.transparent);

			}

		} else {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentWithBG
					.getLayoutParams();
			params.gravity = Gravity.LEFT;
			params.setMargins(-8, 0, 50, 0);
			holder.contentWithBG.setLayoutParams(params);

			holder.ivCornerLeft.setVisibility(View.VISIBLE);

			holder.ivCornerRight.setVisibility(View.GONE);

			holder.ivMessagePic.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content
					.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.content.setLayoutParams(lp);

			LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.txtInfo
					.getLayoutParams();
			infoParams.gravity = Gravity.LEFT;
			holder.txtInfo.setLayoutParams(infoParams);

			if (holder.txtMessage != null) {

				holder.contentWithBG
						.setBackgroundResource(R.drawable.round_grey_chat);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.txtMessage
						.getLayoutParams();
				params2.setMargins(10, 0, 0, 0);
				params2.gravity = Gravity.LEFT;
				holder.txtMessage.setLayoutParams(params2);

				LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.tvMessageTime
						.getLayoutParams();
				timeParams.gravity = Gravity.LEFT;

				holder.tvMessageTime.setLayoutParams(timeParams);

			} else {
				holder.contentWithBG
						.setBackgroundResource(android.R.color.transparent);

			}
		}
	}

	/**
	 * Caches a separator row's day label as the view's tag.
	 */
	class SectionViewHolder {

		 MyFontTextView tvMsgSection;
	}

	/**
	 * Caches a bubble row's child views as the row's tag, so recycled rows skip findViewById.
	 */
	private class Holder {

		private MyFontTextView txtInfo, tvMessageTime;

		private EmojiconTextView txtMessage;

		private LinearLayout content, contentWithBG;

		private ImageView ivCornerRight, ivCornerLeft;

		private CircularImageView ivMessagePic;

	}

	private SectionViewHolder sectionHolder;

	

	/**
	 * Calendar.add rolls across month and year boundaries, so the first day of a month yields the
	 * last day of the previous month.
	 */
	private String getYesterdayDateString() {	
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return dateFormat.format(cal.getTime());
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SEPARATOR;
	}



}
