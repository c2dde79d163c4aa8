/*
 * Formats each OrdersItem into two lines through TextListAdapter; taps do nothing.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;

import com.talverio.frontiermedic.module.residemenu.OrdersItem;

/** Rows of orders: name, count, money paid and time. */
public class OrdersAdapter extends TextListAdapter {

	public OrdersAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Object item) {
		OrdersItem order = (OrdersItem) item;
		// E.g. name Checkup, count 2, paid 30 and total 60 give Checkup x2  ¥30/60, with the
		// create time on the line below.
		return order.getName() + " x" + order.getCount() + "  ¥" + order.getPayMoney() + "/" + order.getTotalMoney()
				+ "\n" + order.getCreateTime();
	}

	@Override
	protected void onItemClick(int position) {
	}
}
