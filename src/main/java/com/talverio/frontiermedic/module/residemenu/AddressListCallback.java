/*
 * The handler is captured once here; a handler replaced later on the activity would not receive
 * these answers.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the answer for the address list to MyAddressManageActivity's handler (200). */
class AddressListCallback extends ResponseCallback {
    AddressListCallback(MyAddressManageActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
