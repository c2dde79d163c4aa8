/*
 * Robolectric tests for the follow-up screens a doctor reaches from the follow tab: the
 * followed-patient list, one patient's records, the patient details form and the ECG and inquiry
 * detail pages. Each test signs a doctor in, creates patients and courses on the stub server
 * through FollowTabTest's HTTP helpers, and opens a screen with a built intent. It then waits with
 * idleUntil for the screen's asynchronous load and checks both the views and the intent the screen
 * starts next. Robolectric does not pass results between activities by itself, so the tests hand
 * results over explicitly.
 */
package com.talverio.frontiermedic.module.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.im.IM2Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class FollowRecordsTest extends AppTest {
	/**
	 * Points the caller's intent at the requested class and runs the activity through setup, so
	 * create, start and resume have already run when the activity is returned.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Inflates a fresh row and passes it to performItemClick with the adapter's own id, so the
	 * screen's item listener runs exactly as for a real tap, without a layout pass.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Opens one patient's records with the given fromActivity extra and waits until currentPatient
	 * is set, which is when the patient's load has answered, so callers can read the header at
	 * once.
	 */
	private static CourseDiseaseListActivity course(StubServer.Account patient, String from) {
		CourseDiseaseListActivity activity = open(CourseDiseaseListActivity.class,
				new Intent().putExtra("course_userid", patient.userid).putExtra("fromActivity", from));
		idleUntil(() -> activity.currentPatient != null);
		return activity;
	}

	@Test
	public void followedPatientsAreListedByLetterAndOpenTheirRecords() throws Exception {
		StubServer.Account doctor = signIn("13900030001");
		StubServer.Account zhang = FollowTabTest.patient("13800030001", "张三"), li = FollowTabTest.patient("13800030002", "李四");
		FollowTabTest.openCourse(zhang, doctor, "胸闷");
		FollowTabTest.openCourse(li, doctor, "心悸");
		FollowContactsActivity activity = open(FollowContactsActivity.class, new Intent().putExtra("fromActivity", "FollowFragment"));
		ListView list = activity.findViewById(R.id.follow_contacts_list);
		// Two patients give two rows, sorted by letter: the L patient comes first even though the
		// Z patient's course was opened first.
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("李四", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.linkman_title)).getText());
		assertEquals("Z", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.linkman_catalog)).getText());
		assertEquals("L", text(activity, R.id.follow_title_layout_catalog));
		// Tapping row 1, the Z patient, must start the records screen carrying that patient's
		// userid as course_userid.
		click(list, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDiseaseListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(zhang.userid, next.getIntExtra("course_userid", 0));

		// the list is kept: offline, the next opening shows it from the local cache
		shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The count is checked without idleUntil: with no active network, the rows must already
		// come from the local cache during setup.
		FollowContactsActivity cached = open(FollowContactsActivity.class, new Intent().putExtra("fromActivity", "FollowFragment"));
		assertEquals(2, ((ListView) cached.findViewById(R.id.follow_contacts_list)).getAdapter().getCount());
	}

	@Test
	public void recordsShowThePatientAndOpenTheChatAndTheDetails() throws Exception {
		StubServer.Account doctor = signIn("13900030002");
		StubServer.Account wang = FollowTabTest.patient("13800030003", "王五");
		// One picture is attached, and the returned conid is what the chat intent must carry.
		int conid = FollowTabTest.openCourse(wang, doctor, "头晕", "a.jpg");
		CourseDiseaseListActivity activity = course(wang, "FollowFragment");
		assertEquals("王五", text(activity, R.id.course_disease_name_tv));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.course_disease_im).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.course_disease_forward).getVisibility());
		ListView list = activity.findViewById(R.id.course_disease_list);
		// Positions are the adapter's: position 2 holds the course row and opens IM2Activity with
		// the course's con_id and chattype 1, while position 1 opens the patient details.
		click(list, 2);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(IM2Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals(conid, chat.getIntExtra("con_id", 0));
		assertEquals(1, chat.getIntExtra("chattype", 0));
		click(list, 1);
		assertEquals(PatientsDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// from the chat the patient is forwarded instead
		CourseDiseaseListActivity forward = course(wang, "IMActivity");
		assertEquals(View.VISIBLE, forward.findViewById(R.id.course_disease_forward).getVisibility());
		// Forwarding does not start a screen; it finishes with RESULT_OK and returns the patient's
		// id under im_user_id to the screen that opened it.
		forward.findViewById(R.id.course_disease_forward).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
		assertEquals(wang.userid, shadowOf(forward).getResultIntent().getIntExtra("im_user_id", 0));
	}

	@Test
	public void patientDetailsSaveTheTagsAndNoteTheRecordsThenShow() throws Exception {
		StubServer.Account doctor = signIn("13900030003");
		StubServer.Account zhao = FollowTabTest.patient("13800030004", "赵六");
		FollowTabTest.openCourse(zhao, doctor, "胸痛");
		CourseDiseaseListActivity records = course(zhao, "FollowFragment");
		ListView list = records.findViewById(R.id.course_disease_list);
		click(list, 1);
		Intent intent = shadowOf(records).getNextStartedActivityForResult().intent;
		PatientsDetailsActivity details = open(PatientsDetailsActivity.class, intent);
		ViewGroup cloud = details.findViewById(R.id.patients_detail_tag_cloud);
		// The tag cloud holds four tags; tapping child 1 selects the tag that records later shows
		// as its first tag.
		assertEquals(4, cloud.getChildCount());
		cloud.getChildAt(1).performClick();
		((EditText) details.findViewById(R.id.patients_detail_trouble_text)).setText("按时服药");
		// The counter shows the typed length over the limit: the four-character note gives 4/100.
		assertEquals("4/100", text(details, R.id.patients_detail_count_text));
		details.findViewById(R.id.patients_detail_save).performClick();
		// Saving waits for the server's answer before finishing, so the test waits for isFinishing
		// rather than asserting right after the click.
		idleUntil(details::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		// The result is handed back by hand; on RESULT_OK the records screen reloads, and the wait
		// ends once the saved note appears.
		shadowOf(records).receiveResult(intent, Activity.RESULT_OK, null);
		idleUntil(() -> "按时服药".equals(text(records, R.id.course_disease_remark_tv)));
		assertEquals("冠心病", text(records, R.id.course_disease_tag1));
		assertEquals(View.VISIBLE, records.findViewById(R.id.course_disease_tag1).getVisibility());
	}

	@Test
	public void recordDetailsShowTheDescriptionAndPictures() throws Exception {
		StubServer.Account doctor = signIn("13900030004");
		StubServer.Account sun = FollowTabTest.patient("13800030005", "孙七");
		// Unlike openCourse, this body sets type 1 and two pictures, which makes the course an
		// instant-ECG course.
		JSONObject body = StubServer.json("token", sun.token, "doctorid", doctor.userid, "type", 1, "content", "早搏", "imgs", new JSONArray().put("a.jpg").put("b.jpg"));
		int conid = FollowTabTest.call("/api/v1/followup/course/create", body).getJSONObject("data").getInt("conid");
		// an instant-ECG course opens its ECG details, not the chat
		CourseDiseaseListActivity records = course(sun, "FollowFragment");
		// For this course type the chat entry is hidden, and row 2 opens the ECG details instead.
		assertEquals(View.GONE, records.findViewById(R.id.course_disease_im).getVisibility());
		click(records.findViewById(R.id.course_disease_list), 2);
		Intent details = shadowOf(records).getNextStartedActivity();
		assertEquals(FollowECGDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The ECG page is opened with the exact intent the records screen built; ecgDetail is set
		// once its load has answered.
		FollowECGDetailsActivity ecg = open(FollowECGDetailsActivity.class, details);
		idleUntil(() -> ecg.ecgDetail != null);
		assertEquals("早搏", text(ecg, R.id.ecg_detail_describe_tv));
		// The picture count in the label comes from the two images sent at course creation.
		assertEquals("心电图(2)", text(ecg, R.id.ecg_detail_imgs_count));
		FollowInquiryDetailsActivity inquiry = open(FollowInquiryDetailsActivity.class, new Intent().putExtra("con_id", conid));
		idleUntil(() -> inquiry.illness != null);
		assertEquals("早搏", text(inquiry, R.id.inquiry_detail_describe_tv));
		assertEquals("心电图(2)", text(inquiry, R.id.ecg_detail_imgs_count));

		// a record of another doctor's patient is refused with the server's message
		signIn("13900030005");
		// The course now belongs to another doctor, so the server refuses it and the screen shows
		// the server's message in an alert dialog.
		open(FollowECGDetailsActivity.class, new Intent().putExtra("conId", conid));
		// The dialog appears only after the asynchronous request fails, so the wait checks both
		// that it exists and that it is showing.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("病程不存在"));
	}
}
