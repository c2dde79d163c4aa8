/*
 * Bridges the set-password dialog to WithdrawActivity: when the dialog asks, openSetPayPassword is
 * called on the activity.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.dialog.SetPasswordDialogListener;

/** Opens the pay password screen from WithdrawActivity. */
class SetPasswordDialogListenerImpl implements SetPasswordDialogListener {
    private final WithdrawActivity activity;

    SetPasswordDialogListenerImpl(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetPassword() {
        activity.openSetPayPassword();
    }
}
