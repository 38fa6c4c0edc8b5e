/*
 * Lists ride requests, one row per RequestDetail. Each row shows the client photo, name and
 * rating, the pickup and drop-off addresses, a rounded distance and the cost. A row has two
 * actions. Accepting sends a local broadcast carrying the row's position and the whole request
 * list for another component to handle. The map button starts a view intent for a directions link
 * from the client's position to the client's destination. The list is held by reference, so the
 * caller's changes appear after notifyDataSetChanged.
 */
package com.talriza.swiftback.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.talriza.swiftback.driver.MapActivity;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.talriza.swiftback.driver.widget.MyFontTextViewTitle;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class MyRequestAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView, so it is only valid for the row currently being bound.
	 */
	private ViewHolder holder;
	public static int seletedPosition = 0;
	private LayoutInflater inflater;
	private AQuery aQuery;
	private ArrayList<RequestDetail> myAllRequest;
	private RequestDetail requestDetail;
	/**
	 * Serves as the Context for inflating and broadcasting, and starts the map activity.
	 */
	private MapActivity con;

	public MyRequestAdapter(MapActivity context,
			ArrayList<RequestDetail> myAllRequest) {
		this.myAllRequest = myAllRequest;
		con = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myAllRequest.size();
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_request,
					parent, false);

			holder = new ViewHolder();

			holder.client_image_view = (CircularImageView) convertView
					.findViewById(R.id.client_image_view);

			holder.client_name = (MyFontTextViewTitle) convertView
					.findViewById(R.id.client_name);

			holder.myFontTextView_dest = (MyFontTextView) convertView
					.findViewById(R.id.myFontTextView_dest);

			holder.myFontTextView_distance = (MyFontTextView) convertView
					.findViewById(R.id.myFontTextView_distance);

			

			holder.myFontTextView_rate = (MyFontTextView) convertView
					.findViewById(R.id.myFontTextView_rate);

			holder.myFontTextView_source = (MyFontTextView) convertView
					.findViewById(R.id.myFontTextView_source);

			holder.tvClientRating = (RatingBar) convertView
					.findViewById(R.id.tvClientRating);

			holder.circularImageView_accept_trip = (CircularImageView) convertView
					.findViewById(R.id.circularImageView_accept_trip);
			holder.btnRequestOpenMap = (MyFontButton) convertView.findViewById(R.id.btnRequestOpenMap);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		requestDetail = myAllRequest.get(position);
		// A new AQuery is bound to this row's view on each bind. The image call below caches the
		// photo in memory and on disk.
		aQuery = new AQuery(convertView);

		holder.client_name.setText(requestDetail.getClientName() + "");

		holder.client_image_view.setTag(position);
		holder.myFontTextView_source.setText(requestDetail.getSource_address());
		holder.myFontTextView_dest.setText(requestDetail.getDest_address());
		// Total distance arrives as text and is rounded to a whole number. For example, "12.6"
		// becomes 13 and shows as "13 KM". A non-numeric value throws NumberFormatException.
		long finaltotaldistance = Math.round(Double.parseDouble(requestDetail.getTotal_distance()));

		holder.myFontTextView_distance.setText(finaltotaldistance + " KM");

		holder.myFontTextView_rate.setText("$" + requestDetail.getTrip_cost());

		aQuery.id(holder.client_image_view).image(requestDetail.getClientProfile(),true,true);
		
		

		holder.tvClientRating.setRating(requestDetail.getClientRating());

		// Listeners are replaced on each bind, so the captured position always belongs to the row
		// now shown, even after recycling. The map click reads myAllRequest by that position
		// rather than the requestDetail field, which may already point at another row.
		holder.circularImageView_accept_trip
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// 1 is the response code sent for accepting; the receiver decides what it
						// means.
						sendBroadCastResponseToRequest(position, 1);

					}
				});
		
		holder.btnRequestOpenMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open map
				openGoogleMap(myAllRequest.get(position));				
			}
		});	

		return convertView;
	}

	private class ViewHolder {
		CircularImageView circularImageView_accept_trip, client_image_view;

		MyFontTextView myFontTextView_source, myFontTextView_dest,
				myFontTextView_distance,  myFontTextView_rate;

		MyFontTextViewTitle client_name;

		RatingBar tvClientRating;

		private MyFontButton btnRequestOpenMap;

	}

	
   /**
    * Builds a directions URL with saddr set to the client's latitude,longitude and daddr set to
    * the client's destination coordinates. ACTION_VIEW lets any app that handles the link open it.
    */
   private void openGoogleMap(RequestDetail requestDetail) {
		
		// Opens Google Map
		final Intent navigation = new Intent(
				android.content.Intent.ACTION_VIEW, Uri
						.parse("http://maps.google.com/maps?saddr="+requestDetail.getClientLatitude()+","+requestDetail.getClientLongitude()+"&daddr="+requestDetail.getClient_d_latitude()+","+requestDetail.getClient_d_longitude()));

		con.startActivity(navigation);
	}
	/**
	 * Sends the action "request_request" through LocalBroadcastManager, so only receivers
	 * registered in this process get it. The full list travels as parcelables, so the receiver can
	 * look up the request by position.
	 */
	private void sendBroadCastResponseToRequest(int position, int response) {

		Intent respond_request_intent = new Intent("request_request");
		respond_request_intent.putExtra("position", position);
		respond_request_intent.putExtra("response", response);
		respond_request_intent.putParcelableArrayListExtra("all_request",
				myAllRequest);

		LocalBroadcastManager.getInstance(con).sendBroadcast(
				respond_request_intent);
	}

}
