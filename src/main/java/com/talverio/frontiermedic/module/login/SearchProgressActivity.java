/*
 * Lets a user look up the review progress of an application. One button asks LoginClient.verify to
 * send a code to the entered phone, and another hands the phone and the typed code to
 * VerifyProgressActivity without making a request of its own. The phone box is found once in
 * onCreate and kept in editPhone for both buttons, while the code box is read on each click. A
 * link below the form opens CommitVerifyActivity, and stopping the screen passes it to
 * YuntuClient.cancelRequests, the context given to the verify request.
 */
package com.talverio.frontiermedic.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.ToolLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询进度
 */
public class SearchProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate, so both button handlers rely on onCreate having run first; they read its
     * text fresh on each click.
     */
    private EditText editPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_progress);
        editPhone = (EditText)findViewById(R.id.progress_phone);

        TextView textNotCommit = (TextView)findViewById(R.id.progress_not_commit);
        textNotCommit.setOnClickListener(this);
    }

    /**
     * Only the code is checked here: an empty code shows a toast and returns before startActivity.
     * The phone goes as typed, and both values travel as extras under the keys "phone" and
     * "vfcode", so any receiving screen must use those exact names.
     */
    public void btnSearchProgress(View view) {
        Intent intent = new Intent(this, VerifyProgressActivity.class);
        EditText editVfcode = (EditText)findViewById(R.id.progress_vfcode);
        String vfcode = editVfcode.getText().toString();

        if(vfcode.equals("")) {
            Toast.makeText(SearchProgressActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
            return;
        }

        intent.putExtra("phone", editPhone.getText().toString());
        intent.putExtra("vfcode", vfcode);
        startActivity(intent);
    }

    //发送验证码
    public void btnVerify(View view) {
        final String phone = editPhone.getText().toString();
        // An empty phone stops here with a toast, so no verify request goes out without a number.
        // The last argument is 0, against 2 in ResetPasswdActivity and 1 in SignupActivity.
        if(phone.equals("")) {
            Toast.makeText(SearchProgressActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginClient.verify(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    final Verify verify = new Verify();
                    verify.parserData(jsonObject);
                    if(verify.getCode() == Constance.SUCCESS)
                        Toast.makeText(SearchProgressActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SearchProgressActivity.this, verify.getError() + ", code:" + verify.getCode(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, verify.getCode() + ", data: " + verify.getData() + ", error: " + verify.getError() );
                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SearchProgressActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                ToolLog.e(TAG, "发送验证码请求失败:" + error.toString());
            }
        }, this, null, 0, phone, 0);
    }


    @Override
    public void onClick(View v) {
        // Only the progress_not_commit link is registered in onCreate, so every other id falls to
        // the default and does nothing.
        switch (v.getId()) {
            case R.id.progress_not_commit://尚未提交
                Intent intent1 = new Intent(this, CommitVerifyActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop and passes this activity, the context given to the verify
        // request.
        YuntuClient.cancelRequests(this, true);
    }

}
