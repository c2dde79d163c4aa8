/*
 * Holds the dialog it belongs to, so it can close it before signing out.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;

import com.talverio.frontiermedic.module.appointment.ConfirmDialog;

/** The positive button of the logout question signs out. */
class LogoutConfirmListener implements View.OnClickListener {
    private final MySettingsActivity activity;
    private final ConfirmDialog dialog;

    LogoutConfirmListener(MySettingsActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first, so it is gone whatever logout then does with the screen.
        dialog.dismiss();
        activity.logout();
    }
}
