/*
 * Shows the bank card binding screen with no title bar and closes it when its back arrow is
 * tapped; onCreate inflates the layout and registers the activity as the arrow's click listener,
 * and onClick then finishes.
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
 * 绑定银行卡
 */
public class BindBankCardActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "BindBankCardActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_bank_card_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.bind_bank_card_left_arrow);
		
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bind_bank_card_left_arrow:
			
			finish();
			break;
		default:
			break;
		}
	}

}
