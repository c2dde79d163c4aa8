/*
 * Logs the reply to a request whose result nothing waits for. A success logs the body and a
 * failure logs the error. No callback, field or screen state is touched.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.talverio.frontiermedic.tools.ToolLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** The answer to the read status a screen sends as it is left: only logged, the screen is gone. */
public class StopSaveTask extends AsyncHttpResponseHandler {
	private static final String TAG = "StopSaveTask";

	/**
	 * The context is accepted but never stored.
	 */
	public StopSaveTask(Context context) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body bytes are decoded with the platform default charset.
		ToolLog.d(TAG, new String(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// String.valueOf writes "null" when no Throwable is given.
		ToolLog.d(TAG, String.valueOf(error));
	}
}
