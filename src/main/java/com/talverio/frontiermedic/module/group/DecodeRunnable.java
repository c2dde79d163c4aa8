/*
 * Meant to run on a worker thread: decodes the file at filePath through activity.decodeQrCode and
 * posts the outcome, possibly null, to activity.scanCallback.
 */
package com.talverio.frontiermedic.module.group;

import android.os.Message;

/** Decodes the QR code of a picked photo off the UI thread and hands the result to the activity's scanCallback. */
class DecodeRunnable implements Runnable {
	private final DocsAddQRActivity activity;
	private final String filePath;

	DecodeRunnable(DocsAddQRActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		// obtainMessage takes a pooled Message already targeted at scanCallback, so sendMessage
		// delivers it on that handler's thread.
		Message message = activity.scanCallback.obtainMessage();
		message.obj = activity.decodeQrCode(filePath);
		activity.scanCallback.sendMessage(message);
	}
}
