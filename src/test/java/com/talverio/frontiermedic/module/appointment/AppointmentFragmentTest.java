/*
 * Tests the appointment tab of YuntuMainActivity. Its insert button must add one fixed sample row
 * to the chats content provider, which is checked column by column, and its picture must open
 * UserCenterActivity.
 */
package com.talverio.frontiermedic.module.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.usercenter.UserCenterActivity;
import com.talverio.frontiermedic.utils.YuntuDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppointmentFragmentTest extends AppTest {
	private FragmentActivity open() {
		FragmentActivity activity = openTab(R.id.main_appointment_radio).get();
		return activity;
	}

	@Test
	public void insertButtonAddsTheSampleRow() {
		FragmentActivity activity = open();
		ContentResolver resolver = activity.getContentResolver();
		// Counting the rows before the click lets the test pass whatever the table already holds.
		Cursor before = resolver.query(YuntuDBHelper.CHATSURL, null, null, null, null);
		int count = before.getCount();
		before.close();

		activity.findViewById(R.id.insert_btn).performClick();

		// Sorting by _id puts the newest row last, where moveToLast reads it.
		Cursor after = resolver.query(YuntuDBHelper.CHATSURL, null, null, null, "_id");
		assertEquals(count + 1, after.getCount());
		after.moveToLast();
		assertEquals("msg_pkg_no", after.getString(after.getColumnIndex("msgpktno")));
		assertEquals(1, after.getInt(after.getColumnIndex("chattype")));
		assertEquals(13, after.getInt(after.getColumnIndex("senderid")));
		assertEquals(14, after.getInt(after.getColumnIndex("recverid")));
		assertEquals("the first data", after.getString(after.getColumnIndex("msgtext")));
		assertEquals("123", after.getString(after.getColumnIndex("msgtime")));
		after.close();
	}

	@Test
	public void pictureOpensTheUserCentre() {
		FragmentActivity activity = open();
		activity.findViewById(R.id.appoint_person_pic).performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
