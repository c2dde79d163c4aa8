/*
 * Counts callback for returning from a gift ECG payment. After the counts are refreshed, it clears
 * the refreshGift flag that PayCallback set and toasts whether the order was paid.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.widget.Toast;

/**
 * 从微信支付回来后的次数回调：显示次数，并告知心电图解读是否已支付
 */
class GiftEcgCallback extends EndConsultListener {

	GiftEcgCallback(PaymentListActivity activity, Context context) {
		super(activity, context);
	}

	@Override
	void counted(boolean paid) {
		activity.refreshGift = false;
		Toast.makeText(activity, paid ? "支付成功" : "未完成支付", Toast.LENGTH_SHORT).show();
	}
}
