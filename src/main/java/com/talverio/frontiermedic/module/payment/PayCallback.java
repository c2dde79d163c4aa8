/*
 * Handles the answer to placing an ECG order for WeChat payment. On code 10000 the parsed
 * PrepayOrder is stored on the activity and the paid hook runs. Only then are sendPayRequest and
 * registerAndSendWx called, so both find the order already in place. Any other code toasts the
 * server's error.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.entities.ecg.PrepayOrder;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电图微信下单的回调：签名后交给微信支付，回到本页时刷新免费体验次数
 */
class PayCallback extends AsyncHttpResponseHandler {
	final PaymentListActivity activity;

	PayCallback(PaymentListActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			PrepayOrder order = new PrepayOrder();
			order.parserData(new JSONObject(new String(responseBody)));
			if (order.getCode() == 10000) {
				activity.prepayOrder = order;
				paid();
				activity.sendPayRequest();
				activity.registerAndSendWx();
			} else {
				Toast.makeText(activity, order.getError(), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs before the pay request is sent. Here it sets refreshGift; an override can mark a
	 * different flag instead.
	 */
	void paid() {
		activity.refreshGift = true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
	}
}
