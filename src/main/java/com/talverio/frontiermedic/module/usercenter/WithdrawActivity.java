/*
 * Shows the withdrawal screen with no title bar; the back arrow is the one registered click
 * target, and onClick finishes the activity when it fires while any other id is ignored.
 */
package com.talverio.frontiermedic.module.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.talverio.frontiermedic.R;

/**
 * 我的提现
 */
public class WithdrawActivity extends Activity implements OnClickListener {

	private static final String TAG = "WithdrawActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, because Android refuses window feature requests once
		// content is in place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.withdraw_left_arrow);
		
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.withdraw_left_arrow:
			
			finish();
			break;

		default:
			break;
		}
	}
}
