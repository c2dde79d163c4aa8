/*
 * Holds the login-flow helpers shared with the reset test, plus the sign-up tests. Each helper
 * drives a screen through Robolectric, then blocks in idleUntil until the stub server's reply
 * shows up as a toast, a started activity or a finished screen. askCode takes the code from the
 * server's per-phone code map rather than from the UI, so tests can type it back. The tests cover
 * a full sign-up including the legal-text link, a wrong code refused by the server, and local
 * checks on empty fields.
 */
package com.talverio.frontiermedic.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.YuntuMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignupActivityTest extends AppTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the screen the login screen's link names. */
	static <T extends Activity> T openFromLogin(int link, Class<T> screen) {
		// The login screen only fires an intent here; Robolectric does not start it, so the target
		// is built from that intent after its class is checked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Asks the server for a verify code for the phone and waits for the code it made. */
	static String askCode(Activity a, int phoneField, int button, String phone) {
		// Removing any earlier entry makes the containsKey wait below see only a code issued for
		// this request.
		server.account.codes.remove(phone);
		type(a, phoneField, phone);
		a.findViewById(button).performClick();
		// Waits for both the stored code and the sent toast, so the returned code belongs to this
		// request and the screen has already handled the reply.
		idleUntil(() -> server.account.codes.containsKey(phone) && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return server.account.codes.get(phone);
	}

	/** Signs in on the login screen; true when it went on to the main screen. */
	public static boolean signInOnLogin(String phone, String passwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clearing toasts first lets the wait below treat any toast at all as the answer to this
		// sign-in.
		ShadowToast.reset();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_passwd, passwd);
		login.findViewById(R.id.login_button).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// A null next intent means the screen stayed on login, as after a refused password.
		return next != null && next.getComponent().getClassName().equals(YuntuMainActivity.class.getName());
	}

	@Test
	public void signsUpThenSignsIn() {
		SignupActivity signup = openFromLogin(R.id.login_signup, SignupActivity.class);
		TextView legal = signup.findViewById(R.id.signup_legal);
		Spanned text = (Spanned) legal.getText();
		// Takes the first clickable span of the legal line; the next assertion requires it to
		// cover exactly the link words.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("法律声明和隐私政策", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(legal);
		// Clicking the span starts LegalActivity; building it from that started intent proves the
		// link opens the terms screen.
		LegalActivity terms = Robolectric.buildActivity(LegalActivity.class, shadowOf(signup).getNextStartedActivity()).setup().get();
		ViewGroup content = terms.findViewById(android.R.id.content);
		// The terms text is expected two view levels below the content root, so a layout change
		// there breaks this assertion.
		assertEquals(terms.getString(R.string.legal_text), ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

		String code = askCode(signup, R.id.signup_phone, R.id.signup_btn_verify, "13900000001");
		type(signup, R.id.signup_vfcode, code);
		type(signup, R.id.signup_edit_passswd, "pass123");
		type(signup, R.id.signup_edit_repassswd, "pass123");
		signup.findViewById(R.id.signup_btn_signup).performClick();
		idleUntil(signup::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		// Read straight from the stub server's account map, so this checks what the screen
		// actually sent.
		assertEquals("pass123", server.accounts.get("13900000001").passwd);

		assertTrue(signInOnLogin("13900000001", "pass123"));
		// Signing in must leave the server's token for this account in UserData.
		assertEquals(server.accounts.get("13900000001").token, UserData.getInstance().getToken());
	}

	@Test
	public void aWrongCodeIsRefusedByTheServer() {
		// Built directly, not from login, since these cases only need the form.
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		String code = askCode(signup, R.id.signup_phone, R.id.signup_btn_verify, "13900000002");
		// Picks a code that can never match: if the server made "000000" it types "111111",
		// otherwise "000000".
		type(signup, R.id.signup_vfcode, code.equals("000000") ? "111111" : "000000");
		type(signup, R.id.signup_edit_passswd, "pass123");
		type(signup, R.id.signup_edit_repassswd, "pass123");
		signup.findViewById(R.id.signup_btn_signup).performClick();
		idleUntil(() -> "验证码错误, code:10001".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signup.isFinishing());
		assertNull(server.accounts.get("13900000002"));
	}

	@Test
	public void emptyFieldsAreStopped() {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		String code = askCode(signup, R.id.signup_phone, R.id.signup_btn_verify, "13900000003");
		type(signup, R.id.signup_vfcode, code);
		// No password was typed, so the screen stops the sign-up itself; the toast is read at once
		// without waiting, and no account appears.
		signup.findViewById(R.id.signup_btn_signup).performClick();
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		assertNull(server.accounts.get("13900000003"));

		// With the phone cleared, the verify button's answer comes back asynchronously, as a toast
		// carrying the same code suffix as the server's refusals, so it has to be awaited.
		type(signup, R.id.signup_phone, "");
		signup.findViewById(R.id.signup_btn_verify).performClick();
		idleUntil(() -> "请填写手机号, code:10001".equals(ShadowToast.getTextOfLatestToast()));
	}
}
