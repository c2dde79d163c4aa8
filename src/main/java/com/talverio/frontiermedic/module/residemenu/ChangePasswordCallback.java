/*
 * 200 is the code ChangePasswordHandler answers by writing the cash_pwd flag before passing the
 * message on.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer to MyChangePayPasswordActivity's handler (200). */
class ChangePasswordCallback extends ResponseCallback {
    ChangePasswordCallback(MyChangePayPasswordActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
