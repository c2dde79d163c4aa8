/*
 * Fills the package purchase popup once the price list arrives. The first entry of data supplies
 * name, price and old price, each formatted with the pay_money string. Its priceid is kept on the
 * activity as buyCount. The buy button gets its listener only here, after a successful answer, and
 * the listener hands the popup and buyCount to buyEcgPackage.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.ecg.BottomPopup;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读套餐价格的回调：填入购买窗口，点击购买即下单
 */
class PackagePriceCallback extends AsyncHttpResponseHandler {
	private final PaymentListActivity activity;
	private final View contentView;
	private final BottomPopup popup;

	PackagePriceCallback(PaymentListActivity activity, Context context, View contentView, BottomPopup popup) {
		this.activity = activity;
		this.contentView = contentView;
		this.popup = popup;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.hideProgress();
		try {
			JSONObject root = new JSONObject(new String(responseBody));
			if (root.getInt("code") != Constance.SUCCESS) {
				Toast.makeText(activity, root.getString("error"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first package is used. An empty data array makes getJSONObject(0) throw
			// JSONException, which is logged and leaves the popup unfilled.
			final JSONObject pkg = root.getJSONArray("data").getJSONObject(0);
			((TextView) contentView.findViewById(R.id.popwin_buy_name)).setText(pkg.getString("name"));
			((TextView) contentView.findViewById(R.id.popwin_buy_price)).setText(String.format(
					activity.appContext.getString(R.string.pay_money), pkg.getString("price")));
			((TextView) contentView.findViewById(R.id.popwin_buy_price_org)).setText(String.format(
					activity.appContext.getString(R.string.pay_money), pkg.getString("oldprice")));
			// priceid goes into the field named buyCount. The click reads that field when tapped,
			// not now, so a later price answer changes what an earlier-wired button buys.
			activity.buyCount = pkg.getInt("priceid");
			contentView.findViewById(R.id.popwin_buy_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.buyEcgPackage(popup, activity.buyCount);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.hideProgress();
		Toast.makeText(activity, "获取套餐价格失败", Toast.LENGTH_SHORT).show();
	}
}
