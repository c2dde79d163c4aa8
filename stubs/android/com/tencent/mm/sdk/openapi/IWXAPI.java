// Stands in for WeChat's SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Registers the app with WeChat under appId; true when WeChat took it. */
	boolean registerApp(String appId);
}
