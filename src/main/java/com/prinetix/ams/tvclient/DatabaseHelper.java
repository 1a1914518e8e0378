/*
 * Keeps a process-wide SQLite helper with two tables: PlayRecord, which stores a playback position
 * per user, friend, bill and video, and UserInfo, which stores a user's id, name and photo. init
 * creates the single instance once and refreshes the static context on every call. getInstance
 * returns null until init has run. Play records are added, listed, updated or deleted by matching
 * all four id columns, while the user table is written by insert and read as its first row only.
 * Each write method opens the writable database and closes it when done.
 */
package com.prinetix.ams.tvclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.prinetix.ams.tvclient.model.PlayingStateDTO;
import com.prinetix.ams.tvclient.model.UserInfoDTO;

import java.util.HashSet;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	public static final String DATABASE_NAME = "famliy";
	public static final String TABLE_NAME = "PlayRecord";
	public static final int DATABASE_VERSION = 6;
	
	public static final String USER_TABLE_NAME = "UserInfo";
	
	public static final String KEY_USER_ID = "USER_ID";
	public static final String KEY_FRIEND_ID = "FRIEND_ID";
	public static final String KEY_BILL_ID = "BILL_ID";
	public static final String KEY_VIDEO_ID = "VIDEO_ID";
	public static final String KEY_POSITION = "POSITION";
	
	public static final String KEY_NAME = "NAME";
	public static final String KEY_PHOTO = "PHOTO";
	
	/**
	 * Set on every init call and used only for the failure toast in the two query methods, which
	 * skip the toast while it is still null.
	 */
	private static Context context;
	
	public static final String [] COLUMNS = {
		KEY_USER_ID, KEY_FRIEND_ID, KEY_BILL_ID, KEY_VIDEO_ID, KEY_POSITION	
	}; 
	
	public static final String [] USER_COLUMNS = {
		KEY_USER_ID, KEY_NAME, KEY_PHOTO
	};
	
	/**
	 * Created on the first init call only; later calls keep the same helper even when they pass
	 * another context.
	 */
	public static DatabaseHelper instance = null;
	
	public static DatabaseHelper init(Context context) {
		if(instance == null) {
			instance = new DatabaseHelper(context);
		}
		DatabaseHelper.context = context;
		return instance;
	}
	
	public static DatabaseHelper getInstance() {
		return instance;
	}
	
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);  
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		initDB(db);
	}

	/**
	 * Reruns the same CREATE TABLE IF NOT EXISTS statements, so tables that already exist keep
	 * their columns and rows when the version number rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		initDB(db);
	}
	
	private void initDB(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (USER_ID INTEGER NOT NULL, FRIEND_ID INTEGER NOT NULL"
				+ ","+"BILL_ID INTEGER NOT NULL, VIDEO_ID INTEGER NOT NULL, POSITION INTEGER NOT NULL"+");" ;
		db.execSQL(sql );
		
		sql = "CREATE TABLE IF NOT EXISTS "+USER_TABLE_NAME +
				" (USER_ID INTEGER NOT NULL, NAME VARCHAR(128) NOT NULL," +
				"PHOTO VARCHAR(256) ) ";
		db.execSQL(sql);
		
	}
	
	public void addPlayRecord(PlayingStateDTO dto) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ID, dto.getUserId());
		values.put(KEY_FRIEND_ID, dto.getFriendId());
		values.put(KEY_BILL_ID, dto.getBillId());
		values.put(KEY_VIDEO_ID, dto.getVideoId());
		values.put(KEY_POSITION, dto.getPosition());
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * Returns true only when at least one play record was deleted, so an already empty table
	 * yields false.
	 */
	public boolean removeAll() {
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete(TABLE_NAME, null, null);
		db.close();
		return result>0;
	}
	
	public boolean removeUserInfo() {
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete(USER_TABLE_NAME, null, null);
		db.close();
		return result>0;
	}
	
	/**
	 * Creates the user table if needed, then appends a row without clearing older ones.
	 * getUserInfo reads just one row and its query has no ORDER BY, so calling removeUserInfo
	 * first keeps a single stored user.
	 */
	public void storeUserInfo(UserInfoDTO dto) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "+USER_TABLE_NAME +
				" (USER_ID INTEGER NOT NULL, NAME VARCHAR(128) NOT NULL," +
				"PHOTO VARCHAR(256) ) ";
		db.execSQL(sql);
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ID, dto.getUserId());
		values.put(KEY_NAME, dto.getName());
		values.put(KEY_PHOTO, dto.getPhoto());
		db.insert(USER_TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * Reads every play record into a set; because it is a HashSet, whether identical rows collapse
	 * depends on the equals and hashCode of PlayingStateDTO. When the query throws SQLiteException
	 * the cursor stays null and an empty set is returned.
	 */
	public HashSet<PlayingStateDTO> getPlayRecords() {
		HashSet<PlayingStateDTO> dtoList = new HashSet<PlayingStateDTO>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		} catch (SQLiteException ex) {
			Log.d(TAG, "getConnections, exception " + ex.getLocalizedMessage());
			if (context != null) {
				String message = "An error occurred while getting the list of available " +
						"connections!\nThere was probably an issue while updating the app.\n" +
						"Please uninstall and reinstall the app again to fix this.\nThank you!";
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		// moveToFirst returns false for an empty result, so the loop body never runs on zero rows.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PlayingStateDTO dto = new PlayingStateDTO();
				dto.setUserId(cursor.getLong(cursor.getColumnIndex(KEY_USER_ID)));
				dto.setFriendId(cursor.getLong(cursor.getColumnIndex(KEY_FRIEND_ID)));
				dto.setBillId(cursor.getLong(cursor.getColumnIndex(KEY_BILL_ID)));
				dto.setVideoId(cursor.getLong(cursor.getColumnIndex(KEY_VIDEO_ID)));
				dto.setPosition(cursor.getLong(cursor.getColumnIndex(KEY_POSITION)));
				dtoList.add(dto);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return dtoList;
	}
	
	/**
	 * Returns null when the query fails or the table is empty; otherwise only the row the cursor
	 * yields first is mapped.
	 */
	public UserInfoDTO getUserInfo() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			cursor = db.query(USER_TABLE_NAME, USER_COLUMNS, null, null, null, null, null);
		} catch (SQLiteException ex) {
			Log.d(TAG, "getConnections, exception " + ex.getLocalizedMessage());
			if (context != null) {
				String message = "An error occurred while getting the list of available " +
						"connections!\nThere was probably an issue while updating the app.\n" +
						"Please uninstall and reinstall the app again to fix this.\nThank you!";
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		UserInfoDTO dto = null;
		if (cursor != null && cursor.moveToFirst()) {
			dto = new UserInfoDTO();
			dto.setUserId(cursor.getLong(cursor.getColumnIndex(KEY_USER_ID)));
			dto.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			dto.setPhoto(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return dto;
	}
	
	public void updatePlayRecord(PlayingStateDTO dto) {
		ContentValues values = new ContentValues();
		// A null position is stored as 0, so a DTO with position null saves POSITION = 0.
		values.put(KEY_POSITION, dto.getPosition() == null ? 0L : dto.getPosition());
		
		SQLiteDatabase db = getWritableDatabase();
		// Each id is turned into a string with toString, so all four ids must be non-null here. If
		// no row matches all four, update changes nothing and no row is inserted.
		String [] whereArgs = { dto.getUserId().toString(), dto.getFriendId().toString(), dto.getBillId().toString(), dto.getVideoId().toString() };
		db.update(TABLE_NAME, values, KEY_USER_ID + "=?" + " AND " + KEY_FRIEND_ID + "=?" + " AND " + KEY_BILL_ID + "=?" + " AND " +
				KEY_VIDEO_ID + "=?", whereArgs);
		db.close();
	}
	
	public void remove(PlayingStateDTO dto) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row matching all four ids, so duplicate records of the same video are
		// removed together; the ids must be non-null because toString is called on each.
		String [] whereArgs = { dto.getUserId().toString(), dto.getFriendId().toString(), dto.getBillId().toString(), dto.getVideoId().toString() };
		db.delete(TABLE_NAME, KEY_USER_ID + "=?" + " AND " + KEY_FRIEND_ID + "=?" + " AND " + KEY_BILL_ID + "=?" + " AND " +
				KEY_VIDEO_ID + "=?", whereArgs);
		db.close();
	}
}
