// Stands in for WeChat's SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat is installed here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import android.content.Context;

public class WXAPIFactory {
	/** A link to WeChat; with no WeChat on the device, registering and every payment are refused: nothing is paid. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
