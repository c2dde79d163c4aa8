/*
 * Holds only a reference to UserInfoActivity and implements DialogListener, which declares no
 * methods.
 */
package com.talverio.frontiermedic.module.residemenu;

/** UserInfoActivity's dialog listener; no dialog of the screen calls it. */
class DialogListenerImpl implements DialogListener {
    private final UserInfoActivity activity;

    DialogListenerImpl(UserInfoActivity activity) {
        this.activity = activity;
    }
}
