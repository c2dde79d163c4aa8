/*
 * Uses TextListAdapter's rows and forwards a tapped row's position to the DistrictItemListener
 * given through setListener.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of district names. */
public class DistrictAdapter extends TextListAdapter {
	private DistrictItemListener listener;

	public DistrictAdapter(Context context) {
		super(context);
	}

	public void setListener(DistrictItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
