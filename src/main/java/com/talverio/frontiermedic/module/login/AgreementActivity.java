/*
 * Shows the activity_agreement layout as a static page once BaseActivity's onCreate has run.
 */
package com.talverio.frontiermedic.module.login;

import android.os.Bundle;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}
}
