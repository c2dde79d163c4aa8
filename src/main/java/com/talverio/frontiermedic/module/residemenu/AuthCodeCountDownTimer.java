/*
 * Only the button is taken from the activity; the length and tick interval are whatever the caller
 * passes.
 */
package com.talverio.frontiermedic.module.residemenu;

/** The 60-second wait on MyChangeAccountPasswordActivity's code button. */
class AuthCodeCountDownTimer extends AuthCodeButtonTimer {
    AuthCodeCountDownTimer(MyChangeAccountPasswordActivity activity, long millisInFuture, long countDownInterval) {
        super(activity.authCodeButton, millisInFuture, countDownInterval);
    }
}
