/*
 * Drives the appointment slot screen under Robolectric against the stub server. Each test signs in
 * a doctor with its own phone number, so slots never carry over between tests. open starts the
 * screen for a date and returns it only once the hint is visible. Each test then taps add, waits
 * on the list adapter, and checks both the rows shown and the slots the server holds.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class SubscribeTimeActivityTest extends BookingTest {
	/**
	 * Waiting for the hint gives every test the same settled starting screen. The delete test
	 * checks the hint again once the list is empty.
	 */
	private SubscribeTimeActivity open(String date) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeTimeActivity.class).putExtra("timeNow", date);
		SubscribeTimeActivity activity = Robolectric.buildActivity(SubscribeTimeActivity.class, intent).setup().get();
		idleUntil(() -> activity.findViewById(R.id.sub_layout_hint).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void addsAndDeletesASlot() {
		StubServer.Account doctor = signIn("13800000231");
		SubscribeTimeActivity activity = open(day(2));
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		tap(activity.findViewById(R.id.sub_layout_add));
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// A new slot starts at midnight of the chosen day. The row text below shows that it spans
		// thirty minutes.
		assertEquals(day(2) + " 00:00:00", appointments().slots(doctor).get(0).optString("starttime"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(day(2) + " 00:00:00 - " + day(2) + " 00:30:00", ((TextView) row.findViewById(R.id.subscribe_item_time)).getText().toString());

		// Deleting through the row's own button must remove the slot from the server as well as
		// from the list.
		row.findViewById(R.id.subscribe_item_delete).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, appointments().slots(doctor).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_layout_hint).getVisibility());
	}

	@Test
	public void refusesAnOverlappingSlot() {
		signIn("13800000232");
		SubscribeTimeActivity activity = open(day(2));
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		tap(activity.findViewById(R.id.sub_layout_add));
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The second tap proposes the same midnight slot again, so it is refused as a duplicate
		// and the list stays at one row.
		tap(activity.findViewById(R.id.sub_layout_add));
		idleUntil(() -> "预约时间重复".equals(shownMessage()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
