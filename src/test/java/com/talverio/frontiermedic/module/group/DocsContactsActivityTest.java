/*
 * Robolectric tests for the doctor contacts list. Friendships are made through the server's friend
 * API: a request from one doctor, then acceptance by the other. The list must come out sorted by
 * letter with a header letter per group, and the server's answer must be stored in the local
 * contacts table. It also provides the doctor() and friend() helpers that DocsAddActivityTest
 * uses.
 */
package com.talverio.frontiermedic.module.group;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.utils.AppointmentDatabase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;
import stubserver.StubServer.Account;

public class DocsContactsActivityTest extends AppTest {

	/** Sends a friend request (code 1) or accepts one (code 2) through the server's API, as the other doctor's app does. */
	static JSONObject friend(Account from, Account to, int code) throws Exception {
		// Unlike FollowTabTest.call, the answer's code is not checked; the parsed answer is
		// returned whatever it holds.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/api/v1/group/friend").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream os = c.getOutputStream()) {
			os.write(StubServer.json("token", from.token, "userid", to.userid, "code", code).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static Account doctor(String phone, String name) {
		// Registers the account with 1 as the third argument and a token made from the phone
		// number, registered in byToken so requests signed with it resolve to this account.
		Account a = server.addAccount(phone, "secret", 1);
		a.name = name;
		a.token = "token-" + phone;
		server.byToken.put(a.token, a);
		return a;
	}

	@Test
	public void listsTheFriendsByPinyinLetterAndCachesThem() throws Exception {
		Account me = signIn("13900040001");
		// Each friendship takes two calls: the new doctor sends a request (code 1), then the
		// signed-in doctor accepts it (code 2), looking the account up by phone in
		// server.accounts.
		friend(doctor("13800040002", "张三"), me, 1);
		friend(me, server.accounts.get("13800040002"), 2);
		friend(doctor("13800040003", "李四"), me, 1);
		friend(me, server.accounts.get("13800040003"), 2);

		DocsContactsActivity activity = Robolectric.buildActivity(DocsContactsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.contacts_list);
		idleUntil(() -> list.getAdapter().getCount() == 2);

		// The letters sort the list: the L doctor comes before the Z doctor although the Z doctor
		// became a friend first.
		assertEquals("李四", ((LinkMan) list.getAdapter().getItem(0)).getName());
		assertEquals("张三", ((LinkMan) list.getAdapter().getItem(1)).getName());
		assertEquals("L", ((TextView) activity.findViewById(R.id.title_layout_catalog)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 shows its own letter because it starts a new group, while the pinned title shows
		// row 0's letter.
		assertEquals("Z", ((TextView) row.findViewById(R.id.linkman_catalog)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.docs_contacts_bg_layout).getVisibility());

		// the answer is kept in the contacts table that the next start reads first
		Cursor cursor = AppointmentDatabase.getInstance(activity).query("contacts", new String[]{"content"}, "name =? and userid=?",
				new String[]{"docs_contacts", "" + me.userid}, null, null, null, null);
		cursor.moveToNext();
		// The stored row for docs_contacts and this user keeps the whole JSON answer, and its data
		// array holds both friends.
		assertEquals(2, new JSONObject(cursor.getString(0)).getJSONArray("data").length());
		cursor.close();
	}

	@Test
	public void withoutFriendsShowsTheEmptyPage() {
		signIn("13900040004");
		DocsContactsActivity activity = Robolectric.buildActivity(DocsContactsActivity.class).setup().get();
		// With no friends, the empty page appears only after the load answers, and the list stays
		// at zero rows.
		idleUntil(() -> activity.findViewById(R.id.docs_contacts_bg_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) activity.findViewById(R.id.contacts_list)).getAdapter().getCount());
	}
}
