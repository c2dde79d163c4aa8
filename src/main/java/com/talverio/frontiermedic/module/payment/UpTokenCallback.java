/*
 * Starts the image part of an ECG submission once an upload token arrives. With no images,
 * loadEcgList submits at once. Otherwise every path in ecgPackages is decoded, turned into bytes
 * and passed to uploadImage together with the token and its index.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.entities.login.UpToken;
import com.talverio.frontiermedic.tools.ToolPicture;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传凭证的回调：逐张上传心电图图片，没有图片时直接提交
 */
class UpTokenCallback extends AsyncHttpResponseHandler {
	private final PaymentListActivity activity;

	UpTokenCallback(PaymentListActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			UpToken upToken = new UpToken();
			upToken.parserData(new JSONObject(new String(responseBody)));
			if (upToken.getCode() != Constance.SUCCESS) {
				// A non-success code goes through onFailure with a null error, so it gives the
				// same hidden progress and toast as a network failure.
				onFailure(statusCode, headers, responseBody, null);
				return;
			}
			if (activity.ecgPackages == null || activity.ecgPackages.isEmpty()) {
				activity.loadEcgList();
				return;
			}
			// The loop does not wait between calls. Each image gets its position, so the third
			// path gets 2.
			for (int i = 0; i < activity.ecgPackages.size(); i++) {
				byte[] content = ToolPicture.toBtyeArray(BitmapFactory.decodeFile((String) activity.ecgPackages.get(i)));
				activity.uploadImage(content, upToken.getUptoken(), i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.hideProgress();
		Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT).show();
	}
}
