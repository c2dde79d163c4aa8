/*
 * Captures SelectBankActivity's handler when constructed, so the handler has to exist by then.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the banks to SelectBankActivity's handler. */
class BankListRequestCallback extends ResponseCallback {
    BankListRequestCallback(SelectBankActivity activity, Context context) {
        super(activity.handler);
    }
}
