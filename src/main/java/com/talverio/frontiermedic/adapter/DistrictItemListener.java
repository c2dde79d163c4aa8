/*
 * DistrictAdapter forwards the tapped row's position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which row of a DistrictAdapter was tapped. */
public interface DistrictItemListener {
	void onItemClick(int position);
}
