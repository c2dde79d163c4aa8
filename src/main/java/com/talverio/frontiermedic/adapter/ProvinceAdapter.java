/*
 * Uses TextListAdapter's rows and forwards a tapped row's position to the ProvinceItemListener
 * given through setListener.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of province names. */
public class ProvinceAdapter extends TextListAdapter {
	private ProvinceItemListener listener;

	public ProvinceAdapter(Context context) {
		super(context);
	}

	public void setListener(ProvinceItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
