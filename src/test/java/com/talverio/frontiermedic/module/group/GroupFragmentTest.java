/*
 * Drives the doctor group tab through its two pages, a friends list and a chats list, against the
 * shared stub server held by AppTest. Each test first sets up server state the way other doctors'
 * apps would. The call helper sends HTTP requests and the say helper sends websocket messages. The
 * test then opens the tab in the main activity and reads the rendered ListView rows through their
 * adapters. The static phone counter gives every account its own number, so data made by one test
 * never shows up in another test's lists.
 */
package com.talverio.frontiermedic.module.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.adapters.CommonFragmentAdapter;
import com.talverio.frontiermedic.module.im.IMActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubServer.Account;

public class GroupFragmentTest extends AppTest {
	/**
	 * Static and only ever incremented, so it keeps counting across every test in the class: the
	 * first doctor() gets "13606000001", the next "13606000002", and so on, and each call signs in
	 * a new account.
	 */
	private static int phones = 0;
	private FragmentActivity host;

	private static Account doctor() {
		return signIn("1360600" + String.format("%04d", ++phones));
	}

	/** Calls the stub server's API the way another doctor's app would. */
	private static JSONObject call(String method, String path, Account a, Object... kv) throws Exception {
		// GET sends the caller's token as a query parameter and POST sends it in the JSON body.
		// For example, a GET of "/api/v1/group/chat/listing" becomes server.base +
		// "/api/v1/group/chat/listing?token=" + a.token.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path + (method.equals("GET") ? "?token=" + a.token : "")).openConnection();
		c.setRequestMethod(method);
		if (method.equals("POST")) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os = c.getOutputStream()) {
				// kv is a flat key, value, key, value list turned into a JSON object by
				// StubServer.json, and the caller's token is then added to that object.
				os.write(StubServer.json(kv).put("token", a.token).toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The whole body is read as one JSON object. A reply with an HTTP error status makes
		// getInputStream throw, so the test fails there.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A group chat message from one doctor to another, sent over the chat websocket as IMFragment sends it. */
	private static void say(Account from, Account to, String text) throws Exception {
		// The path suffix is the chat type 2 followed by the sender and receiver ids, the same
		// form the Peer sockets in the im tests use. The callbacks are empty because only sending
		// matters here.
		WebSocketClient socket = new WebSocketClient(new URI(server.chat.url() + "2," + from.userid + "," + to.userid)) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		socket.connectBlocking();
		// The count is taken after the connection is up, so the loop below waits for this message
		// only.
		int before = server.messages.size();
		socket.send(StubServer.json("chattype", 2, "code", 2, "msgtype", 1, "msgtitle", "", "msgtext", text, "msgpktno", UUID.randomUUID().toString(),
				"msgpktcount", 1, "msgpktidx", 0, "msgtime", String.valueOf(System.currentTimeMillis() / 1000)).toString());
		// The loop polls for up to 500 × 10 ms, about five seconds, until the server has stored
		// the message. This makes sure the chat exists before the tab loads its list, and before
		// the socket is closed.
		for (int i = 0; i < 500 && server.messages.size() == before; i++) {
			Thread.sleep(10);
		}
		socket.closeBlocking();
	}

	private static String chatNames(Account a) throws Exception {
		// The names come straight from the server's listing for that account, not from the app, so
		// a test can check what each side holds.
		JSONArray data = call("GET", "/api/v1/group/chat/listing", a).getJSONArray("data");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			names.append(data.getJSONObject(i).getString("name")).append(';');
		}
		return names.toString();
	}

	/** The group tab as YuntuMainActivity shows it; returns its pager. */
	private ViewPager openTab() {
		host = openTab(R.id.main_group_radio).get();
		// Idling the main looper runs the tab's pending fragment work, so the pager and its pages'
		// views exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) host.findViewById(R.id.group_viewPager);
	}

	private static ListView list(ViewPager pager, int page, int id) {
		// This needs the page fragment's view to have been created already. Otherwise getView()
		// returns null and the lookup throws.
		return (ListView) ((CommonFragmentAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id);
	}

	/** The texts of one view in each row. */
	private static String rows(ListView list, int textId) {
		StringBuilder s = new StringBuilder();
		// Positions run from just after the header views up to just before the footer views, so
		// only data rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append(';');
		}
		return s.toString();
	}

	private static TextView footer(ListView list) {
		// The footer is the adapter's last position and is expected to be a TextView that shows
		// the load-more state.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void doctorsListShowsTheFriendsTheServerHolds() throws Exception {
		Account friend = doctor(), asking = doctor(), me = doctor();
		call("POST", "/api/v1/group/friend", friend, "userid", me.userid, "code", 1);
		call("POST", "/api/v1/group/friend", me, "userid", friend.userid, "code", 2);
		call("POST", "/api/v1/group/friend", asking, "userid", me.userid, "code", 1);
		ViewPager pager = openTab();
		CommonFragmentAdapter pages = (CommonFragmentAdapter) pager.getAdapter();
		// The tab must hold exactly two pages, the friends page first and the chats page second.
		assertEquals(2, pages.getCount());
		assertTrue(pages.getItem(0) instanceof LinkManFragment);
		assertTrue(pages.getItem(1) instanceof ChatFragment);
		ListView doctors = list(pager, 0, R.id.link_man_listView);
		// The list loads from the server on a background path, so the test idles until rows
		// appear.
		idleUntil(() -> doctors.getAdapter().getCount() > 0);
		assertEquals(friend.name + ";", rows(doctors, R.id.linkman_title));
	}

	@Test
	public void chatsListShowsBothSidesAndOpensAChat() throws Exception {
		Account b = doctor(), c = doctor(), me = doctor();
		say(me, b, "hello b");
		say(c, me, "hi from c");
		ListView chats = list(openTab(), 1, R.id.chat_listView);
		// Two chats plus the header and the footer give 4 adapter items.
		idleUntil(() -> chats.getAdapter().getCount() == 4);
		// The newest chat comes first: c's message was sent after mine to b. The chat shows the
		// other party's name whichever side sent.
		assertEquals(c.name + ";" + b.name + ";", rows(chats, R.id.chat_name_tv));
		assertEquals("hi from c;hello b;", rows(chats, R.id.chat_last_msg_tv));
		// b's own listing names me, so a chat that one doctor starts is recorded for both doctors.
		assertEquals(me.name + ";", chatNames(b));
		// Position 1 is the first data row after the header, which is c's chat.
		chats.performItemClick(chats.getChildAt(1), 1, chats.getItemIdAtPosition(1));
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), next.getComponent().getClassName());
		// The extra keys are read exactly as IMActivity expects them, including the "revcer_name"
		// spelling.
		assertEquals(c.userid, next.getIntExtra("recver_id", 0));
		assertEquals(2, next.getIntExtra("chattype", 0));
		assertEquals(c.name, next.getStringExtra("revcer_name"));
	}

	@Test
	public void deletingAChatRemovesItForThatDoctorOnly() throws Exception {
		Account b = doctor(), c = doctor(), me = doctor();
		say(me, c, "to c");
		say(b, me, "from b");
		ListView chats = list(openTab(), 1, R.id.chat_listView);
		idleUntil(() -> chats.getAdapter().getCount() == 4);
		chats.getChildAt(1).findViewById(R.id.chat_del_btn).performClick();
		idleUntil(() -> chats.getAdapter().getCount() == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(c.name + ";", rows(chats, R.id.chat_name_tv));
		// After the delete, the server's listing for me holds only c, while b's listing still
		// names me, so the delete affects one side only.
		assertEquals(c.name + ";", chatNames(me));
		assertEquals(me.name + ";", chatNames(b));
	}

	@Test
	public void anEmptyListHasNoMoreToLoad() {
		// The new account has no chats at all.
		doctor();
		ListView chats = list(openTab(), 1, R.id.chat_listView);
		idleUntil(() -> footer(chats).getText().toString().equals("没有更多了"));
		// Only the header and the footer remain when the list is empty.
		assertEquals(2, chats.getAdapter().getCount());
	}

	@Test
	public void aRefusedListShowsTheServersError() {
		// The server doesn't know this token, so the listing request is refused and the server's
		// error text must reach the toast.
		UserData.getInstance().setToken("no-such-token");
		openTab();
		idleUntil(() -> "token invalid".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loadMoreAfterARefreshGoesOnFromTheSecondPage() throws Exception {
		Account[] others = new Account[25];
		for (int i = 0; i < others.length; i++) {
			others[i] = doctor();
		}
		Account me = doctor();
		for (Account other : others) {
			say(other, me, "hi");
		}
		ListView chats = list(openTab(), 1, R.id.chat_listView);
		// Twenty data rows plus the header and the footer give 22, so the first page holds 20 of
		// the 25 chats.
		idleUntil(() -> chats.getAdapter().getCount() == 22);
		assertEquals("加载更多", footer(chats).getText().toString());
		footer(chats).performClick();
		// The remaining five chats are appended, giving 25 + 2 = 27, and the footer then changes
		// to its no-more text.
		idleUntil(() -> chats.getAdapter().getCount() == 27);
		assertEquals("没有更多了", footer(chats).getText().toString());
		long t = SystemClock.uptimeMillis();
		// A press at y = 10 followed by a release at y = 200 is a downward drag on the list, which
		// reloads it from the first page.
		chats.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		chats.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		// The refresh drops back to 22 items. The load-more after it must bring the total to
		// exactly 27, not more, which shows paging restarted from the second page.
		idleUntil(() -> chats.getAdapter().getCount() == 22);
		footer(chats).performClick();
		idleUntil(() -> chats.getAdapter().getCount() == 27);

		// back on the tab after another one: the first page again, then load-more from the second
		((RadioGroup) host.findViewById(R.id.main_tab)).check(R.id.main_home_radio);
		// Each tab switch's fragment transaction is run at once, so the group tab really leaves
		// and comes back before the list is read.
		host.getSupportFragmentManager().executePendingTransactions();
		((RadioGroup) host.findViewById(R.id.main_tab)).check(R.id.main_group_radio);
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// The pager and the list are looked up again from the activity after the switch, instead
		// of reusing the earlier references.
		ListView again = list((ViewPager) host.findViewById(R.id.group_viewPager), 1, R.id.chat_listView);
		idleUntil(() -> again.getAdapter().getCount() == 22);
		footer(again).performClick();
		idleUntil(() -> again.getAdapter().getCount() == 27);
	}
}
