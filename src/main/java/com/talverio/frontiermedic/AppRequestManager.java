/*
 * Collects a message, a cancelable flag and a dismiss listener, then builds a new AlertDialog from
 * them on each show call, so the setters must run before show to take effect. showMessage does
 * both steps in one call. hideLoading lets request callbacks end the activity's loading state
 * through the same object.
 */
package com.talverio.frontiermedic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talverio.frontiermedic.base.BaseActivity;

/** The message box of a screen's requests: shows a server's or a check's message with one OK button. */
public class AppRequestManager {
	private Context context;
	private String message;
	private boolean cancelable = true;
	private DialogInterface.OnDismissListener dismissListener;
	private AlertDialog dialog;

	public AppRequestManager(Context context) {
		this.context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void show() {
		// The OK button has no listener of its own, so pressing it only dismisses the dialog, and
		// that still reaches the dismiss listener.
		dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
				.setPositiveButton("确定", null).create();
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	public void showDialog() {
		show();
	}

	public void showMessage(String message) {
		setMessage(message);
		show();
	}

	/** Hides the loading dialog of the screen this manager shows messages for. */
	public void hideLoading() {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).hideLoading();
		}
	}
}
