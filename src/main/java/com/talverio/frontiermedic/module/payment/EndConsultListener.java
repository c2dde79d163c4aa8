/*
 * Reads the counts answer for PaymentListActivity. A code of 10000 stores readcount and giftcount
 * on the activity and fills both description texts; any other code toasts the server's error and
 * changes nothing. After that, counted receives the paid flag. Here counted does nothing, and
 * subclasses override it to react once the counts are shown.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剩余阅读次数和免费体验次数的回调：显示在支付方式上
 */
class EndConsultListener extends AsyncHttpResponseHandler {
	/**
	 * Package-visible so that the counted overrides in subclasses can reach the activity's flags.
	 */
	final PaymentListActivity activity;

	EndConsultListener(PaymentListActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			JSONObject root = new JSONObject(new String(responseBody));
			if (root.getInt("code") != 10000) {
				Toast.makeText(activity, root.getString("error"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = root.getJSONObject("data");
			activity.readPkgCount = data.getInt("readcount");
			activity.giftCount = data.getInt("giftcount");
			// Zero gets its own text instead of a formatted count: 0 shows ecg_no_read_pkg, while
			// 3 formats ecg_read_pkg_count with 3.
			if (activity.readPkgCount == 0) {
				activity.readEcgDescText.setText(activity.appContext.getString(R.string.ecg_no_read_pkg));
			} else {
				activity.readEcgDescText.setText(String.format(activity.appContext.getString(R.string.ecg_read_pkg_count),
						activity.readPkgCount));
			}
			activity.giftCountText.setText(String.format(activity.appContext.getString(R.string.ecg_free_gift_count),
					activity.giftCount));
			// optBoolean gives false when paid is absent, so an answer without the field counts as
			// unpaid.
			counted(data.optBoolean("paid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** paid: whether the order asked about was paid */
	void counted(boolean paid) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(activity, "获取次数失败", Toast.LENGTH_SHORT).show();
	}
}
