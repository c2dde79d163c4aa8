/*
 * Shows a splash layout, then after SPLASH_TIME routes to login or to the main screen depending on
 * whether a phone number was saved. On the saved path it first copies the stored user id, token
 * and avatar into the UserData singleton, so the main screen starts with them. It always finishes,
 * so Back cannot return here.
 */
package com.talverio.frontiermedic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.talverio.frontiermedic.module.login.LoginActivity;
import com.talverio.frontiermedic.tools.MySharedPreferences;

public class SplashActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String phoneNum = MySharedPreferences.getUserPhone(SplashActivity.this);
				// Only the phone number decides the route: an empty or missing number goes to
				// login even if a token is stored.
				if (TextUtils.isEmpty(phoneNum)) {
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					int userid = MySharedPreferences.getUserId(SplashActivity.this);
					String token = MySharedPreferences.getUserToken(SplashActivity.this);
					String avatar = MySharedPreferences.getUserAvatar(SplashActivity.this);
					
					// UserData is filled before YuntuMainActivity starts because that screen's
					// onCreate reads getUserid to build the push alias.
					UserData userData = UserData.getInstance();
					userData.setName(phoneNum);
					userData.setToken(token);
					userData.setUserid(userid);
					userData.setAvatar(avatar);
					Intent intent = new Intent(SplashActivity.this, YuntuMainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, Constance.SPLASH_TIME);
	}

}
