/*
 * Fills MyChangeAccountPasswordActivity's code field with the code from an incoming SMS; setText
 * replaces anything already typed there.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.utils.AuthCodeListener;

/** Types the code of an incoming SMS into MyChangeAccountPasswordActivity's code field. */
class SmsCodeCallback implements AuthCodeListener {
    private final MyChangeAccountPasswordActivity activity;

    SmsCodeCallback(MyChangeAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthCodeReceived(String code) {
        activity.authCodeInput.setText(code);
    }
}
