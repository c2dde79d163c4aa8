/*
 * Exercises the doctor's ECG screens end to end against the stub server: creating an ECG, the
 * order list and order detail, the grab screen's waiting count, and the read screen's diagnose and
 * unable flows. The static helpers act as the other parties over plain HTTP. They sign in extra
 * accounts, seed picture bytes into the server's file store, and upload ECGs, while signIn sets up
 * the doctor the app itself runs as. Each test uses its own phone numbers, so data one test leaves
 * on the shared server never changes another test's counts.
 */
package com.talverio.frontiermedic.module.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.views.RefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ECGOrdersTest extends AppTest {
	/** A call to the stub server's API as another app (a patient, another doctor) makes it. */
	static JSONObject call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
		c.setRequestMethod(method);
		// Only a non-null body makes this a request with output. GET calls pass null and send just
		// the query string.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The \A delimiter makes next() return the whole body as one token. HttpURLConnection
		// throws here on an error status. The answer's code is not checked, so callers that care
		// read it themselves.
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return new JSONObject(sc.useDelimiter("\\A").next());
		}
	}

	/**
	 * Registers the account with a fixed password and signs it in through the API. The returned
	 * token belongs to a party the app is not signed in as.
	 */
	static String tokenOf(String phone) throws Exception {
		server.addAccount(phone, "secret", 1);
		return call("POST", "/api/v1/user/signin", StubServer.json("phone", phone, "passwd", "secret")).getJSONObject("data").getString("token");
	}

	/**
	 * Each key first gets three placeholder bytes in the server's file store, so every picture the
	 * ECG names exists when it is fetched. The method then uploads and returns the new ecgid. With
	 * no keys, the ECG goes up with an empty pictures array.
	 */
	static int upload(String token, int doctorid, String content, String... keys) throws Exception {
		for (String key : keys) {
			server.files.put(key, new byte[] { 1, 2, 3 });
		}
		return call("POST", "/api/v1/ecg/upload", StubServer.json("token", token, "doctorid", doctorid, "content", content,
				"pictures", new JSONArray(keys))).getJSONObject("data").getInt("ecgid");
	}

	/** The ECGs the doctor uploaded, as the server holds them. */
	private static JSONArray myEcgs(String token) {
		// The checked exception is wrapped so this can be called inside the idleUntil lambdas
		// below.
		try {
			return call("GET", "/api/v1/ecg/doctor/listing?token=" + token, null).getJSONArray("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newEcgUploadsThePictureAndSubmitsItWithTheDescription() throws Exception {
		StubServer.Account me = signIn("13900001001");
		NewECGActivity activity = Robolectric.buildActivity(NewECGActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.new_ecg_dest_content_edit)).setText("胸痛半天");
		// Called directly with a null view. The test then waits on the server's listing rather
		// than on the screen, because the submission finishes only later.
		activity.btnNewECG(null);
		idleUntil(() -> myEcgs(me.token).length() == 1);
		JSONObject ecg = myEcgs(me.token).getJSONObject(0);
		assertEquals("胸痛半天", ecg.getString("content"));
		assertEquals(1, ecg.getInt("imgcount"));
		// it names no doctor: another takes it, so that it is open to no other test's doctor
		assertEquals(StubServer.SUCCESS, call("POST", "/api/v1/ecg/" + ecg.getInt("ecgid") + "/accept",
				StubServer.json("token", tokenOf("13900070002"))).getInt("code"));
	}

	@Test
	public void orderDetailShowsTheUploaderAndTheResult() throws Exception {
		StubServer.Account me = signIn("13900001002");
		// The patient uploads two pictures to this doctor, who then accepts and diagnoses the ECG
		// over the API. The detail screen therefore opens on a finished order.
		int ecgid = upload(tokenOf("13800001002"), me.userid, "心悸三天", "order1002a", "order1002b");
		call("POST", "/api/v1/ecg/" + ecgid + "/accept", StubServer.json("token", me.token));
		call("POST", "/api/v1/ecg/" + ecgid + "/diagnose", StubServer.json("token", me.token, "code", 2, "content", "窦性心律", "tags", "[]"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECGOrderDetailActivity.class)
				.putExtra("ecgid", ecgid).putExtra("status", 4);
		ECGOrderDetailActivity activity = Robolectric.buildActivity(ECGOrderDetailActivity.class, intent).setup().get();
		// orderInfo is set once the detail request answers, so the checks below read loaded data,
		// not the layout's defaults.
		idleUntil(() -> activity.orderInfo != null);
		assertEquals("窦性心律", text(activity, R.id.ecg_upload_detail_suggest_text));
		// The uploader is shown by its phone number.
		assertEquals("13800001002", text(activity, R.id.ecg_read_detail_doc_name_text));
		assertEquals("心悸三天", text(activity, R.id.ecg_read_detail_content));
		// The 2 in the heading is the number of picture keys uploaded. The grid holds exactly
		// those two, with no add cell.
		assertEquals("心电图（2）", text(activity, R.id.ecg_detail_imgs_count));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ecg_upload_detail_result_layout).getVisibility());
		assertEquals(2, ((android.widget.GridView) activity.findViewById(R.id.ecg_edit_imgs_grideview)).getAdapter().getCount());
	}

	@Test
	public void addFreeShowsTheEcgPrice() {
		signIn("13900001004");
		ECGAddFreeActivity activity = Robolectric.buildActivity(ECGAddFreeActivity.class).setup().get();
		// The price text is filled in from the server, so the test waits for it. The expected
		// sentence gives both prices with two decimals.
		idleUntil(() -> text(activity, R.id.ecg_add_free_text).length() > 0);
		assertEquals("免费添加心电图，原价 29.90 元，现价 19.90 元", text(activity, R.id.ecg_add_free_text));
	}

	@Test
	public void grabWaitingCountsEachNewEcgOnceAcrossPolls() throws Exception {
		int doctor = signIn("13900001005").userid;
		String patient = tokenOf("13800001005");
		upload(patient, doctor, "胸闷", "grab1005a");
		upload(patient, doctor, "心慌", "grab1005b");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<ECGGrabSingleActivity> controller = Robolectric.buildActivity(ECGGrabSingleActivity.class).setup();
		ECGGrabSingleActivity activity = controller.get();
		// Two uploads made before opening give a starting count of 2.
		idleUntil(() -> "2".equals(text(activity, R.id.ecg_grab_single_tv_num)));
		// partly covered (paused, not stopped) and back: the waiting screen keeps running
		controller.pause().resume();

		upload(patient, doctor, "头晕", "grab1005c");
		// Advancing the main looper by three seconds lets the screen poll again. The count must
		// then read 3, which shows the two earlier ECGs were not counted a second time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		idleUntil(() -> "3".equals(text(activity, R.id.ecg_grab_single_tv_num)));
		// The grab button closes the screen.
		activity.findViewById(R.id.ecg_grab_single_btn).performClick();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void createNewUploadsThePickedPicturesAndASecondDoctorReadsThem() throws Exception {
		StubServer.Account me = signIn("13900001006");
		ECGCreatNewActivity activity = Robolectric.buildActivity(ECGCreatNewActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.ecg_edit_imgs_grideview);
		// Confirming with an empty description is refused with a toast before anything is sent.
		activity.findViewById(R.id.creat_new_ecg_confirm_btn).performClick();
		assertEquals("请填写病情描述！", ShadowToast.getTextOfLatestToast());

		// the add button opens the popup, "from the album" the picker
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.popwin_Photo).performClick();
		// This consumes the recorded start. Its intent is reused below as the request that the
		// picker's result answers.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageBucketActivity.class.getName(), pick.getComponent().getClassName());
		// A real 40 by 30 PNG is written to a temp file, so the picked path points to an image
		// that can be decoded.
		File picture = File.createTempFile("ecg", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(picture.getPath());
		// The path is returned under the extra key the picker uses. The grid then holds the
		// picture plus the add cell, hence 2.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("multi_choose_photo_urls", urls));
		idleUntil(() -> grid.getAdapter().getCount() == 2);

		((EditText) activity.findViewById(R.id.creat_new_ecg_content_text)).setText("运动后胸闷");
		// The counter shows the description's length against a limit of 200. Five characters give
		// 5/200.
		assertEquals("5/200", text(activity, R.id.creat_new_ecg_count_text));
		activity.findViewById(R.id.creat_new_ecg_confirm_btn).performClick();
		idleUntil(activity::isFinishing);
		JSONObject ecg = myEcgs(me.token).getJSONObject(0);
		assertEquals("运动后胸闷", ecg.getString("content"));
		assertEquals(1, ecg.getInt("imgcount"));

		// it names no doctor: a second doctor's grab count and reading list reach it, and he reads it
		signIn("13900070001");
		ECGGrabSingleActivity grab = Robolectric.buildActivity(ECGGrabSingleActivity.class).setup().get();
		idleUntil(() -> "1".equals(text(grab, R.id.ecg_grab_single_tv_num)));
		RefreshListView list = (RefreshListView) openTab(R.id.main_ecg_radio).get().findViewById(R.id.ecg_read_listview);
		// The read list's adapter has one extra entry before the rows and one after them. Position
		// 1 is therefore the first ECG, and the count minus 2 is the number of rows.
		idleUntil(() -> list.getAdapter().getCount() - 2 == 1);
		ECGReadItem item = (ECGReadItem) list.getAdapter().getItem(1);
		// The item reaches the read screen as an intent extra. Its image list is emptied first, so
		// the screen gets no picture URLs.
		item.setImages(new ArrayList<String>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECGReadDetailActivity.class).putExtra("ecg_read_item", item);
		ECGReadDetailActivity reading = Robolectric.buildActivity(ECGReadDetailActivity.class, intent).setup().get();
		// The diagnose button is tapped only after the trouble reasons have loaded.
		idleUntil(() -> reading.troubleReasons != null);
		reading.findViewById(R.id.ecg_read_detail_diagnose_btn).performClick();
		// On an ECG not yet accepted, the diagnose button accepts it first. isAccept turning true
		// marks that answer.
		idleUntil(() -> reading.isAccept);
		// The popups chain: diagnose now, confirm no trouble, then confirm the submission. Each
		// tap opens the next dialog, which popup finds as the latest one.
		popup(R.id.popwin_diagnose_now_btn).performClick();
		popup(R.id.popwin_diagnose_no_trouble_confirm_btn).performClick();
		popup(R.id.popwin_diagnose_now_confirm_btn).performClick();
		// A result intent set on the read screen marks the diagnosis as submitted.
		idleUntil(() -> shadowOf(reading).getResultIntent() != null);

		// the uploader sees the result
		UserData.getInstance().setToken(me.token);
		// With the uploader's token, the detail screen shows the second doctor's phone number and
		// the result text that the no-trouble choice produced.
		intent = new Intent(RuntimeEnvironment.getApplication(), ECGUploadDetailActivity.class).putExtra("ecgid", ecg.getInt("ecgid"));
		ECGUploadDetailActivity detail = Robolectric.buildActivity(ECGUploadDetailActivity.class, intent).setup().get();
		idleUntil(() -> detail.findViewById(R.id.ecg_upload_detail_doctor_layout).getVisibility() == View.VISIBLE);
		assertEquals("13900070001", text(detail, R.id.ecg_upload_detail_doctor_name_text));
		assertEquals("心电图正常", text(detail, R.id.ecg_upload_detail_result_text));
	}

	@Test
	public void aFullGridOpensNoPickerFromItsLastPicture() throws Exception {
		signIn("13900130001");
		ECGCreatNewActivity activity = Robolectric.buildActivity(ECGCreatNewActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.ecg_edit_imgs_grideview);
		// While the grid is empty, position 0 is the add cell.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.popwin_Photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		ArrayList<String> urls = new ArrayList<String>();
		// Each picture gets its own temp PNG, so the sixteen paths all differ.
		for (int i = 0; i < 16; i++) {
			File picture = File.createTempFile("ecg", ".png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			urls.add(picture.getPath());
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("multi_choose_photo_urls", urls));
		idleUntil(() -> grid.getAdapter().getCount() == 16);

		// 16 pictures and no add button: the last is a picture, and tapping it opens no picker
		ShadowDialog.reset();
		grid.performItemClick(null, 15, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(16, grid.getAdapter().getCount());
	}

	/**
	 * Looks up a view in the most recently shown dialog. It depends on the click just before it
	 * having opened the dialog that holds the id.
	 */
	private static View popup(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void ordersListTheTakenEcgsAndTheReadScreenSubmitsTheDiagnosis() throws Exception {
		StubServer.Account me = signIn("13900001007");
		String patient = tokenOf("13800001007");
		// Three ECGs go to this doctor: one accepted and diagnosed, one only accepted, and one
		// never accepted. The order list must hold just the first two.
		int read = upload(patient, me.userid, "上周的心电图", "order1007a");
		int taken = upload(patient, me.userid, "今天的心电图", "order1007b", "order1007c");
		upload(patient, me.userid, "还没接的");
		call("POST", "/api/v1/ecg/" + read + "/accept", StubServer.json("token", me.token));
		call("POST", "/api/v1/ecg/" + read + "/diagnose", StubServer.json("token", me.token, "code", 2, "content", "窦性心律", "tags", "[]"));
		call("POST", "/api/v1/ecg/" + taken + "/accept", StubServer.json("token", me.token));

		// The fragment is hosted in a bare FragmentActivity and added with commitNow, so its view
		// exists at once and the list can be found.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ECGOrderFragment fragment = new ECGOrderFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RefreshListView list = (RefreshListView) host.findViewById(R.id.ecg_order_listview);
		idleUntil(() -> list.getAdapter().getCount() - 2 == 2);
		// Position 1 is the newest row: the accepted ECG that is still being read.
		TextView status = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ecg_order_item_status);
		assertEquals("解读中", status.getText().toString());

		// a completed order opens its detail
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(ECGOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(read, detail.getIntExtra("ecgid", 0));

		// the one being read opens the read screen, already accepted
		list.performItemClick(null, 1, 0);
		// The read screen is started for a result. Its intent is then built into a real activity
		// so the test can drive it.
		Intent readIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<ECGReadDetailActivity> readController = Robolectric.buildActivity(ECGReadDetailActivity.class, readIntent).setup();
		ECGReadDetailActivity reading = readController.get();
		assertEquals("今天的心电图", text(reading, R.id.ecg_read_detail_content));
		assertEquals("心电图（2）", text(reading, R.id.ecg_detail_imgs_count));
		idleUntil(() -> reading.troubleReasons != null);

		// a picture opened full size covers the screen: the order stays his while he views it
		((GridView) reading.findViewById(R.id.ecg_edit_imgs_grideview)).performItemClick(null, 1, 0);
		assertEquals(TouchImageActivity.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());
		// The sleep gives requests sent on stop time to reach the server before the looper is
		// drained. The history listing must then still hold both orders.
		readController.pause().stop();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(2, call("GET", "/api/v1/ecg/history/listing?token=" + me.token, null).getJSONArray("data").length());
		// After the restart, the diagnosis goes through the same three popups. No accept step is
		// needed, because the order was accepted beforehand.
		readController.restart().resume();
		reading.findViewById(R.id.ecg_read_detail_diagnose_btn).performClick();
		popup(R.id.popwin_diagnose_now_btn).performClick();
		popup(R.id.popwin_diagnose_no_trouble_confirm_btn).performClick();
		popup(R.id.popwin_diagnose_now_confirm_btn).performClick();
		idleUntil(() -> shadowOf(reading).getResultIntent() != null);
		JSONObject info = call("GET", "/api/v1/ecg/" + taken + "/info?token=" + me.token, null).getJSONObject("data");
		assertEquals("心电图正常", info.getString("result"));

		// Passing the read screen's result back to the host updates row 1 to the completed status.
		shadowOf(host).receiveResult(readIntent, Activity.RESULT_OK, shadowOf(reading).getResultIntent());
		status = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ecg_order_item_status);
		assertEquals("已完成", status.getText().toString());
	}

	@Test
	public void unableNeedsAReasonBeforeTheConfirmPopup() throws Exception {
		StubServer.Account me = signIn("13900001008");
		int ecgid = upload(tokenOf("13800001008"), me.userid, "看不清的", "order1008a");
		// The item is built by hand in the form the list passes it, with an inner User for the
		// uploader's name and no pictures.
		ECGReadItem item = new ECGReadItem();
		item.setEcgId(ecgid);
		item.setContent("看不清的");
		item.setImages(new ArrayList<String>());
		ECGReadItem.User user = item.new User();
		user.setName("13800001008");
		item.setUser(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECGReadDetailActivity.class).putExtra("ecg_read_item", item);
		ECGReadDetailActivity reading = Robolectric.buildActivity(ECGReadDetailActivity.class, intent).setup().get();
		// The unable button is used only after the unable reasons have loaded.
		idleUntil(() -> reading.unableReasons != null);

		// not accepted yet: the button accepts the order first, then shows the reasons
		reading.findViewById(R.id.ecg_read_detail_diagnose_unable_btn).performClick();
		idleUntil(() -> reading.isAccept);
		// Confirming with no reason selected just shows a toast and leaves the popup open, so the
		// same popup's grid is used next.
		popup(R.id.popwin_diagnose_unable_confirm_btn).performClick();
		assertEquals("请选择无法解读原因", ShadowToast.getTextOfLatestToast());
		GridView reasons = (GridView) popup(R.id.popwin_diagnose_unable_grid);
		// Picking the first reason lets the confirm go on to the final confirmation dialog.
		reasons.performItemClick(null, 0, 0);
		popup(R.id.popwin_diagnose_unable_confirm_btn).performClick();
		popup(R.id.popwin_diagnose_now_confirm_btn).performClick();
		idleUntil(() -> shadowOf(reading).getResultIntent() != null);
		JSONObject info = call("GET", "/api/v1/ecg/" + ecgid + "/info?token=" + me.token, null).getJSONObject("data");
		// The server then records status 2 for the ECG.
		assertEquals(2, info.getInt("status"));
	}
}
