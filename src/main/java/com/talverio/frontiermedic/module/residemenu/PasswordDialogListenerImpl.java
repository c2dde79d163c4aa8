/*
 * Stores the encrypted pay password on WithdrawActivity, closes the dialog, and then starts the
 * withdrawal.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.dialog.PasswordDialogListener;
import com.talverio.frontiermedic.utils.PasswordEncryptor;

/** The typed pay password, encrypted as when it was set, goes with the withdrawal. */
class PasswordDialogListenerImpl implements PasswordDialogListener {
    private final WithdrawActivity activity;

    PasswordDialogListenerImpl(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordEntered(String password) {
        // Set before withdraw is called, so the encrypted password is already in place when the
        // request starts.
        activity.payPassword = PasswordEncryptor.encrypt(password);
        activity.passwordDialog.dismiss();
        activity.withdraw();
    }
}
