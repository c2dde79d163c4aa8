/*
 * Hands the month-distribution reply straight to APPointFragment.applyDistribution as parsed JSON.
 * No code is checked here, and no progress or message is shown. Parse errors and network failures
 * are only logged.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.tools.ToolLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** The month's booked days: marks them on the calendar. */
class SubscribeRequestHandler extends AsyncHttpResponseHandler {
	private APPointFragment fragment;

	SubscribeRequestHandler(APPointFragment fragment, Context context) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// Any exception, whether from decoding, from parsing or from applyDistribution, is
			// only logged under the fragment's tag.
			fragment.applyDistribution(new JSONObject(new String(responseBody, "UTF-8")));
		} catch (Exception e) {
			ToolLog.e("APPointFragment", e.toString());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		ToolLog.e("APPointFragment", "month data: " + error);
	}
}
