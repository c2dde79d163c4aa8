/*
 * Keeps exactly one address selected when the front view of a swipe-list row is tapped, editing
 * the activity's shared list in place and then redrawing it.
 */
package com.talverio.frontiermedic.module.appointment;

import com.talverio.frontiermedic.entities.appointment.AddressItem;
import com.talverio.frontiermedic.swipelistview.SwipeListViewListener;

/** A tap on an address selects it alone. */
class AddressSwipeListener implements SwipeListViewListener {
	private AppointAddressActivity activity;

	AddressSwipeListener(AppointAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickFrontView(int position) {
		// Every item is rewritten, so the old choice is cleared; a position outside the list
		// leaves nothing selected.
		for (int i = 0; i < activity.addresses.size(); i++) {
			((AddressItem) activity.addresses.get(i)).setSelected(i == position);
		}
		activity.addressAdapter.notifyDataSetChanged();
	}
}
