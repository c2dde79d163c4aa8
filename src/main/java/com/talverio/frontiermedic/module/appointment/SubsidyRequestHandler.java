/*
 * Handles the reply to confirming bookings from AppointAddressActivity. Progress is hidden first.
 * On a success code the activity sets its result and finishes; any other code shows the server's
 * error text. A network failure only hides progress and leaves the screen open.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** The bookings were confirmed at the address: answers 1000 to the screen that asked. */
class SubsidyRequestHandler extends AsyncHttpResponseHandler {
	private AppointAddressActivity activity;

	SubsidyRequestHandler(AppointAddressActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.hideProgress();
		try {
			JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
			if (json.getInt("code") == Constance.SUCCESS) {
				// setResult comes before finish so that the calling screen receives the 1000 in
				// its result callback.
				activity.setResult(1000);
				activity.finish();
			} else {
				new AppRequestManager(activity).showMessage(json.optString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.hideProgress();
	}
}
