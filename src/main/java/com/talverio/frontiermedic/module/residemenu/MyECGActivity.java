/*
 * Shows a fixed screen: onCreate only inflates the ECG layout, and the class holds no state or
 * handlers.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Bundle;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

public class MyECGActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ecg);
	}
}
