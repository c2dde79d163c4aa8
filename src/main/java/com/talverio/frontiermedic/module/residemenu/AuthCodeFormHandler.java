/*
 * Gives -1 as SubmitHandler's start code. 101, which AddBankCardHandler and ChangeBankCardHandler
 * use as their start message, is caught first in this switch and treated as a network error.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.views.ToastUtils;

/** A password screen's side: 101 tells it is offline, 202 that the SMS code was sent; the rest as SubmitHandler. */
class AuthCodeFormHandler extends SubmitHandler {
    AuthCodeFormHandler(BaseActivity activity, String doneText) {
        super(activity, -1, doneText);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                ToastUtils.show(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT);
                break;
            case 202:
                ToastUtils.show(activity, "验证码已发送", Toast.LENGTH_SHORT);
                break;
            default:
                // The same message goes on unchanged, so 200 and the error codes behave as on the
                // other submit screens.
                super.handleMessage(msg);
        }
    }
}
