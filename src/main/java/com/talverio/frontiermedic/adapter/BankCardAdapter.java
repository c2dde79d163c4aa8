/*
 * Lets TextListAdapter build the rows and passes a tapped row's position to its
 * BankCardItemListener.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of bank cards: bank name and card number. */
public class BankCardAdapter extends TextListAdapter {
	private BankCardItemListener listener;

	public BankCardAdapter(Context context) {
		super(context);
	}

	public void setOnItemClickListener(BankCardItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the same field as setOnItemClickListener, so whichever is called last wins.
	 */
	public void setCardSelectListener(BankCardItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
