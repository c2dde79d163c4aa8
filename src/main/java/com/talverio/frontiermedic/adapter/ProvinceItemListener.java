/*
 * Declares the callback through which an adapter reports which row position was tapped.
 */
package com.talverio.frontiermedic.adapter;

/** Told which row of a ProvinceAdapter was tapped. */
public interface ProvinceItemListener {
	void onItemClick(int position);
}
