/*
 * Uses TextListAdapter's rows and sends a tapped row's position to the NotificationItemListener;
 * the message type is fixed when the adapter is built.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

/** Rows of notices of one kind: text and time. */
public class NotificationAdapter extends TextListAdapter {
	private final int messageType;
	private NotificationItemListener listener;

	public NotificationAdapter(Context context, int messageType) {
		super(context);
		this.messageType = messageType;
	}

	public void setOnItemClickListener(NotificationItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onItemClick(int position) {
		listener.onItemClick(position);
	}
}
