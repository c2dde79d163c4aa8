/*
 * Tests ConfirmedListActivity for one day's bookings: rejecting a selected waiting booking, the
 * messages for confirming with nothing selected or after the day, and that a list passed in from
 * the calendar survives recreation. open starts the activity as if from HomeNewFragment with type
 * 2 and waits until the server's list has rows. select ticks the first row's check box.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.appointment.ConfirmedMan;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class ConfirmedListActivityTest extends BookingTest {
	private ConfirmedListActivity open(String date) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmedListActivity.class).putExtra("type", 2)
				.putExtra("typeStr", "待确认预约").putExtra("fromActivity", "HomeNewFragment").putExtra("time", date);
		ConfirmedListActivity activity = Robolectric.buildActivity(ConfirmedListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.confirmed_item_listview);
		// The list is filled from the server in the background. Waiting for a row keeps select and
		// the taps from acting on an empty list.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		return activity;
	}

	private static void select(ConfirmedListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.confirmed_item_listview);
		// Clicking the check box on a row view made by the adapter is how these tests select the
		// first booking.
		list.getAdapter().getView(0, null, list).findViewById(R.id.confirmed_item_check).performClick();
	}

	@Test
	public void rejectsTheSelectedBooking() throws Exception {
		StubServer.Account doctor = signIn("13800000211");
		JSONObject booking = appointments().book(doctor, "李四", day(1) + " 09:00:00", day(1) + " 09:30:00");
		ConfirmedListActivity activity = open(day(1));
		ListView list = (ListView) activity.findViewById(R.id.confirmed_item_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.confirmed_item_name)).getText().toString());
		// The remark follows the start time: 09:00 gives 上午, while the 14:00 booking in the last
		// test gives 下午.
		assertEquals("上午", ((TextView) row.findViewById(R.id.confirmed_item_remark)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.book_patient_list_no_layout).getVisibility());

		select(activity);
		tap(activity.findViewById(R.id.book_patient_list_no_left));
		// A rejection has to be confirmed in a dialog before it is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		TextView hint = (TextView) activity.findViewById(R.id.confirmed_hint_tv);
		// After the refresh the list is empty and the hint shows instead, while the server records
		// state 1 for the booking.
		idleUntil(() -> "您没有待确认预约".equals(hint.getText().toString()));
		assertEquals(1, booking.getInt("state"));
	}

	@Test
	public void refusesWithoutSelectionOrAfterTheDay() {
		StubServer.Account doctor = signIn("13800000212");
		appointments().book(doctor, "王五", day(-1) + " 14:00:00", day(-1) + " 14:30:00");
		ConfirmedListActivity activity = open(day(-1));
		// With nothing selected, the tap is refused before the date is looked at.
		tap(activity.findViewById(R.id.book_patient_list_no_right));
		assertEquals("请选择要确认的预约！", shownMessage());

		select(activity);
		tap(activity.findViewById(R.id.book_patient_list_no_right));
		// Once it is selected, yesterday's booking is refused because its time has passed.
		assertEquals("已超过操作时间", shownMessage());
	}

	@Test
	public void keepsTheCalendarsListWhenRecreated() {
		signIn("13800120001");
		ArrayList<ConfirmedMan> men = new ArrayList<ConfirmedMan>();
		// This list comes only from the intent, and no booking is made on the server.
		men.add(new ConfirmedMan(StubServer.json("subsid", 1, "name", "周八", "starttime", day(1) + " 14:00:00", "endtime", day(1) + " 14:30:00")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmedListActivity.class).putExtra("type", 3)
				.putExtra("typeStr", "已确认预约").putExtra("fromActivity", "APPointFragment").putExtra("time", day(1))
				.putParcelableArrayListExtra("confirmedMans", men);
		ActivityController<ConfirmedListActivity> controller = Robolectric.buildActivity(ConfirmedListActivity.class, intent).setup();
		// recreate rebuilds the activity, and its row must still show the list that came with the
		// intent.
		controller.recreate();
		ListView list = (ListView) controller.get().findViewById(R.id.confirmed_item_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("下午", ((TextView) row.findViewById(R.id.confirmed_item_remark)).getText().toString());
	}
}
