/*
 * NotificationAdapter forwards the tapped row's position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which notice of a NotificationAdapter was tapped. */
public interface NotificationItemListener {
	void onItemClick(int position);
}
