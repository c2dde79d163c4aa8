/*
 * Lets a user set a new password by sending a phone number, a verification code and the new
 * password to LoginClient.resetPasswd, with a second button that asks LoginClient.verify to send
 * the code. Both buttons read their inputs from the layout at click time instead of keeping views
 * in fields. Each reply comes back in an AsyncHttpResponseHandler whose JSON body is parsed into a
 * Signin or Verify object, and the result is judged by comparing its code with Constance.SUCCESS.
 * When the activity stops, it passes itself to YuntuClient.cancelRequests; it is also the context
 * given to each request.
 */
package com.talverio.frontiermedic.module.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.Signin;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.ToolLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ResetPasswdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd);
    }

    //提交修改
    public void btnResetPasswd(View view) {
        // All four fields are read before any check. The checks then run in a fixed order, and the
        // first one that fails shows a toast and returns without a request: an empty code, then an
        // empty password in either box, then a mismatch. For example, a blank code with blank
        // passwords reports only the missing code, and passwords "abc" and "abd" with a code
        // filled in report the mismatch.
        final EditText editPhone = (EditText)findViewById(R.id.reset_phone);
        final String phone = editPhone.getText().toString();

        EditText editVfcode = (EditText)findViewById(R.id.reset_vfcode);
        final String vfcode = editVfcode.getText().toString();

        EditText editPasswd = (EditText)findViewById(R.id.reset_edit_passswd);
        final String passwd = editPasswd.getText().toString();

        EditText editRePasswd = (EditText)findViewById(R.id.reset_edit_repassswd);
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

        // Only passwd is sent; repasswd serves only the match check above. After the handler, this
        // activity, null and 0, the values go in the order phone, passwd, vfcode.
        LoginClient.resetPasswd(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body that is not valid JSON throws here and shows the failure toast.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    final Signin signin = new Signin();
                    signin.parserData(jsonObject);
                    // On SUCCESS the toast shows and finish closes the screen. Any other code
                    // shows the server's error text followed by ", code:" and the number, and the
                    // screen stays open. The log line below runs in both cases.
                    if(signin.getCode() == Constance.SUCCESS) {
                        Toast.makeText(ResetPasswdActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                        Toast.makeText(ResetPasswdActivity.this, signin.getError() + ", code:" + signin.getCode(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, signin.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPasswdActivity.this, "密码修改失败！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport or HTTP failures arrive here instead of in onSuccess and show the same
                // text as an unparsable body; the Throwable's text is logged.
                Toast.makeText(ResetPasswdActivity.this, "密码修改失败！", Toast.LENGTH_SHORT).show();
                ToolLog.e(TAG, "密码修改失败！" + error.toString());
            }
        }, this, null, 0, phone, passwd, vfcode);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop and passes this activity, the same context handed to LoginClient
        // in both requests above.
        YuntuClient.cancelRequests(this, true);
    }

    //发送验证码
    public void btnVerify(View view) {
        // No field is checked here; the phone is sent as typed, with 2 as the last argument, where
        // SignupActivity passes 1 and SearchProgressActivity passes 0.
        EditText editPhone = (EditText)findViewById(R.id.reset_phone);
        final String phone = editPhone.getText().toString();

        LoginClient.verify(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    final Verify verify = new Verify();
                    verify.parserData(jsonObject);
                    // On SUCCESS the toast text is verify.getData() from the reply itself, not
                    // fixed text; otherwise the server error and its code are shown.
                    if(verify.getCode() == Constance.SUCCESS)
                        Toast.makeText(ResetPasswdActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ResetPasswdActivity.this, verify.getError() + ", code:" + verify.getCode(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, verify.getCode() + ", data: " + verify.getData() + ", error: " + verify.getError() );
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPasswdActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ResetPasswdActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                ToolLog.e(TAG, "发送验证码请求失败:" + error.toString());
            }
        }, this, null, 0, phone, 2);
    }
}
