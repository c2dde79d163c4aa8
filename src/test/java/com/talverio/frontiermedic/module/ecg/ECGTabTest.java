/*
 * Covers the ECG tab of the main screen against the stub server. It checks the read list, reloads
 * on pull and on resume, opening rows into the detail screens, and what happens to ECGs another
 * session holds or has already read. The static helpers play the patient and other doctors over
 * HTTP. Each call asserts a success code, so a failed setup step stops the test at once. openTab
 * fills the controller, host and list fields that rows, rowText, tapRow and pullDown read, so it
 * must run before any of them.
 */
package com.talverio.frontiermedic.module.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.YuntuMainActivity;
import com.talverio.frontiermedic.views.RefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ECGTabTest extends AppTest {
	/**
	 * Set by openTab. Pausing and resuming this controller makes the tab load its list again.
	 */
	private ActivityController<YuntuMainActivity> controller;
	private FragmentActivity host;
	private RefreshListView list;

	/** A call to the stub server's API as another app (the uploading patient, another device) makes it. */
	private static JSONObject call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			JSONObject answer = new JSONObject(sc.useDelimiter("\\A").next());
			// A non-success code fails the test here, with the whole answer as the message.
			assertEquals(answer.toString(), StubServer.SUCCESS, answer.getInt("code"));
			return answer;
		}
	}

	private static String tokenOf(String phone) throws Exception {
		server.addAccount(phone, "secret", 1);
		return call("POST", "/api/v1/user/signin", StubServer.json("phone", phone, "passwd", "secret")).getJSONObject("data").getString("token");
	}

	/** Uploads pictures Qiniu-style and an ECG with them for the doctor, as the uploading side does. */
	private static int upload(String token, int doctorid, String content, String... keys) throws Exception {
		for (String key : keys) {
			server.files.put(key, new byte[] { 1, 2, 3 });
		}
		return call("POST", "/api/v1/ecg/upload", StubServer.json("token", token, "doctorid", doctorid, "content", content,
				"pictures", new JSONArray(keys))).getJSONObject("data").getInt("ecgid");
	}

	/** The reading doctor's lock and diagnosis. */
	private static void diagnose(String token, int ecgid, String content) throws Exception {
		// Locking comes before the diagnosis, which is stored with code 2.
		call("POST", "/api/v1/ecg/" + ecgid + "/lock", StubServer.json("token", token, "code", 1));
		call("POST", "/api/v1/ecg/" + ecgid + "/diagnose", StubServer.json("token", token, "code", 2, "content", content, "tags", "[]"));
	}

	/** The ECG tab as YuntuMainActivity shows it. */
	private void openTab() {
		controller = openTab(R.id.main_ecg_radio);
		host = controller.get();
		list = (RefreshListView) host.findViewById(R.id.ecg_read_listview);
	}

	private int rows() {
		// Subtracts the entry before the rows and the footer after them, the footer that the
		// empty-list test checks.
		return list.getAdapter().getCount() - 2;
	}

	private String rowText(int row, int id) {
		// row + 1 skips the leading entry.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
	}

	private Intent tapRow(int row) {
		ListAdapter adapter = list.getAdapter();
		// A tap either shows a dialog or starts an activity, and the wait covers both. The result
		// is null when only a dialog appeared, which the lock tests assert.
		list.performItemClick(adapter.getView(row + 1, null, list), row + 1, adapter.getItemId(row + 1));
		idleUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity();
	}

	private void pullDown() {
		// A press at y 10 released at y 200, 100 ms later, is a downward drag long enough to make
		// the list refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void listsTheEcgsSentToTheDoctorAndReloadsOnPull() throws Exception {
		int doctor = signIn("13900000401").userid;
		String patient = tokenOf("13800000401");
		upload(patient, doctor, "胸闷两天", "ecg401a", "ecg401b");
		upload(patient, doctor, "心悸", "ecg401c");
		// This ECG goes from a different patient to the first patient's userid. It must not appear
		// in this doctor's list, which stays at 2.
		upload(tokenOf("13800000402"), server.accounts.get("13800000401").userid, "发给别的医生的");

		openTab();
		idleUntil(() -> rows() == 2);
		// Rows are newest first, so row 0 is the second upload and row 1 the first, with its two
		// pictures.
		assertEquals("13800000401", rowText(0, R.id.ecg_item_name));
		assertEquals("心悸", rowText(0, R.id.ecg_item_detail_content));
		assertEquals("心电图(2)", rowText(1, R.id.ecg_item_img_count_text));

		upload(patient, doctor, "夜间心慌", "ecg401d");
		pullDown();
		idleUntil(() -> rows() == 3);
		assertEquals("夜间心慌", rowText(0, R.id.ecg_item_detail_content));

		// back on the tab (from a detail): loaded again, not appended
		upload(patient, doctor, "头晕", "ecg401e");
		controller.pause().resume();
		idleUntil(() -> rows() == 4);
	}

	@Test
	public void anEmptyListShowsNoRowsAndNoFooter() {
		signIn("13900000402");
		openTab();
		// The footer view is fetched once and watched until loading finishes and hides it.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		idleUntil(() -> footer.getVisibility() == View.GONE);
		assertEquals(0, rows());
	}

	@Test
	public void aRowOpensTheDetailWithThePatientPicturesAndTags() throws Exception {
		int doctor = signIn("13900000403").userid;
		int ecgid = upload(tokenOf("13800000403"), doctor, "胸闷两天", "ecg403a", "ecg403b");
		openTab();
		idleUntil(() -> rows() == 1);

		Intent intent = tapRow(0);
		assertEquals(ECGDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ecgid, intent.getIntExtra("ecgid", 0));
		ECGDetailActivity detail = Robolectric.buildActivity(ECGDetailActivity.class, intent).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.ecg_read_detail_name_text);
		idleUntil(() -> name.getText().length() > 0);
		assertEquals("13800000403", name.getText().toString());
		assertEquals("胸闷两天", ((TextView) detail.findViewById(R.id.ecg_read_detail_content)).getText().toString());
		assertEquals("心电图（2）", ((TextView) detail.findViewById(R.id.ecg_read_detail_image_count_text)).getText().toString());
		// With two pictures, the third slot is invisible rather than gone, so it still takes its
		// place in the layout.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ecg_read_detail_imgs2).getVisibility());

		// the tags of an ECG that can't be read, in the popup of the unable button (tapped again until their answer is in)
		GridView[] grid = new GridView[1];
		idleUntil(() -> {
			detail.findViewById(R.id.ecg_read_detail_diagnose_unable_btn).performClick();
			// Until the tags request answers, the popup's grid has no adapter, so the click is
			// repeated.
			grid[0] = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwin_diagnose_unable_grid);
			return grid[0].getAdapter() != null;
		});
		assertEquals("图像模糊", grid[0].getAdapter().getItem(0).toString());

		// The second picture opens the zoom screen at position 1. Its URLs are built from the
		// server base and each picture key.
		detail.findViewById(R.id.ecg_read_detail_imgs1).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(TouchImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(1, zoom.getIntExtra("position", 0));
		assertEquals(server.base + "/images/ecg403b", zoom.getStringArrayListExtra("images").get(1));
	}

	@Test
	public void aDiagnosisTypedInTheDetailIsSentAndTheEcgLeavesTheList() throws Exception {
		int doctor = signIn("13900000407").userid;
		String patient = tokenOf("13800000407");
		int ecgid = upload(patient, doctor, "胸闷", "ecg407a");
		openTab();
		idleUntil(() -> rows() == 1);
		ECGDetailActivity detail = Robolectric.buildActivity(ECGDetailActivity.class, tapRow(0)).setup().get();
		// Waiting for the listener keeps the empty-text check from tapping a button with no
		// handler yet.
		idleUntil(() -> detail.findViewById(R.id.ecg_read_detail_diagnose_btn).hasOnClickListeners());

		detail.findViewById(R.id.ecg_read_detail_diagnose_btn).performClick();
		// An empty diagnosis is refused with a toast, and the screen stays open.
		assertEquals("请输入诊断结果", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());

		((EditText) detail.findViewById(R.id.ecg_read_detail_diagnose_edit)).setText("窦性心律");
		detail.findViewById(R.id.ecg_read_detail_diagnose_btn).performClick();
		idleUntil(detail::isFinishing);
		controller.pause().resume();
		idleUntil(() -> rows() == 0);
		// The doctor-side info is read with the patient's token and must contain the typed text.
		JSONObject info = call("GET", "/api/v1/ecg/doctor/" + ecgid + "/info?token=" + patient, null).getJSONObject("data");
		assertTrue(info.toString(), info.toString().contains("窦性心律"));
		// stored as a reading (code 2), not as "unable to read" (1)
		assertEquals(2, call("GET", "/api/v1/ecg/" + ecgid + "/info?token=token-13900000407", null).getJSONObject("data").getInt("code"));
	}

	@Test
	public void anEcgSentToNoDoctorIsHeldOnlyWhileOpened() throws Exception {
		// The other doctor's token is made before signIn, so the app ends up signed in as this
		// doctor. The ECG names doctor 0, so it is open to both.
		String other = tokenOf("13900000409");
		upload(tokenOf("13800000408"), 0, "没有指定医生", "ecg408a");
		StubServer.Account me = signIn("13900000408");
		openTab();
		idleUntil(() -> rows() == 1);
		// Kept as a controller so it can be stopped later, which ends the hold.
		ActivityController<ECGDetailActivity> detail = Robolectric.buildActivity(ECGDetailActivity.class, tapRow(0)).setup();

		// while it is open here, the other doctor still sees it, and tapping it shows the lock dialog
		UserData.getInstance().setToken(other);
		// Switching the stored token and resuming reloads the list as the other doctor.
		controller.pause().resume();
		idleUntil(() -> rows() == 1);
		assertNull(tapRow(0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// backed out of: it is the other doctor's to open, and he takes it as his order
		UserData.getInstance().setToken(me.token);
		// The stop runs while the token is still this doctor's, so the release is sent as the
		// holder. Only after that is the token switched.
		detail.pause().stop();
		UserData.getInstance().setToken(other);
		Intent[] opened = new Intent[1];
		// The release arrives later, so the tap is retried, clearing dialogs each time, until it
		// starts the detail instead of showing the dialog.
		idleUntil(() -> {
			ShadowDialog.reset();
			return (opened[0] = tapRow(0)) != null;
		});
		// This accept must succeed, because call asserts the code.
		call("POST", "/api/v1/ecg/" + opened[0].getIntExtra("ecgid", 0) + "/accept", StubServer.json("token", other));
	}

	@Test
	public void anEcgReadMeanwhileIsNotOpened() throws Exception {
		signIn("13900000404");
		// A second sign-in of the same account gives a second token: another session of the same
		// doctor.
		String sameDoctorElsewhere = call("POST", "/api/v1/user/signin", StubServer.json("phone", "13900000404", "passwd", "secret"))
				.getJSONObject("data").getString("token");
		int ecgid = upload(tokenOf("13800000404"), server.accounts.get("13900000404").userid, "心悸", "ecg404a");
		openTab();
		idleUntil(() -> rows() == 1);
		// The diagnosis is made after the list has loaded, so the row still shows but is out of
		// date.
		diagnose(sameDoctorElsewhere, ecgid, "窦性心律");

		assertNull(tapRow(0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUploadedEcgShowsItsDoctorAndResultAndIsUploadedAgain() throws Exception {
		signIn("13900000405");
		String reader = tokenOf("13900000406");
		int readerId = server.accounts.get("13900000406").userid;
		// This doctor sends the ECG to a second doctor, who diagnoses it at once, so the read list
		// stays empty.
		int ecgid = upload("token-13900000405", readerId, "请会诊", "ecg405a");
		diagnose(reader, ecgid, "窦性心律，未见异常");

		openTab();
		idleUntil(() -> rows() == 0);
		// The title opens a popup. Its upload choice switches the tab to the doctor's own uploads,
		// which the new title confirms.
		host.findViewById(R.id.global_title_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.up_layout).performClick();
		assertEquals("上传ECG", ((TextView) host.findViewById(R.id.global_title_layout)).getText().toString());
		idleUntil(() -> rows() == 1);

		Intent intent = tapRow(0);
		assertEquals(ECGUploadDetailActivity.class.getName(), intent.getComponent().getClassName());
		ECGUploadDetailActivity detail = Robolectric.buildActivity(ECGUploadDetailActivity.class, intent).setup().get();
		idleUntil(() -> detail.findViewById(R.id.ecg_upload_detail_doctor_layout).getVisibility() == View.VISIBLE);
		assertEquals("13900000406", ((TextView) detail.findViewById(R.id.ecg_upload_detail_doctor_name_text)).getText().toString());
		assertEquals("窦性心律，未见异常", ((TextView) detail.findViewById(R.id.ecg_upload_detail_result_text)).getText().toString());

		// Uploading again hides the doctor and shows the waiting text. The ECG is then back in the
		// reader's list.
		detail.findViewById(R.id.ecg_upload_detail_reupload_btn).performClick();
		idleUntil(() -> detail.findViewById(R.id.ecg_upload_detail_waiting_text).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.ecg_upload_detail_doctor_layout).getVisibility());
		JSONArray toRead = call("GET", "/api/v1/ecg/listing?token=" + reader, null).getJSONArray("data");
		assertEquals(ecgid, toRead.getJSONObject(0).getInt("ecgid"));
	}
}
