/*
 * Routes the wallet reply to MyWealthActivity's handler as 200; activity.handler is read at
 * construction, so it must be set before this callback is built.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the wallet's sums to MyWealthActivity's handler (200). */
class WalletRequestCallback extends ResponseCallback {
    WalletRequestCallback(MyWealthActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
