/*
 * Rebuilds AppointAddressActivity's shared address list from the server's reply. On a success code
 * the list is cleared, refilled from the data array in server order and the adapter redraws; any
 * other code shows the server's error text. Progress is hidden first on both success and network
 * failure.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.entities.appointment.AddressItem;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/** The doctor's addresses: fills the list, the first one selected. */
class AddressListRequestHandler extends AsyncHttpResponseHandler {
	private AppointAddressActivity activity;

	AddressListRequestHandler(AppointAddressActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.hideProgress();
		try {
			JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
			if (json.getInt("code") == Constance.SUCCESS) {
				JSONArray data = json.getJSONArray("data");
				// Clearing before the loop replaces the list instead of appending to it, so a
				// reload after adding an address shows no duplicates.
				activity.addresses.clear();
				for (int i = 0; i < data.length(); i++) {
					AddressItem item = new AddressItem(data.getJSONObject(i));
					// Only index 0 starts selected; an empty data array leaves the list empty with
					// nothing selected.
					item.setSelected(i == 0);
					activity.addresses.add(item);
				}
				activity.addressAdapter.notifyDataSetChanged();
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
