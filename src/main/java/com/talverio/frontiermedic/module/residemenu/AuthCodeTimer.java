/*
 * Locks MyChangePayPasswordActivity's authCodeButton; how long and how often it ticks come from
 * the two arguments.
 */
package com.talverio.frontiermedic.module.residemenu;

/** The 60-second wait on MyChangePayPasswordActivity's code button. */
class AuthCodeTimer extends AuthCodeButtonTimer {
    AuthCodeTimer(MyChangePayPasswordActivity activity, long millisInFuture, long countDownInterval) {
        super(activity.authCodeButton, millisInFuture, countDownInterval);
    }
}
