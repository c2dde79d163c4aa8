/*
 * Refreshes PatientsDetailsActivity's counter text after every edit of the note field; the other
 * two callbacks do nothing.
 */
package com.talverio.frontiermedic.module.follow;

import android.text.Editable;
import android.text.TextWatcher;

/** Shows how many characters of the note are typed. */
class DetailTextWatcher implements TextWatcher {
    private final PatientsDetailsActivity activity;

    DetailTextWatcher(PatientsDetailsActivity activity) {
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
        // For 37 characters this shows "37/100"; the 100 is only a fixed part of this label.
        activity.countText.setText(s.length() + "/100");
    }
}
