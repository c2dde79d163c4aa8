/*
 * Applies the selected day's reply to APPointFragment. When the reply has a success code and the
 * fragment's selected day is today, the raw reply text is also saved under "subscription" with the
 * fragment's todayDateText. Errors are only logged.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.tools.ToolLog;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/** The selected day's bookings: shows the counts and keeps today's reply for the next start. */
class TimeRequestHandler extends AsyncHttpResponseHandler {
	private APPointFragment fragment;

	TimeRequestHandler(APPointFragment fragment, Context context) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String content = new String(responseBody, "UTF-8");
			JSONObject json = new JSONObject(content);
			// applyConfirmedData receives the reply whatever its code; only the saving below
			// checks the code.
			fragment.applyConfirmedData(json);
			// Today is formatted as a four-digit year, month and day joined by hyphens, in the
			// device's default time zone; it must equal selectedDateText exactly for the save to
			// happen.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (json.getInt("code") == Constance.SUCCESS && today.equals(fragment.selectedDateText)) {
				fragment.saveAppointment(content, "subscription", fragment.todayDateText);
			}
		} catch (Exception e) {
			ToolLog.e("APPointFragment", e.toString());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		ToolLog.e("APPointFragment", "day data: " + error);
	}
}
