/*
 * Registers a new account. One button asks LoginClient.verify to send a code to the entered phone,
 * and another checks the form and sends phone, password and code to LoginClient.signup. A
 * successful sign-up stores the returned name, token, user id and avatar through
 * LoginActivity.updateUserData before closing the screen. onCreate also builds the legal notice as
 * one SpannableString whose middle part is a tappable link to LegalActivity, and wires one text
 * link that opens SearchProgressActivity and another that closes the screen. When the activity
 * stops, it passes itself to YuntuClient.cancelRequests.
 */
package com.talverio.frontiermedic.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.Signup;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.ToolLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Both text views share this activity as their click listener; onClick tells them apart by
        // view id.
        TextView textSignin = (TextView)findViewById(R.id.signup_signin);
        textSignin.setOnClickListener(this);
        TextView textProgress = (TextView)findViewById(R.id.signup_verify_progress);
        textProgress.setOnClickListener(this);

        // The link covers only linkText, from head.length() to head.length() + linkText.length(). The
        // head is 21 characters and linkText is 9, so the span is 21 to 30 of the 35-character text.
        TextView view = (TextView)findViewById(R.id.signup_legal);
        final String head = "点击\"立即注册\"代表我本人已点击阅读并同意";
        String linkText = "法律声明和隐私政策";
        final String tail = "的全部内容";
        // Building the text from the same head and linkText strings keeps the span offsets right if
        // either wording changes.
        SpannableString span = new SpannableString(head + linkText + tail);
        //给字符串添加超链接
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignupActivity.this, LegalActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first, and the color set after it
                // replaces the default link color with #0033ff.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0033ff"));
            }
        }, head.length(), head.length() + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
        // Without LinkMovementMethod, taps on the TextView are not passed to the ClickableSpan, so
        // the legal link would not open LegalActivity.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Called after setMovementMethod, which can turn focusability on, so this setting is the
        // one that stays.
        view.setFocusable(false);
    }

    //发送验证码
    public void btnVerify(View view) {
        // The phone is sent as typed, with 1 as the last argument, where ResetPasswdActivity
        // passes 2 and SearchProgressActivity passes 0.
        EditText editPhone = (EditText)findViewById(R.id.signup_phone);
        final String phone = editPhone.getText().toString();

        LoginClient.verify(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    final Verify verify = new Verify();
                    verify.parserData(jsonObject);
                    if(verify.getCode() == Constance.SUCCESS)
                        Toast.makeText(SignupActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SignupActivity.this, verify.getError() + ", code:" + verify.getCode(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, verify.getCode() + ", data: " + verify.getData() + ", error: " + verify.getError() );
                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SignupActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                ToolLog.e(TAG, "发送验证码请求失败:" + error.toString());
            }
        }, this, null, 0, phone, 1);
    }

    //申请注册
    public void btnSingnup(View view) {
        // The checks run in the same order as in ResetPasswdActivity: an empty code, then an empty
        // password box, then a mismatch. The first failure shows a toast and returns before any
        // request.
        EditText editPhone = (EditText)findViewById(R.id.signup_phone);
        final String phone = editPhone.getText().toString();

        EditText editVfcode = (EditText)findViewById(R.id.signup_vfcode);
        final String vfcode = editVfcode.getText().toString();

        EditText editPasswd = (EditText)findViewById(R.id.signup_edit_passswd);
        final String passwd = editPasswd.getText().toString();

        EditText editRePasswd = (EditText)findViewById(R.id.signup_edit_repassswd);
        final String repasswd = editRePasswd.getText().toString();

        if(vfcode.equals("")) {
            Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(passwd.equals("") || repasswd.equals("")) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!passwd.equals(repasswd)) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // After the handler, this activity, null and 0, the values are phone, passwd, the literal
        // 1 and vfcode; repasswd is used only for the match check above.
        LoginClient.signup(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    final Signup signup = new Signup();
                    signup.parserData(jsonObject);
                    if(signup.getCode() == Constance.SUCCESS) {
                        // The new account is the signed-in one, so the verification screens that follow send its token.
                        LoginActivity.updateUserData(signup.getDataObj().getName(), signup.getDataObj().getToken(),
                                signup.getDataObj().getUserid(), signup.getDataObj().getAvatar());
                        // On SUCCESS the user data is saved before the toast and finish, so it is
                        // already stored when the screen closes. Any other code shows the server
                        // error and its code, and the screen stays open.
                        Toast.makeText(SignupActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                        Toast.makeText(SignupActivity.this, signup.getError() + ", code:" + signup.getCode(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, signup.toString());
                } catch (JSONException e) { e.printStackTrace(); }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport or HTTP failures arrive here instead of in onSuccess; the Throwable's
                // text is logged along with the failure.
                Toast.makeText(SignupActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                ToolLog.e(TAG, "注册 请求失败:" + error.toString());
            }
        }, this, null, 0, phone, passwd, 1, vfcode);
    }


    @Override
    public void onClick(View v) {
        // signup_signin calls finish instead of starting a new screen, so the user goes back to
        // the activity that opened this one. signup_verify_progress starts SearchProgressActivity
        // on top of this screen.
        switch (v.getId()) {
            case R.id.signup_verify_progress://查询审核进度
                Intent intent = new Intent(this, SearchProgressActivity.class);
                startActivity(intent);
                break;
            case R.id.signup_signin://登录
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop and passes this activity, the context given to both LoginClient
        // calls in this class.
        YuntuClient.cancelRequests(this, true);
    }
}
