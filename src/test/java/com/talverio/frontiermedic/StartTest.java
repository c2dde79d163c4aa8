/*
 * Covers the app's start against the stub server: the splash screen's choice between login and
 * main, signing in with a right and a wrong password, the agreement link, pressing back twice to
 * exit, and the badge that a new-ECG broadcast puts on the ECG tab. Account data moves between
 * these steps through MySharedPreferences and UserData. The test that replays the splash after a
 * login depends on what the login stored.
 */
package com.talverio.frontiermedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import com.talverio.frontiermedic.module.login.AgreementActivity;
import com.talverio.frontiermedic.module.login.LoginActivity;
import com.talverio.frontiermedic.tools.MySharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's start: splash, sign in, the main tabs and the new-ECG badge. */
public class StartTest extends AppTest {

	/**
	 * Runs the splash for its full Constance.SPLASH_TIME of virtual time, checks that it finished,
	 * and returns the intent it started.
	 */
	private static Intent splashNext() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constance.SPLASH_TIME));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensLoginWithoutSavedPhone() {
		assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void splashRestoresTheSavedAccountAndOpensMain() {
		StubServer.Account a = signIn("13900002001");
		// The token is cleared, so the asserts below show that the splash restored it from
		// preferences and did not find it left behind by signIn.
		UserData.getInstance().setToken(null);
		MySharedPreferences.saveUserPhone(RuntimeEnvironment.getApplication(), a.phone);
		MySharedPreferences.saveUserToken(RuntimeEnvironment.getApplication(), a.token);
		MySharedPreferences.saveUserId(RuntimeEnvironment.getApplication(), a.userid);
		assertEquals(YuntuMainActivity.class.getName(), splashNext().getComponent().getClassName());
		assertEquals(a.token, UserData.getInstance().getToken());
		assertEquals(a.userid, UserData.getInstance().getUserid());
	}

	/**
	 * Types the credentials, taps the button and waits until any toast appears. The login shows
	 * one on success and on failure alike.
	 */
	private static LoginActivity typeAndSignIn(String phone, String passwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_passwd)).setText(passwd);
		login.findViewById(R.id.login_button).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		return login;
	}

	@Test
	public void signInSavesTheAccountAndOpensMain() {
		StubServer.Account a = server.addAccount("13900002002", "right", 1);
		// Gives the account an avatar, so the restart at the end can check that it is restored.
		a.avatar = "avatar-13900002002.jpg";
		LoginActivity login = typeAndSignIn(a.phone, "right");
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(YuntuMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.phone, MySharedPreferences.getUserPhone(login));
		// The saved token must be the one the server issued at this login, read back from the
		// server's account map.
		assertEquals(server.accounts.get(a.phone).token, MySharedPreferences.getUserToken(login));
		assertEquals(a.userid, UserData.getInstance().getUserid());
		// restarted: the splash restores the avatar too
		String avatar = UserData.getInstance().getAvatar();
		// Clearing the avatar and replaying the splash shows that it comes back from saved data,
		// not from memory.
		UserData.getInstance().setAvatar(null);
		splashNext();
		assertEquals(avatar, UserData.getInstance().getAvatar());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() {
		server.addAccount("13900002003", "right", 1);
		LoginActivity login = typeAndSignIn("13900002003", "wrong");
		// The toast ends with the server's failure code, StubServer.FAIL1.
		assertEquals("手机号或密码错误, code:" + StubServer.FAIL1, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login must save no phone.
		assertNull(MySharedPreferences.getUserPhone(login));
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_agreement).performClick();
		assertEquals(AgreementActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinASecondExits() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first back only arms the exit. The second one, with no time advanced in between,
		// finishes the activity.
		login.onBackPressed();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void newEcgBroadcastShowsABadgeUntilTheEcgTabIsChosen() {
		signIn("13900002004");
		YuntuMainActivity main = Robolectric.buildActivity(YuntuMainActivity.class).setup().get();
		assertNotNull(main.homeFragment);
		BGABadgeRadioButton ecg = main.findViewById(R.id.main_ecg_radio);
		// The count travels in the extras JSON, and the broadcast is handled once the main looper
		// idles.
		main.sendBroadcast(new Intent(YuntuMainActivity.MESSAGE_RECEIVED_ACTION).putExtra(YuntuMainActivity.KEY_EXTRAS, "{\"newecg\":\"3\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ecg.isShowBadge());
		assertEquals("3", ecg.getBadgeText());
		// An empty count clears the badge text.
		main.sendBroadcast(new Intent(YuntuMainActivity.MESSAGE_RECEIVED_ACTION).putExtra(YuntuMainActivity.KEY_EXTRAS, "{\"newecg\":\"\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ecg.getBadgeText());
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_ecg_radio);
		// Choosing the ECG tab hides the badge and creates that tab's fragment.
		assertFalse(ecg.isShowBadge());
		assertNotNull(main.ecgReadFragment);
	}
}
