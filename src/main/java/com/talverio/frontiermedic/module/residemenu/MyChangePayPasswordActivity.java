/*
 * Lets the signed-in user set a new six-digit payment password, confirmed by an SMS code sent to
 * the phone number stored in shared preferences. onCreate binds the form, listens for incoming SMS
 * through an AuthCodeBroadcastReceiver and routes both buttons to onClick. The code button checks
 * the network and the phone, starts authCodeTimer and asks the server for a code. The submit
 * button runs the password, code and ID-card checks in that order, encrypts the password and sends
 * it through HttpRequests.changePayPassword, whose reply goes to ChangePasswordCallback. The
 * receiver registered in onCreate is released in onDestroy.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.utils.AuthCodeBroadcastReceiver;
import com.talverio.frontiermedic.utils.AuthCodeListener;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.utils.PasswordEncryptor;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.talverio.frontiermedic.views.ToastUtils;

public class MyChangePayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private GlobalTitleLayout titleLayout;
    private EditText idCardEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    EditText authCodeEdit;
    Button authCodeButton;
    private Button submitButton;
    private String idCard;
    private String password;
    private String confirmPassword;
    private String authCode;
    AuthCodeTimer authCodeTimer;
    private String phone;
    
    private AuthCodeBroadcastReceiver smsReceiver;
    private AppointmentDatabase dbHelper;
    
    /**
     * Columns requested from the userinfos table; hasUserInfo looks only at how many rows come
     * back, not at these values.
     */
    private static final String[] userColumns = {
        "userid",
        "user_name",
        "user_gender",
        "user_phone",
        "user_office",
        "user_resume",
        "user_head_pic_bitmap",
        "photo_remote_org_path",
        "cash_pwd"
    };
    
    /**
     * Reports whether a userinfos row exists for the current account id: it queries with a where
     * clause built from that id and checks that the cursor has at least one row, and the cursor is
     * closed in finally on every path.
     */
    public boolean hasUserInfo() {
        Cursor cursor = null;
        try {
            String where = "userid = " + AccountManager.getInstance(this).getUserId();
            cursor = dbHelper.query("userinfos", userColumns, where,
                    null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query is treated as if the user info exists
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Writes the given number into cash_pwd of the current account's row through the content
     * resolver. It only updates, so if no row matches the id nothing is written; any exception is
     * printed and dropped, and the caller gets no sign of failure.
     */
    void saveCashPassword(int cashPwd) {
        ContentValues values = new ContentValues();
        values.put("cash_pwd", cashPwd);
        String where = "userid = " + AccountManager.getInstance(this).getUserId();
        try {
            ContentResolver resolver = getContentResolver();
            resolver.update(AppointmentDatabase.USERINFO_CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new ChangePasswordHandler(this);

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.change_pay_password_get_auth_code:
	       // Without a network, message 101 is posted to the handler and no code is requested.
	       if (!ImageSizes.isNetworkAvailable(MyChangePayPasswordActivity.this)) {
	           handler.sendEmptyMessage(101);
	       } else {
	           if (checkPhone()) {
	        	   // The timer is started before the request goes out, so it runs whether or not
	        	   // the request later succeeds.
	        	   authCodeTimer.start();
	        	   requestAuthCode();
	           } 
	       }
	       
	       break;
		case R.id.change_pay_password_btn:
	       if (!ImageSizes.isNetworkAvailable(MyChangePayPasswordActivity.this)) {
	           handler.sendEmptyMessage(101);
	       } else {
	           // The checks run in a fixed order and stop at the first failure, which shows its
	           // own toast, focuses its field and leaves the switch; for example, a valid password
	           // with a five-character code stops at checkAuthCode, and the ID card is never read.
	           if (checkPhone()) {
	               if (!checkPasswords()) {
	            	   newPasswordEdit.requestFocus();
	                   break;
	               }
	               
	               if (!checkAuthCode()) {
	            	   authCodeEdit.requestFocus();
	                   break;
	               }
	               
	               if (!checkIdCard()) {
	            	   idCardEdit.requestFocus();
	                   break;
	               }
	               
	               showLoading();
	               // The plain password is replaced by its encrypted form in the same field before
	               // submitChange reads it; a later click reads the plain text from the edit box
	               // again in checkPasswords, so the value is never encrypted twice.
	               password = PasswordEncryptor.encrypt(password);
	               submitChange();
	           }
	       }
	       
	       break;
		default:
	       break;
	    }
	}
	
	private AuthCodeListener authCodeListener = new AuthCodeReceiverListener(this);
	
	private void submitChange() {
		Log.d("ChangePayPassword", "devlog phone = " + phone);
		Log.d("ChangePayPassword", "devlog password = ***");
		Log.d("ChangePayPassword", "devlog code = ***");
		// Sends the phone, encrypted password, ID card and auth code in one request; the outcome
		// is handled by ChangePasswordCallback, not here.
		HttpRequests.changePayPassword(
				new ChangePasswordCallback(this, this), this, null, 0, phone, password, idCard, authCode);
		
	}
	
	private void requestAuthCode() {
		// Asks the server to text a code to the stored phone, passing the fixed value 2 with it;
		// the reply goes to AuthCodeRequestCallback.
		HttpRequests.sendAuthCode(new AuthCodeRequestCallback(this, this), this, null, 0, phone, 2);
	}
	
	private boolean checkIdCard() {
		idCard = idCardEdit.getText().toString();
		if (!ImageSizes.isValidIdCard(idCard)) {
			ToastUtils.show(this, "不是有效身份证号", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
	}
	
	private boolean checkPhone() {
        // The phone comes from shared preferences, not from a field on this screen, so a failing
        // number cannot be corrected here.
        if (!ImageSizes.isValidPhone(phone)) {
        	ToastUtils.show(this, "不是有效手机号码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
	
	/**
	 * Reads both password boxes into the fields, then rejects a new or confirm password that fails
	 * isValidPayPassword, then a mismatch between the two; each case has its own toast.
	 */
	private boolean checkPasswords() {
        password = newPasswordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();
        if (!ImageSizes.isValidPayPassword(password)) {
        	ToastUtils.show(this, "新密码必须为6位纯数字", Toast.LENGTH_SHORT);
            return false;
        }
        if (!ImageSizes.isValidPayPassword(confirmPassword)) {
        	ToastUtils.show(this, "确认密码必须为6位纯数字", Toast.LENGTH_SHORT);
            return false;
        }
        if (!confirmPassword.equalsIgnoreCase(password)) {
        	ToastUtils.show(this, "两次密码输入的不一致，请重新输入", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
	
	/**
	 * Only emptiness and length are checked: an empty box gets the empty-code toast, and a
	 * five-character code gets the six-digit toast.
	 */
	private boolean checkAuthCode() {
		authCode = authCodeEdit.getText().toString();
        if (authCode == null || authCode.length() == 0) {
        	ToastUtils.show(this, "验证码不能为空", Toast.LENGTH_SHORT);
            return false;
        } else if (authCode.length() != 6) {
        	ToastUtils.show(this, "验证码必须为6位数字", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
	
	private IntentFilter createSmsFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		return filter;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView, or Android throws because the
        // window content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.change_pay_password_layout);
        
        Intent intent = getIntent();
        String titleName = intent.getStringExtra("title");
        
        dbHelper = AppointmentDatabase.getInstance(this);
        
        titleLayout = (GlobalTitleLayout) this.findViewById(R.id.change_pay_password_toolbar);
        idCardEdit = (EditText) this.findViewById(R.id.change_pay_IDCard);
        newPasswordEdit = (EditText) this.findViewById(R.id.change_pay_password);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.change_pay_confirm_password);
        authCodeEdit = (EditText) this.findViewById(R.id.change_pay_password_auth_code);
        authCodeButton = (Button) this.findViewById(R.id.change_pay_password_get_auth_code);
        submitButton = (Button)this.findViewById(R.id.change_pay_password_btn);
        if (titleName != null && titleName.length() > 0) {
        	titleLayout.setTitle(titleName);
        }
      
       authCodeTimer = new AuthCodeTimer(this, 60000, 1000);
       phone = MySharedPreferences.getUserPhone(this);
       
       authCodeButton.setOnClickListener(this);
       submitButton.setOnClickListener(this);
       
       smsReceiver = new AuthCodeBroadcastReceiver();
       smsReceiver.setAuthCodeListener(authCodeListener);
       // Registered here and unregistered in onDestroy; the two must stay paired, since
       // unregistering a receiver that was never registered throws.
       registerReceiver(smsReceiver, createSmsFilter());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		ActivityHelper.handleActivityStop(this, true);
	}
}
