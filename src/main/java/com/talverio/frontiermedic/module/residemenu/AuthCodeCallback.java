/*
 * Only the target handler and the 202 code are chosen here; parsing and posting belong to
 * ResponseCallback.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer to MyChangeAccountPasswordActivity's handler (202). */
class AuthCodeCallback extends ResponseCallback {
    AuthCodeCallback(MyChangeAccountPasswordActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
