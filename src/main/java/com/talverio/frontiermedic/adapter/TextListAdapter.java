/*
 * Base for simple text lists: a subclass supplies onItemClick and may override getText, and this
 * class binds each item into the platform's simple_list_item_1 row. Data starts as an empty list,
 * so getCount is 0 until setData is called.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list of rows each showing its item's text; a tap on a row is handed to onItemClick. */
abstract class TextListAdapter extends BaseAdapter {
	protected final Context context;
	protected List data = new ArrayList();

	TextListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The text a row shows for its item. */
	protected String getText(Object item) {
		// String.valueOf returns the text "null" for a null item instead of throwing.
		return String.valueOf(item);
	}

	protected abstract void onItemClick(int position);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getText(data.get(position)));
		// The listener is bound again on each call so that a recycled row reports its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		return convertView;
	}
}
