/*
 * Gives each activity two dialogs that are made on first use and reused after that: a
 * ProgressDialog whose message can change, and a LoadingDialog. Show and hide can be called in any
 * order.
 */
package com.talverio.frontiermedic.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.talverio.frontiermedic.views.LoadingDialog;

public class BaseActivity extends AppCompatActivity {
	/**
	 * getClass() is the runtime subclass, so each activity logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected ProgressDialog progressDialog;

	/**
	 * Creates the dialog if needed, so the message can be set before showProgress is called.
	 */
	public void setProgressMessage(String message) {
		if (progressDialog == null) {
			progressDialog = initProgressDialog(this);
		}
		progressDialog.setMessage(message);
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = initProgressDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Hiding before any show does nothing, since the dialog is null until it is first used.
	 */
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected LoadingDialog loadingDialog;

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Public and overridable; both lazy paths go through it, and it sets the default loading
	 * message.
	 */
	public ProgressDialog initProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		return dialog;
	}
}
