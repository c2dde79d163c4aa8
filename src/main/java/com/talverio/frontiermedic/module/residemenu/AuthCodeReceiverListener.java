/*
 * Puts the received code straight into authCodeEdit. It replaces whatever the user had typed, and
 * the code is not checked here.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.utils.AuthCodeListener;

/** Types the code of an incoming SMS into MyChangePayPasswordActivity's code field. */
class AuthCodeReceiverListener implements AuthCodeListener {
    private final MyChangePayPasswordActivity activity;

    AuthCodeReceiverListener(MyChangePayPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthCodeReceived(String code) {
        activity.authCodeEdit.setText(code);
    }
}
