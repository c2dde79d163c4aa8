/*
 * A ProgressDialog with a fixed message that the back key can't cancel; whoever shows it must
 * dismiss it.
 */
package com.talverio.frontiermedic.views;

import android.app.ProgressDialog;
import android.content.Context;

/** The "loading" dialog shown while a request runs. */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setCancelable(false);
	}
}
