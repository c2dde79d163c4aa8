/*
 * Uses TextListAdapter's rows and forwards a tapped row's position to the CityItemListener given
 * through setListener.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of city names. */
public class CityAdapter extends TextListAdapter {
	private CityItemListener listener;

	public CityAdapter(Context context) {
		super(context);
	}

	public void setListener(CityItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
