/*
 * Running this task only hides PaymentListActivity's progress; the request itself is not
 * cancelled.
 */
package com.talverio.frontiermedic.module.payment;

/**
 * 支付页请求超时：关闭进度框
 */
class PaymentTimeoutTask extends RequestTimeoutTask {
	private final PaymentListActivity activity;

	PaymentTimeoutTask(PaymentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideProgress();
	}
}
