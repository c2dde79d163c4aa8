/*
 * Uses TextListAdapter's rows and forwards a tapped row's position to the HospitalItemListener set
 * through setItemListener.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of hospital names. */
public class HospitalListAdapter extends TextListAdapter {
	private HospitalItemListener listener;

	public HospitalListAdapter(Context context) {
		super(context);
	}

	public void setItemListener(HospitalItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
