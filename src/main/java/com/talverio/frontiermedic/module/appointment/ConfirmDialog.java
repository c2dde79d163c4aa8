/*
 * Wraps an AlertDialog whose content is a custom layout with a message and two buttons. The
 * constructor shows the dialog at once and then looks up the views inside it; callers set the
 * message and the buttons afterwards. Each button wraps the caller's listener, so a listener that
 * is supplied must call dismiss itself if the dialog should close.
 */
package com.talverio.frontiermedic.module.appointment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

/** A question with a negative and a positive button, shown as soon as it is made; a button without a listener closes it. */
public class ConfirmDialog {
	private final AlertDialog dialog;
	private final TextView messageView;
	private final Button negativeButton;
	private final Button positiveButton;

	public ConfirmDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		// show comes before setContentView so the custom layout replaces the AlertDialog's own
		// content and the views below can be found.
		dialog.show();
		dialog.setContentView(R.layout.confirm_dialog_layout);
		messageView = (TextView) dialog.findViewById(R.id.confirm_dialog_message);
		negativeButton = (Button) dialog.findViewById(R.id.confirm_dialog_negative);
		positiveButton = (Button) dialog.findViewById(R.id.confirm_dialog_positive);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// A new wrapper is set on each call, so setting the same button again replaces its earlier
		// listener.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
