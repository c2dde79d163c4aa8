/*
 * The setters store the address, id, mode and listener before the dialog is shown. onCreate then
 * builds the view, prefills the text box and wires the button. The button hands back the typed
 * text with the stored id and mode.
 */
package com.talverio.frontiermedic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talverio.frontiermedic.R;

/** Takes a new address, or changes one (edit mode, prefilled); its button hands the text to the listener. */
public class AddressDialog extends Dialog {
	private String address;
	/**
	 * Stays 0 unless set, which is the id a new address reports.
	 */
	private int addressId;
	private boolean editMode;
	private AddressDialogListener listener;

	public AddressDialog(Context context) {
		super(context);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setListener(AddressDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * onCreate reads the stored address once, so the setters must be called before the dialog is
	 * first shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_dialog_layout);
		final EditText input = (EditText) findViewById(R.id.address_dialog_input);
		// A null address leaves the box empty.
		input.setText(address);
		findViewById(R.id.address_dialog_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the text untrimmed and does not dismiss the dialog, so closing it is up
				// to the listener. setListener must have been called before the button is pressed.
				listener.onAddressConfirmed(input.getText().toString(), addressId, editMode);
			}
		});
	}
}
