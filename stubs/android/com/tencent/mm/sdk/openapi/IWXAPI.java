// Stands in for WeChat's SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	/** Registers the app with WeChat under appId; true when WeChat took it. */
	boolean registerApp(String appId);

	/** Hands a request (a payment) to WeChat; true when WeChat took it. */
	boolean sendReq(PayReq req);
}
