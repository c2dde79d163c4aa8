/*
 * Sends the delete reply to the address screen's handler under 202, so it is handled like a
 * default change.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer for a deleted address to MyAddressManageActivity's handler (202). */
class DeleteAddressCallback extends ResponseCallback {
    DeleteAddressCallback(MyAddressManageActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
