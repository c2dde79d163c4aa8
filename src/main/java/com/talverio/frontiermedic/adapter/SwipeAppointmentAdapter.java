/*
 * Shows a list of TimeSlot objects inside a SwipeListView, one row per slot with its start and end
 * time. Each row's delete view passes its position to the list view's onClickBackView, so the list
 * view, not this adapter, decides what that click does. setData swaps the list, closes any
 * swiped-open rows and then redraws.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.appointment.AppointmentResponse.TimeSlot;
import com.talverio.frontiermedic.swipelistview.SwipeListView;

import java.util.List;

/** The doctor's bookable slots of a day; behind each row, revealed by a swipe, a delete button. */
public class SwipeAppointmentAdapter extends BaseAdapter {
	private Context context;
	private SwipeListView listView;
	/**
	 * This is a raw list, and getView casts every element to TimeSlot, so any other element type
	 * throws ClassCastException.
	 */
	private List list;

	public SwipeAppointmentAdapter(Context context, SwipeListView listView, List list) {
		this.context = context;
		this.listView = listView;
		this.list = list;
	}

	public void setData(List list) {
		this.list = list;
		// Open rows are closed before the redraw so that no row stays swiped open over a slot it
		// no longer shows.
		listView.closeOpenedItems();
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is offered for reuse; a recycled row is filled in
			// again below.
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_time_item, parent, false);
		}
		TimeSlot slot = (TimeSlot) list.get(position);
		((TextView) convertView.findViewById(R.id.subscribe_item_time)).setText(slot.getStartTime() + " - " + slot.getEndTime());
		// A new listener is set on every bind, so a recycled row reports the position it now
		// shows, not the one it was inflated for.
		convertView.findViewById(R.id.subscribe_item_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.onClickBackView(position);
			}
		});
		return convertView;
	}
}
