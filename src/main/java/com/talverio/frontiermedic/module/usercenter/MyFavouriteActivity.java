/*
 * Displays the favourites layout with no title bar and handles a single click target, the back
 * arrow, by finishing the activity; any other view id falls through the default case and does
 * nothing.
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
 * 我的收藏
 */
public class MyFavouriteActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "MyFavouriteActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Called ahead of setContentView because window features can only be requested before the
		// content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favourite_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.my_favourite_left_arrow);
		
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.my_favourite_left_arrow:
			
			finish();
			break;

		default:
			break;
		}
	}

}
