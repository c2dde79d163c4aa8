/*
 * Handles the answer to submitting the ECG list. Progress is hidden first on success and on
 * failure alike. A Verify parse then decides: Constance.SUCCESS closes the payment screen, and
 * anything else toasts the server's error.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.entities.login.Verify;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交心电图的回调：成功后关闭支付页
 */
class LoadEcgListCallback extends AsyncHttpResponseHandler {
	private final PaymentListActivity activity;

	LoadEcgListCallback(PaymentListActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Hidden before parsing, so a malformed body still leaves no spinner behind.
		activity.hideProgress();
		try {
			Verify verify = new Verify();
			verify.parserData(new JSONObject(new String(responseBody)));
			if (verify.getCode() == Constance.SUCCESS) {
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, verify.getError(), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed body is only logged and no toast follows, though the progress is already
			// gone.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.hideProgress();
		Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
	}
}
