/*
 * Keeps at most one signed-in user in a local SQLite table. createUser empties the table before it
 * inserts, getUser reads back the newest row by its auto-increment key, and deleteUser empties the
 * table again. onCreate builds the schema, and any version change drops the table and rebuilds it,
 * so the stored user does not survive an upgrade. Each method opens the database through
 * SQLiteOpenHelper on its own, so callers only need to construct the helper with a Context.
 */
package com.talriza.swiftback.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talriza.swiftback.driver.model.User;

/**
 * SQLite store of the signed-in driver: one row in the user table.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "swiftback_driver.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards the stored user.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_USER = "user";
	/**
	 * Local auto-increment key, separate from the server's user_id; getUser sorts on it
	 * descending.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_LAST_NAME = "last_name";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_PICTURE = "picture";
	private static final String KEY_CAR_TYPE = "car_type";
	private static final String KEY_CAR_NUMBER = "car_number";
	private static final String KEY_CAR_COLOR = "car_color";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USER_ID
				+ " INTEGER, " + KEY_FIRST_NAME + " TEXT, " + KEY_LAST_NAME
				+ " TEXT, " + KEY_EMAIL + " TEXT, " + KEY_CONTACT + " TEXT, "
				+ KEY_PICTURE + " TEXT, " + KEY_CAR_TYPE + " TEXT, "
				+ KEY_CAR_NUMBER + " TEXT, " + KEY_CAR_COLOR + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}

	/**
	 * Stores the signed-in user, replacing the one stored before.
	 */
	public long createUser(User user) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting every row first is what keeps the table to a single user; without it, getUser
		// would still return the newest row, but old rows would pile up.
		db.delete(TABLE_USER, null, null);
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ID, user.getUserId());
		values.put(KEY_FIRST_NAME, user.getFname());
		values.put(KEY_LAST_NAME, user.getLname());
		values.put(KEY_EMAIL, user.getEmail());
		values.put(KEY_CONTACT, user.getContact());
		values.put(KEY_PICTURE, user.getPicture());
		values.put(KEY_CAR_TYPE, user.getCarType());
		values.put(KEY_CAR_NUMBER, user.getCarNumber());
		values.put(KEY_CAR_COLOR, user.getCarColor());
		// Returns the new row id, or -1 when SQLite reports that the insert failed.
		return db.insert(TABLE_USER, null, values);
	}

	/**
	 * The signed-in user, or null when none is stored.
	 */
	public User getUser() {
		SQLiteDatabase db = getReadableDatabase();
		// Sorts newest first and keeps one row; for example, with rows _id 1 and 2, only row 2 is
		// read.
		Cursor cursor = db.query(TABLE_USER, null, null, null, null, null,
				KEY_ID + " DESC", "1");
		User user = null;
		try {
			// An empty table leaves moveToFirst false, so null is returned.
			if (cursor.moveToFirst()) {
				user = new User();
				user.setUserId(cursor.getInt(cursor.getColumnIndex(KEY_USER_ID)));
				user.setFname(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
				user.setLname(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
				user.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
				user.setContact(cursor.getString(cursor.getColumnIndex(KEY_CONTACT)));
				user.setPicture(cursor.getString(cursor.getColumnIndex(KEY_PICTURE)));
				user.setCarType(cursor.getString(cursor.getColumnIndex(KEY_CAR_TYPE)));
				user.setCarNumber(cursor.getString(cursor.getColumnIndex(KEY_CAR_NUMBER)));
				user.setCarColor(cursor.getString(cursor.getColumnIndex(KEY_CAR_COLOR)));
			}
		} finally {
			// Closing in finally releases the cursor even if a column lookup throws.
			cursor.close();
		}
		return user;
	}

	public int deleteUser() {
		// Returns the number of rows removed, which is 0 or 1 when rows only come from createUser.
		return getWritableDatabase().delete(TABLE_USER, null, null);
	}
}
