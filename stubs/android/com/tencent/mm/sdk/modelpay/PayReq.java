// Stands in for WeChat's SDK (com.tencent.mm.sdk.modelpay.PayReq): a payment request handed to WeChat.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
