/*
 * MyAddressAdapter calls one of these with the row's position, depending on which view was tapped.
 */
package com.talverio.frontiermedic.adapter;

/** Told which address of an MyAddressAdapter was tapped, or asked to be deleted or made the default. */
public interface AddressItemListener {
	void onItemClick(int position);

	void onDelete(int position);

	void onSetDefault(int position);
}
