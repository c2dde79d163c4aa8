/*
 * Sends the withdrawal reply to WithdrawActivity's messageHandler with the default 200, which that
 * handler treats as done; the handler must exist before this is built.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the withdrawal's answer to WithdrawActivity's handler. */
class WithdrawCallback extends ResponseCallback {
    WithdrawCallback(WithdrawActivity activity, Context context) {
        super(activity.messageHandler);
    }
}
