/*
 * Mirrors the add-card callback, so both card screens receive their answers in the same form.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the card's answer to ChangeBankCardActivity's handler. */
class ChangeBankCardResponseHandler extends ResponseCallback {
    ChangeBankCardResponseHandler(ChangeBankCardActivity activity, Context context) {
        super(activity.handler);
    }
}
