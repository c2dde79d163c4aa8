/*
 * Rewrites ChangeUserInfoActivity's counter after every edit from the whole text length, so
 * typing, pasting and deleting all give the right figure.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps ChangeUserInfoActivity's length count ("12/100") in step with its input. */
class InfoCountTextWatcher implements TextWatcher {
    private final ChangeUserInfoActivity activity;

    InfoCountTextWatcher(ChangeUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // E.g. 37 characters shows "37/100"; this watcher only shows the count and does not limit
        // the input.
        activity.amountView.setText(s.length() + "/100");
    }
}
