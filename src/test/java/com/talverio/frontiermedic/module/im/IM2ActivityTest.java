/*
 * Exercises IM2Activity both as a consultation chat (chat type 1, keyed by a consultation id) and
 * as a doctor chat (chat type 2). A raw websocket Peer from IMFragmentTest plays the patient's
 * app. Server-side accounts, consultations and stored messages are set up through direct HTTP
 * posts and read back from the stub server. The open helper waits until the activity reports
 * uploadEnabled before a test types, except in read-only mode, which never gets that far.
 */
package com.talverio.frontiermedic.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.follow.FollowContactsActivity;
import com.talverio.frontiermedic.utils.AppointmentDatabase;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class IM2ActivityTest extends AppTest {
	private static ActivityController<IM2Activity> open(Intent intent) {
		// The receiver name extra is always set, so tests only add the chat-specific extras.
		intent.setClass(RuntimeEnvironment.getApplication(), IM2Activity.class).putExtra("revcer_name", "病人");
		ActivityController<IM2Activity> controller = Robolectric.buildActivity(IM2Activity.class, intent).setup();
		if (!intent.getBooleanExtra("only_read", false)) {
			// Editable screens are ready only once uploadEnabled turns true. The read-only screen
			// is returned as soon as setup finishes.
			idleUntil(() -> controller.get().uploadEnabled);
		}
		return controller;
	}

	private static StubServer.Account patient(String phone) {
		// The account is registered with the given phone and password and the last argument 0. Its
		// token is then registered in byToken so the server accepts requests for it without a
		// sign-in flow.
		StubServer.Account a = server.addAccount(phone, "secret", 0);
		a.token = "token-" + phone;
		server.byToken.put(a.token, a);
		return a;
	}

	private static JSONObject post(String path, JSONObject body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// The whole JSON body is written before the response is read. The request carries no token
		// parameter, so the caller must put any token in the body.
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter makes the Scanner return the whole response as a single token.
			return new JSONObject(sc.useDelimiter("\\A").next());
		}
	}

	private static int rows(IM2Activity activity) {
		// The adapter's header and footer are left out of the count.
		return activity.messageList.getAdapter().getCount() - 2;
	}

	private static String row(IM2Activity activity, int row) {
		ListView list = activity.messageList;
		// Row 0 is at adapter position 1, right after the header.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static void send(IM2Activity activity, String text) {
		((EditText) activity.findViewById(R.id.im_et_sendmessage)).setText(text);
		activity.findViewById(R.id.im_btn_send).performClick();
	}

	private static int kept(String field, int value) {
		int n = 0;
		// server.messages is written from websocket threads, so the count holds its lock while it
		// iterates.
		synchronized (server.messages) {
			for (JSONObject m : server.messages) {
				n += m.optInt(field) == value ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void aConsultationIsAnsweredEndedAndReadBack() throws Exception {
		StubServer.Account doctor = signIn("13900030011");
		StubServer.Account patient = patient("13800030011");
		JSONObject body = StubServer.json("token", patient.token, "doctorid", doctor.userid, "content", "咳嗽", "imgs", new org.json.JSONArray());
		// The patient opens a consultation with the doctor, and the returned conid then keys the
		// chat.
		int conid = post("/api/v1/followup/course/create", body).getJSONObject("data").getInt("conid");
		Intent intent = new Intent().putExtra("chattype", 1).putExtra("con_id", conid).putExtra("recver_id", patient.userid);
		// The peer connects as "1,patientId,conid": chat type 1, then the patient, then the
		// consultation.
		IMFragmentTest.Peer peer = new IMFragmentTest.Peer("1," + patient.userid + "," + conid);
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		ActivityController<IM2Activity> controller = open(intent);
		IM2Activity activity = controller.get();
		// each end's message reaches the other's open screen
		peer.send(StubServer.json("chattype", 1, "code", 2, "senderid", patient.userid, "recverid", doctor.userid, "msgtype", 1,
				"msgtime", String.valueOf(System.currentTimeMillis() / 1000 - 60), "msgtitle", "", "msgtext", "还在咳",
				"msgpktcount", 1, "msgpktidx", 0, "msgpktno", "13800030011-a").toString());
		idleUntil(() -> rows(activity) == 1);
		assertEquals("还在咳", row(activity, 0));
		send(activity, "多喝水");
		// Messages in this chat are stored with the conid as their recverid, so the server should
		// now hold two of them.
		idleUntil(() -> rows(activity) == 2 && kept("recverid", conid) == 2);
		assertEquals("多喝水", row(activity, 1));
		assertEquals("多喝水", peer.received.poll(5, TimeUnit.SECONDS).getString("msgtext"));
		peer.close();

		activity.findViewById(R.id.im_btn_more).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.im_btn_finish).getVisibility());
		// A consultation chat offers a finish button but no forward button.
		assertEquals(View.GONE, activity.findViewById(R.id.im_btn_transmit).getVisibility());
		activity.findViewById(R.id.im_btn_finish).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.confirm_dialog_positive).performClick();
		// Confirming the finish adds a third message row on screen and a third stored message on
		// the server.
		idleUntil(() -> rows(activity) == 3 && kept("recverid", conid) == 3);
		assertEquals("本次问诊已结束", row(activity, 2));
		URL listing = new URL(server.base + "/api/v1/followup/course/listing?token=" + doctor.token + "&patientid=" + patient.userid);
		try (InputStream in = listing.openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			JSONObject answer = new JSONObject(sc.useDelimiter("\\A").next());
			// The server's course listing must now show a non-empty completetime for the
			// consultation.
			assertTrue(answer.getJSONArray("data").getJSONObject(0).getString("completetime").length() > 0);
		}

		// read only: the history comes from the server
		controller.pause().stop().destroy();
		// The local copy is deleted so the read-only screen can only get its three rows from the
		// server.
		activity.getContentResolver().delete(AppointmentDatabase.CONTENT_URI, null, null);
		IM2Activity readOnly = open(new Intent(intent).putExtra("only_read", true)).get();
		// Read-only mode hides the whole input bar.
		assertEquals(View.GONE, readOnly.findViewById(R.id.im_rl_bottom).getVisibility());
		idleUntil(() -> rows(readOnly) == 3);
	}

	@Test
	public void aChatReceivesAndForwardsAPatientsRecords() throws Exception {
		StubServer.Account doctor = signIn("13900030012");
		StubServer.Account peerAccount = patient("13800030012");
		// In a chat-type 2 conversation the peer connects as "2,peerId,doctorId".
		IMFragmentTest.Peer peer = new IMFragmentTest.Peer("2," + peerAccount.userid + "," + doctor.userid);
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		IM2Activity activity = open(new Intent().putExtra("chattype", 2).putExtra("recver_id", peerAccount.userid)).get();
		peer.send(StubServer.json("chattype", 2, "code", 2, "senderid", peerAccount.userid, "recverid", doctor.userid, "msgtype", 1,
				"msgtime", String.valueOf(System.currentTimeMillis() / 1000), "msgtitle", "", "msgtext", "你好",
				"msgpktcount", 1, "msgpktidx", 0, "msgpktno", "13800030012-a").toString());
		idleUntil(() -> rows(activity) == 1);
		assertEquals("你好", row(activity, 0));

		activity.findViewById(R.id.im_btn_more).performClick();
		activity.findViewById(R.id.im_btn_transmit).performClick();
		// The forward button starts FollowContactsActivity for a result, and the test answers that
		// request itself.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FollowContactsActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("IMActivity", pick.intent.getStringExtra("fromActivity"));
		// The picked contact comes back as im_user_id and im_user_name extras.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("im_user_id", 4242).putExtra("im_user_name", "张三"));
		JSONObject got = peer.received.poll(5, TimeUnit.SECONDS);
		assertEquals("张三的病例", got.getString("msgtext"));
		// The forwarded record goes to the peer with "id=" plus the picked id as its title, and
		// with a text built from the picked name.
		assertEquals("id=4242", got.getString("msgtitle"));
		peer.close();
	}
}
