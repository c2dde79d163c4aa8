/*
 * Click handler for the wallet's no-card prompt. It works on the given ConfirmDialog and starts
 * the next screen from MyWealthActivity.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.view.View;

import com.talverio.frontiermedic.module.appointment.ConfirmDialog;

/** The "add one" button of the wallet's no-card prompt opens AddBankCardActivity. */
class AddCardDialogListener implements View.OnClickListener {
    private final MyWealthActivity activity;
    private final ConfirmDialog dialog;

    AddCardDialogListener(MyWealthActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the prompt is not still showing when the user returns from adding a
        // card.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddBankCardActivity.class));
    }
}
