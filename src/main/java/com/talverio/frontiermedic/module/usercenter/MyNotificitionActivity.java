/*
 * Displays the notification layout without a title bar; onCreate looks up the back arrow and hands
 * its clicks to onClick, which finishes the activity and so returns to the screen beneath it.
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
 * 个人消息中心
 */
public class MyNotificitionActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "MyNotificitionActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Order matters: this request must precede setContentView or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_notification_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.my_notification_left_arrow);
		
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.my_notification_left_arrow:
			
			finish();
			break;
		default:
			break;
		}
	}

}
