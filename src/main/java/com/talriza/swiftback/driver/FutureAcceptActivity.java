/*
 * Shows one ride offer to a driver, either scheduled or immediate, and lets the driver accept it,
 * cancel it, chat with the rider or open the route in an external map. onCreate reads the Future
 * and the request type from the intent, binds the views, fills them through setData and sets up
 * the map, whose addMarker sends two Directions requests. Each network call goes through
 * HttpRequester with a service code, and onTaskCompleted dispatches on that code: 4 for the accept
 * response, 28 for the cancel response, and 32 and 33 for the two route polylines. The details,
 * the map, the request builders and the click handlers all read the same future field, so it has
 * to be set before any of them run.
 */
package com.talriza.swiftback.driver;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.adapter.RequestRatingAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.BeanRoute;
import com.talriza.swiftback.driver.model.BeanStep;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.model.Owner;
import com.talriza.swiftback.driver.model.Rating;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself is the click listener for every registered view, through onClick, and the
 * HttpRequester callback, through onTaskCompleted.
 */
public class FutureAcceptActivity extends ActionBarBaseActivitiy {

	private static final int PAGE_SIZE = 10;

	/**
	 * Read by setData, addMarker, the request builders, openGoogleMap and the chat and accept
	 * handlers, and none of them check it for null.
	 */
	private Future future;
	private User user;
	private DBHelper dbHelper;
	private PreferenceHelper helper;
	private ChatDriver chatDriver;
	private AQuery aQuery;
	private ParseContent parseContent;
	private ImageOptions imageOptions;
	/**
	 * Decides what the main button does. ALL_REQUEST makes it accept through respondRequest(1),
	 * and every other value makes it cancel through cancelFutureRequest. It defaults to 0 when the
	 * extra is absent.
	 */
	private int requestType;

	private SlidingDrawer slidingReviewRequest;
	private Button btnChatAdvance;
	private CircularImageView ivFutureClientPic;
	private MyFontTextView tvFutureClientName,
			tvFutureClientDate, tvFutureClientTime, tvFutureClientDistance,
			tvFutureCost, tvFuturPassangerNumber, tvLableNote;
	private MyFontButton btnFutureAccept;
	private MyFontTextView tvFutureClientFrom, tvFutureClientTo,tvFutureOpenMap;
	private MyFontTextView  tvFutureNote; 
	private LinearLayout llButtonAccept, llDate;
	private View viewDate;
	private ImageView ivFuturPaymentMode;
	private RatingBar ratingClientFuture;
	private GoogleMap mMap;
	/**
	 * Each line is kept so that a later route response for the same code can remove it before
	 * drawing the new one.
	 */
	private Polyline polyLineClient, polyLineDest;
	private ArrayList<LatLng> pointsClient, pointsDest;
	private PolylineOptions  lineOptionsClient, lineOptionsDest;

	
	/**
	 * The owner's ratings, shown one per page in the ViewPager. It stays null when no future was
	 * passed.
	 */
	private List<Rating> listRatings;
	private RequestRatingAdapter ratingAdapter;
	
	private RelativeLayout rlRat,rlPagger;
	private MyFontTextView tvNumRating,tvOfferGender,tvOfferBio, tvOfferOcupattion,viewPassanger;
	private ImageView ivArrowDoc,ivArrowLocation,ivArrowPerson,ivDoc,ivLocation,ivPerson,
	ivRateArrowRight,ivRateArrowLeft, ivRate, ivArrowRate, ivNoRating;
	
	private ViewPager requestRatePagger;
	private LinearLayout llOfferLocaion,llOfferDoc,llPerson,llAcceptDetail,llPassanger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_future_accept);

		Intent intent = getIntent();
		requestType = intent.getIntExtra(AndyConstants.REQUEST_TYPE, 0);
		// When no ride data was passed, setData, the map markers and the ratings are skipped.
		future = (Future) intent.getSerializableExtra("futur_data");

		slidingReviewRequest = (SlidingDrawer) findViewById(R.id.slidingReviewRequest);

		// The drawer starts open so the ride details show without a swipe.
		if (!slidingReviewRequest.isOpened())
			slidingReviewRequest.open();

		tvFutureClientName = (MyFontTextView) findViewById(R.id.tvFutureClientName);
		tvFutureClientFrom = (MyFontTextView) findViewById(R.id.tvFutureClientFrom);
		tvFutureClientTo = (MyFontTextView) findViewById(R.id.tvFutureClientTo);
		tvFutureClientDate = (MyFontTextView) findViewById(R.id.tvFutureClientDate);
		tvFutureClientTime = (MyFontTextView) findViewById(R.id.tvFutureClientTime);
		tvFutureClientDistance = (MyFontTextView) findViewById(R.id.tvFutureClientDistance);
		tvFutureCost = (MyFontTextView) findViewById(R.id.tvFutureCost);
		tvFuturPassangerNumber = (MyFontTextView) findViewById(R.id.tvFuturPassangerNumber);
		

		btnFutureAccept = (MyFontButton) findViewById(R.id.btnFutureAccept);
		// All clicks reach onClick, which switches on the view id.
		btnFutureAccept.setOnClickListener(this);

		ivFutureClientPic = (CircularImageView) findViewById(R.id.ivFutureClientPic);
		ivFutureClientPic.setBorderColor(getResources().getColor(R.color.white));
		ivFutureClientPic.setBorderWidth(2);
		llDate = (LinearLayout) findViewById(R.id.llDate);
		tvLableNote = (MyFontTextView) findViewById(R.id.tvLableNote);
		viewDate = findViewById(R.id.viewDate);
		llButtonAccept = (LinearLayout) findViewById(R.id.llButtonAccept);
		
		
		rlRat =	(RelativeLayout) findViewById(R.id.rlRat);
		rlPagger = (RelativeLayout) findViewById(R.id.rlPagger) ;
		requestRatePagger =	(ViewPager) findViewById(R.id.requestRatePagger);
		ivRateArrowRight = (ImageView) findViewById(R.id.ivRateArrowRight);
		ivRateArrowLeft	= (ImageView) findViewById(R.id.ivRateArrowLeft);
		ivRateArrowLeft.setOnClickListener(this);
		ivRateArrowRight.setOnClickListener(this);
		
		ivRate = (ImageView) findViewById(R.id.ivRate);
		ivRate.setOnClickListener(this);
		ivArrowRate = (ImageView) findViewById(R.id.ivArrowRate);
		ivNoRating = (ImageView) findViewById(R.id.ivNoRating);
		viewPassanger = (MyFontTextView) findViewById(R.id.viewPassanger) ;
		
		tvFutureOpenMap =(MyFontTextView) findViewById(R.id.tvFutureOpenMap); 
		tvFutureOpenMap.setOnClickListener(this);
		tvOfferGender = (MyFontTextView) findViewById(R.id.tvOfferGender); 
		tvOfferBio = (MyFontTextView) findViewById(R.id.tvOfferBio); 
		tvOfferOcupattion =	(MyFontTextView) findViewById(R.id.tvOfferOcupattion);
		
		ivLocation = (ImageView) findViewById(R.id.ivLocation);
		ivLocation.setOnClickListener(this);
		ivDoc = (ImageView) findViewById(R.id.ivDoc);
		ivDoc.setOnClickListener(this);
		ivPerson = (ImageView) findViewById(R.id.ivPerson);
		ivPerson.setOnClickListener(this);
		ivArrowLocation = (ImageView) findViewById(R.id.ivArrowLocation);
		ivArrowDoc = (ImageView) findViewById(R.id.ivArrowDoc);
		ivArrowPerson = (ImageView) findViewById(R.id.ivArrowPerson);
		
		llOfferLocaion = (LinearLayout) findViewById(R.id.llOfferLocaion);
		llOfferDoc = (LinearLayout) findViewById(R.id.llOfferDoc);
		llPerson = (LinearLayout) findViewById(R.id.llPerson);
		tvNumRating = (MyFontTextView) findViewById(R.id.tvNumRating);
		ratingClientFuture = (RatingBar) findViewById(R.id.ratingClientFuture);

		tvFutureNote = (MyFontTextView) findViewById(R.id.tvFutureNote);		
		

		ivFuturPaymentMode = (ImageView) findViewById(R.id.ivFuturPaymentMode);
		
		llAcceptDetail = (LinearLayout) findViewById(R.id.llAcceptDetail);
		
		llPassanger = (LinearLayout) findViewById(R.id.llPassanger);
		
		dbHelper = new DBHelper(this);
		user = dbHelper.getUser();
		
		btnChatAdvance = (Button) findViewById(R.id.btnChatAdvance);
		btnChatAdvance.setOnClickListener(this);

		// Confirmed rides reuse the accept button as a red reject button. The click handler still
		// routes it by comparing requestType with ALL_REQUEST.
		if (requestType == AndyConstants.CONFORMED_REQUEST) {
			llButtonAccept.setBackgroundResource(R.drawable.round_red_upper);
			btnFutureAccept.setText(getString(R.string.text_reject_pickup));
		}

		// Caches the downloaded pictures in memory and on disk, scales them to a width of 200 and
		// shows add_picture when loading fails.
		imageOptions = new ImageOptions();
		aQuery = new AQuery(this);
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.add_picture;
		helper = new PreferenceHelper(FutureAcceptActivity.this);
		parseContent = new ParseContent(this);

		setActionBarTitle(getString(R.string.advanced_ride));
		// The base class's notification button is turned into a back arrow for this screen.
		btnNotification.setImageDrawable(getResources().getDrawable(R.drawable.left_back));
		btnNotification.setVisibility(View.VISIBLE);
		btnActionMenu.setVisibility(View.INVISIBLE);
		imageView1.setVisibility(View.GONE);


		// setData and setUpMap both read future, so they run only inside this check.
		if (future != null) {
			setData();
			setUpMap();
			listRatings = future.getOwner().getListRating();
		}
		// There are three outcomes. Null or empty hides the pager and shows the no-rating image.
		// One rating shows the pager with no arrows. More than one also shows the right arrow, and
		// the left arrow appears only after the first page change.
		if (listRatings != null) {
			if (listRatings.size() > 0) {
				if (listRatings.size() > 1) {
					ivRateArrowRight.setVisibility(View.VISIBLE);
				}
				rlPagger.setVisibility(View.VISIBLE);
				ivNoRating.setVisibility(View.GONE);
				ratingAdapter = new RequestRatingAdapter(this, listRatings);
				requestRatePagger.setAdapter(ratingAdapter);
			} else {
				rlPagger.setVisibility(View.GONE);
				ivNoRating.setVisibility(View.VISIBLE);
				ivRateArrowRight.setVisibility(View.GONE);
			}
		} else {
			rlPagger.setVisibility(View.GONE);
			ivNoRating.setVisibility(View.VISIBLE);
			
		}
		
		// Starts with the location tab's icon highlighted, matching the ivLocation branch of
		// onClick.
		ivLocation.setBackground(getResources().getDrawable(R.drawable.icon_pin_green_offer));
		ivDoc.setBackground(getResources().getDrawable(R.drawable.icon_doc_gray));
		ivPerson.setBackground(getResources().getDrawable(R.drawable.icon_person_gray));
		ivRate.setBackground(getResources().getDrawable(R.drawable.icon_star_gray));
		
		// Example with three ratings: page 0 shows only the right arrow, page 1 shows both arrows
		// and page 2 shows only the left arrow.
		requestRatePagger.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position>0){
					ivRateArrowLeft.setVisibility(View.VISIBLE);
				}else {
					ivRateArrowLeft.setVisibility(View.GONE);
				}
				if(position < listRatings.size()-1){
					ivRateArrowRight.setVisibility(View.VISIBLE);
				}else{
					ivRateArrowRight.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	
	// Geographic midpoint between two coordinates given in degrees
	public LatLng midPoint(double lat1,double lon1,double lat2,double lon2){  
	    
	    // Spherical midpoint: Bx and By place the second point relative to the first point's
	    // meridian, lat3 comes from atan2 of the summed sines, and lon3 is an offset from lon1.
	    // Example: (0,0) and (0,90) give dLon = π/2, Bx = 0, By = 1, lat3 = atan2(0, √2) = 0 and
	    // lon3 = atan2(1, 1) = 45°, so the result is (0, 45).
	    double dLon = Math.toRadians(lon2 - lon1);
	 
	    //convert to radians
	    double lat1Rad = Math.toRadians(lat1);
	    double lat2Rad = Math.toRadians(lat2);
	    double lon1Rad = Math.toRadians(lon1);
	    

	    double Bx = Math.cos(lat2Rad) * Math.cos(dLon);
	    double By = Math.cos(lat2Rad) * Math.sin(dLon);
	    double lat3 = Math.atan2(Math.sin(lat1Rad) + Math.sin(lat2Rad), Math.sqrt((Math.cos(lat1Rad) + Bx) * (Math.cos(lat1Rad) + Bx) + By * By));
	    double lon3 = lon1Rad + Math.atan2(By, Math.cos(lat1Rad) + Bx);


	    // The Maps LatLng constructor normalises the longitude into the range -180 to 180.
	    return new LatLng(Math.toDegrees(lat3),Math.toDegrees(lon3)) ; 
	}
	
	 /**
	  * Wraps the Date in a Calendar for the default time zone, so that setData can read the day of
	  * the month.
	  */
	 public  Calendar DateToCalendar(Date date){ 
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(date);
		  return cal;
		}
	
	/**
	 * Copies the future and its owner into the views. An empty bio, gender, occupation or note
	 * shows "-" instead.
	 */
	private void setData() {
		tvFutureClientName.setText(future.getOwner().getName());
		tvFutureClientFrom.setText(future.getSourceAddress());
		tvFutureClientTo.setText(future.getDesAddress());
		// The rating count is shown in parentheses, so 12 becomes "(12)".
		tvNumRating.setText("(" + future.getOwner().getNumRating() + ")");

		
		if (TextUtils.isEmpty(future.getOwner().getBio())) {
			tvOfferBio.setText("-");
		} else {
			tvOfferBio.setText(future.getOwner().getBio());
		}
		
		if (TextUtils.isEmpty(future.getOwner().getGender())) {
			tvOfferGender.setText("-");
		} else {
			tvOfferGender.setText(future.getOwner().getGender());
		}
		
		if (TextUtils.isEmpty(future.getOwner().getOccupation())) {
			tvOfferOcupattion.setText("-");
		} else {
			tvOfferOcupattion.setText(future.getOwner().getOccupation());
		}
		
				
		if(TextUtils.isEmpty(future.getPassNote())){
			tvFutureNote.setText("-");
		}else{
		tvFutureNote.setText(future.getPassNote());
		}
		
		// A getLater value of 1 marks a scheduled ride with its own time, date and passenger
		// count, where "2" shows as "2 x" and an empty value as " 1x". Any other value is treated
		// as an immediate ride.
		if(future.getLater()==1){
			if(!TextUtils.isEmpty(future.getNumberOfPass())){
			tvFuturPassangerNumber.setText(future.getNumberOfPass()+" x");
			}else{
				tvFuturPassangerNumber.setText(" 1x");
			}
			
			tvFutureClientTime.setText(future.getFutureTime());
			// Expects a year-month-day string. A parse failure is only printed and leaves the date
			// view unchanged, while the time has already been set above.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try{
			Date date =  simpleDateFormat.parse(future.getFutureDate());
			Calendar calendar = DateToCalendar(date);
			
			  // The quoted %s passes through SimpleDateFormat as a literal, so String.format can
			  // insert the day suffix afterwards. For day 3 the formatter gives "03%s" followed by
			  // the short English month, and the %s is then replaced by getDayNumberSuffix(3).
			  SimpleDateFormat sdf = new SimpleDateFormat("dd'%s' MMM",Locale.ENGLISH);

			
			tvFutureClientDate.setText(String.format(sdf.format(calendar.getTime()),
					  AndyUtils.getDayNumberSuffix(calendar.get(Calendar.DAY_OF_MONTH))));
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			tvFutureClientTime.setText(getString(R.string.now));
			tvFuturPassangerNumber.setText("N/A x");
			tvFutureClientDate.setText(getString(R.string.now));
		}
		
		// Payment mode "0" is shown as card and every other value as cash. The cost text is the
		// label, " : ", the stored currency sign and the total, with no space between the sign and
		// the amount.
		if (future.getPaymentMode().equals("0")) {
			ivFuturPaymentMode.setBackgroundResource(R.drawable.icon_card_green);			
			tvFutureCost.setText(getString(R.string.card) + " : " + helper.getCurrencySign()
					+ future.getTotal());
		} else {
			ivFuturPaymentMode.setBackgroundResource(R.drawable.icon_cash_green);
			tvFutureCost.setText(getString(R.string.cash) + " : " + helper.getCurrencySign()
					+ future.getTotal());
		}
		ratingClientFuture.setRating(future.getOwner().getFututreRating());
		tvFutureClientDistance.setText(future.getDistance() 
				+ " " + getString(R.string.km));
		// AQuery loads the owner picture asynchronously with the options above and shows the pBar
		// view while it loads.
		aQuery.id(ivFutureClientPic).progress(R.id.pBar).image(
				future.getOwner().getPicture(), imageOptions);
	}

	private void setUpMap() {
		// The map is fetched only while mMap is null. getMap can return null, in which case no
		// markers or routes are requested and mMap stays null.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.futureMap)).getMap();
			if (mMap != null) {
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				addMarker();
			}
		}
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);
		switch (serviceCode) {

		case 4:
			AppLog.Log("RESPOND", "RESPOND REQUEST RESPONCE :::" + response);
			// Restarts the location updates that respondRequest stopped, whether or not the server
			// reports success.
			startLocationUpdateService();
			AndyUtils.removeCustomProgressDialog();
			if (parseContent.isSuccess(response)) {
				// A scheduled ride only confirms and closes. An immediate ride stores the request
				// id as an int and opens MapActivity, clearing any activities above it if it is
				// already in the stack.
				if(future.getLater() ==1){
					showAcceptAlert();
				}else{
					helper.putRequestId(Integer.parseInt(future.getRequstId()));
					Intent intent = new Intent(getApplicationContext(),
							MapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}

			break;
		case 28:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("RIDENEXTACTIVITY", "cancel futur request responce ::::"
					+ response);
			// The shared list-selection flag is cleared on every cancel response, even a failed
			// one. The activity closes only on success.
			AndyConstants.ISLISTSELECTED = false;
			if (parseContent.isSuccess(response)) {
				finish();
			}
			break;
			
		case 32:
			// Route from the pickup to the destination, requested with code 32 in addMarker. The
			// points of all steps are joined in order into one polyline.
			if (!TextUtils.isEmpty(response)) {
				BeanRoute routeClient = new BeanRoute();
				parseContent.parseRoute(response, routeClient);
				ArrayList<BeanStep> step = routeClient.getListStep();

				pointsClient = new ArrayList<LatLng>();
				lineOptionsClient = new PolylineOptions();
				for (int i = 0; i < step.size(); i++) {
					List<LatLng> path = step.get(i).getListPoints();
					pointsClient.addAll(path);
				}
				// Removing the previous line stops repeated responses from stacking duplicate
				// polylines.
				if (polyLineClient != null)
					polyLineClient.remove();
				lineOptionsClient.addAll(pointsClient);
				lineOptionsClient.width(17);
				lineOptionsClient.color(getResources().getColor(R.color.source_desti));
				if (lineOptionsClient != null && mMap != null) {

					polyLineClient = mMap.addPolyline(lineOptionsClient);

				}
			}
			break;
			
		case 33:
			// Route from the pickup to the walker coordinates, requested with code 33. It is built
			// like case 32 but in the driver_source colour and kept in separate fields, so both
			// lines can show at once.
			if (!TextUtils.isEmpty(response)) {
				BeanRoute routeClient = new BeanRoute();
				parseContent.parseRoute(response, routeClient);
				ArrayList<BeanStep> step = routeClient.getListStep();

				pointsDest = new ArrayList<LatLng>();
				lineOptionsDest = new PolylineOptions();
				for (int i = 0; i < step.size(); i++) {
					List<LatLng> path = step.get(i).getListPoints();
					pointsDest.addAll(path);
				}
				if (polyLineDest != null)
					polyLineDest.remove();
				lineOptionsDest.addAll(pointsDest);
				lineOptionsDest.width(17);
				lineOptionsDest.color(getResources().getColor(R.color.driver_source));
				if (lineOptionsDest != null && mMap != null) {

					polyLineDest = mMap.addPolyline(lineOptionsDest);

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A confirmation that cannot be cancelled, shown after a scheduled ride is accepted. Its only
	 * exit is the OK text, which dismisses the dialog and finishes the activity.
	 */
	private void showAcceptAlert() {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialoge_confirm_request);
		MyFontTextView tvConfirm = (MyFontTextView) mDialog
				.findViewById(R.id.tvDialogeConfirmOk);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
			}
		});
		mDialog.show();
		mDialog.setCancelable(false);

	}

	/**
	 * Builds a Directions JSON request from the first point to the second and passes it to
	 * HttpRequester. The serviceCode decides which onTaskCompleted branch draws the result, and
	 * nothing is sent if either point is null.
	 */
	private void drawPathToClient(LatLng latLng1, LatLng latLng2, int serviceCode) {
		if (latLng1 != null && latLng2 != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url","https://maps.googleapis.com/maps/api/directions/json?origin="+latLng1.latitude+","+latLng1.longitude+"&destination="+latLng2.latitude+","+latLng2.longitude+"&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY");
			// The logged URL leaves out the key parameter.
			AppLog.Log("Navigation Path","https://maps.googleapis.com/maps/api/directions/json?origin="+latLng1.latitude+","+latLng1.longitude+"&destination="+latLng2.latitude+","+latLng2.longitude+"&sensor=false");
			new HttpRequester(this, map,serviceCode,true,this);
		}
	}

	/**
	 * Sends the driver's answer with the user id, the request id, the session token and the status
	 * as "accepted". The only caller shown passes 1. Without a network it only shows a toast, and
	 * location updates keep running.
	 */
	public void respondRequest(int status) {

		if (!AndyUtils.isNetworkAvailable(FutureAcceptActivity.this)) {
			AndyUtils.showToast(getResources().getString(R.string.toast_no_internet),FutureAcceptActivity.this);
		} else {
			// Location updates stop here and restart in case 4 of onTaskCompleted.
			stopLocationUpdateService();
			AndyUtils.showCustomProgressDialog(this, "",getResources().getString(R.string.progress_respond_request),false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/respondrequest");
			map.put("id", helper.getUserId());
			map.put("request_id", future.getRequstId());
			map.put("token", helper.getSessionToken());
			map.put("accepted", String.valueOf(status));
			new HttpRequester(this, map, 4,this);
		}
	}
	
	/**
	 * Puts pin A at the pickup, pin B at the destination and the driver pin at the walker
	 * coordinates, then requests both routes. The camera centres at zoom 12 on the midpoint of the
	 * walker point and the destination, not the pickup.
	 */
	private void addMarker() {
		mMap.addMarker(new MarkerOptions().position(new LatLng(future.getLatitude(),future.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a)));
		mMap.addMarker(new MarkerOptions().position(new LatLng(future.getDesLatitude(),future.getDesLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b)));
		mMap.addMarker(new MarkerOptions().position(new LatLng(future.getWalkerLatitude(),future.getWalkerLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_pin)));
		
		drawPathToClient(new LatLng(future.getLatitude(),future.getLongitude()), new LatLng(future.getDesLatitude(),future.getDesLongitude()), 32);
		drawPathToClient(new LatLng(future.getLatitude(),future.getLongitude()), new LatLng(future.getWalkerLatitude(),future.getWalkerLongitude()), 33);
		
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(midPoint(future.getWalkerLatitude(),future.getWalkerLongitude(),future.getDesLatitude(),future.getDesLongitude()), 12.0f));
		
	}

	/**
	 * Sends the cancellation with the user id, the request id and the session token under code 28.
	 * onTaskCompleted closes the activity only if the server reports success.
	 */
	private void cancelFutureRequest() {

		if (!AndyUtils.isNetworkAvailable(FutureAcceptActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					FutureAcceptActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "",
					getResources().getString(R.string.canceling), false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://203.0.113.10/provider/cancel_future_walk");
			params.put("id", helper.getUserId());
			params.put("request_id", future.getRequstId());
			params.put("token", helper.getSessionToken());
			new HttpRequester(FutureAcceptActivity.this, params,
					28,
					FutureAcceptActivity.this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvFutureOpenMap:
			openGoogleMap();
			break;
			
		case R.id.ivRateArrowLeft:
			// The arrows move the pager by one page, and onPageSelected then updates which arrows
			// show.
			requestRatePagger.setCurrentItem(requestRatePagger.getCurrentItem()-1);
			break;
			
		case R.id.ivRateArrowRight:
			requestRatePagger.setCurrentItem(requestRatePagger.getCurrentItem()+1);
			break;
			
		// Each of the four tab cases shows one arrow, one green icon and one panel (location,
		// documents, person or ratings) and hides the other three, so a new tab needs changes in
		// every case.
		case R.id.ivLocation:
			ivArrowLocation.setVisibility(View.VISIBLE);
			ivArrowDoc.setVisibility(View.INVISIBLE);
			ivArrowPerson.setVisibility(View.INVISIBLE);
			ivArrowRate.setVisibility(View.INVISIBLE);
			
			ivLocation.setBackground(getResources().getDrawable(
					R.drawable.icon_pin_green_offer));
			ivDoc.setBackground(getResources().getDrawable(
					R.drawable.icon_doc_gray));
			ivPerson.setBackground(getResources().getDrawable(
					R.drawable.icon_person_gray));
			ivRate.setBackground(getResources().getDrawable(
					R.drawable.icon_star_gray));			
			
			llOfferLocaion.setVisibility(View.VISIBLE);			
			llOfferDoc.setVisibility(View.GONE);
			llPerson.setVisibility(View.GONE);
			rlRat.setVisibility(View.GONE);
			break;
			
		case R.id.ivDoc:
			ivArrowLocation.setVisibility(View.INVISIBLE);
			ivArrowDoc.setVisibility(View.VISIBLE);
			ivArrowPerson.setVisibility(View.INVISIBLE);
			ivArrowRate.setVisibility(View.INVISIBLE);
			
			ivLocation.setBackground(getResources().getDrawable(
					R.drawable.icon_pin_gray));
			ivDoc.setBackground(getResources().getDrawable(
					R.drawable.icon_doc_green));
			ivPerson.setBackground(getResources().getDrawable(
					R.drawable.icon_person_gray));
			ivRate.setBackground(getResources().getDrawable(
					R.drawable.icon_star_gray));			
			
			llOfferLocaion.setVisibility(View.GONE);			
			llOfferDoc.setVisibility(View.VISIBLE);
			llPerson.setVisibility(View.GONE);
			rlRat.setVisibility(View.GONE);
			break;
			
		case R.id.ivPerson:
			ivArrowLocation.setVisibility(View.INVISIBLE);
			ivArrowDoc.setVisibility(View.INVISIBLE);
			ivArrowPerson.setVisibility(View.VISIBLE);
			ivArrowRate.setVisibility(View.INVISIBLE);
			
			ivLocation.setBackground(getResources().getDrawable(
					R.drawable.icon_pin_gray));
			ivDoc.setBackground(getResources().getDrawable(
					R.drawable.icon_doc_gray));
			ivPerson.setBackground(getResources().getDrawable(
					R.drawable.icon_person_green));
			ivRate.setBackground(getResources().getDrawable(
					R.drawable.icon_star_gray));			
			
			llOfferLocaion.setVisibility(View.GONE);			
			llOfferDoc.setVisibility(View.GONE);
			llPerson.setVisibility(View.VISIBLE);
			rlRat.setVisibility(View.GONE);
			break;
			
		case R.id.ivRate:
			ivArrowLocation.setVisibility(View.INVISIBLE);
			ivArrowDoc.setVisibility(View.INVISIBLE);
			ivArrowPerson.setVisibility(View.INVISIBLE);
			ivArrowRate.setVisibility(View.VISIBLE);
			
			ivLocation.setBackground(getResources().getDrawable(
					R.drawable.icon_pin_gray));
			ivDoc.setBackground(getResources().getDrawable(
					R.drawable.icon_doc_gray));
			ivPerson.setBackground(getResources().getDrawable(
					R.drawable.icon_person_gray));
			ivRate.setBackground(getResources().getDrawable(
					R.drawable.icon_star_green));			
			
			llOfferLocaion.setVisibility(View.GONE);			
			llOfferDoc.setVisibility(View.GONE);
			llPerson.setVisibility(View.GONE);
			rlRat.setVisibility(View.VISIBLE);
			break;
			
		// Builds the chat partner from the ride owner and opens MessageActivity with it.
		case R.id.btnChatAdvance:
			chatDriver = new ChatDriver();
			Owner owner = future.getOwner();
			chatDriver.setEmail(owner.getEmail());
			// The full name is the first and last name joined by a single space.
			chatDriver.setFullName(owner.getName()  +" " +  owner.getLastName());
			chatDriver.setPicture(owner.getPicture());
			chatDriver.setId(owner.getOwnerId());
			chatDriver.setPhone(owner.getPhone());

			Intent chatIntent = new Intent(FutureAcceptActivity.this,
					MessageActivity.class);
			// Sent as an intent extra, so ChatDriver has to be Serializable or Parcelable.
			chatIntent.putExtra("chatDriver", chatDriver);
			startActivity(chatIntent);
			break;
			
		case R.id.btnFutureAccept:
			// Only ALL_REQUEST accepts, and every other request type cancels the ride.
			if (requestType == AndyConstants.ALL_REQUEST) {
				respondRequest(1);
			} else {
				cancelFutureRequest();
			}
			break;

		case R.id.btnActionNotification:
			// Used by the back arrow set up in onCreate.
			onBackPressed();
			break;
			
		default:
			break;
		}
		
		
		

	}
	
	/**
	 * Only attaches a listener to the given animation, which makes the detail panel visible when
	 * the animation starts. Starting the animation is left to the caller.
	 */
	public  void SlideToAbove(Animation anim) {
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation animation) {
	            llAcceptDetail.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        }
	    });
	}

	/**
	 * Opens an external map view with saddr set to the pickup and daddr set to the destination.
	 * The system chooses which app handles it.
	 */
	private void openGoogleMap() {
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?" + "saddr=" 
				+ future.getLatitude()  + "," + future.getLongitude()  +"" + "&daddr=" + future.getDesLatitude()  +"," + future.getDesLongitude()));
		startActivity(intent);
	}


	 /**
	  * The counterpart of SlideToAbove: the detail panel stays visible while the animation plays
	  * and is hidden only when it ends.
	  */
	 public  void SlideToDown(Animation anim) {
		    anim.setAnimationListener(new Animation.AnimationListener() {
		        @Override
		        public void onAnimationStart(Animation animation) {
		        }

		        @Override
		        public void onAnimationRepeat(Animation animation) {
		        }

		        @Override
		        public void onAnimationEnd(Animation animation) {
		        	llAcceptDetail.setVisibility(View.GONE); 
		        }
		    });
		}
	
}
