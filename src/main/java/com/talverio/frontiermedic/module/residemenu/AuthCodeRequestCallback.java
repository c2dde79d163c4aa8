/*
 * Same shape as the account screen's code callback, but aimed at the pay password screen's
 * handler.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer to MyChangePayPasswordActivity's handler (202). */
class AuthCodeRequestCallback extends ResponseCallback {
    AuthCodeRequestCallback(MyChangePayPasswordActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
