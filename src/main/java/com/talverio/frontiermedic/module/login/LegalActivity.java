/*
 * Shows the activity_legal layout as a static page; all other behaviour comes from BaseActivity.
 */
package com.talverio.frontiermedic.module.login;

import android.os.Bundle;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

/**
 * 法律声明和隐私政策
 */
public class LegalActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal);
	}
}
