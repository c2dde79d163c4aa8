/*
 * Drives AppointAddressActivity for one booking: adding an address through its dialog, confirming
 * the booking at that address, and the messages shown when the address is empty or none has been
 * added. The asserts read the booking's JSON object held by the stub server, so the server's
 * changes can be checked directly once the activity has sent them.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class AppointAddressActivityTest extends BookingTest {
	private AppointAddressActivity open(int subsid) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(subsid);
		// The activity takes the booking ids as an integer list under subsidlist, and here the
		// list always holds one id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointAddressActivity.class).putIntegerArrayListExtra("subsidlist", ids);
		return Robolectric.buildActivity(AppointAddressActivity.class, intent).setup().get();
	}

	private static void addAddress(AppointAddressActivity activity, String text) {
		tap(activity.findViewById(R.id.global_appoint_new));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_address_content_text)).setText(text);
		// The counter shows the typed length over the 50-character limit. An empty text reads
		// 0/50.
		assertEquals(text.length() + "/50", ((TextView) dialog.findViewById(R.id.add_address_count_text)).getText().toString());
		tap(dialog.findViewById(R.id.add_address_save));
	}

	@Test
	public void addsAnAddressAndConfirmsTheBookingThere() throws Exception {
		StubServer.Account doctor = signIn("13800000221");
		JSONObject booking = appointments().book(doctor, "赵六", day(1) + " 10:00:00", day(1) + " 10:30:00");
		AppointAddressActivity activity = open(booking.getInt("subsid"));
		addAddress(activity, "人民医院门诊三楼");
		ListView list = (ListView) activity.findViewById(R.id.appoint_address_listview);
		// The saved address comes back from the server in the background, and one row in the list
		// means the add went through.
		idleUntil(() -> list.getAdapter().getCount() == 1);

		tap(activity.findViewById(R.id.appoint_address_confirm));
		idleUntil(activity::isFinishing);
		// Confirming finishes the activity with result code 1000, and the server records state 3
		// and the chosen address.
		assertEquals(1000, shadowOf(activity).getResultCode());
		assertEquals(3, booking.getInt("state"));
		assertEquals("人民医院门诊三楼", booking.getString("address"));
	}

	@Test
	public void showsTheServersRefusals() throws Exception {
		StubServer.Account doctor = signIn("13800000222");
		JSONObject booking = appointments().book(doctor, "孙七", day(1) + " 10:00:00", day(1) + " 10:30:00");
		AppointAddressActivity activity = open(booking.getInt("subsid"));
		addAddress(activity, "");
		// An empty address is refused, and the server's message is shown in an alert.
		idleUntil(() -> "地址不能为空".equals(shownMessage()));

		tap(activity.findViewById(R.id.appoint_address_confirm));
		idleUntil(() -> "请选择诊断地址".equals(shownMessage()));
		// With no address in the list, confirming is refused, the activity stays open and the
		// booking keeps state 2.
		assertTrue(!activity.isFinishing() && booking.getInt("state") == 2);
	}
}
