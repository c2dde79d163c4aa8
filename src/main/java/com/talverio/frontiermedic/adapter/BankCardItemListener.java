/*
 * BankCardAdapter's onItemClick forwards the row position here unchanged.
 */
package com.talverio.frontiermedic.adapter;

/** Told which card of a BankCardAdapter was tapped. */
public interface BankCardItemListener {
	void onItemClick(int position);
}
