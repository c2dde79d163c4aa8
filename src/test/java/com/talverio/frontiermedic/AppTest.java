/*
 * Base of the app's Robolectric tests. It keeps one StubServer for all test classes and gives
 * helpers to open a main tab, pump the main looper until a server answer has been handled, hold
 * the server busy, and sign in a stub account. Subclasses call signIn before opening screens that
 * send a token, then idleUntil to wait for results from the network.
 */
package com.talverio.frontiermedic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Runs the app under Robolectric against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by every test class. The tests use distinct phone numbers, so their accounts do not
	 * clash on it.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StubServer.shared();
	}

	/** YuntuMainActivity with one of its tabs chosen, as the user opens it. */
	protected static ActivityController<YuntuMainActivity> openTab(int radioId) {
		ActivityController<YuntuMainActivity> controller = Robolectric.buildActivity(YuntuMainActivity.class).setup();
		((RadioGroup) controller.get().findViewById(R.id.main_tab)).check(radioId);
		// Runs the fragment switch that checking the tab queued, so the chosen tab's fragment
		// exists when this returns.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return controller;
	}

	/** Runs the main looper until the condition holds (answers from the server arrive there). */
	protected static void idleUntil(BooleanSupplier condition) {
		// Allows up to 500 rounds with a 10 ms sleep in each, about five seconds, so that other
		// threads have time to post their answers to the main looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Reached only when the condition never held, so the test fails here rather than hanging.
		fail("timed out waiting on the server's answer");
	}

	/** Keeps the stub server's one request thread busy, as a slow server would, until the latch is counted down. */
	protected static CountDownLatch holdServer() throws InterruptedException {
		// busy signals that the server thread has entered the handler. release is returned, so the
		// caller decides when the handler may finish.
		CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);
		// A new path for each call, so repeated holds do not replace each other's route.
		String path = "/hold-" + System.nanoTime();
		server.route("GET", path, r -> {
			busy.countDown();
			release.await();
			return "";
		});
		// The request runs on its own thread because it blocks until release is counted down.
		new Thread(() -> {
			try {
				new URL(server.base + path).openStream().close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		// Waits until the request is inside the handler, so the server thread is occupied by the
		// time this method returns.
		busy.await();
		return release;
	}

	/** An account on the server, signed in as the app would after LoginActivity. */
	protected static StubServer.Account signIn(String phone) {
		StubServer.Account a = server.addAccount(phone, "secret", 1);
		a.token = "token-" + phone;
		// Putting the token in byToken lets the server match requests that carry it to this
		// account.
		server.byToken.put(a.token, a);
		UserData u = UserData.getInstance();
		u.setName(phone);
		u.setToken(a.token);
		u.setUserid(a.userid);
		u.setAvatar(a.avatar);
		return a;
	}
}
