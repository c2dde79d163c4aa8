/*
 * The code the handler receives is left to ResponseCallback's one-argument constructor.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the doctor's cards to MyBankCardListActivity's handler. */
class BankCardLoadCallback extends ResponseCallback {
    BankCardLoadCallback(MyBankCardListActivity activity, Context context) {
        super(activity.handler);
    }
}
