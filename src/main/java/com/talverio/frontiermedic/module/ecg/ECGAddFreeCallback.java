/*
 * Fills the free-add screen's price text from the reply to an ECG price request. The old and
 * current price from the data object are formatted into a string resource. A non-success code
 * shows the server's error as a toast, and a network failure shows a fixed failure toast.
 */
package com.talverio.frontiermedic.module.ecg;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电价格请求的回调：在免费添加页显示原价和现价
 */
class ECGAddFreeCallback extends AsyncHttpResponseHandler {
	private final Activity activity;

	ECGAddFreeCallback(Activity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// The body is decoded with the platform default charset.
			JSONObject root = new JSONObject(new String(responseBody));
			if (root.getInt("code") == Constance.SUCCESS) {
				JSONObject data = root.getJSONObject("data");
				((TextView) activity.findViewById(R.id.ecg_add_free_text)).setText(activity.getString(
						R.string.ecg_add_free_price, data.getString("oldprice"), data.getString("price")));
			} else {
				Toast.makeText(activity, root.getString("error"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(activity, "获取价格失败", Toast.LENGTH_SHORT).show();
	}
}
