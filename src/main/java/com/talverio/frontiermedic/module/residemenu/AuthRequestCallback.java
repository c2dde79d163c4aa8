/*
 * 200 is the code AuthHandler answers with the submitted toast and by closing the screen.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer for the submitted material to MyAuthActivity's handler (200). */
class AuthRequestCallback extends ResponseCallback {
    AuthRequestCallback(MyAuthActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
