/*
 * Sends the save reply to the screen's handler under 202, which makes the screen return its
 * current hospital.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the saved hospital's answer to MyHospitalActivity's handler (202). */
class HospitalSaveCallback extends ResponseCallback {
    HospitalSaveCallback(MyHospitalActivity activity, Context context) {
        super(activity.handler, 202);
    }
}
