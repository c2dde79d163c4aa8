/*
 * Exercises the chat screen (IMActivity with IMFragment) against the stub server's chat websocket.
 * It covers text and picture exchange, history reload, dropped and refused connections, user
 * fallback and lifecycle cleanup. Peer stands in for the patient's app and queues every JSON
 * message it receives for the test to poll. Media serves one fake picture to the album picker. The
 * open helper creates both accounts and connects the peer, and start then builds the activity and
 * waits for its connected toast. Tests call open first and then act on the returned controller.
 */
package com.talverio.frontiermedic.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.utils.YuntuDBHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class IMFragmentTest extends AppTest {
	private StubServer.Account doctor, patient;
	private Peer peer;

	/** The patient's end of the chat, as the patient's app connects it. */
	static class Peer extends WebSocketClient {
		/**
		 * The queue is filled on the websocket thread and drained by test polls with timeouts, so
		 * no other locking is needed.
		 */
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

		Peer(String ids) {
			super(URI.create(server.chat.url() + ids));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				received.add(new JSONObject(message));
			} catch (Exception e) {
				// A message that isn't JSON fails the test with AssertionError instead of being
				// dropped without notice.
				throw new AssertionError(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	/** A picture on the device, as MediaStore lists it. */
	public static class Media extends ContentProvider {
		/**
		 * This field is static because Robolectric creates the provider itself. The test sets it
		 * before registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row, an id of 1 and the picture path, whatever the uri or
			// selection. MatrixCursor rejects the row if the projection has a column count other
			// than two.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ActivityController<IMActivity> open(String doctorPhone, String patientPhone) throws Exception {
		doctor = signIn(doctorPhone);
		patient = server.addAccount(patientPhone, "secret", 0);
		patient.name = "病人";
		// The peer registers as the patient talking to the doctor, the mirror of the connection
		// the app opens.
		peer = new Peer("2," + patient.userid + "," + doctor.userid);
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		return start();
	}

	private ActivityController<IMActivity> start() {
		// Old toasts are cleared so the wait below only matches the toast from this activity's
		// connection.
		ShadowToast.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("chattype", 2)
				.putExtra("recver_id", patient.userid).putExtra("revcer_name", "病人").putExtra("recver_avatar", "");
		ActivityController<IMActivity> controller = Robolectric.buildActivity(IMActivity.class, intent).setup();
		// String.valueOf turns a missing toast into "null", so the check doesn't throw before any
		// toast appears.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Status: Connected"));
		return controller;
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.im_list);
	}

	private static int rows(Activity activity) {
		// The header and footer positions are left out of the count.
		return list(activity).getAdapter().getCount() - 2;
	}

	private static String rowText(Activity activity, int row) {
		ListView list = list(activity);
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static void send(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.im_et_sendmessage)).setText(text);
		activity.findViewById(R.id.im_btn_send).performClick();
	}

	private int sentBy(int userid) {
		int n = 0;
		// Readers lock server.messages because the server adds to it from its own threads.
		synchronized (server.messages) {
			for (JSONObject m : server.messages) {
				n += m.optInt("senderid") == userid ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void twoEndsExchangeTextAndTheHistoryShowsIt() throws Exception {
		ActivityController<IMActivity> controller = open("im-doc-1", "im-pat-1");
		IMActivity activity = controller.get();
		send(activity, "今天感觉如何");
		idleUntil(() -> rows(activity) == 1);
		JSONObject got = peer.received.poll(5, TimeUnit.SECONDS);
		assertEquals("今天感觉如何", got.getString("msgtext"));
		// The server delivers the message with the signed-in doctor as its sender.
		assertEquals(doctor.userid, got.getInt("senderid"));

		peer.send(StubServer.json("chattype", 2, "code", 2, "senderid", patient.userid, "recverid", doctor.userid, "msgtype", 1,
				"msgtime", String.valueOf(System.currentTimeMillis() / 1000), "msgtitle", "", "msgtext", "好多了",
				"msgpktcount", 1, "msgpktidx", 0, "msgpktno", "im-pat-1-a").toString());
		idleUntil(() -> rows(activity) == 2);
		Set<String> shown = new HashSet<>();
		shown.add(rowText(activity, 0));
		shown.add(rowText(activity, 1));
		// The two rows are compared as a set, so their order doesn't matter.
		assertEquals(new HashSet<>(java.util.Arrays.asList("今天感觉如何", "好多了")), shown);
		// The test waits for the server to store both messages, because the reopened screen has to
		// rebuild its history from them.
		idleUntil(() -> sentBy(doctor.userid) == 1 && sentBy(patient.userid) == 1);

		controller.pause().stop().destroy();
		// The chat rows stored on the device are deleted, so the next screen has only the server's
		// history.
		activity.getContentResolver().delete(YuntuDBHelper.CHATSURL, null, null);
		IMActivity again = start().get();
		// Only the newest message is shown at first.
		idleUntil(() -> rows(again) == 1);
		assertEquals("好多了", rowText(again, 0));
		long t = SystemClock.uptimeMillis();
		list(again).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// A downward drag from y = 10 to y = 300 loads the older message, which brings the row
		// count to 2.
		list(again).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		idleUntil(() -> rows(again) == 2);
	}

	@Test
	public void aPictureIsSentAndOpensFullSize() throws Exception {
		IMActivity activity = open("im-doc-2", "im-pat-2").get();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A real 640 × 480 PNG file is written, because the picker and the upload read it from
		// disk.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		Media.path = picture.getPath();
		// The provider is registered under the MediaStore authority, so the album activity's
		// queries reach Media.query.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		activity.findViewById(R.id.im_btn_more).performClick();
		activity.findViewById(R.id.im_btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The album activity is built from the intent the chat started, and its result is fed back
		// by hand.
		ImageBucketActivity album = Robolectric.buildActivity(ImageBucketActivity.class, pick.intent).setup().get();
		GridView grid = album.findViewById(R.id.image_bucket_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		album.findViewById(R.id.image_bucket_done_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());

		idleUntil(() -> rows(activity) == 1);
		JSONObject got = peer.received.poll(5, TimeUnit.SECONDS);
		assertEquals(2, got.getInt("msgtype"));
		// The packet number becomes the key of the uploaded file on the stub server.
		String key = got.getString("msgpktno");
		idleUntil(() -> server.files.containsKey(key));

		ListView list = list(activity);
		// Tapping the picture row's content view opens the full-size viewer.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chatcontent).performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowFullImageActivity.class.getName(), full.getComponent().getClassName());
		ShowFullImageActivity shown = Robolectric.buildActivity(ShowFullImageActivity.class, full).setup().get();
		ImageView image = shown.findViewById(R.id.full_image);
		assertNotNull(image.getDrawable());
		image.performClick();
		// Tapping the full image closes the viewer.
		assertTrue(shown.isFinishing());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		IMActivity activity = open("im-doc-3", "im-pat-3").get();
		send(activity, "");
		idleUntil(() -> true);
		assertEquals(0, rows(activity));
		// A 300 ms poll that returns null shows the peer received nothing.
		assertNull(peer.received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void aClosedOrRefusedSocketKeepsMessagesOnTheDevice() throws Exception {
		IMActivity activity = open("im-doc-4", "im-pat-4").get();
		for (org.java_websocket.WebSocket c : server.chat.getConnections()) {
			// The server's side of the doctor's connection is found by its "2,doctor,patient"
			// attachment and closed.
			if (("2," + doctor.userid + "," + patient.userid).equals(c.getAttachment())) {
				c.close();
			}
		}
		idleUntil(() -> "Connection lost.".equals(ShadowToast.getTextOfLatestToast()));
		send(activity, "还在吗");
		// The message still appears as a row while the socket is down, but it never reaches the
		// peer.
		idleUntil(() -> rows(activity) == 1);
		assertNull(peer.received.poll(300, TimeUnit.MILLISECONDS));

		// The server doesn't know this user id, so the new screen's connection is refused.
		UserData.getInstance().setUserid(987654321);
		ShadowToast.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("chattype", 2)
				.putExtra("recver_id", patient.userid).putExtra("revcer_name", "病人");
		IMActivity refused = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
		idleUntil(() -> "Connection lost.".equals(ShadowToast.getTextOfLatestToast()));
		send(refused, "有人吗");
		// The server stored nothing under either id.
		assertEquals(0, sentBy(987654321));
		assertEquals(0, sentBy(doctor.userid));
	}

	@Test
	public void aChatOpenedBeforeTheUserIsLoadedActsAsTheSavedUser() throws Exception {
		doctor = signIn("13900110001");
		// Only the saved preference holds the doctor's id, because the in-memory user id is set to
		// 0. The message must still go out with that saved id as its sender.
		MySharedPreferences.saveUserId(RuntimeEnvironment.getApplication(), doctor.userid);
		UserData.getInstance().setUserid(0);
		patient = server.addAccount("13800110001", "secret", 0);
		peer = new Peer("2," + patient.userid + "," + doctor.userid);
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		send(start().get(), "在吗");
		JSONObject got = peer.received.poll(5, TimeUnit.SECONDS);
		assertEquals(doctor.userid, got.getInt("senderid"));
	}

	@Test
	public void aRowReusedForAPictureWithoutItsFileOpensNothing() throws Exception {
		IMActivity activity = open("13900110002", "13800110002").get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		long now = System.currentTimeMillis() / 1000;
		for (String name : new String[] { "a", "b" }) {
			// The two picture messages carry the PNG as Base64 text and a ".jpg" file name as
			// their title. "a" is dated a minute earlier, so it sorts first.
			peer.send(StubServer.json("chattype", 2, "code", 2, "senderid", patient.userid, "recverid", doctor.userid, "msgtype", 2,
					"msgtime", String.valueOf(name.equals("a") ? now - 60 : now), "msgtitle", "13800110002-" + name + ".jpg",
					"msgtext", Base64.getEncoder().encodeToString(png.toByteArray()), "msgpktcount", 1, "msgpktidx", 0,
					"msgpktno", "13800110002-" + name).toString());
		}
		idleUntil(() -> rows(activity) == 2);
		// the second picture's cached file is gone; its row reuses the first one's view
		assertTrue(new File(IMFragment.getIMCacheFileBaseDir(), "13800110002-b.jpg").delete());
		ListView list = list(activity);
		View first = list.getAdapter().getView(1, null, list);
		// The view built for row 1 is passed as convertView for row 2, so the tap goes to a reused
		// view whose cached file no longer exists.
		list.getAdapter().getView(2, first, list).findViewById(R.id.tv_chatcontent).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theChatReconnectsOnReturnAndLetsGoWhenClosed() throws Exception {
		// The starting number of observers on the chats uri is the baseline for the check at the
		// end.
		int watching = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(YuntuDBHelper.CHATSURL).size();
		ActivityController<IMActivity> controller = open("13900110003", "13800110003");
		controller.pause().stop();
		// Stopping the activity drops its chat connection.
		idleUntil(() -> "Connection lost.".equals(ShadowToast.getTextOfLatestToast()));
		// Bringing the activity back reconnects, and the following send reaches the peer.
		controller.restart().start().resume();
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Status: Connected"));
		send(controller.get(), "回来了");
		assertEquals("回来了", peer.received.poll(5, TimeUnit.SECONDS).getString("msgtext"));

		controller.pause().stop().destroy();
		// After destroy the observer count is back at the baseline, so the activity has
		// unregistered its chats observer.
		assertEquals(watching, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(YuntuDBHelper.CHATSURL).size());
	}
}
