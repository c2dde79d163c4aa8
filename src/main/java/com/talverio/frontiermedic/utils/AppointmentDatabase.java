/*
 * One process-wide SQLite helper, handed out by getInstance, that creates all the cache's tables
 * and views on first open and answers raw queries. AppointmentProvider works through this same
 * instance.
 */
package com.talverio.frontiermedic.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's local cache: cached replies (name, time, userid, content) and chat messages in table appointment,
 * read also as the views chats and ecg; user infos and contacts in their own tables. AppointmentProvider
 * serves them at CONTENT_URI, USERINFO_CONTENT_URI and CONTACTS_URI.
 */
public class AppointmentDatabase extends SQLiteOpenHelper {
	public static final String AUTHORITY = "com.talverio.frontiermedic.utils.AppointmentProvider";
	/**
	 * The last path segment of each URI is the table name that AppointmentProvider checks for.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appointment");
	public static final Uri USERINFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/userinfos");
	public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");
	private static final String DB_NAME = "appointment.db";
	private static final int DB_VERSION = 1;
	private static AppointmentDatabase instance;

	/**
	 * synchronized so two threads can't both build a helper. Only the application context is kept,
	 * so the static field holds no activity.
	 */
	public static synchronized AppointmentDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AppointmentDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private AppointmentDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One table holds both the reply columns and the chat message columns, so chats and ecg,
		// being plain SELECT * views, show every row of it unfiltered.
		db.execSQL("CREATE TABLE appointment (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT, userid TEXT,"
				+ " content TEXT, chattype INTEGER, msgduration INTEGER, msgpktno TEXT, msgtext TEXT, msgtime TEXT,"
				+ " msgtitle TEXT, msgtype INTEGER, recverid INTEGER, senderid INTEGER, url TEXT, conid INTEGER)");
		// Writes must go to appointment itself, because SQLite views without triggers can't be
		// written to.
		db.execSQL("CREATE VIEW chats AS SELECT * FROM appointment");
		db.execSQL("CREATE VIEW ecg AS SELECT * FROM appointment");
		db.execSQL("CREATE TABLE userinfos (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, user_name TEXT,"
				+ " user_gender INTEGER, user_phone TEXT, user_office TEXT, user_resume TEXT,"
				+ " user_head_pic_bitmap BLOB, photo_remote_org_path TEXT, cash_pwd TEXT)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, userid TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * getReadableDatabase opens the file, creating the tables on first use; the caller owns the
	 * returned cursor and must close it.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
}
