/*
 * Sends the password change reply to the screen's handler under 200, where PasswordChangeHandler
 * handles it.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer to MyChangeAccountPasswordActivity's handler (200). */
class PasswordChangeCallback extends ResponseCallback {
    PasswordChangeCallback(MyChangeAccountPasswordActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
