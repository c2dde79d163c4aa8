/*
 * HospitalListAdapter forwards the tapped row's position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which row of a HospitalListAdapter was tapped. */
public interface HospitalItemListener {
	void onItemClick(int position);
}
