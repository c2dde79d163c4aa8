/*
 * Adapts a list of AddressItem objects for a SwipeListView, inflating address_item rows or reusing
 * recycled ones. Each row shows the item's content text and a radio button that mirrors its
 * isSelected flag. The list is read as given, so changes to it appear only after
 * notifyDataSetChanged.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.appointment.AddressItem;
import com.talverio.frontiermedic.swipelistview.SwipeListView;

import java.util.List;

/** The doctor's addresses, the selected one checked. */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private SwipeListView listView;
	private List list;

	public AddressAdapter(Context context, SwipeListView listView, List list) {
		this.context = context;
		this.listView = listView;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
		}
		// Text and check state are both set on every call, so a recycled row never keeps the
		// previous address's selection.
		AddressItem item = (AddressItem) list.get(position);
		((TextView) convertView.findViewById(R.id.address_item_content)).setText(item.getContent());
		((RadioButton) convertView.findViewById(R.id.address_item_check)).setChecked(item.isSelected());
		return convertView;
	}
}
