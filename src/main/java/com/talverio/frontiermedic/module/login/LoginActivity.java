package com.talverio.frontiermedic.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.YuntuMainActivity;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.Signin;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.tools.ToolLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		TextView textSignup = (TextView) findViewById(R.id.login_signup);
		textSignup.setOnClickListener(this);

		TextView textAgreement = (TextView) findViewById(R.id.login_agreement);
		textAgreement.setOnClickListener(this);

		TextView textResetPasswd = (TextView) findViewById(R.id.login_reset_passwd);
		textResetPasswd.setOnClickListener(this);

	}

	public void btnLogin(View view) {
		EditText editPhone = (EditText) findViewById(R.id.login_phone);
		EditText editPasswd = (EditText) findViewById(R.id.login_passwd);

		String phone = editPhone.getText().toString();
		String passwd = editPasswd.getText().toString();

		LoginClient.signin(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					Signin signin = new Signin();
					signin.parserData(jsonObject);

					if (signin.getCode() == Constance.SUCCESS) {
						// 请求成功，返回包正确
						// 保存用户信息到内存
						updateUserData(signin.getDataObj().getName(), signin.getDataObj().getToken(), signin.getDataObj()
								.getUserid(), signin.getDataObj().getAvatar());

						// 保存用户信息到磁盘
						MySharedPreferences.saveUserPhone(LoginActivity.this, signin.getDataObj().getName());
						MySharedPreferences.saveUserToken(LoginActivity.this, signin.getDataObj().getToken());
						MySharedPreferences.saveUserId(LoginActivity.this, signin.getDataObj().getUserid());
						MySharedPreferences.saveUserAvatar(LoginActivity.this, signin.getDataObj().getAvatar());

						ToolLog.d(TAG, "token received");
						Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(LoginActivity.this, YuntuMainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// 请求成功，返回包错误
						Toast.makeText(LoginActivity.this, signin.getError() + ", code:" + signin.getCode(),
								Toast.LENGTH_SHORT).show();
					}

					ToolLog.d(TAG, signin.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 请求失败
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				ToolLog.e(TAG, "登录 请求失败:" + error.toString());
			}
		}, this, null, 0, phone, passwd);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;

		switch (id) {
		case R.id.login_agreement:
			intent = new Intent(this, AgreementActivity.class);
			break;
		case R.id.login_signup:
			intent = new Intent(this, SignupActivity.class);
			break;
		case R.id.login_reset_passwd:
			intent = new Intent(this, ResetPasswdActivity.class);
			break;
		default:
			break;
		}
		// 转到对应的activity
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// 退出应用程序 一秒内连按
		if (System.currentTimeMillis() - startTime > 1000) {
			startTime = System.currentTimeMillis();
			Toast.makeText(LoginActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	static void updateUserData(String name, String token, int userid, String avatar) {
		UserData userData = UserData.getInstance();
		userData.setName(name);
		userData.setToken(token);
		userData.setUserid(userid);
		userData.setAvatar(avatar);
	}

	@Override
	protected void onStop() {
		super.onStop();

		YuntuClient.cancelRequests(this, true);
	}
}
