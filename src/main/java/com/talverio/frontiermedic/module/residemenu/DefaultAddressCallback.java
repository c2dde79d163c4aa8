/*
 * Sends the set-default reply to MyAddressManageActivity's handler under 202, the same code the
 * delete reply uses.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer for a changed default address to MyAddressManageActivity's handler (202). */
class DefaultAddressCallback extends ResponseCallback {
    DefaultAddressCallback(MyAddressManageActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
