/*
 * Robolectric tests for the doctor-friend flow. One doctor finds another by phone number and sends
 * a request; the other opens the requester's profile with the agree flag and accepts, after which
 * the profile offers a chat. Other tests check the refusals the server sends back as toasts, and a
 * profile whose load is cut off when the app is left. Accounts come from
 * DocsContactsActivityTest.doctor, and signInAs switches which account the app acts for between
 * steps.
 */
package com.talverio.frontiermedic.module.group;

import static com.talverio.frontiermedic.module.group.DocsContactsActivityTest.doctor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.module.im.IM2Activity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Account;

public class DocsAddActivityTest extends AppTest {

	/**
	 * The flag is passed as an extra of that name with value 1, which decides whether the profile
	 * offers a request or an acceptance; null opens a plain profile.
	 */
	private static DocInfoActivity profile(int userId, String flag) {
		Intent intent = new Intent().putExtra("userId", userId);
		if (flag != null) {
			intent.putExtra(flag, 1);
		}
		DocInfoActivity activity = Robolectric.buildActivity(DocInfoActivity.class, intent).setup().get();
		return activity;
	}

	/**
	 * Only sets the token and userid on UserData, so later requests are made as that account; the
	 * account's token must already be known to the server, as doctor() registers it.
	 */
	private static void signInAs(Account a) {
		UserData.getInstance().setToken(a.token);
		UserData.getInstance().setUserid(a.userid);
	}

	@Test
	public void searchRequestAcceptThenChat() {
		Account me = signIn("13900040011");
		Account other = doctor("13800040012", "王医生");

		DocsAddActivity add = Robolectric.buildActivity(DocsAddActivity.class).setup().get();
		EditText search = (EditText) add.findViewById(R.id.group_add_doc_search_edit);
		search.setText("13800040012");
		// Sending IME_ACTION_SEARCH to the field runs the search the same way the keyboard's
		// search key does.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) add.findViewById(R.id.group_add_list_view);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王医生", ((TextView) row.findViewById(R.id.linkman_title)).getText().toString());
		// The add icon in the result row sends the friend request; success is reported only as a
		// toast, so the test waits for it.
		row.findViewById(R.id.contacts_item_add_image).performClick();
		idleUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		// the other doctor opens the request from the notice and accepts it
		signInAs(other);
		DocInfoActivity agree = profile(me.userid, "agree");
		idleUntil(() -> agree.findViewById(R.id.linkman_infor_agree_btn).getVisibility() == View.VISIBLE);
		// The requester was given no name in this test, so the profile shows the phone number.
		assertEquals("13900040011", ((TextView) agree.findViewById(R.id.ecg_detail_doctor_name_text)).getText().toString());
		// While the two doctors are not yet friends, the chat entry is hidden and only accepting
		// is offered.
		assertEquals(View.GONE, agree.findViewById(R.id.linkman_infor_chat_layout).getVisibility());
		agree.findViewById(R.id.linkman_infor_agree_btn).performClick();
		idleUntil(() -> "已添加医友".equals(ShadowToast.getTextOfLatestToast()));

		// now friends: the profile offers the chat even with the request flag
		signInAs(me);
		DocInfoActivity chat = profile(other.userid, "request");
		TextView name = (TextView) chat.findViewById(R.id.ecg_detail_doctor_name_text);
		idleUntil(() -> "王医生".equals(name.getText().toString()));
		// Friendship takes precedence over the request flag: the chat entry is shown and the add
		// entry is hidden.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.linkman_infor_chat_layout).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.linkman_infor_add_layout).getVisibility());
		chat.findViewById(R.id.linkman_infor_chat_layout).performClick();
		Intent started = shadowOf(chat).getNextStartedActivity();
		assertEquals(IM2Activity.class.getName(), started.getComponent().getClassName());
		// The chat intent carries the friend's id and name under the extra keys the screen writes.
		assertEquals(other.userid, started.getIntExtra("recver_id", 0));
		assertEquals("王医生", started.getStringExtra("revcer_name"));
	}

	@Test
	public void aRequestFromTheProfileAndTheServersRefusals() {
		Account me = signIn("13900040013");
		Account other = doctor("13800040014", "赵医生");

		DocInfoActivity request = profile(other.userid, "request");
		idleUntil(() -> request.findViewById(R.id.linkman_infor_add_layout).getVisibility() == View.VISIBLE);
		request.findViewById(R.id.linkman_infor_add_layout).performClick();
		idleUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		// accepting a request that was never made is refused
		DocInfoActivity agree = profile(other.userid, "agree");
		// Here the request went the other way, so accepting it as the requester is refused and the
		// server's message comes back as a toast.
		idleUntil(() -> agree.findViewById(R.id.linkman_infor_agree_btn).getVisibility() == View.VISIBLE);
		agree.findViewById(R.id.linkman_infor_agree_btn).performClick();
		idleUntil(() -> "没有该医友请求".equals(ShadowToast.getTextOfLatestToast()));

		// An unknown user id makes the profile load fail, and the server's message is shown as a
		// toast.
		profile(999999, null);
		idleUntil(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aProfileLeftWhileLoadingLoadsOnReturn() throws Exception {
		signIn("13900110011");
		Account other = doctor("13800110011", "孙医生");
		// the server is still busy while the doctor opens the profile and leaves the app
		CountDownLatch release = holdServer();
		// The profile's first request is left waiting on the held server while the activity is
		// paused and stopped.
		ActivityController<DocInfoActivity> controller = Robolectric.buildActivity(DocInfoActivity.class, new Intent().putExtra("userId", other.userid)).setup().pause().stop();
		// the client cancels on its own thread pool, not at once
		Thread.sleep(300);
		release.countDown();
		// Coming back must load the profile again, since the first load was dropped; the wait ends
		// when the name appears.
		controller.restart().start().resume();
		TextView name = (TextView) controller.get().findViewById(R.id.ecg_detail_doctor_name_text);
		idleUntil(() -> "孙医生".equals(name.getText().toString()));
	}
}
