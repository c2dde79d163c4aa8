/*
 * Reuses TextListAdapter's data and context but draws its own my_address_item rows from JSON
 * address objects. One click handler per row sorts taps by view id. Delete and set-default go to
 * the AddressItemListener's own methods, and any other tap on the row goes through onItemClick.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

import org.json.JSONObject;

/** Rows of the doctor's addresses (JSON objects with "content" and "isdefault"), each with set-as-default and delete. */
public class MyAddressAdapter extends TextListAdapter {
	private AddressItemListener listener;

	public MyAddressAdapter(Context context) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_address_item, parent, false);
		}
		JSONObject item = (JSONObject) data.get(position);
		((TextView) convertView.findViewById(R.id.my_address_item_content)).setText(getText(item));
		Button setDefault = (Button) convertView.findViewById(R.id.my_address_item_default);
		// isdefault 1 marks the current default. Its button shows the default label and is
		// disabled, so only the other rows can be made default.
		setDefault.setText(item.optInt("isdefault") == 1 ? R.string.residemenu_address_default : R.string.residemenu_address_set_default);
		setDefault.setEnabled(item.optInt("isdefault") != 1);
		// A new handler is made on every call so it captures this call's final position; on a
		// recycled row, an older handler would report the wrong address.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.my_address_item_delete) {
					listener.onDelete(position);
				} else if (v.getId() == R.id.my_address_item_default) {
					listener.onSetDefault(position);
				} else {
					onItemClick(position);
				}
			}
		};
		convertView.setOnClickListener(click);
		setDefault.setOnClickListener(click);
		convertView.findViewById(R.id.my_address_item_delete).setOnClickListener(click);
		return convertView;
	}
}
