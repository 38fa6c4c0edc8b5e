/*
 * Each key in one private preferences file gets a put and a get method. Put methods write through
 * an editor with apply(), which updates the in-memory values at once and writes the file to disk
 * in the background. Get methods read with a fixed default: null for strings that were never
 * stored, -1 for the request id and 0 for the two timer values. ParseContent builds its own
 * helper, but instances opened with the same file name share the same stored values, so a value
 * written through one helper is read by every other.
 */
package com.talriza.swiftback.driver.utills;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state in one SharedPreferences file: the session (user id, token), the
 * profile values the server sends, the current request and the OTP countdown.
 */
public class PreferenceHelper {

	/**
	 * Every key lives under this file name, so renaming it makes an installed app read all values
	 * as their defaults, as if nothing had been stored.
	 */
	private static final String PREF_NAME = "swiftback_driver";

	private static final String USER_ID = "user_id";
	private static final String SESSION_TOKEN = "session_token";
	private static final String LOGIN_BY = "login_by";
	private static final String EMAIL = "email";
	private static final String TEMP_ID = "temp_id";
	private static final String DEVICE_TOKEN = "device_token";
	private static final String GENDER = "gender";
	private static final String BIO = "bio";
	private static final String OCCUPATION = "occupation";
	private static final String DOC_STATUS = "doc_status";
	private static final String CURRENCY_SIGN = "currency_sign";
	private static final String STRIPE_CODE = "stripe_code";
	private static final String SAVING = "saving";
	private static final String GROSS_SAVING = "gross_saving";
	private static final String GOAL = "goal";
	private static final String PROFILE_PROGRESS = "profile_progress";
	private static final String VERIFICATION = "verification";
	private static final String REQUEST_ID = "request_id";
	private static final String REMAIN_TIME = "remain_time";
	private static final String DESTROY_TIME = "destroy_time";
	private static final String CHAT_EMAIL = "chat_email";
	private static final String CHAT_NAME = "chat_name";
	private static final String CHAT_PIC = "chat_pic";

	private SharedPreferences app_prefs;

	public PreferenceHelper(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		app_prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void putUserId(String userId) {
		app_prefs.edit().putString(USER_ID, userId).apply();
	}

	public String getUserId() {
		// Null means no sign-in has stored an id, or Logout removed it; ParseContent stores the
		// numeric id as text, so id 42 reads back as "42".
		return app_prefs.getString(USER_ID, null);
	}

	public void putSessionToken(String sessionToken) {
		app_prefs.edit().putString(SESSION_TOKEN, sessionToken).apply();
	}

	public String getSessionToken() {
		return app_prefs.getString(SESSION_TOKEN, null);
	}

	public void putLoginBy(String loginBy) {
		app_prefs.edit().putString(LOGIN_BY, loginBy).apply();
	}

	public String getLoginBy() {
		return app_prefs.getString(LOGIN_BY, null);
	}

	public void putEmail(String email) {
		app_prefs.edit().putString(EMAIL, email).apply();
	}

	public String getEmail() {
		return app_prefs.getString(EMAIL, null);
	}

	public void putTempId(String tempId) {
		app_prefs.edit().putString(TEMP_ID, tempId).apply();
	}

	public String getTempId() {
		return app_prefs.getString(TEMP_ID, null);
	}

	public void putDeviceToken(String deviceToken) {
		app_prefs.edit().putString(DEVICE_TOKEN, deviceToken).apply();
	}

	public String getDeviceToken() {
		return app_prefs.getString(DEVICE_TOKEN, null);
	}

	public void putGender(String gender) {
		app_prefs.edit().putString(GENDER, gender).apply();
	}

	public String getGender() {
		return app_prefs.getString(GENDER, null);
	}

	public void putBio(String bio) {
		app_prefs.edit().putString(BIO, bio).apply();
	}

	public String getBio() {
		return app_prefs.getString(BIO, null);
	}

	public void putOccupation(String occupation) {
		app_prefs.edit().putString(OCCUPATION, occupation).apply();
	}

	public String getOccupation() {
		return app_prefs.getString(OCCUPATION, null);
	}

	/**
	 * Three ParseContent answers write this key: the user answer, the documents answer and the
	 * earnings answer, each with "0" when the field is missing, so the latest of them wins.
	 */
	public void putDocstatus(String docstatus) {
		app_prefs.edit().putString(DOC_STATUS, docstatus).apply();
	}

	public String getDocstatus() {
		return app_prefs.getString(DOC_STATUS, null);
	}

	public void putCurrencySign(String currencySign) {
		app_prefs.edit().putString(CURRENCY_SIGN, currencySign).apply();
	}

	public String getCurrencySign() {
		return app_prefs.getString(CURRENCY_SIGN, null);
	}

	public void putStripeCode(String stripeCode) {
		app_prefs.edit().putString(STRIPE_CODE, stripeCode).apply();
	}

	public String getStripeCode() {
		return app_prefs.getString(STRIPE_CODE, null);
	}

	public void putSaving(String saving) {
		app_prefs.edit().putString(SAVING, saving).apply();
	}

	public String getSaving() {
		return app_prefs.getString(SAVING, null);
	}

	public void putGrossSaving(String grossSaving) {
		app_prefs.edit().putString(GROSS_SAVING, grossSaving).apply();
	}

	public String getGrossSaving() {
		return app_prefs.getString(GROSS_SAVING, null);
	}

	public void putGoal(String goal) {
		app_prefs.edit().putString(GOAL, goal).apply();
	}

	public String getGoal() {
		return app_prefs.getString(GOAL, null);
	}

	public void putProfileProgress(int progress) {
		app_prefs.edit().putInt(PROFILE_PROGRESS, progress).apply();
	}

	public void putVerification(String verification) {
		// The user answer stores "1" here when it has no is_verified field.
		app_prefs.edit().putString(VERIFICATION, verification).apply();
	}

	public String getVerification() {
		return app_prefs.getString(VERIFICATION, null);
	}

	public void putRequestId(int requestId) {
		// ParseContent stores the running request here and removes the key when an answer names
		// none, so callers compare with -1 instead of checking whether the key exists.
		app_prefs.edit().putInt(REQUEST_ID, requestId).apply();
	}

	// -1 when there is no current request
	public int getRequestId() {
		return app_prefs.getInt(REQUEST_ID, -1);
	}

	public void putRemainTime(long remainTime) {
		app_prefs.edit().putLong(REMAIN_TIME, remainTime).apply();
	}

	public long getRemainTime() {
		// A stored 0 and a value that was never written read back the same, so callers cannot tell
		// them apart.
		return app_prefs.getLong(REMAIN_TIME, 0);
	}

	public void putDestroyTime(long destroyTime) {
		app_prefs.edit().putLong(DESTROY_TIME, destroyTime).apply();
	}

	public long getDestroyTime() {
		return app_prefs.getLong(DESTROY_TIME, 0);
	}

	public void putChatEmail(String chatEmail) {
		app_prefs.edit().putString(CHAT_EMAIL, chatEmail).apply();
	}

	public String getchatEmail() {
		return app_prefs.getString(CHAT_EMAIL, null);
	}

	public void putChatName(String chatName) {
		app_prefs.edit().putString(CHAT_NAME, chatName).apply();
	}

	public String getChatName() {
		return app_prefs.getString(CHAT_NAME, null);
	}

	public void putChatPic(String chatPic) {
		app_prefs.edit().putString(CHAT_PIC, chatPic).apply();
	}

	public String getchatPic() {
		return app_prefs.getString(CHAT_PIC, null);
	}

	// forgets the current request
	public void clearRequestData() {
		// Removing the key rather than storing -1 still reads back as -1 through the default in
		// getRequestId.
		app_prefs.edit().remove(REQUEST_ID).apply();
	}

	// ends the session: no user id or token is left, and no current request
	public void Logout() {
		// All three removals go in one editor, so they take effect together; email, profile
		// values, device token, earnings and chat values are kept after logout.
		app_prefs.edit().remove(USER_ID).remove(SESSION_TOKEN).remove(REQUEST_ID).apply();
	}
}
