/*
 * Records a set pay password locally before the shared handling runs. On 200, an existing user row
 * is updated through saveCashPassword(1). Otherwise a new row with the user id and cash_pwd 1 is
 * inserted through the content resolver. Every message, 200 included, then goes on to
 * AuthCodeFormHandler.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.ContentValues;
import android.os.Message;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.utils.AppointmentDatabase;

/** MyChangePayPasswordActivity's side: once the pay password is set, the local user row records it and the screen closes. */
class ChangePasswordHandler extends AuthCodeFormHandler {
    private final MyChangePayPasswordActivity activity;

    ChangePasswordHandler(MyChangePayPasswordActivity activity) {
        super(activity, "提现密码设置成功");
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // hasUserInfo chooses between updating an existing row and inserting a new one, so exactly
        // one of the two writes runs on 200.
        if (msg.what == 200 && activity.hasUserInfo()) {
            activity.saveCashPassword(1);
        } else if (msg.what == 200) {
            ContentValues values = new ContentValues();
            values.put("userid", String.valueOf(AccountManager.getInstance(activity).getUserId()));
            values.put("cash_pwd", 1);
            activity.getContentResolver().insert(AppointmentDatabase.USERINFO_CONTENT_URI, values);
        }
        // Called after the local write, so the row is recorded even if the shared handling then
        // closes the screen.
        super.handleMessage(msg);
    }
}
