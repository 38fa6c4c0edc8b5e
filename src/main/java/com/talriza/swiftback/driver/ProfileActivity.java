/*
 * Shows the signed-in driver's stored profile, rating, savings goal and reviews, and lets the
 * driver edit the profile, change the photo, reset the password and set a monthly goal. onCreate
 * fills the views from the local database and preferences through setData, then starts a rating
 * request and an earnings request. Every network reply returns to onTaskCompleted, which branches
 * on the numeric service code given with the request: 14 update, 22 password reset, 24 rating, 34
 * earnings, 35 goal. A new photo goes from the gallery or camera through onActivityResult into the
 * crop screen and ends as a file path in profileImageData, which the update request uploads. The
 * edit/save toggle lives in isEnabled: the first tap on the action button unlocks the fields, and
 * the next tap validates and submits them.
 */
package com.talriza.swiftback.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.adapter.RequestRatingAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.Rating;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.AsyncTaskCompleteListener;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.MultiPartRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.ImageLoader;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontButton;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and the goal dialog, as the completion listener for
 * every request it starts, and as a drawer listener whose callbacks do nothing.
 */
public class ProfileActivity extends ActionBarBaseActivitiy implements
		OnClickListener, AsyncTaskCompleteListener,
		MenuDrawer.OnDrawerStateChangeListener {
	private ImageLoader imageLoader;
	private PreferenceHelper preferenceHelper;
	private MyFontEdittextView etProfileFname, etProfileLName, etProfileEmail,
			etProfileNumber,  etProfileBio, etProfileOccupation;
	private MyFontTextView tvDocument;
	private MyFontEdittextView etProfileGender;	
	private MyFontTextView tvProfileName;
	private ImageView  btnActionMenu, ivProfile, ivBackground;
	private ImageView ivProfileNoRating;
	private AQuery aQuery;
	private ImageOptions imageOptions;
	private LinearLayout llGoalProfile,llReviewProfile,llMonth;
	private RelativeLayout rlReviewProfile,rlProfilePagger;;
	private MyFontButton btnMonthlyGoal,btnRateShow,btnGoalCancel,btnGoalSubmit,btnSetGoal;
    private RatingBar ratingBar;
	/**
	 * Read once in onCreate; the value manual selects the first branch of updateSimpleProfile.
	 */
	private String loginType;
	/**
	 * Local file path sent as the picture field. It is set from the image cache in setData or from
	 * the crop output in handleCrop, and the update is refused while it is null or empty.
	 */
	private String profileImageData;
	/**
	 * Target file for the camera capture. It is kept in a field because onActivityResult for
	 * request 113 reads it instead of the returned intent.
	 */
	private Uri uri = null;
	private String profileImageFilePath;
	private Bitmap profilePicBitmap;
	private final String TAG = "profileActivity";
	private ViewPager ProfilePagger;
	/**
	 * Recreated on each showGoalDialoge call; the cancel button and the goal success reply dismiss
	 * the latest instance.
	 */
	private Dialog goalDialoge;
	private MyFontEdittextView etSetGoal;
	private EditText etProfileCarcolor, etProfileCarmodel, etProfileCarnumber;
	private MyFontTextView tvMaxGoal,tvSaving,tvGrossSaving;
	private ImageView ivProfileArrowLeft,ivProfileArrowRight;
	private DBHelper dbHelper;

	 private SeekBar seekBarProfile;
	 String[] timezone_display, timezone_value;
	 /**
	  * ratingAdapter holds this same list instance, so the earnings reply clears and refills it
	  * rather than replacing it.
	  */
	 private List<Rating> listRating;
	 private RequestRatingAdapter ratingAdapter;
	int timezone_pos = -1;
	 /**
	  * False while the fields are read-only. The action button's first tap sets it and unlocks the
	  * fields, and only a successful update clears it again.
	  */
	 private boolean isEnabled=false;
	 private EditText oldpasword;
	 private EditText newpasword;
	 private MyFontTextView etpasswordreset;
	 
	private int open=0;
	private  ParseContent parseContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		// imageView1 comes from the base activity and is hidden on this screen.
		imageView1.setVisibility(View.GONE);
		etProfileFname = (MyFontEdittextView) findViewById(R.id.etProfileFName);
		etProfileLName = (MyFontEdittextView) findViewById(R.id.etProfileLName);
		etProfileEmail = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
		etProfileNumber = (MyFontEdittextView) findViewById(R.id.etProfileNumber);
		etProfileBio = (MyFontEdittextView) findViewById(R.id.etProfileBio);
		etProfileOccupation = (MyFontEdittextView) findViewById(R.id.etProfileOccupation);
		tvDocument=(MyFontTextView)findViewById(R.id.tvDocument);
		tvDocument.setOnClickListener(this);
		
		etProfileGender = (MyFontEdittextView) findViewById(R.id.etProfileGender);
		ratingBar= (RatingBar) findViewById(R.id.ratingBar);
		etpasswordreset=(MyFontTextView) findViewById(R.id.myFontTextView_reset_password);
		etpasswordreset.setOnClickListener(this);
		ivProfile = (ImageView) findViewById(R.id.ivProfileProfile);
		btnActionMenu = (ImageButton) findViewById(R.id.btnActionMenu);
		btnActionMenu.setVisibility(View.VISIBLE);
		setActionBarTitle(getString(R.string.text_profile));
		btnActionMenu.setVisibility(View.INVISIBLE);

		ivProfile.setOnClickListener(this);
		
		parseContent = new ParseContent(this);
		preferenceHelper = new PreferenceHelper(this);
		imageLoader = new ImageLoader(this);
		tvProfileName = (MyFontTextView) findViewById(R.id.tvProfileName);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		tvMaxGoal=(MyFontTextView)findViewById(R.id.tvMaxGoal);
		btnMonthlyGoal=(MyFontButton)findViewById(R.id.btnMonthlyGoal);
		btnRateShow=(MyFontButton)findViewById(R.id.btnRateShow);
		btnRateShow.setOnClickListener(this);
		btnMonthlyGoal.setOnClickListener(this);
		llGoalProfile=(LinearLayout) findViewById(R.id.llGoalProfile);
		llReviewProfile=(LinearLayout) findViewById(R.id.llReviewProfile);
		rlReviewProfile=(RelativeLayout) findViewById(R.id.rlReviewProfile);
		llMonth=(LinearLayout) findViewById(R.id.llMonth);
		tvGrossSaving=(MyFontTextView)findViewById(R.id.tvGrossSaving);
		tvSaving=(MyFontTextView)findViewById(R.id.tvSaving);
		
		etProfileCarcolor = (EditText) findViewById(R.id.etProfileCarcolor);
		etProfileCarmodel = (EditText) findViewById(R.id.etProfileCarmodel);
		etProfileCarnumber = (EditText) findViewById(R.id.etProfileCarnumber);
		

		loginType = preferenceHelper.getLoginBy();
		
		btnSetGoal=(MyFontButton)findViewById(R.id.btnSetGoal);
		btnSetGoal.setOnClickListener(this);
		seekBarProfile = (SeekBar) findViewById(R.id.seekBarProfile);
		// the goal progress bar is display-only, so touches are swallowed
		seekBarProfile.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                       return true;
            }
		});
	
		// A maximum of 100 lets the goal progress be set directly as a percentage.
		seekBarProfile.setMax(100);

		aQuery = new AQuery(this);
		// Fields start read-only with the edit icon; enableViews is reached only through the
		// action button.
		disableViews();
        
		// The base activity's btnNotification is made visible on this screen.
		btnNotification.setVisibility(View.VISIBLE);

		// Options for the first profile image load in setData: cached in memory and on disk,
		// falling back to the default profile drawable. They must exist before setData runs at the
		// end of onCreate.
		imageOptions = new ImageOptions();
		imageOptions.memCache = true;
		imageOptions.fileCache = true;
		imageOptions.fallback = R.drawable.profile;
		timezone_display = getResources().getStringArray(R.array.time_zone);
		timezone_value = getResources().getStringArray(R.array.time_zone_value);
		
		ivProfileArrowRight = (ImageView)findViewById(R.id.ivProfileArrowRight);
		ivProfileArrowLeft = (ImageView)findViewById(R.id.ivProfileArrowLeft);
		ivProfileArrowLeft.setOnClickListener(this);
		ivProfileArrowRight.setOnClickListener(this);
		
		rlProfilePagger = (RelativeLayout) findViewById(R.id.rlProfilePagger);
		ProfilePagger = (ViewPager) findViewById(R.id.ProfilePagger);
		ivProfileNoRating = (ImageView)findViewById(R.id.ivProfileNoRating);
		

		// The adapter is bound to an empty list for now; the earnings reply fills the list and
		// notifies the adapter.
		listRating = new ArrayList<Rating>();
        ratingAdapter = new RequestRatingAdapter(this, listRating);
        ProfilePagger.setAdapter(ratingAdapter);
		// Stored data is shown first, then two requests go out. Each request shows the progress
		// dialog when online, and onTaskCompleted removes it on every reply.
		setData();
		getrating();
		getEarn();
			
		ProfilePagger.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
			 
			 
            @Override
            public void onPageScrollStateChanged(int arg0) {
 
            }
 
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
 
            }
 
            @Override
            public void onPageSelected(int pos) {
            	
            	if(pos > 0)
            		ivProfileArrowLeft.setVisibility(View.VISIBLE);
            	else
            		ivProfileArrowLeft.setVisibility(View.GONE);
            	
            	if(pos < listRating.size()-1)
            		ivProfileArrowRight.setVisibility(View.VISIBLE);
            	else
            		ivProfileArrowRight.setVisibility(View.GONE);
            	
            }
        });
		
	}
	
	/**
	 * Requests the driver's earnings under service code 34, with id and token in the url's query
	 * string. Without a network only a toast is shown and no dialog opens.
	 */
	private void getEarn(){
		if (!AndyUtils.isNetworkAvailable(ProfileActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					ProfileActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(ProfileActivity.this, "",
					getResources().getString(R.string.progress_loading),
					false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/walker_earning"
					+ "?id=" + preferenceHelper.getUserId() + "&token=" + preferenceHelper.getSessionToken());

			AppLog.Log("PROFILE", "Walker earn url ::https://203.0.113.10/provider/walker_earning");

			new HttpRequester(ProfileActivity.this, map,
					34, true, this);
		}
	}

	/**
	 * Requests the driver's profile under service code 24, passing id and token as separate map
	 * entries; the reply's rating feeds the rating bar.
	 */
	private void getrating(){
		if (!AndyUtils.isNetworkAvailable(ProfileActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.dialog_no_inter_message),
					ProfileActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(ProfileActivity.this, "",
					getResources().getString(R.string.progress_loading),
					false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/walker-profile");
			map.put("id", preferenceHelper.getUserId());
			map.put("token", preferenceHelper.getSessionToken());

			AppLog.Log("Profile", "send request"+ map.get("url"));

			new HttpRequester(ProfileActivity.this,
					map, 24, this);
		}
	}

	
	/**
	 * Locks every editable field and the photo, and switches the action icon back to edit.
	 */
	private void disableViews() {
		etProfileFname.setEnabled(false);
		etProfileLName.setEnabled(false);
		etProfileEmail.setEnabled(false);
		etProfileNumber.setEnabled(false);
		etProfileBio.setEnabled(false);
		etProfileOccupation.setEnabled(false);		
		etProfileGender.setEnabled(false);
		ivProfile.setEnabled(false);
		etProfileCarcolor.setEnabled(false);
		etProfileCarmodel.setEnabled(false);
		etProfileCarnumber.setEnabled(false);
		setIcon(R.drawable.icon_navbar_edit);
	}

	/**
	 * Unlocks the fields except email and gender; only disableViews touches those two, so they
	 * stay read-only. The icon becomes save.
	 */
	private void enableViews() {
		etProfileFname.setEnabled(true);
		etProfileLName.setEnabled(true);
		etProfileNumber.setEnabled(true);
		etProfileBio.setEnabled(true);
		etProfileOccupation.setEnabled(true);
		ivProfile.setEnabled(true);
		etProfileCarcolor.setEnabled(true);
		etProfileCarmodel.setEnabled(true);
		etProfileCarnumber.setEnabled(true);
		setIcon(R.drawable.icon_navbar_save);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens the map screen, and the item is still passed on to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			startActivity(new Intent(ProfileActivity.this,MapActivity.class));
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	

	// fills the views with the stored user data
	private void setData() {
		// dbHelper is kept in the field. getUser reads the stored user record, which case 14 of
		// onTaskCompleted replaces after an update.
		dbHelper = new DBHelper(getApplicationContext());
		User user = dbHelper.getUser();
		
		// With no stored user the fields stay as laid out, and profileImageData stays unset until
		// a photo is cropped, so an update is refused until then.
		if(user == null)
			return;
		aQuery.id(ivProfile).progress(R.id.pBar)
				.image(user.getPicture(),imageOptions);

		imageLoader.DisplayImageBackground(user.getPicture(), ivBackground,
				null, 5, true);

		tvProfileName.setText(user.getFname() + "!");

		// Gender, bio and occupation come from preferences rather than from the user record.
		if (TextUtils.isEmpty(preferenceHelper.getGender())) {
			etProfileGender.setText("");
		} else {
			etProfileGender.setText(preferenceHelper.getGender());
		}
		

		etProfileFname.setText(user.getFname());
		etProfileLName.setText(user.getLname());
		etProfileEmail.setText(user.getEmail());
		etProfileNumber.setText(user.getContact());

		etProfileCarcolor.setText(user.getCarColor());
		etProfileCarmodel.setText(user.getCarType());
		etProfileCarnumber.setText(user.getCarNumber());
		
		// A bio stored as the literal text null is shown as empty; occupation below is handled the
		// same way.
		if (TextUtils.isEmpty(preferenceHelper.getBio())) {
			etProfileBio.setText("");
		} else if(preferenceHelper.getBio().equals("null")){
			etProfileBio.setText("");
		}else {
			etProfileBio.setText(preferenceHelper.getBio());
		}
		
		if (TextUtils.isEmpty(preferenceHelper.getOccupation())) {
			etProfileOccupation.setText("");
		} else if(preferenceHelper.getOccupation().equals("null")){
			etProfileOccupation.setText("");
		} else{
			etProfileOccupation.setText(preferenceHelper.getOccupation());
		}
		
		// Second load of the same picture, using memory and file cache, a 200 pixel target width
		// and no fallback. Its callback records the cached file's path as profileImageData, so an
		// unchanged photo is re-sent from the cache on update.
		aQuery.id(R.id.ivProfileProfile).image(user.getPicture(), true, true, 200,
				0, new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// Only a non-empty url with a file in the cache yields a path. Otherwise
						// profileImageData keeps its previous value and no bitmap is set.
						if (url!=null && !url.equals("") && aQuery.getCachedFile(url) != null) {
							profileImageData = aQuery.getCachedFile(url)
									.getPath();

							iv.setImageBitmap(bm);
						}
					}

				});
	}

	
	/**
	 * Checks fields in a fixed order and toasts only the first failure: first name, last name,
	 * email present, email valid, car color, model, number, phone, then the photo path. For
	 * example, an empty last name together with an empty phone reports only the last name.
	 */
	private void onUpdateButtonClick() {
		if (etProfileFname.getText().length() == 0) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_fname),
					ProfileActivity.this);
		} else if (etProfileLName.getText().length() == 0) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_lname),
					ProfileActivity.this);
		} else if (etProfileEmail.getText().length() == 0) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_email),
					ProfileActivity.this);
		} else if (!AndyUtils.eMailValidation(etProfileEmail.getText()
				.toString())) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_valid_email),
					ProfileActivity.this);
		} else if(TextUtils.isEmpty(etProfileCarcolor.getText().toString())) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_carcolor),
					ProfileActivity.this);
		} else if(TextUtils.isEmpty(etProfileCarmodel.getText().toString())) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_cartype),
					ProfileActivity.this);
		} else if(TextUtils.isEmpty(etProfileCarnumber.getText().toString())) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_carnumber),
					ProfileActivity.this);
		} else if (etProfileNumber.getText().length() == 0) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_number),
					ProfileActivity.this);
		} else if (profileImageData == null || profileImageData.equals("")) {
			AndyUtils.showToast(
					getResources().getString(R.string.error_empty_image),
					ProfileActivity.this);
		} else {
			// Once every check passes, the request picks its payload by login type.
			updateSimpleProfile(loginType);
		}
	}

	/*
	 * Sends the profile update for manual login; other login types go
	 * through updateSocialProfile.
	 */
	private void updateSimpleProfile(String loginType) {
		// The network check and the progress dialog here cover both branches, since
		// updateSocialProfile does neither itself.
		if (!AndyUtils.isNetworkAvailable(ProfileActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					ProfileActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(ProfileActivity.this, "",
					getResources()
							.getString(R.string.progress_update_profile),
					false);
			if (loginType.equals("manual")) {
				AppLog.Log(TAG, "Simple Profile update method");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", "https://203.0.113.10/provider/update");
				map.put("id", preferenceHelper.getUserId());
				map.put("token", preferenceHelper.getSessionToken());
				map.put("first_name", etProfileFname.getText().toString());
				map.put("last_name", etProfileLName.getText().toString());
				// picture carries the local file path, which the multipart requester receives
				// along with service code 14.
				map.put("picture", profileImageData);				
				map.put("phone", etProfileNumber.getText().toString());
				map.put("bio", etProfileBio.getText().toString());
				map.put("occupation", etProfileOccupation.getText().toString());
				map.put("car_color", etProfileCarcolor.getText().toString());
				map.put("car_type", etProfileCarmodel.getText().toString());
				map.put("car_number", etProfileCarnumber.getText().toString());
				// state and country are sent as empty strings.
				map.put("state", "");
				map.put("country", "");

				new MultiPartRequester(
						ProfileActivity.this, map, 14,
						this);
			} else {
				updateSocialProfile(loginType);
			}
		}
	}

	/*
	 * Sends the profile update for social login types.
	 */
	private void updateSocialProfile(String loginType) {
		AppLog.Log(TAG, "profile social update  method");
		// Sends the same fields as the manual branch under the same service code 14, so one reply
		// handler serves both.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", "https://203.0.113.10/provider/update");
		map.put("id", preferenceHelper.getUserId());
		map.put("token", preferenceHelper.getSessionToken());

		map.put("first_name", etProfileFname.getText().toString());
		map.put("last_name", etProfileLName.getText().toString());
		map.put("phone", etProfileNumber.getText().toString());
		map.put("car_color", etProfileCarcolor.getText().toString());
		map.put("car_type", etProfileCarmodel.getText().toString());
		map.put("car_number", etProfileCarnumber.getText().toString());
		map.put("picture", profileImageData);
		map.put("state", "");
		map.put("country", "");
		map.put("bio", etProfileBio.getText().toString());
		map.put("occupation", etProfileOccupation.getText().toString());

		new MultiPartRequester(
				ProfileActivity.this, map, 14,
				this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the screen's own views and for the goal dialog's buttons.
		switch (v.getId()) {
		
		case R.id.myFontTextView_reset_password:
			showPasswordresetDialog();
			break;
		
		case R.id.tvDocument:
			startActivity(new Intent(this,DocumentActivity.class));
			break;
		
		case R.id.ivProfileProfile:			
			showPictureDialog();
			break;
			
		case R.id.btnMonthlyGoal:	
				// Toggles the goal panel. Opening it hides the review button and panel; closing it
				// shows the review button again, while the review panel stays hidden.
				btnRateShow.setVisibility(View.GONE);
				rlReviewProfile.setVisibility(View.GONE);
			if(llMonth.getVisibility()==View.VISIBLE){
				
				btnMonthlyGoal.setVisibility(View.VISIBLE);
				llMonth.setVisibility(View.GONE);
				btnRateShow.setVisibility(View.VISIBLE);
			}else{
				llMonth.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.btnSetGoal:
			showGoalDialoge();
			break;
		case R.id.btnRateShow:
			// Toggles the review panel open and closed.
			if(rlReviewProfile.getVisibility()==View.VISIBLE){
				btnRateShow.setVisibility(View.VISIBLE);
				rlReviewProfile.setVisibility(View.GONE);
			}else{
				rlReviewProfile.setVisibility(View.VISIBLE);
			}	
			break;
			
		case R.id.ivProfileArrowLeft:
			// Steps the pager one page back; the page-change listener then updates both arrows.
			ProfilePagger.setCurrentItem(ProfilePagger.getCurrentItem() - 1);
			break;
			
		case R.id.ivProfileArrowRight:
			// Steps the pager one page forward; the page-change listener then updates both arrows.
			ProfilePagger.setCurrentItem(ProfilePagger.getCurrentItem() + 1);
			break;
			
		case R.id.btnActionNotification:
			// The first tap enters edit mode. While editing, a tap validates and submits, and only
			// a successful update leaves edit mode, so a failed one keeps the fields open.
			if(isEnabled){
				onUpdateButtonClick();
			}else{
				isEnabled = true;
				enableViews();
			}
			break;
			
		case R.id.btnGoalCancel:
			goalDialoge.dismiss();
			break;
			
		case R.id.btnGoalSubmit:
			// An empty goal only toasts and leaves the dialog open; any other text is sent as the
			// amount.
			if(!TextUtils.isEmpty(etSetGoal.getText().toString())){
				setGoal();
			}else{
				AndyUtils.showToast(getString(R.string.enter_goal), this);
			}
			
			break;

		default:
			break;
		}
	}
		   
	/**
	 * Sends the typed amount, with id and token, in the query string under service code 35. The
	 * goal dialog stays open until the success reply dismisses it.
	 */
	private void setGoal(){
		if (!AndyUtils.isNetworkAvailable(ProfileActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet),
					ProfileActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(ProfileActivity.this, "",
					getResources().getString(R.string.progress_loading),
					false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/my_goal"	+ "?id=" + preferenceHelper.getUserId() + "&token=" + preferenceHelper.getSessionToken() + "&amount=" + etSetGoal.getText().toString());

			new HttpRequester(ProfileActivity.this, map,
					35, true, this);
		}		
	}
	
	 private void showGoalDialoge(){
		 
		 // Builds a fresh untitled dialog with a transparent background each time. Its buttons are
		 // looked up only after setContentView, and their clicks go to this activity's onClick.
		 goalDialoge = new Dialog(this);
		 goalDialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 goalDialoge.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 goalDialoge.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 goalDialoge.setContentView(R.layout.dialoge_goal);
		 goalDialoge.show();
		 goalDialoge.setCancelable(false); 
		 
		 etSetGoal=(MyFontEdittextView)goalDialoge.findViewById(R.id.etSetGoal);
		 btnGoalCancel=(MyFontButton)goalDialoge.findViewById(R.id.btnGoalCancel);
		 btnGoalCancel.setOnClickListener(this);
		 btnGoalSubmit=(MyFontButton)goalDialoge.findViewById(R.id.btnGoalSubmit);
		 btnGoalSubmit.setOnClickListener(this);
	
	 }
	 private void showPasswordresetDialog() {
		 
		 // The two password fields are stored in fields so sendnewpassword can read them when
		 // Submit is tapped; Cancel just dismisses the dialog.
		 final Dialog dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 dialog.setContentView(R.layout.passwordreset);

		 oldpasword=(EditText)dialog.findViewById(R.id.oldpassword);
		 newpasword=(EditText)dialog.findViewById(R.id.newpassword);
		 
		 Button positive =(Button)dialog.findViewById(R.id.submit);
		 Button negitive =(Button)dialog.findViewById(R.id.cancel);
		 
		 negitive.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		 });
		 
			 positive.setOnClickListener(new OnClickListener() {
			 
				 @Override
				 public void onClick(View v) {
					 sendnewpassword();
					}
				});
			  dialog.show();
		      dialog.setCancelable(false);
	 }
			  
	 /**
	  * Posts the old and new password with id and token under service code 22; a success logs the
	  * driver out.
	  */
	 private void sendnewpassword() {
		if (!AndyUtils.isNetworkAvailable(ProfileActivity.this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.dialog_no_inter_message),
					ProfileActivity.this);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://203.0.113.10/provider/reset-password");
			map.put("token", new PreferenceHelper(this)
					.getSessionToken());
			map.put("id", new PreferenceHelper(this).getUserId());
			map.put("old_password", oldpasword.getText().toString());
			map.put("new_password", newpasword.getText().toString());
			
			
			new HttpRequester(ProfileActivity.this,
					map, 22, this);
		}
	  }
	// lets the user pick the profile image from the gallery or the camera
	private void showPictureDialog() {
		AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
		pictureDialog.setTitle(getResources().getString(
				R.string.dialog_chhose_photo));
		String[] pictureDialogItems = {
				getResources().getString(R.string.dialog_from_gallery),
				getResources().getString(R.string.dialog_from_camera) };
		pictureDialog.setItems(pictureDialogItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the gallery and item 1 the camera, matching the order of the
						// array above.
						switch (which) {
						case 0:
							choosePhotoFromGallary();
							break;
						case 1:
							takePhotoFromCamera();
							break;
						}
					}
				});
		pictureDialog.show();
	}

	private void choosePhotoFromGallary() {
		// The gallery pick returns through onActivityResult with request code 112.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, 112);
	}

	private void takePhotoFromCamera() {
		// The capture file sits in the external storage root and is named by the current time in
		// milliseconds.
		Calendar cal = Calendar.getInstance();

		File file = new File(Environment.getExternalStorageDirectory(),
				(cal.getTimeInMillis() + ".jpg"));

		// An existing file of that name is deleted and recreated, so the camera writes into an
		// empty file either way; creation failures are only printed.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The uri is kept in the field and passed as EXTRA_OUTPUT, so the photo lands in that file
		// and the request 113 branch reads it from there.
		uri = Uri.fromFile(file);
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, 113);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 112 is the gallery pick and 113 the camera capture. Both go through the crop screen,
		// whose result comes back under Crop.REQUEST_CROP.
		if (requestCode == 112) {
			// A missing intent starts no crop.
			if (data != null) {
				Uri contentURI = data.getData();
				AppLog.Log(TAG, "Choose photo on activity result");
				beginCrop(contentURI);
			}
		} else if (requestCode == 113) {
			// The camera's own result intent is not used; the path comes from the stored uri.
			if (uri != null) {
				profileImageFilePath = uri.getPath();
				AppLog.Log(TAG, "Take photo on activity result");
				beginCrop(uri);
			} else {
				Toast.makeText(ProfileActivity.this,
						getResources()
								.getString(R.string.toast_unable_to_selct_image),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			AppLog.Log(TAG, "Crop photo on activity result");
			handleCrop(resultCode, data);
		}
	}

	/**
	 * Turns a uri into a file path. When the resolver returns no cursor, the uri's own path is
	 * used; otherwise the DATA column of the first row is read.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		// Every reply first removes the progress dialog, then branches on the service code given
		// when the request was made.
		AndyUtils.removeCustomProgressDialog();
		AppLog.Log(TAG, response);
		switch (serviceCode) {

		case 14:
			// Both success checks must pass. The stored user is then replaced by the one parsed
			// from the reply and the screen leaves edit mode; otherwise nothing changes and the
			// fields stay editable.
			if (parseContent.isSuccess(response)) {
				if (parseContent.isSuccessWithId(response)) {
					AndyUtils.showToast(
							getResources().getString(
									R.string.toast_update_profile_success),
							ProfileActivity.this);
					DBHelper dbHelper=new DBHelper(this);
					dbHelper.deleteUser();
					parseContent.parseUserAndStoreToDb(response);
					isEnabled=false;
					disableViews();
					
				}
			}
			break;
			
		case 22:
			AndyUtils.removeCustomProgressDialog();
			// On success the session is cleared and the app returns to the main screen, so the
			// driver signs in again with the new password.
			if (new ParseContent(ProfileActivity.this).isSuccess(response)) {
				Toast.makeText(ProfileActivity.this, getString(R.string.toast_reset_success),
						Toast.LENGTH_SHORT).show();
				preferenceHelper.Logout();
				goToMainActivity();
			}else{
				
				Toast.makeText(ProfileActivity.this, getString(R.string.toast_reset_failed),
						Toast.LENGTH_SHORT).show();
				
			}
			break;
			
			case 24:
	
				AppLog.Log("Profile", "rate response"+response);
				AndyUtils.removeCustomProgressDialog();
				if( response!=null){
					try {
						 // Reads success as the string true and data.rating as a float; for
						 // example, a rating of 4.5 fills four and a half stars. Bad JSON or a
						 // non-numeric rating is caught and leaves the bar unchanged.
						 JSONObject jObject=new JSONObject(response);
							if( jObject.getString("success").equals("true")){
								String rate=jObject.getJSONObject("data").getString("rating");
								ratingBar.setRating(Float.parseFloat(rate));

							}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
				break;
			
			case 34:
					AndyUtils.removeCustomProgressDialog();
				AppLog.Log("PROFILE", "walker earn responce :::"+response);
				if(parseContent.isSuccess(response)){
					// Cleared and refilled in place because the adapter holds this list.
					listRating.clear();
					parseContent.parseDriverEarn(response, listRating);
					
					try {
						
						// Saving, gross saving, goal and document status are read back from
						// preferences after parsing.
						tvSaving.setText(getString(R.string.currency)+preferenceHelper.getSaving());
						tvGrossSaving.setText(getString(R.string.currency)+preferenceHelper.getGrossSaving());
						
						double value=0;
						// Progress is saving divided by goal, computed only when the goal parses
						// above zero, and 0 otherwise. A goal that does not parse throws, and the
						// catch below skips the rest of this block.
						if(!TextUtils.isEmpty(preferenceHelper.getGoal()) && Double.parseDouble(preferenceHelper.getGoal()) > 0){
							if(!TextUtils.isEmpty(preferenceHelper.getGoal()) && !TextUtils.isEmpty(preferenceHelper.getSaving()))
							 value = Double.valueOf(preferenceHelper.getSaving())/Double.valueOf(preferenceHelper.getGoal());
						}
						// The ratio times 100 is formatted with no decimals and parsed back, which
						// rounds it. Saving 150 and goal 200 give 0.75, then 75.0, then 75; a
						// ratio of 0.756 gives 75.6, which rounds to 76. A value above 100 is
						// stored as is, but the bar shows it at its maximum.
						DecimalFormat decimalFormat=new DecimalFormat("00");
						
						preferenceHelper.putProfileProgress(Integer.parseInt(decimalFormat.format((value)*100)));
						seekBarProfile.setProgress(Integer.parseInt(decimalFormat.format((value)*100)));
						
						tvMaxGoal.setText(getString(R.string.currency)+preferenceHelper.getGoal());
						
						// Document status 0 offers verification, 1 shows pending with the link
						// disabled, and any other value hides the link.
						if(preferenceHelper.getDocstatus().equals("0")){
							tvDocument.setVisibility(View.VISIBLE);
							tvDocument.setText(getString(R.string.account_verify));
						}else if(preferenceHelper.getDocstatus().equals("1")){
							tvDocument.setVisibility(View.VISIBLE);
							tvDocument.setEnabled(false);
							tvDocument.setText(getString(R.string.verification_pending));
						}else{
							tvDocument.setVisibility(View.GONE);
						}
						
						// The right arrow appears only with two or more reviews. With none, the
						// pager is hidden and the no-rating image is shown.
						if(listRating.size() > 0){									
								if(listRating.size()>1)
									ivProfileArrowRight.setVisibility(View.VISIBLE);
								
								rlProfilePagger.setVisibility(View.VISIBLE);
								ivProfileNoRating.setVisibility(View.GONE);
								
							}else{
								rlProfilePagger.setVisibility(View.GONE);
								ivProfileNoRating.setVisibility(View.VISIBLE);
								ivProfileArrowRight.setVisibility(View.GONE);
							}
						
					
						
						// Runs after the list is refilled so the pager shows the new reviews.
						ratingAdapter.notifyDataSetChanged();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				break;
				
			case 35:
				AndyUtils.removeCustomProgressDialog();
				AppLog.Log("PROFILE", "Get my goal response :::"+response);
				if (parseContent.isSuccess(response)) {
					// Success closes the goal dialog. The new goal is stored and shown only if a
					// saving is stored; otherwise neither happens.
					goalDialoge.dismiss();
					if(!TextUtils.isEmpty(preferenceHelper.getSaving())){
						
						String monthlySave = preferenceHelper.getSaving();
						
						try {
							// The reply's my_monthly_goal is stored and becomes the divisor, and a
							// goal of exactly 0 leaves progress at 0. Saving 50 with goal 200
							// gives 0.25, so progress is 25.
							String goal=new JSONObject(response).getString("my_monthly_goal");
							
							preferenceHelper.putGoal(goal);
							
							double value=0;
						if(!TextUtils.isEmpty(goal)){
							if(!goal.equals("0"))
							 value = Double.valueOf(monthlySave)/Double.valueOf(goal);
						}
						
						DecimalFormat decimalFormat=new DecimalFormat("00");
						
						preferenceHelper.putProfileProgress(Integer.parseInt(decimalFormat.format((value)*100)));
						seekBarProfile.setProgress(Integer.parseInt(decimalFormat.format((value)*100)));
						
						tvMaxGoal.setText(getString(R.string.currency)+preferenceHelper.getGoal());
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
	

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a progress dialog that is still showing if the screen closes before a reply
		// arrives.
		AndyUtils.removeCustomProgressDialog();
	}

	/**
	 * Crop output goes to a new file in external storage, named by the current time in
	 * milliseconds. asSquare fixes a 1:1 crop, and start returns the result to this activity under
	 * Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		Uri outputUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), (Calendar.getInstance()
				.getTimeInMillis() + ".jpg")));
		Crop.of(source, outputUri).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// On success the cropped file's path becomes profileImageData and the preview shows it. A
		// crop error toasts its message, and a cancel changes nothing.
		if (resultCode == RESULT_OK) {
			AppLog.Log(TAG, "Handle crop");
			profileImageData = getRealPathFromURI(Crop.getOutput(result));
			ivProfile.setImageURI(Crop.getOutput(result));
			
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drawer callbacks required by the listener interface; this screen does nothing on them.
	 */
	@Override	
	  public void onDrawerStateChange(int oldState, int newState) {
	  }

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
	}
	

}
