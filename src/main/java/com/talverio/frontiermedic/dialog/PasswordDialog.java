/*
 * The theme, title and button text are fixed at construction. onCreate fills the title and button
 * text in and wires the button to pass the typed password to the listener. The listener must be
 * set before the button is pressed.
 */
package com.talverio.frontiermedic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

/** Asks for the pay password under a title; its button hands the typed password to the listener. */
public class PasswordDialog extends Dialog {
	private final String title;
	private final String buttonText;
	private PasswordDialogListener listener;

	/**
	 * The theme is passed to Dialog, so the look is chosen by the caller.
	 */
	public PasswordDialog(Context context, int theme, String title, String buttonText) {
		super(context, theme);
		this.title = title;
		this.buttonText = buttonText;
	}

	public void setListener(PasswordDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_dialog_layout);
		((TextView) findViewById(R.id.password_dialog_title)).setText(title);
		final EditText input = (EditText) findViewById(R.id.password_dialog_input);
		Button button = (Button) findViewById(R.id.password_dialog_btn);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over whatever was typed, including an empty string, with no check; the
				// dialog stays open until the listener closes it.
				listener.onPasswordEntered(input.getText().toString());
			}
		});
	}
}
