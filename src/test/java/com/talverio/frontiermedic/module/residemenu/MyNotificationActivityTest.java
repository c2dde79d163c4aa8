/*
 * Checks the notification summary and list screens against a stub server that holds one notice of
 * kind 1 and one of kind 5. The summary shows each kind's notice in its own group and marks unread
 * ones. Tapping a group hands the kind to the list screen as the "message_type" extra. Tapping a
 * row opens the screen the notice points to and marks the notice read on the server.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.ecg.ECGUploadDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

/** The newest notice of each kind, the list of one kind, and a tapped notice opening what it tells of. */
public class MyNotificationActivityTest extends AppTest {
	@Test
	public void showsNoticesAndOpensTheirSubject() {
		StubServer.Account a = signIn("13900000117");
		ResideMenuApi api = ResideMenuApi.of(server);
		// The last argument reaches the detail screen as its "ecgid" extra (77, checked below).
		api.addNotice(a, 1, 103, 77, "您的心电已解读");
		api.addNotice(a, 5, 1, 0, "系统维护通知");
		MyNotificationActivity summary = Robolectric.buildActivity(MyNotificationActivity.class).setup().get();
		// Two notices of two kinds give one summary entry each, so a size of 2 means both arrived.
		idleUntil(() -> summary.notifications.size() == 2);
		assertEquals("您的心电已解读", ((TextView) summary.findViewById(R.id.notification_read_ecg_description)).getText().toString());
		// Only kind 1 has an unread notice, so only its marker shows; the other group keeps its
		// space but is invisible.
		assertEquals(View.VISIBLE, summary.findViewById(R.id.notification_read_ecg_new).getVisibility());
		assertEquals(View.INVISIBLE, summary.findViewById(R.id.notification_fast_visit_new).getVisibility());

		summary.findViewById(R.id.notification_read_ecg_group).performClick();
		// The list screen is started for a result, so it is read from the for-result queue.
		Intent open = shadowOf(summary).getNextStartedActivityForResult().intent;
		assertEquals(1, open.getIntExtra("message_type", 0));
		MyNotificationListActivity list = Robolectric.buildActivity(MyNotificationListActivity.class, open).setup().get();
		idleUntil(() -> list.notifications.size() == 1);
		ListView rows = (ListView) list.findViewById(R.id.notification_listview);
		shadowOf(rows).populateItems();
		// Header rows come first in the ListView, so the first notice row sits at index
		// getHeaderViewsCount().
		rows.getChildAt(rows.getHeaderViewsCount()).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ECGUploadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(77, detail.getIntExtra("ecgid", 0));
		// After the tap, the server-side notice found at index 1 for this user has its isnew flag
		// set to 0.
		assertEquals(0, api.notices.get(a.userid).get(1).optInt("isnew"));
	}
}
