/*
 * Sends the hospital list reply to the screen's handler under 200, where the list is rebuilt and
 * redrawn.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the hospital list to MyHospitalActivity's handler (200). */
class HospitalListCallback extends ResponseCallback {
    HospitalListCallback(MyHospitalActivity activity, Context context) {
        super(activity.handler, 200);
    }
}
