/*
 * Reads activity.handler in the constructor, so the activity must create its handler before this
 * callback.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the card's answer to AddBankCardActivity's handler. */
class AddBankCardResponseHandler extends ResponseCallback {
    AddBankCardResponseHandler(AddBankCardActivity activity, Context context) {
        super(activity.handler);
    }
}
