/*
 * Passes the prompt's button straight to WithdrawActivity.openSetPayPassword, so the screen
 * decides how the pay password screen opens.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;

/** The "set it now" button of WithdrawActivity's prompt opens the pay password screen. */
class GoToSetPasswordListener implements View.OnClickListener {
    private final WithdrawActivity activity;

    GoToSetPasswordListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSetPayPassword();
    }
}
