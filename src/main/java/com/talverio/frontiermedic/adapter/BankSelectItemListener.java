/*
 * BankListAdapter forwards each tapped row's position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which bank of a BankListAdapter was tapped. */
public interface BankSelectItemListener {
	void onItemClick(int position);
}
