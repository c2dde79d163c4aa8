/*
 * Tests APPointFragment inside a bare FragmentActivity. A booking made for today on the stub
 * server must show as one waiting booking and open ConfirmedListActivity with that booking. The
 * next-month button must advance the title. A CalendarCard built from an empty attribute set must
 * step through months without throwing.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.calendar.CalendarCard;
import com.talverio.frontiermedic.entities.appointment.ConfirmedMan;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class APPointFragmentTest extends BookingTest {
	private APPointFragment open() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		APPointFragment fragment = new APPointFragment();
		// commitNow attaches the fragment at once, so its view exists when open returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void showsTheDaysBookingsAndOpensTheWaitingOnes() {
		StubServer.Account doctor = signIn("13800000201");
		appointments().book(doctor, "张三", day(0) + " 23:58:00", day(0) + " 23:59:00");
		APPointFragment fragment = open();
		TextView waiting = (TextView) fragment.getView().findViewById(R.id.tv_obtion_status2);
		// The count is loaded from the server in the background, so the test waits until it reads
		// 1.
		idleUntil(() -> "1".equals(waiting.getText().toString()));

		tap(fragment.getView().findViewById(R.id.layout_obtion_status2));
		Intent list = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(ConfirmedListActivity.class.getName(), list.getComponent().getClassName());
		// The bookings arrive as a parcelable list under the key confirmedMans.
		ArrayList<ConfirmedMan> men = list.getParcelableArrayListExtra("confirmedMans");
		assertEquals("张三", men.get(0).getName());
	}

	@Test
	public void monthButtonsStepTheCalendar() {
		signIn("13800000202");
		APPointFragment fragment = open();
		TextView title = (TextView) fragment.getView().findViewById(R.id.tvCurrentMonth);
		Calendar month = Calendar.getInstance();
		// Calendar months start at zero, hence the + 1. The month is printed as two digits, so
		// March shows as 03.
		assertEquals(String.format("%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());

		tap(fragment.getView().findViewById(R.id.btnNextMonth));
		// Calendar.add rolls the year over, so the expected title after December is January of the
		// next year.
		month.add(Calendar.MONTH, 1);
		assertEquals(String.format("%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());
	}

	@Test
	public void aCalendarCardFromALayoutStepsItsMonths() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The test passes if building the card and stepping forward and back throw nothing.
		CalendarCard card = new CalendarCard(activity, Robolectric.buildAttributeSet().build());
		card.nextMonth();
		card.previousMonth();
	}
}
