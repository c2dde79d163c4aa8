/*
 * Rewrites the counter after every edit from the full text length, so typing, pasting and deleting
 * all give the same figure.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps UserInfoActivity's self-introduction count ("12/100") in step with its input. */
class DescTextWatcher implements TextWatcher {
    private final UserInfoActivity activity;

    DescTextWatcher(UserInfoActivity activity) {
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
        // The count is the whole current text, e.g. 12 characters shows "12/100"; this watcher
        // shows the count and does not limit the input.
        activity.despCountText.setText(s.length() + "/100");
    }
}
