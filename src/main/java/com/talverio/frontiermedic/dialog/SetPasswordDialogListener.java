/*
 * A single callback with no arguments.
 */
package com.talverio.frontiermedic.dialog;

/** Told that the user chose to set a pay password first. */
public interface SetPasswordDialogListener {
	void onSetPassword();
}
