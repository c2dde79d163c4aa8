/*
 * Keeps its own list of ECGOrderItem rows, filled by addItems and emptied by clear, plus a map of
 * status overrides keyed by ecgid that updateStatus fills in. getView prefers an override over the
 * item's own status text, so a status change shows without reloading the orders.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.ecg.ECGOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the doctor's ECG orders: who uploaded it, what it says, its status and time.
 */
public class ECGOrderAdapter extends BaseAdapter {
	private final Context context;
	private final List<ECGOrderItem> items = new ArrayList<ECGOrderItem>();
	/** Statuses set after the list came, by ecgid. */
	private final java.util.Map<Integer, Integer> statuses = new java.util.HashMap<Integer, Integer>();

	public ECGOrderAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		// Only the rows are dropped and the overrides in statuses stay, so a reloaded order with
		// the same ecgid still shows its updated status.
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<ECGOrderItem> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public void updateStatus(int ecgid, int status) {
		statuses.put(ecgid, status);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ECGOrderItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ecg_order_item, parent, false);
		}
		ECGOrderItem item = getItem(position);
		// null means there is no override. For example, after updateStatus(17, 4) the row with
		// ecgid 17 shows the completed text, and any other stored value shows the
		// in-interpretation text.
		Integer status = statuses.get(item.getEcgId());
		((TextView) convertView.findViewById(R.id.ecg_order_item_name)).setText(item.getUserName());
		((TextView) convertView.findViewById(R.id.ecg_order_item_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.ecg_order_item_status)).setText(
				status == null ? item.getStatusText() : status == 4 ? "已完成" : "解读中");
		((TextView) convertView.findViewById(R.id.ecg_order_item_time)).setText(item.getCreateTime());
		return convertView;
	}
}
