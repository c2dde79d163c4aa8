/*
 * Checks that the orders screen pages the doctor's orders, newest first. Twelve stored orders fill
 * a first page of ten, and onLoadMoreData appends the last two to the same list and adapter.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talverio.frontiermedic.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

public class MyOrdersActivityTest extends AppTest {
	@Test
	public void listsTheDoctorsOrdersPageByPage() {
		StubServer.Account a = signIn("13900000104");
		ResideMenuApi api = ResideMenuApi.of(server);
		for (int i = 0; i < 12; i++) {
			api.addOrder(a, "心电解读" + i, 1, "10", "10", 0);
		}
		MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		// Ten of twelve means the first request is limited to one page.
		idleUntil(() -> activity.orders.size() == 10);
		// The twelfth order added (index 11) is listed first, so the server answers newest first.
		assertEquals("心电解读11", ((OrdersItem) activity.orders.get(0)).getName());
		assertEquals(OrdersItem.ORDER_TYPE.ECG, ((OrdersItem) activity.orders.get(0)).getType());
		activity.onLoadMoreData();
		idleUntil(() -> activity.orders.size() == 12);
		// Order 0, the oldest, ends the second page at position 11.
		assertEquals("心电解读0", ((OrdersItem) activity.orders.get(11)).getName());
		assertTrue(activity.adapter.getCount() == 12);
	}
}
