/*
 * Builds the chats table when yuntu.db is first opened and offers a raw query passthrough.
 * newInstance makes a new helper on the application context at every call, so separate instances
 * open the same file.
 */
package com.talverio.frontiermedic.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The app's SQLite database: the chats table, reached by others through DataSetProvider at CHATSURL. */
public class YuntuDBHelper extends SQLiteOpenHelper {
	public static final String AUTHORITY = "com.talverio.frontiermedic.utils.DataSetProvider";
	public static final Uri CHATSURL = Uri.parse("content://" + AUTHORITY + "/chats");
	private static final String DB_NAME = "yuntu.db";
	private static final int DB_VERSION = 1;

	public static YuntuDBHelper newInstance(Context context) {
		return new YuntuDBHelper(context.getApplicationContext());
	}

	private YuntuDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the message columns of AppointmentDatabase's appointment table, minus
		// name, time, userid, content and conid.
		db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, chattype INTEGER, msgduration INTEGER,"
				+ " msgpktno TEXT, msgtext TEXT, msgtime TEXT, msgtitle TEXT, msgtype INTEGER, recverid INTEGER,"
				+ " senderid INTEGER, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version bump drops the table, with all stored chats, and rebuilds it empty through
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS chats");
		onCreate(db);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
}
