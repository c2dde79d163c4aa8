/*
 * Maps each URI's last path segment straight to a table, accepting only appointment, userinfos and
 * contacts, and runs the call on the shared AppointmentDatabase. Queries register for change
 * notices on their URI, and every write notifies that URI so open cursors and observers reload.
 */
package com.talverio.frontiermedic.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** The content provider behind AppointmentDatabase's URIs; the URI's path names the table. */
public class AppointmentProvider extends ContentProvider {
	private AppointmentDatabase database;

	@Override
	public boolean onCreate() {
		database = AppointmentDatabase.getInstance(getContext());
		return true;
	}

	private String table(Uri uri) {
		// Only the last segment is checked, so a URI such as .../appointment/5 is rejected rather
		// than treated as row 5.
		String table = uri.getLastPathSegment();
		if (!"appointment".equals(table) && !"userinfos".equals(table) && !"contacts".equals(table)) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AppointmentDatabase.AUTHORITY + "." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database.getWritableDatabase().insert(table(uri), null, values);
		// insert returns -1 on failure; null then tells the caller nothing was stored, and no
		// notice goes out.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
