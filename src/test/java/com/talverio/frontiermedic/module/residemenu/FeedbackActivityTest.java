/*
 * Tests that the feedback screen sends the typed text to the stub server for the signed-in user
 * and finishes, and that an empty text is stopped on the screen with a toast and nothing sent.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

public class FeedbackActivityTest extends AppTest {
	@Test
	public void sendsTheTypedFeedback() {
		StubServer.Account a = signIn("13900000101");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_input)).setText("列表太慢");
		activity.findViewById(R.id.feedback_toolbar_finish).performClick();
		// Sending is asynchronous; the screen finishing marks the server's reply.
		idleUntil(activity::isFinishing);
		// The stub keeps a list per user, so a single entry means the text was sent exactly once.
		assertEquals(Arrays.asList("列表太慢"), ResideMenuApi.of(server).feedback.get(a.userid));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		StubServer.Account a = signIn("13900000102");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		activity.findViewById(R.id.feedback_toolbar_finish).performClick();
		// The empty check is local: the toast is read at once and the screen stays open.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(ResideMenuApi.of(server).feedback.get(a.userid) == null);
	}
}
