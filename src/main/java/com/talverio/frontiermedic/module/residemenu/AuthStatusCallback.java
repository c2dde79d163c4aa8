/*
 * 202 is the code under which AuthHandler compares and stores the review state.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer for the material under review to MyAuthActivity's handler (202). */
class AuthStatusCallback extends ResponseCallback {
    AuthStatusCallback(MyAuthActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
