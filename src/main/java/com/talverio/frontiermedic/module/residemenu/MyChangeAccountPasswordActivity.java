/*
 * Changes the account password using an SMS code sent to the phone number saved in
 * MySharedPreferences. The code button validates the number, starts a 60-second countdown and
 * requests the code. The submit button checks the phone, both passwords and the code in turn, then
 * encrypts the password and sends the change. A receiver registered for incoming SMS in onCreate
 * and removed in onDestroy passes codes to SmsCodeCallback. PasswordChangeHandler gets message 101
 * whenever a tap finds no network.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.utils.AuthCodeBroadcastReceiver;
import com.talverio.frontiermedic.utils.AuthCodeListener;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.utils.PasswordEncryptor;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.views.ToastUtils;

public class MyChangeAccountPasswordActivity extends BaseActivity implements View.OnClickListener {
    private AuthCodeBroadcastReceiver smsReceiver;
    /**
     * Built in onCreate with a 60000 ms total and a 1000 ms tick, giving 60 ticks; started on each
     * valid code request.
     */
    AuthCodeCountDownTimer countDownTimer;

    Handler handler = new PasswordChangeHandler(this);

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    EditText authCodeInput;

    Button authCodeButton;
    private Button submitButton;

    /**
     * Loaded once in onCreate and not editable on this screen, so every request uses the stored
     * number.
     */
    private String phone;
    /**
     * Holds plain text after checkPasswords and the encrypted form just before
     * submitPasswordChange.
     */
    private String password;
    private String confirmPassword;
    private String authCode;

    private AuthCodeListener smsCodeListener = new SmsCodeCallback(this);

    private void submitPasswordChange() {
        Log.d("ChangeAccountPassword", "kiki phone = " + phone);
        HttpRequests.changePassword(new PasswordChangeCallback(this, this), this, null, 0, phone, password, authCode);
    }

    private void requestAuthCode() {
        // Sends the phone and the constant 2 to HttpRequests.getAuthCode; replies go to an
        // AuthCodeCallback.
        HttpRequests.getAuthCode(new AuthCodeCallback(this, this), this, null, 0, phone, 2);
    }

    private boolean checkPhone() {
        if(!ImageSizes.isMobileNumber(phone)) {
            ToastUtils.show(this, "不是有效手机号码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Reads both fields and checks each with ImageSizes.isValidPassword. It then compares them
     * ignoring case, so "Abc1234" and "abc1234" count as matching. It stops at the first failing
     * check with one toast.
     */
    private boolean checkPasswords() {
        password = passwordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        if(!ImageSizes.isValidPassword(password)) {
            ToastUtils.show(this, "新密码长度必须大于6位", Toast.LENGTH_SHORT);
            return false;
        }
        if(!ImageSizes.isValidPassword(confirmPassword)) {
            ToastUtils.show(this, "确认密码长度必须大于6位", Toast.LENGTH_SHORT);
            return false;
        }
        if(!confirmPassword.equalsIgnoreCase(password)) {
            ToastUtils.show(this ,"两次密码输入的不一致，请重新输入", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Only emptiness and length are checked; any six characters pass, for example "12a45b".
     */
    private boolean checkAuthCode() {
        authCode = authCodeInput.getText().toString();
        if(authCode == null || authCode.length() == 0) {
            ToastUtils.show(this, "验证码不能为空", Toast.LENGTH_SHORT);
            return false;
        }
        if(authCode.length() != 6) {
            ToastUtils.show(this, "验证码必须为6位数字", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Matches the SMS_RECEIVED broadcast action so smsReceiver sees incoming messages.
     */
    private IntentFilter buildSmsFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        return filter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_account_password_get_auth_code:
                // The network check comes first; without a connection, message 101 goes to the
                // handler and nothing is validated.
                if (!ImageSizes.isNetworkAvailable(this)) {
                    handler.sendEmptyMessage(101);
                } else if (checkPhone()) {
                    // The countdown starts before the request is sent, so it runs whatever the
                    // reply turns out to be.
                    countDownTimer.start();
                    requestAuthCode();
                }
                break;
            case R.id.change_account_password_btn:
                if(!ImageSizes.isNetworkAvailable(this)) {
                    handler.sendEmptyMessage(101);
                } else if(checkPhone()) {
                    // Any password error focuses the new-password field, even when only the
                    // confirmation is wrong.
                    if(!checkPasswords()) {
                        passwordInput.requestFocus();
                    } else if(!checkAuthCode()){
                        authCodeInput.requestFocus();
                    } else {
                        // Progress shows only after every check passes; the encrypted value
                        // replaces the plain password in the field before sending.
                        showProgress();
                        password = PasswordEncryptor.encrypt(password);
                        submitPasswordChange();
                    }
                }
                break;
            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_account_password_layout);
        passwordInput = (EditText)this.findViewById(R.id.change_account_password);
        confirmPasswordInput = (EditText)this.findViewById(R.id.change_account_confirm_password);
        authCodeInput = (EditText)this.findViewById(R.id.change_account_password_auth_code);
        authCodeButton = (Button)this.findViewById(R.id.change_account_password_get_auth_code);
        submitButton = (Button) this.findViewById(R.id.change_account_password_btn);
        countDownTimer = new AuthCodeCountDownTimer(this, 60000L, 1000L);
        phone = MySharedPreferences.getUserPhone(this);
        authCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        smsReceiver = new AuthCodeBroadcastReceiver();
        smsReceiver.setAuthCodeListener(smsCodeListener);
        // Paired with unregisterReceiver in onDestroy. Dropping either side makes Android report a
        // leaked receiver or throw on unregister.
        registerReceiver(smsReceiver, buildSmsFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.onActivityStop(this, true);
    }
}
