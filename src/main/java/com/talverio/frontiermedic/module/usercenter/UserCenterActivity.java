/*
 * Acts as the hub of the user center: onCreate inflates the layout, looks up the header, back
 * arrow and four menu rows, and registers this activity as the click listener of six views.
 * onClick dispatches on view id, either finishing or calling a show method that starts another
 * activity with an explicit intent, so each destination sits on the back stack above this hub. The
 * avatar, name and description views are looked up but not filled in here.
 */
package com.talverio.frontiermedic.module.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.views.roundedImageView.RoundedImageView;

/** 
 * 个人中心
 */
public class UserCenterActivity extends Activity implements OnClickListener {

	private static final String TAG = "UserCenterActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;
	
	private RelativeLayout mUserInfo; // 用户信息
	
	private RoundedImageView mUserHead;	// 用户头像
	
	private TextView mUserName;		// 用户姓名
	
	private TextView mUserDesp;		// 个人描述
	
	private RelativeLayout mFavouriteGroup;	// 我的收藏
	
	private RelativeLayout mAccountGroup;		// 我的帐户
	
	private RelativeLayout mNotificationGroup;// 消息中心
	
	private RelativeLayout mSettingsGroup;	// 设置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Precedes setContentView because window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.user_center_left_arrow);
		mUserInfo = (RelativeLayout) findViewById(R.id.user_info_group);
		mUserHead = (RoundedImageView) findViewById(R.id.user_center_person_pic);
		mUserName = (TextView) findViewById(R.id.user_center_person_name);
		mUserDesp = (TextView) findViewById(R.id.user_center_description);
		mFavouriteGroup = (RelativeLayout) findViewById(R.id.favourite_group);
		mAccountGroup = (RelativeLayout) findViewById(R.id.account_group);
		mNotificationGroup = (RelativeLayout) findViewById(R.id.notification_group);
		mSettingsGroup = (RelativeLayout) findViewById(R.id.settings_group);
		
		// Six views share this one listener, so every id registered here needs a case in onClick;
		// an unmatched id hits default and is ignored.
		mReturnBtn.setOnClickListener(this);
		mUserInfo.setOnClickListener(this);
		mFavouriteGroup.setOnClickListener(this);
		mAccountGroup.setOnClickListener(this);
		mNotificationGroup.setOnClickListener(this);
		mSettingsGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.user_center_left_arrow:
			
			// Finishing removes this hub and returns to whatever activity launched it.
			finish();
			break;
		case R.id.user_info_group:
			
			showUserInfo();
			break;
		case R.id.favourite_group:
			
			showMyFavourite();
			break;
		case R.id.account_group:
			
			showMyAccount();
			break;
		case R.id.notification_group:
			
			showMyNotification();
			break;
		case R.id.settings_group:
			
			showMySettings();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示用户个人信息
	 */
	private void showUserInfo() {
		
		// Explicit intent with no extras; the profile screen gets nothing from here and the hub
		// expects no result back.
		Intent intent = new Intent(this, UserInfoActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * 显示个人收藏
	 */
	private void showMyFavourite() {
		
		Intent intent = new Intent(this, MyFavouriteActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * 显示个人帐户
	 */
	private void showMyAccount() {
		
		Intent intent = new Intent(this, MyAccountActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * 显示消息设置
	 */
	private void showMyNotification() {
		
		Intent intent = new Intent(this, MyNotificitionActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * 设置入口，当前打开用户个人信息
	 */
	private void showMySettings() {
		
		Intent intent = new Intent(this, UserInfoActivity.class);
		
		startActivity(intent);
	}
}
