package com.talverio.frontiermedic.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
	protected final String TAG = getClass().getSimpleName();

	public ProgressDialog initProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		return dialog;
	}
}
