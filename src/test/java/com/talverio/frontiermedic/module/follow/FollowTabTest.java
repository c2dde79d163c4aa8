/*
 * Robolectric tests for the follow tab's course list and for the patient and course lists behind
 * it, together with static helpers that FollowRecordsTest also uses. The helpers act as the
 * patient's app: they register patient accounts with fixed tokens and post JSON to the stub server
 * to open or complete courses. Each test seeds courses, opens the tab or list screen, and waits
 * with idleUntil for rows to load. It then simulates pulls, load-more taps, sort switches and
 * filter buttons, and checks the rows and the intents started from them. Row counts include the
 * list's extra rows, so one course gives three rows.
 */
package com.talverio.frontiermedic.module.follow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.module.im.IMFragment;
import com.talverio.frontiermedic.views.HorizontalListView;
import com.talverio.frontiermedic.views.RefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class FollowTabTest extends AppTest {

	/** A call to the stub server's API as the patient's app makes it. */
	static JSONObject call(String path, JSONObject body) throws Exception {
		// The request goes straight to the stub server at server.base, outside the app's own
		// client, with a UTF-8 JSON body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the Scanner return the whole response body as one token.
			JSONObject answer = new JSONObject(sc.useDelimiter("\\A").next());
			// A call fails the test unless the answer's code equals StubServer.SUCCESS, and the
			// full answer becomes the failure message, so callers can read data without checking
			// it.
			assertEquals(answer.toString(), StubServer.SUCCESS, answer.getInt("code"));
			return answer;
		}
	}

	/**
	 * Registers the account with a third argument of 0, where DocsContactsActivityTest.doctor
	 * passes 1. The token is made from the phone number and registered in byToken so the server
	 * can resolve requests signed with it; each phone must be unique within a test.
	 */
	static StubServer.Account patient(String phone, String name) {
		StubServer.Account a = server.addAccount(phone, "secret", 0);
		a.name = name;
		a.token = "token-" + phone;
		server.byToken.put(a.token, a);
		return a;
	}

	static int openCourse(StubServer.Account patient, StubServer.Account doctor, String content, String... imgs) throws Exception {
		// The varargs pictures become the imgs array, which is empty when none are passed; the new
		// course's conid is read from data.
		JSONObject body = StubServer.json("token", patient.token, "doctorid", doctor.userid, "content", content, "imgs", new JSONArray(Arrays.asList(imgs)));
		return call("/api/v1/followup/course/create", body).getJSONObject("data").getInt("conid");
	}

	private static void complete(int conid, StubServer.Account by) throws Exception {
		// The course is completed by whichever account's token is passed; the tests use both the
		// doctor and the patient.
		call("/api/v1/followup/" + conid + "/complete", StubServer.json("token", by.token));
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * A drag from y=10 to y=300 at the same x, sent as only a down and an up event, is what the
	 * tests use to trigger the list's pull-to-refresh.
	 */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static String button(FragmentActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void followTabListsTheConversationsAndOpensThem() throws Exception {
		StubServer.Account doctor = signIn("follow-doc-1");
		StubServer.Account zhang = patient("follow-pat-1", "张三"), li = patient("follow-pat-2", "李四");
		openCourse(zhang, doctor, "头痛三天");
		FragmentActivity host = openTab(R.id.main_follow_radio).get();
		RefreshListView list = host.findViewById(R.id.follow_patient_chat_listview);
		// One course gives three rows, so the adapter has two rows besides the courses; row 1 is
		// the first course.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("张三", text(list, 1, R.id.follow_chat_name_tv));
		assertEquals("头痛三天", text(list, 1, R.id.follow_chat_last_msg_tv));

		int conid = openCourse(li, doctor, "胸闷");
		// After the pull, the new course takes row 1, so the newest course is listed first.
		pull(list);
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("李四", text(list, 1, R.id.follow_chat_name_tv));

		click(list, 1);
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(FollowIllnessActivity.class.getName(), chat.getComponent().getClassName());
		// The started record screen gets the course under conid and the patient's id and name
		// under r_id and r_name.
		assertEquals(conid, chat.getIntExtra("conid", 0));
		assertEquals(li.userid, chat.getIntExtra("r_id", 0));
		assertEquals("李四", chat.getStringExtra("r_name"));

		host.findViewById(R.id.follow_patient_list_btn).performClick();
		assertEquals(FollowLinkManActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadMoreShowsTheNextPage() throws Exception {
		StubServer.Account doctor = signIn("follow-doc-2");
		StubServer.Account wang = patient("follow-pat-3", "王五");
		// Forty-one courses make pages of 20, 20 and 1, so the first page shows 20 courses plus
		// the two extra rows, which is 22.
		for (int i = 1; i <= 41; i++) {
			openCourse(wang, doctor, "病程" + i);
		}
		FragmentActivity host = openTab(R.id.main_follow_radio).get();
		RefreshListView list = host.findViewById(R.id.follow_patient_chat_listview);
		idleUntil(() -> list.getAdapter().getCount() == 22);
		assertEquals("病程41", text(list, 1, R.id.follow_chat_last_msg_tv));

		// Position 21 is the last row; clicking it loads the next page: 40 courses plus 2 gives
		// 42, and row 40 then holds course 2.
		list.getAdapter().getView(21, null, list).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 42);
		assertEquals("病程41", text(list, 1, R.id.follow_chat_last_msg_tv));
		assertEquals("病程2", text(list, 40, R.id.follow_chat_last_msg_tv));

		// a refresh shows the first page again, and the next load-more its second page
		pull(list);
		idleUntil(() -> list.getAdapter().getCount() == 22);
		// A load-more after the refresh must bring page two again, not page three, so a refresh
		// resets the page count.
		list.getAdapter().getView(21, null, list).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 42);
		assertEquals("病程2", text(list, 40, R.id.follow_chat_last_msg_tv));

		// so does coming back to the tab
		RadioGroup tabs = host.findViewById(R.id.main_tab);
		// Pending fragment transactions are run after each check so the tab switch happens at
		// once; the list is then looked up again because the tab's view is rebuilt.
		tabs.check(R.id.main_appointment_radio);
		host.getSupportFragmentManager().executePendingTransactions();
		tabs.check(R.id.main_follow_radio);
		host.getSupportFragmentManager().executePendingTransactions();
		RefreshListView again = host.findViewById(R.id.follow_patient_chat_listview);
		idleUntil(() -> again.getAdapter().getCount() == 22);
		again.getAdapter().getView(21, null, again).performClick();
		idleUntil(() -> again.getAdapter().getCount() == 42);
		assertEquals("病程2", text(again, 40, R.id.follow_chat_last_msg_tv));
	}

	@Test
	public void oldestFirstStaysAfterARefresh() throws Exception {
		StubServer.Account doctor = signIn("13900120001");
		StubServer.Account zhou = patient("13800120011", "周一");
		openCourse(zhou, doctor, "咳嗽");
		openCourse(zhou, doctor, "发热");
		FragmentActivity host = openTab(R.id.main_follow_radio).get();
		RefreshListView list = host.findViewById(R.id.follow_patient_chat_listview);
		// Two courses give four rows; turning the switch on lists the oldest course first.
		idleUntil(() -> list.getAdapter().getCount() == 4);
		((Switch) host.findViewById(R.id.follow_time_switch)).setChecked(true);
		assertEquals("咳嗽", text(list, 1, R.id.follow_chat_last_msg_tv));

		openCourse(zhou, doctor, "胸痛");
		pull(list);
		// After a third course and a pull, the order stays oldest first: the first course stays on
		// row 1 and the new one lands on row 3.
		idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("咳嗽", text(list, 1, R.id.follow_chat_last_msg_tv));
		assertEquals("胸痛", text(list, 3, R.id.follow_chat_last_msg_tv));
	}

	@Test
	public void aFilterAfterOldestFirstOpensTheRowTapped() throws Exception {
		StubServer.Account doctor = signIn("13900120002");
		StubServer.Account wu = patient("13800120012", "吴二"), zheng = patient("13800120013", "郑三");
		// Maps each course's content to its conid, so the test can check that the tapped row opens
		// its own course; the second patient's contents get a suffix so all keys differ.
		Map<String, Integer> conids = new HashMap<String, Integer>();
		for (String content : new String[] { "咳嗽", "发热" }) {
			conids.put(content, openCourse(wu, doctor, content));
			conids.put(content + "后", openCourse(zheng, doctor, content + "后"));
		}
		FollowLinkManActivity links = Robolectric.buildActivity(FollowLinkManActivity.class).setup().get();
		ListView linkList = links.findViewById(R.id.follow_link_listview);
		idleUntil(() -> "全部(2)".equals(button(links, R.id.follow_link_all)));
		// Sorting oldest first and then pressing the all-filter reloads the list in another order;
		// the wait ends when row 0 changes, and tapping row 0 must open what is shown there, not
		// the entry that held that position before the reload.
		links.findViewById(R.id.follow_link_time_old).performClick();
		String oldFirst = text(linkList, 0, R.id.linkman_title);
		links.findViewById(R.id.follow_link_all).performClick();
		idleUntil(() -> !oldFirst.equals(text(linkList, 0, R.id.linkman_title)));
		String shown = text(linkList, 0, R.id.linkman_title);
		click(linkList, 0);
		Intent next = shadowOf(links).getNextStartedActivity();
		assertEquals(shown, ((LinkMan) next.getSerializableExtra("linkMan")).getName());

		FollowIllnessListActivity courses = Robolectric.buildActivity(FollowIllnessListActivity.class, next).setup().get();
		ListView courseList = courses.findViewById(R.id.follow_illness_listview);
		idleUntil(() -> "全部(2)".equals(button(courses, R.id.follow_illness_all)));
		courses.findViewById(R.id.follow_illness_time_old).performClick();
		String oldCourse = text(courseList, 0, R.id.follow_illness_content_tv);
		courses.findViewById(R.id.follow_illness_all).performClick();
		idleUntil(() -> !oldCourse.equals(text(courseList, 0, R.id.follow_illness_content_tv)));
		String course = text(courseList, 0, R.id.follow_illness_content_tv);
		click(courseList, 0);
		// The course shown on row 0 is looked up in the map to get the conid the started screen
		// must carry.
		assertEquals(conids.get(course).intValue(), shadowOf(courses).getNextStartedActivity().getIntExtra("conid", 0));
	}

	@Test
	public void leavingARecordBeforeItLoads() throws Exception {
		StubServer.Account doctor = signIn("13900120003");
		int conid = openCourse(patient("13800120014", "王四"), doctor, "腹痛");
		// the server answers one request at a time: it is held while the screen is left
		CountDownLatch release = holdServer();
		// The record screen starts its load while the server is held, and it is destroyed before
		// any answer can arrive.
		ActivityController<FollowIllnessActivity> record = Robolectric.buildActivity(FollowIllnessActivity.class,
				new Intent().putExtra("conid", conid)).setup();
		record.pause().stop().destroy();
		// the client cancels on its own thread pool, not at once
		Thread.sleep(300);
		// Once released, the late answer arrives after the screen is gone. The loop idles the main
		// looper for about a second so any callback it posts runs, and the test passes if nothing
		// throws.
		release.countDown();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void patientsTheirCoursesAndTheRecord() throws Exception {
		StubServer.Account doctor = signIn("follow-doc-3");
		StubServer.Account zhao = patient("follow-pat-4", "赵六"), qian = patient("follow-pat-5", "钱七");
		// The course that stays open has two pictures, both served by the stub server under
		// /images.
		int going = openCourse(zhao, doctor, "复查血压", server.base + "/images/a", server.base + "/images/b");
		// The first patient also has a course completed by the doctor; the second patient's only
		// course is completed by the patient.
		complete(openCourse(zhao, doctor, "旧病程"), doctor);
		complete(openCourse(qian, doctor, "已结束"), qian);

		FollowLinkManActivity links = Robolectric.buildActivity(FollowLinkManActivity.class).setup().get();
		ListView linkList = links.findViewById(R.id.follow_link_listview);
		idleUntil(() -> "全部(2)".equals(button(links, R.id.follow_link_all)));
		// The history filter counts only the second patient, whose only course has ended; the
		// first patient still has an open course and is counted under the in-service filter.
		links.findViewById(R.id.follow_link_stop).performClick();
		idleUntil(() -> "历史病人(1)".equals(button(links, R.id.follow_link_stop)));
		assertEquals("钱七", text(linkList, 0, R.id.linkman_title));
		links.findViewById(R.id.follow_link_on).performClick();
		idleUntil(() -> "服务中(1)".equals(button(links, R.id.follow_link_on)));
		click(linkList, 0);

		FollowIllnessListActivity courses = Robolectric.buildActivity(FollowIllnessListActivity.class, shadowOf(links).getNextStartedActivity()).setup().get();
		ListView courseList = courses.findViewById(R.id.follow_illness_listview);
		idleUntil(() -> "全部(2)".equals(button(courses, R.id.follow_illness_all)));
		assertEquals("复查血压", text(courseList, 0, R.id.follow_illness_content_tv));
		// The picture label counts the two images of the open course.
		assertEquals("图片(2)", text(courseList, 0, R.id.follow_illness_img_tv));
		courses.findViewById(R.id.follow_illness_time_old).performClick();
		assertEquals("旧病程", text(courseList, 0, R.id.follow_illness_content_tv));
		courses.findViewById(R.id.follow_illness_stop).performClick();
		idleUntil(() -> "结束诊断(1)".equals(button(courses, R.id.follow_illness_stop)));
		// Filtering to ongoing courses leaves one row, so tapping row 0 must open the course kept
		// in going.
		courses.findViewById(R.id.follow_illness_on).performClick();
		idleUntil(() -> "诊断中(1)".equals(button(courses, R.id.follow_illness_on)));
		click(courseList, 0);

		Intent open = shadowOf(courses).getNextStartedActivity();
		assertEquals(going, open.getIntExtra("conid", 0));
		FollowIllnessActivity record = Robolectric.buildActivity(FollowIllnessActivity.class, open).setup().get();
		ViewPager pager = record.findViewById(R.id.follow_illness_viewPager);
		// Page 1 of the record's pager must be an IMFragment.
		assertEquals(IMFragment.class, ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getClass());
		TextView name = record.findViewById(R.id.illness_name_tv);
		idleUntil(() -> "赵六".equals(name.getText().toString()));
		assertEquals("复查血压", ((TextView) record.findViewById(R.id.illness_content_tv)).getText().toString());
		// The stop-time line stays hidden for a course that has not been completed.
		assertEquals(View.GONE, record.findViewById(R.id.illness_stop_time_tv).getVisibility());
		HorizontalListView pictures = record.findViewById(R.id.illness_pics_listview);
		// The picture strip's first child holds one view per picture URL, which is two here.
		assertEquals(2, ((ViewGroup) pictures.getChildAt(0)).getChildCount());
	}
}
