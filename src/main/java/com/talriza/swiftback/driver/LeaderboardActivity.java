/*
 * Shows the driver's leaderboard standing. On creation it reads the stored user from DBHelper and
 * requests leader points with the user id and token under code 42. A successful reply is parsed
 * into a LeaderBoard object. The name and picture come from the local user, while points, rank and
 * the ranking list come from the reply and feed a new LeaderboardAdapter. The notification button
 * toggles a transparent overlay, and tapping the overlay text hides it.
 */
package com.talriza.swiftback.driver;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.adapter.LeaderboardAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.LeaderBoard;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderboardActivity extends ActionBarBaseActivitiy {
	private DBHelper dbHelper;
	private User user;
	private LeaderBoard leaderBoard;
	private CircularImageView ivLeaderMyImage;
	private MyFontTextView tvLeaderMyName, tvLeaderMyPoints, tvLeaderMyRank,
			tvLeaderReward, tvTransperent;

	private PreferenceHelper preferenceHelper;

	private LinearLayout llTransperent;
	private AQuery aQuery;
	private ImageOptions imageOptions;
	private ArrayList<LeaderBoard> list;
	private LeaderboardAdapter adapter;
	private ListView lvLeaderboard;

	ParseContent parseContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leaderboard);
		btnActionMenu.setVisibility(View.INVISIBLE);
		btnNotification.setVisibility(View.VISIBLE);
		imageView1.setVisibility(View.GONE);
		// The notification button is shown with an info icon, and its clicks are handled under
		// btnActionNotification in onClick.
		setIcon(R.drawable.ic_info_white);

		tvLeaderMyRank = (MyFontTextView) findViewById(R.id.tvLeaderMyRank);
		tvLeaderMyName = (MyFontTextView) findViewById(R.id.tvLeaderMyName);
		tvLeaderMyPoints = (MyFontTextView) findViewById(R.id.tvLeaderMyPoints);
		tvLeaderReward = (MyFontTextView) findViewById(R.id.tvLeaderReward);
		// LinkMovementMethod makes any links inside the reward text tappable.
		tvLeaderReward.setMovementMethod(LinkMovementMethod.getInstance());

		ivLeaderMyImage = (CircularImageView) findViewById(R.id.ivLeaderMyImage);

		llTransperent = (LinearLayout) findViewById(R.id.llTransperent);
		tvTransperent = (MyFontTextView) findViewById(R.id.tvTransperent);
		tvTransperent.setOnClickListener(this);
		setActionBarTitle(getString(R.string.leader_board));

		leaderBoard = new LeaderBoard();

		dbHelper = new DBHelper(this);
		// The user is read once, so the displayed name and picture reflect the local database
		// rather than the server reply.
		user = dbHelper.getUser();
		aQuery = new AQuery(this);

		imageOptions = new ImageOptions();
		// Images are cached on disk and in memory and scaled to a width of 200; the add_picture
		// drawable stands in when loading fails.
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.targetWidth = 200;
		imageOptions.fallback = R.drawable.add_picture;

		lvLeaderboard = (ListView) findViewById(R.id.lvLeaderBoard);
		preferenceHelper = new PreferenceHelper(this);
		parseContent = new ParseContent(this);
		// The fetch happens once per creation and is not repeated on resume.
		getPoints();

	}

	private void getPoints() {

		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(
					getResources().getString(R.string.toast_no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this, "", getResources()
					.getString(R.string.progress_loading), false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url",
					"https://203.0.113.10/provider/leader_points"
							+ "?id=" + preferenceHelper.getUserId() + "&"
							+ "token" + "="
							+ preferenceHelper.getSessionToken());
			new HttpRequester(this, map, 42, true, this);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvTransperent:
			llTransperent.setVisibility(View.GONE);
			tvTransperent.setVisibility(View.GONE);

			break;

		case R.id.btnActionNotification:
			// The visibility of llTransperent serves as the toggle state, and both overlay views
			// always flip together.
			if(llTransperent.getVisibility()==View.GONE)
			{
				llTransperent.setVisibility(View.VISIBLE);
				tvTransperent.setVisibility(View.VISIBLE);
			}else
			{
				llTransperent.setVisibility(View.GONE);
				tvTransperent.setVisibility(View.GONE);
			}

			break;

		}

	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case 42: {
			AppLog.Log("LeaderBoardActivity", "leaderboard response"
					+ response);
			AndyUtils.removeCustomProgressDialog();
			// On failure only the progress dialog is removed, and the views keep their layout
			// defaults.
			if (parseContent.isSuccess(response)) {

				// The existing object is handed to the parser, and whatever it returns replaces
				// the field.
				leaderBoard = parseContent
						.parseLeaderboard(response, leaderBoard);
				tvLeaderMyName.setText(user.getFname() + " " + user.getLname());
				// For example, a point value of 120 shows as "120 pt", and a rank of 3 shows as
				// "#3".
				tvLeaderMyPoints.setText(leaderBoard.getMyPoint() + " pt");
				tvLeaderMyRank.setText("#" + leaderBoard.getMyRank());

				aQuery.id(ivLeaderMyImage).progress(R.id.pBar)
						.image(user.getPicture(), imageOptions);

				list = leaderBoard.getListBoard();

				// A fresh adapter is built for each successful reply around the parsed list.
				adapter = new LeaderboardAdapter(this, list);
				lvLeaderboard.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}
			break;

		default:
			break;
		}

	}
}
