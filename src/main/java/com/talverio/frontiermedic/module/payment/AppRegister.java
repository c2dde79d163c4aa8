/*
 * Registers the app id with WeChat each time a broadcast is received, creating a new IWXAPI for
 * the receiving context; which broadcasts reach it is set outside this class.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
