/*
 * Row text is each JSON object's name field; taps reach the BankSelectItemListener as the row
 * position.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

import org.json.JSONObject;

/** Rows of bank names (JSON objects with "name"). */
public class BankListAdapter extends TextListAdapter {
	private BankSelectItemListener listener;

	public BankListAdapter(Context context) {
		super(context);
	}

	public void setOnItemClickListener(BankSelectItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getText(Object item) {
		// optString returns an empty string when name is absent, so such a row shows blank instead
		// of failing.
		return ((JSONObject) item).optString("name");
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
