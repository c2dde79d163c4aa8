/*
 * The review state lives in AccountManager rather than on the screen. Case 202 compares the stored
 * value with the server's before replacing it, and it fills the existing views in place only when
 * the two are equal.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONObject;

/**
 * MyAuthActivity's side: 1000 (submitting) and 1003 (loading) show the progress, 200 tells the
 * material is submitted and closes the screen, 202 keeps and shows the review state the server
 * holds (recreating the screen when it changed), 201 and 100 show what went wrong.
 */
class AuthHandler extends Handler {
    private final MyAuthActivity activity;

    AuthHandler(MyAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The submit and the status load share one spinner, which the 200 or 202 answer hides.
            case 1000:
            case 1003:
                activity.showProgress();
                break;
            case 200:
                activity.hideProgress();
                ToastUtils.show(activity, "认证资料已提交，请等待审核", Toast.LENGTH_SHORT);
                activity.finish();
                break;
            case 202:
                activity.hideProgress();
                JSONObject info = (JSONObject) msg.obj;
                AccountManager accountManager = AccountManager.getInstance(activity);
                // Read before setAuthStatus so the comparison sees the value held before this
                // answer: stored 1 with server 2 leads to recreate, while 2 and 2 draws in place.
                int drawn = accountManager.getAuthStatus();
                // optInt gives 0 when authstatus is missing, so a missing field counts as state 0
                // and can itself trigger a recreate.
                accountManager.setAuthStatus(info.optInt("authstatus"));
                // refreshAuthStatus draws on a freshly inflated layout: a changed state is drawn anew
                if (drawn != accountManager.getAuthStatus()) {
                    activity.recreate();
                    // On this path the hospitalname and msg of this answer are not shown.
                    break;
                }
                activity.refreshAuthStatus();
                activity.hospitalNameText.setText(info.optString("hospitalname"));
                activity.tipsText.setText(info.optString("msg"));
                break;
            case 201:
                activity.hideProgress();
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 100:
                activity.hideProgress();
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
