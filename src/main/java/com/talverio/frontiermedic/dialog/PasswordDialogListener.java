/*
 * Receives the entered text as a plain string, which may be empty.
 */
package com.talverio.frontiermedic.dialog;

/** Told the password typed into a PasswordDialog. */
public interface PasswordDialogListener {
	void onPasswordEntered(String password);
}
