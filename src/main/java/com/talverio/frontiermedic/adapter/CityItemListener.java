/*
 * CityAdapter forwards the tapped row's position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which row of a CityAdapter was tapped. */
public interface CityItemListener {
	void onItemClick(int position);
}
