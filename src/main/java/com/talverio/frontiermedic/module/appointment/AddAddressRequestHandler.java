/*
 * Handles the server's reply to adding an address for AppointAddressActivity. Progress is hidden
 * first. On a success code the activity resets its load request, asks AppointmentApi for the
 * address list again and shows progress while that request runs. Any other code shows the server's
 * error text.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.api.AppointmentApi;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** A new address was saved: loads the list again. */
class AddAddressRequestHandler extends AsyncHttpResponseHandler {
	private AppointAddressActivity activity;

	AddAddressRequestHandler(AppointAddressActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.hideProgress();
		// A body that is not JSON, or that has no integer code, lands in the catch and only prints
		// the trace; progress is already hidden by then.
		try {
			JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
			if (json.getInt("code") == Constance.SUCCESS) {
				// initLoadRequest runs first so that getAddressList is handed the activity's newly
				// set loadRequest.
				activity.initLoadRequest();
				AppointmentApi.getAddressList(activity.loadRequest, activity, null, 0);
				activity.showProgress();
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
