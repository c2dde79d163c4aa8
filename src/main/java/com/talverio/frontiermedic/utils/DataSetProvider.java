/*
 * Serves a single table, chats in YuntuDBHelper's database, through a UriMatcher that accepts only
 * the exact chats path under YuntuDBHelper.AUTHORITY. Every operation resolves the table first, so
 * any other URI fails with IllegalArgumentException before the database is touched. Writes notify
 * the URI, and queries watch it.
 */
package com.talverio.frontiermedic.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/** The content provider behind YuntuDBHelper.CHATSURL, guarded by the DATASETPROVIDER permission. */
public class DataSetProvider extends ContentProvider {
	private static final int CHATS = 1;
	/**
	 * match returns NO_MATCH for anything not added below, such as chats/3, and table then rejects
	 * it.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(YuntuDBHelper.AUTHORITY, "chats", CHATS);
	}

	private YuntuDBHelper helper;

	@Override
	public boolean onCreate() {
		// A new helper per provider instance; the helper opens the database file lazily on the
		// first read or write.
		helper = YuntuDBHelper.newInstance(getContext());
		return true;
	}

	private String table(Uri uri) {
		if (MATCHER.match(uri) != CHATS) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return "chats";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + YuntuDBHelper.AUTHORITY + "." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// A failed insert (-1) returns null and sends no change notice.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
