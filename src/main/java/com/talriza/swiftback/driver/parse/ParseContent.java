package com.talriza.swiftback.driver.parse;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.ApplicationPages;
import com.talriza.swiftback.driver.model.BeanRoute;
import com.talriza.swiftback.driver.model.BeanStep;
import com.talriza.swiftback.driver.model.Bill;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Document;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.model.LeaderBoard;
import com.talriza.swiftback.driver.model.Message;
import com.talriza.swiftback.driver.model.Offer;
import com.talriza.swiftback.driver.model.Owner;
import com.talriza.swiftback.driver.model.Rating;
import com.talriza.swiftback.driver.model.RequestDetail;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON answers into the app's models, one method per call in the screens,
 * and stores what it reads where the screens read it back: the signed-in user in DBHelper, the
 * session and profile values in PreferenceHelper. A missing or unreadable answer (null when the
 * server could not be reached) reads as a failure or as nothing.
 */
public class ParseContent {

	private static final String TAG = "ParseContent";

	private Context context;
	private PreferenceHelper preferenceHelper;

	public ParseContent(Context context) {
		this.context = context;
		preferenceHelper = new PreferenceHelper(context);
	}

	private JSONObject json(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			AppLog.Log(TAG, "not a JSON answer: " + response);
			return null;
		}
	}

	public boolean isSuccess(String response) {
		JSONObject object = json(response);
		if (object == null) {
			return false;
		}
		if (!object.optBoolean("success", false)) {
			AppLog.Log(TAG, "error " + object.optInt("error_code") + ": " + object.optString("error"));
			return false;
		}
		return true;
	}

	/** The answer's error_code, 0 when it has none. */
	public int getErrorCode(String response) {
		JSONObject object = json(response);
		return object == null ? 0 : object.optInt("error_code", 0);
	}

	/** The answer's error message; the no-connection text when there is no answer. */
	public String getErrorMessage(String response) {
		JSONObject object = json(response);
		if (object == null) {
			return context.getString(R.string.toast_no_internet);
		}
		return object.optString("error");
	}

	/** A successful answer that names a user (sign-in, registration, profile update). */
	public boolean isSuccessWithId(String response) {
		return isSuccess(response) && json(response).has("id");
	}

	/**
	 * Stores the user of a sign-in, registration or profile update answer: the user in DBHelper;
	 * id, token, login type, email, gender, bio, occupation, document status, currency sign and
	 * stripe code in PreferenceHelper.
	 */
	public User parseUserAndStoreToDb(String response) {
		JSONObject object = json(response);
		if (object == null) {
			return null;
		}
		User user = new User();
		user.setUserId(object.optInt("id"));
		user.setFname(object.optString("first_name"));
		user.setLname(object.optString("last_name"));
		user.setEmail(object.optString("email"));
		user.setContact(object.optString("phone"));
		user.setPicture(object.optString("picture"));
		user.setCarType(object.optString("car_model"));
		user.setCarNumber(object.optString("car_number"));
		user.setCarColor(object.optString("car_color"));

		preferenceHelper.putUserId(String.valueOf(user.getUserId()));
		preferenceHelper.putSessionToken(object.optString("token"));
		preferenceHelper.putLoginBy(object.optString("login_by", "manual"));
		preferenceHelper.putEmail(user.getEmail());
		preferenceHelper.putGender(object.optString("gender"));
		preferenceHelper.putBio(object.optString("bio"));
		preferenceHelper.putOccupation(object.optString("occupation"));
		preferenceHelper.putDocstatus(object.optString("document_status", "0"));
		preferenceHelper.putCurrencySign(object.optString("currency_sign"));
		preferenceHelper.putStripeCode(object.optString("stripe_code"));
		preferenceHelper.putVerification(object.optString("is_verified", "1"));

		new DBHelper(context).createUser(user);
		return user;
	}

	/** The driver's running request id (also stored as the current request), -1 when none. */
	public int parseRequestInProgress(String response) {
		JSONObject object = json(response);
		int requestId = object == null ? -1 : object.optInt("request_id", -1);
		if (requestId == -1) {
			preferenceHelper.clearRequestData();
		} else {
			preferenceHelper.putRequestId(requestId);
		}
		return requestId;
	}

	/** The request of a getrequest answer with its job status; job status -1 when it has none. */
	public RequestDetail parseRequestStatus(String response) {
		JSONObject object = json(response);
		if (object == null) {
			return null;
		}
		JSONObject request = object.optJSONObject("request");
		if (request == null) {
			RequestDetail none = new RequestDetail();
			none.setJobStatus(-1);
			return none;
		}
		return parseRequestDetail(request);
	}

	private RequestDetail parseRequestDetail(JSONObject request) {
		RequestDetail requestDetail = new RequestDetail();
		requestDetail.setRequestId(request.optInt("request_id"));
		requestDetail.setJobStatus(request.optInt("job_status", -1));
		requestDetail.setSource_address(request.optString("source_address"));
		requestDetail.setDest_address(request.optString("dest_address"));
		requestDetail.setClientLatitude(request.optDouble("latitude", 0));
		requestDetail.setClientLongitude(request.optDouble("longitude", 0));
		requestDetail.setClient_d_latitude(request.optDouble("d_latitude", 0));
		requestDetail.setClient_d_longitude(request.optDouble("d_longitude", 0));
		requestDetail.setTotal_distance(request.optString("distance", "0"));
		requestDetail.setTrip_cost(request.optString("total"));
		JSONObject owner = request.optJSONObject("owner");
		if (owner != null) {
			requestDetail.setClientName(owner.optString("first_name") + " "
					+ owner.optString("last_name"));
			requestDetail.setClientProfile(owner.optString("picture"));
			requestDetail.setClientRating((float) owner.optDouble("rating", 0));
		}
		return requestDetail;
	}

	/** The bill of a request at status 5 (getrequest or changestatus answer). */
	public Bill parsebillwhenwalkcomplete(String response) {
		JSONObject object = json(response);
		JSONObject jsonBill = object == null ? null : object.optJSONObject("bill");
		if (jsonBill == null) {
			return null;
		}
		Bill bill = new Bill();
		bill.setDistance(jsonBill.optString("distance"));
		bill.setTime(jsonBill.optString("time"));
		bill.setUnit(jsonBill.optString("unit"));
		bill.setBasePrice(jsonBill.optString("base_price"));
		bill.setDistanceCost(jsonBill.optString("distance_cost"));
		bill.setTimeCost(jsonBill.optString("time_cost"));
		bill.setTotal(jsonBill.optString("total"));
		bill.setPaymentMode(jsonBill.optString("payment_mode"));
		return bill;
	}

	/** Fills the given list (cleared first) with the menu pages, in the server's order. */
	public ArrayList<ApplicationPages> parsePages(ArrayList<ApplicationPages> list, String response) {
		JSONObject object = json(response);
		if (object == null || !isSuccess(response)) {
			return list;
		}
		list.clear();
		JSONArray pages = object.optJSONArray("pages");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject jsonPage = pages.optJSONObject(i);
			ApplicationPages page = new ApplicationPages();
			page.setId(jsonPage.optInt("id"));
			page.setTitle(jsonPage.optString("title"));
			page.setData(jsonPage.optString("content"));
			list.add(page);
		}
		return list;
	}

	/** True when the driver is marked available. */
	public boolean parseAvaibilty(String response) {
		return isSuccess(response) && json(response).optInt("is_active") == 1;
	}

	/** The waiting ride requests of a getrequests answer. */
	public ArrayList<RequestDetail> parseAllRequests(String response) {
		ArrayList<RequestDetail> list = new ArrayList<RequestDetail>();
		JSONObject object = json(response);
		JSONArray requests = object == null ? null : object.optJSONArray("requests");
		for (int i = 0; requests != null && i < requests.length(); i++) {
			list.add(parseRequestDetail(requests.optJSONObject(i)));
		}
		return list;
	}

	/** Adds the advance rides of a get_all_requests answer to the list. */
	public void parseGetFutureResponce(String response, ArrayList<Future> list) {
		parseFutures(response, list);
	}

	/** Adds the confirmed rides of a get_Confirm_requests answer to the list. */
	public void parseIncomingResponce(String response, ArrayList<Future> list) {
		parseFutures(response, list);
	}

	private void parseFutures(String response, ArrayList<Future> list) {
		JSONObject object = json(response);
		JSONArray requests = object == null ? null : object.optJSONArray("requests");
		for (int i = 0; requests != null && i < requests.length(); i++) {
			JSONObject request = requests.optJSONObject(i);
			Future future = new Future();
			future.setRequstId(request.optString("request_id"));
			future.setLater(request.optInt("later"));
			future.setStatus(request.optInt("job_status"));
			future.setSourceAddress(request.optString("source_address"));
			future.setDesAddress(request.optString("dest_address"));
			future.setLatitude(request.optDouble("latitude", 0));
			future.setLongitude(request.optDouble("longitude", 0));
			future.setDesLatitude(request.optDouble("d_latitude", 0));
			future.setDesLongitude(request.optDouble("d_longitude", 0));
			future.setWalkerLatitude(request.optDouble("walker_latitude", 0));
			future.setWalkerLongitude(request.optDouble("walker_longitude", 0));
			future.setFutureDate(request.optString("date"));
			future.setFutureTime(request.optString("time"));
			future.setStartTime(request.optString("date") + " " + request.optString("time"));
			future.setNumberOfPass(request.optString("passengers"));
			future.setPassNote(request.optString("note"));
			future.setPaymentMode(request.optString("payment_mode"));
			future.setDistance(request.optString("distance"));
			future.setUnit(request.optString("unit"));
			future.setTotal(request.optString("total"));
			future.setRiderDistance(request.optString("driver_distance"));
			future.setOwner(parseOwner(request.optJSONObject("owner")));
			list.add(future);
		}
	}

	/** Adds the driver's finished trips of a history answer to the list, newest first. */
	public void parseHistory(String response, ArrayList<Future> list) {
		JSONObject object = json(response);
		JSONArray history = object == null ? null : object.optJSONArray("history");
		for (int i = 0; history != null && i < history.length(); i++) {
			JSONObject trip = history.optJSONObject(i);
			JSONObject bill = trip.optJSONObject("bill");
			Future future = new Future();
			future.setRequstId(trip.optString("id"));
			future.setLater(1);
			future.setFutureDate(trip.optString("date"));
			future.setFutureTime(trip.optString("time"));
			future.setSourceAddress(trip.optString("source_address"));
			future.setDesAddress(trip.optString("dest_address"));
			if (bill != null) {
				future.setDistance(bill.optString("distance"));
				future.setUnit(bill.optString("unit"));
				future.setTotal(bill.optString("total"));
				future.setPaymentMode(bill.optString("payment_mode"));
			}
			future.setOwner(parseOwner(trip.optJSONObject("owner")));
			list.add(future);
		}
	}

	private Owner parseOwner(JSONObject jsonOwner) {
		if (jsonOwner == null) {
			return null;
		}
		Owner owner = new Owner();
		owner.setOwnerId(jsonOwner.optString("id"));
		owner.setName(jsonOwner.optString("first_name"));
		owner.setLastName(jsonOwner.optString("last_name"));
		owner.setEmail(jsonOwner.optString("email"));
		owner.setPhone(jsonOwner.optString("phone"));
		owner.setPicture(jsonOwner.optString("picture"));
		owner.setFututreRating((float) jsonOwner.optDouble("rating", 0));
		owner.setNumRating(jsonOwner.optString("num_rating", "0"));
		owner.setBio(jsonOwner.optString("bio"));
		owner.setGender(jsonOwner.optString("gender"));
		owner.setOccupation(jsonOwner.optString("occupation"));
		ArrayList<Rating> listRating = new ArrayList<Rating>();
		parseRatings(jsonOwner.optJSONArray("ratings"), listRating);
		owner.setListRating(listRating);
		return owner;
	}

	private void parseRatings(JSONArray ratings, List<Rating> listRating) {
		for (int i = 0; ratings != null && i < ratings.length(); i++) {
			JSONObject jsonRating = ratings.optJSONObject(i);
			Rating rating = new Rating();
			rating.setFname(jsonRating.optString("name"));
			rating.setPic(jsonRating.optString("picture"));
			rating.setRating(jsonRating.optString("rating", "0"));
			rating.setComment(jsonRating.optString("comment"));
			listRating.add(rating);
		}
	}

	/**
	 * Adds the documents of a documents or upload_document answer to the list and stores the
	 * document status.
	 */
	public void parseDocuments(String response, ArrayList<Document> list) {
		JSONObject object = json(response);
		if (object == null) {
			return;
		}
		preferenceHelper.putDocstatus(object.optString("document_status", "0"));
		JSONArray documents = object.optJSONArray("documents");
		for (int i = 0; documents != null && i < documents.length(); i++) {
			JSONObject jsonDocument = documents.optJSONObject(i);
			Document document = new Document();
			document.setId(jsonDocument.optInt("id"));
			document.setDocumentName(jsonDocument.optString("name"));
			list.add(document);
		}
	}

	/** The number of confirmed rides. */
	public int parseCount(String response) {
		JSONObject object = json(response);
		return object == null ? 0 : object.optInt("count", 0);
	}

	/** Adds the offers of an offer_ride_list answer to the list. */
	public void parseOfferList(String response, ArrayList<Offer> list) {
		JSONObject object = json(response);
		JSONArray offers = object == null ? null : object.optJSONArray("offers");
		for (int i = 0; offers != null && i < offers.length(); i++) {
			JSONObject jsonOffer = offers.optJSONObject(i);
			Offer offer = new Offer();
			offer.setOfferId(jsonOffer.optInt("offer_id"));
			offer.setSourceAdd(jsonOffer.optString("source_address"));
			offer.setDestAddress(jsonOffer.optString("dest_address"));
			offer.setRequestDate(jsonOffer.optString("date"));
			offer.setRequestTime(jsonOffer.optString("time"));
			offer.setDistance(jsonOffer.optString("distance", "0"));
			offer.setUnit(jsonOffer.optString("unit"));
			offer.setTotal(jsonOffer.optString("total"));
			offer.setOwner(parseOwner(jsonOffer.optJSONObject("owner")));
			list.add(offer);
		}
	}

	/** The driver's rank and points, and the ranked drivers in its list. */
	public LeaderBoard parseLeaderboard(String response, LeaderBoard leaderBoard) {
		JSONObject object = json(response);
		if (object == null) {
			return leaderBoard;
		}
		leaderBoard.setMyRank(object.optString("my_rank"));
		leaderBoard.setMyPoint(object.optString("my_points"));
		ArrayList<LeaderBoard> listBoard = new ArrayList<LeaderBoard>();
		JSONArray leaders = object.optJSONArray("leaders");
		for (int i = 0; leaders != null && i < leaders.length(); i++) {
			JSONObject jsonLeader = leaders.optJSONObject(i);
			LeaderBoard leader = new LeaderBoard();
			leader.setRank(jsonLeader.optString("rank"));
			leader.setWalkerName(jsonLeader.optString("name"));
			leader.setSwiftPoint(jsonLeader.optString("points"));
			leader.setPicture(jsonLeader.optString("picture"));
			listBoard.add(leader);
		}
		leaderBoard.setListBoard(listBoard);
		return leaderBoard;
	}

	/** Adds the passengers of a chat_users answer (with their unread counts) to the list. */
	public void getChatDriver(String response, ArrayList<ChatDriver> list) {
		JSONObject object = json(response);
		JSONArray users = object == null ? null : object.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject jsonUser = users.optJSONObject(i);
			ChatDriver chatDriver = parseChatDriver(jsonUser, new ChatDriver());
			chatDriver.setUnread(jsonUser.optInt("unread"));
			list.add(chatDriver);
		}
	}

	private ChatDriver parseChatDriver(JSONObject jsonUser, ChatDriver chatDriver) {
		chatDriver.setId(jsonUser.optString("id"));
		chatDriver.setFullName(jsonUser.optString("first_name") + " "
				+ jsonUser.optString("last_name"));
		chatDriver.setEmail(jsonUser.optString("email"));
		chatDriver.setPhone(jsonUser.optString("phone"));
		chatDriver.setPicture(jsonUser.optString("picture"));
		return chatDriver;
	}

	/** Adds the messages of a chat_history (or send_push_to_passenger) answer, oldest first. */
	public void parseChatHistory(String response, List<Message> list) {
		JSONObject object = json(response);
		JSONArray messages = object == null ? null : object.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject jsonMessage = messages.optJSONObject(i);
			Message message = new Message();
			message.setMessage(jsonMessage.optString("message"));
			message.setMyMessage(jsonMessage.optString("is_mine", "0"));
			message.setSentTime(jsonMessage.optString("sent_time"));
			list.add(message);
		}
	}

	/** The passenger of a chat push ("team" of the message, its "owner" object). */
	public void parseDriverPush(String team, ChatDriver chatDriver) {
		JSONObject object = json(team);
		JSONObject owner = object == null ? null : object.optJSONObject("owner");
		if (owner != null) {
			parseChatDriver(owner, chatDriver);
		}
	}

	/**
	 * Stores the earnings (saving this month, gross saving), the monthly goal and the document
	 * status, and adds the ratings passengers gave the driver to the list.
	 */
	public void parseDriverEarn(String response, List<Rating> listRating) {
		JSONObject object = json(response);
		if (object == null) {
			return;
		}
		preferenceHelper.putSaving(object.optString("saving", "0"));
		preferenceHelper.putGrossSaving(object.optString("gross_saving", "0"));
		preferenceHelper.putGoal(object.optString("goal", "0"));
		preferenceHelper.putDocstatus(object.optString("document_status", "0"));
		parseRatings(object.optJSONArray("ratings"), listRating);
	}

	/** Decodes the steps of the first route's first leg into BeanSteps of points. */
	public void parseRoute(String response, BeanRoute route) {
		JSONObject object = json(response);
		JSONArray routes = object == null ? null : object.optJSONArray("routes");
		if (routes == null || routes.length() == 0) {
			return;
		}
		JSONArray legs = routes.optJSONObject(0).optJSONArray("legs");
		if (legs == null || legs.length() == 0) {
			return;
		}
		JSONArray steps = legs.optJSONObject(0).optJSONArray("steps");
		ArrayList<BeanStep> listStep = new ArrayList<BeanStep>();
		for (int i = 0; steps != null && i < steps.length(); i++) {
			JSONObject polyline = steps.optJSONObject(i).optJSONObject("polyline");
			BeanStep step = new BeanStep();
			step.setListPoints(decodePolyline(polyline == null ? "" : polyline.optString("points")));
			listStep.add(step);
		}
		route.setListStep(listStep);
	}

	/**
	 * Encoded polyline: for each point the latitude and longitude deltas from the previous point
	 * in 1e-5 degrees, zig-zag signed, in 5-bit groups offset by 63 (0x20 marks a following group).
	 */
	private List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20 && index < encoded.length());
				value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}
}
