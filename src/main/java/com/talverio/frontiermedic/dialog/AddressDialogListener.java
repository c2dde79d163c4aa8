/*
 * Gets the text as typed, with the id and mode the dialog was given.
 */
package com.talverio.frontiermedic.dialog;

/** Told the address confirmed in an AddressDialog, with the id it edits (edit mode) or 0. */
public interface AddressDialogListener {
	void onAddressConfirmed(String address, int addressId, boolean editMode);
}
