/*
 * Updates the activity's counter text after each edit of the new-address field; the other two
 * callbacks do nothing.
 */
package com.talverio.frontiermedic.module.appointment;

import android.text.Editable;
import android.text.TextWatcher;

/** Counts the characters of the new address as it is typed. */
class AddressTextWatcher implements TextWatcher {
	private AppointAddressActivity activity;

	AddressTextWatcher(AppointAddressActivity activity) {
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
		// For 12 characters typed this shows "12/50"; the 50 is only a fixed part of this label.
		activity.countText.setText(s.length() + "/50");
	}
}
