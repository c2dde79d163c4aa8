/*
 * The wallet's handler is captured at construction, and answers arrive there tagged 202.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the doctor's cards to MyWealthActivity's handler (202). */
class BankRequestCallback extends ResponseCallback {
    BankRequestCallback(MyWealthActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
