/*
 * When payment succeeds, sets the activity's pendingRefresh flag so the count reloads on return,
 * and dismisses the purchase popup if one was given.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;

import com.talverio.frontiermedic.module.ecg.BottomPopup;

/**
 * 阅读套餐微信下单的回调：关闭购买窗口，交给微信支付，回到本页时刷新阅读次数
 */
class BuyEcgCallback extends PayCallback {
	private final BottomPopup popup;

	BuyEcgCallback(PaymentListActivity activity, Context context, BottomPopup popup) {
		super(activity, context);
		this.popup = popup;
	}

	@Override
	void paid() {
		activity.pendingRefresh = true;
		// A null popup is allowed; only the refresh flag is set then.
		if (popup != null) {
			popup.dismiss();
		}
	}
}
