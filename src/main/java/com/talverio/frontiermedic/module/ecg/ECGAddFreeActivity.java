/*
 * Shows the free ECG add layout and, when created, sends one API request whose response is handled
 * by an ECGAddFreeCallback bound to this activity.
 */
package com.talverio.frontiermedic.module.ecg;

import android.os.Bundle;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.manager.ApiRequest;

/**
 * 心电，免费添加页
 * 
 */
public class ECGAddFreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_add_free);
		ApiRequest.request(new ECGAddFreeCallback(this, this), this, null, 0);
	}

}
