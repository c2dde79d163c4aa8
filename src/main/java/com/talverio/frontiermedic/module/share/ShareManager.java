/*
 * Shares a link to WeChat through a system share intent. The WeChat API is registered first; an
 * ACTION_SEND text intent is then aimed at WeChat's friend screen or moments screen, and the
 * listener hears exactly once whether it started.
 */
package com.talverio.frontiermedic.module.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Shares a page to WeChat: refused when WeChat does not take the app, else handed to WeChat's share screen. */
public class ShareManager {
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final ShareManager instance = new ShareManager();

	/** Told how a share went. */
	public interface ShareListener {
		void onShareResult(boolean shared, String message);
	}

	public static ShareManager getInstance() {
		return instance;
	}

	public void share(Context context, ShareMsg msg, ShareListener listener) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
		// If registration returns false, the share is reported as WeChat missing and nothing is
		// sent.
		if (!api.registerApp(WECHAT_APP_ID)) {
			listener.onShareResult(false, "请先安装微信");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// platform 16 targets moments; any other value, including 8, targets a friend chat.
		intent.setClassName("com.tencent.mm", msg.platform == 16 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, msg.title);
		intent.putExtra(Intent.EXTRA_TEXT, msg.title + "\n" + msg.summary + "\n" + msg.targetUrl);
		// NEW_TASK lets the intent start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			// Reported as soon as WeChat's screen opens; whether the user completes the share is
			// not known here.
			listener.onShareResult(true, "分享成功");
		} catch (ActivityNotFoundException e) {
			listener.onShareResult(false, "请先安装微信");
		}
	}
}
