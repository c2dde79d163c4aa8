/*
 * Adapts a list of ConfirmedMan bookings into confirmed_man_item rows showing the remark, the
 * start-end time and the name. The checkbox writes straight back into the booking's confirmFlag,
 * so the list itself carries the doctor's selection and a caller can read it back through
 * getConfirmedMan. The type passed in only decides whether that checkbox is shown.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.appointment.ConfirmedMan;

import java.util.List;

/** The bookings of a day: period, time and patient; for type 2 (to confirm) a box selects the booking. */
public class ConfirmedManAdapter extends BaseAdapter {
	private Context context;
	private List list;
	private int type;

	public ConfirmedManAdapter(Context context, List list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public ConfirmedMan getConfirmedMan(int position) {
		return (ConfirmedMan) list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.confirmed_man_item, parent, false);
		}
		final ConfirmedMan man = getConfirmedMan(position);
		((TextView) convertView.findViewById(R.id.confirmed_item_remark)).setText(man.getRemark());
		((TextView) convertView.findViewById(R.id.confirmed_item_time)).setText(man.getStartTime() + "-" + man.getEndTime());
		((TextView) convertView.findViewById(R.id.confirmed_item_name)).setText(man.getName());
		CheckBox check = (CheckBox) convertView.findViewById(R.id.confirmed_item_check);
		// The old listener is detached first. On a recycled row it still points at the previous
		// booking, and setChecked would otherwise write this row's state into that booking's flag.
		check.setOnCheckedChangeListener(null);
		// confirmFlag 1 shows as checked; any other value shows unchecked.
		check.setChecked(man.getConfirmFlag() == 1);
		check.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				man.setConfirmFlag(isChecked ? 1 : 0);
			}
		});
		return convertView;
	}
}
