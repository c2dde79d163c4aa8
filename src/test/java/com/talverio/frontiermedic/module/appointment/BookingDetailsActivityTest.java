/*
 * Tests BookingDetailsActivity against a stub booking: finishing a diagnosis that is in progress
 * and saving an evaluation, and refusing changes to a booking dated yesterday. open waits until
 * the state label shows the expected text, which proves the details were loaded before any tap.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class BookingDetailsActivityTest extends BookingTest {
	private BookingDetailsActivity open(JSONObject booking, String day, String state) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class)
				.putExtra("subsid", booking.getInt("subsid")).putExtra("time", day).putExtra("acceptState", 1);
		BookingDetailsActivity activity = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
		TextView stateText = (TextView) activity.findViewById(R.id.book_patient_state);
		// The label is filled from the server's answer, so the test waits for the exact expected
		// text rather than for any text.
		idleUntil(() -> state.equals(stateText.getText().toString()));
		return activity;
	}

	@Test
	public void finishesTheDiagnosisAndEvaluatesIt() throws Exception {
		StubServer.Account doctor = signIn("13800000241");
		// The server's copy is put into state 4 before the screen opens, and the screen is
		// expected to show the matching label.
		JSONObject booking = appointments().book(doctor, "周八", day(1) + " 09:00:00", day(1) + " 09:30:00").put("state", 4);
		BookingDetailsActivity activity = open(booking, day(1), "正在诊断");
		assertEquals("周八", ((TextView) activity.findViewById(R.id.book_patient_name)).getText().toString());
		// Only the clock times of the start and end appear, and the date is left out.
		assertEquals("预约时间:09:00-09:30", ((TextView) activity.findViewById(R.id.book_patient_state_time)).getText().toString());

		tap(activity.findViewById(R.id.book_patient_on_btn));
		TextView stateText = (TextView) activity.findViewById(R.id.book_patient_state);
		idleUntil(() -> "已完成诊断".equals(stateText.getText().toString()));
		// The tap must move the server's booking to state 5 and change the label.
		assertEquals(5, booking.getInt("state"));

		tap(activity.findViewById(R.id.book_patient_over_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.book_evaluation_content_text)).setText("恢复良好");
		tap(dialog.findViewById(R.id.book_evaluation_save));
		// The evaluation layout hides once the text is saved. The dialog sets no rating, yet the
		// server must hold 5.
		idleUntil(() -> activity.findViewById(R.id.book_patient_over_layout).getVisibility() == View.GONE);
		assertEquals("恢复良好", booking.getString("evaluation"));
		assertEquals(5, booking.getInt("rating"));
	}

	@Test
	public void refusesChangesAfterTheDay() throws Exception {
		StubServer.Account doctor = signIn("13800000242");
		JSONObject booking = appointments().book(doctor, "吴九", day(-1) + " 09:00:00", day(-1) + " 09:30:00");
		BookingDetailsActivity activity = open(booking, day(-1), "待确认");
		tap(activity.findViewById(R.id.book_patient_no_left));
		// The refusal is asserted straight after the tap, with no wait, and the booking keeps
		// state 2.
		assertEquals("时间已过，不能修改", shownMessage());
		assertEquals(2, booking.getInt("state"));
	}
}
