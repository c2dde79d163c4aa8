package com.talverio.frontiermedic.adapter;

import android.content.Context;

import org.json.JSONObject;

/** Rows of the doctor's addresses (JSON objects with "content"). */
public class AddressAdapter2 extends TextListAdapter {
	private AddressItemListener listener;

	public AddressAdapter2(Context context) {
		super(context);
	}

	public void setListener(AddressItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getText(Object item) {
		return ((JSONObject) item).optString("content");
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
