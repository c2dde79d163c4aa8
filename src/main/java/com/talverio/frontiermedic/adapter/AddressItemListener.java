package com.talverio.frontiermedic.adapter;

/** Told which address of an AddressAdapter2 was tapped. */
public interface AddressItemListener {
	void onItemClick(int position);
}
