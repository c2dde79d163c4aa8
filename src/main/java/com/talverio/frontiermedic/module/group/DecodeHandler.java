/*
 * Receives the Message posted by DecodeRunnable on this handler's looper thread; its obj is the
 * zxing Result, or null when nothing was decoded.
 */
package com.talverio.frontiermedic.module.group;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.Result;

/** Takes a picked photo's decode result to the UI thread: a result is handled as a scan, none is a failed scan. */
class DecodeHandler extends Handler {
	private final DocsAddQRActivity activity;

	DecodeHandler(DocsAddQRActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			activity.handleDecode((Result) msg.obj, null);
		} else {
			// With no result, the progress indicator is hidden before the failure toast, since
			// handleDecode is never reached.
			activity.hideProgress();
			Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
		}
	}
}
