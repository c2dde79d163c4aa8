/*
 * Turns the server's answer to a friend request into a short toast on the given context. The body
 * is parsed into a Verify object: the success code shows its data text, any other code shows its
 * error text, and a failed request shows the network-error string.
 */
package com.talverio.frontiermedic.module.group;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.views.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/** Answer to a friend request: shows the server's message, or its refusal. */
public class AddFriendCallback extends AsyncHttpResponseHandler {
	/**
	 * Used both to show the toast and to look up the network-error string.
	 */
	private final Context context;

	public AddFriendCallback(Context context, Activity activity) {
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A body that isn't valid JSON falls to the catch, which only prints the stack trace, so
		// no toast appears in that case.
		try {
			Verify verify = new Verify();
			verify.parserData(new JSONObject(new String(responseBody)));
			ToastUtils.show(context, verify.getCode() == Constance.SUCCESS ? verify.getData() : verify.getError(), Toast.LENGTH_SHORT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		ToastUtils.show(context, context.getString(R.string.doctors_network_error), Toast.LENGTH_SHORT);
	}
}
