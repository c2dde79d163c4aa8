package com.talverio.frontiermedic.module.residemenu;

import android.os.Message;

/** MyChangePayPasswordActivity's side: once the pay password is set, the local user row records it and the screen closes. */
class ChangePasswordHandler extends AuthCodeFormHandler {
    private final MyChangePayPasswordActivity activity;

    ChangePasswordHandler(MyChangePayPasswordActivity activity) {
        super(activity, "提现密码设置成功");
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 200) {
            activity.saveCashPassword(1);
        }
        super.handleMessage(msg);
    }
}
