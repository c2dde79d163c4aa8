/*
 * Shows the account screen without a title bar; its only behaviour is that the back arrow, wired
 * to this activity in onCreate, finishes it and returns to whatever started it.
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
 * 医生帐户管理
 */
public class MyAccountActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "MyAccountActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; requesting a window feature after content is set
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_account_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.my_account_left_arrow);
		
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.my_account_left_arrow:
			
			finish();
			break;
		default:
			break;
		}
	}

}
