/*
 * Fills the doctor's QR card from the server's answer. On the success code it reads the "data"
 * object, sets the name text, and hands the "qrcode" and "avatar" URLs to the shared ImageLoader,
 * which loads each into its ImageView. Other codes toast the "error" field, and a failed request
 * toasts the network-error string.
 */
package com.talverio.frontiermedic.module.group;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.views.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the doctor's own QR code picture, avatar and name as the server answers them. */
public class QrLoadCallback extends AsyncHttpResponseHandler {
	/**
	 * Context used for toasts and for the network-error string; the three views are the ones this
	 * answer fills.
	 */
	private final Context context;
	private final ImageView qrImage;
	private final ImageView avatarImage;
	private final TextView nameText;

	public QrLoadCallback(Context context, Activity activity, ImageView qrImage, ImageView avatarImage, TextView nameText) {
		this.context = context;
		this.qrImage = qrImage;
		this.avatarImage = avatarImage;
		this.nameText = nameText;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			JSONObject obj = new JSONObject(new String(responseBody));
			// getInt and getJSONObject throw when "code" or "data" is missing, which sends the
			// answer to the catch. Inside "data", optString doesn't throw on a missing key, so one
			// absent field doesn't stop the others from being set.
			if (obj.getInt("code") == Constance.SUCCESS) {
				JSONObject data = obj.getJSONObject("data");
				nameText.setText(data.optString("name"));
				ImageLoader.getInstance().displayImage(data.optString("qrcode"), qrImage);
				ImageLoader.getInstance().displayImage(data.optString("avatar"), avatarImage);
			} else {
				ToastUtils.show(context, obj.optString("error"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			// Malformed JSON, a missing code or a missing data object is only logged; the views
			// keep whatever they showed before.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		ToastUtils.show(context, context.getString(R.string.doctors_network_error), Toast.LENGTH_SHORT);
	}
}
