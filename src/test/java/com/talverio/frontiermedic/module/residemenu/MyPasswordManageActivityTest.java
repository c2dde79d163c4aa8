/*
 * Drives the account-password and pay-password screens against the stub server. Each test first
 * signs the account in on the login screen, then reaches a password screen by clicking its row on
 * MyPasswordManageActivity. It reads the SMS code the server stored for the phone and types it
 * back. Client-side checks produce toasts at once. Server answers need idleUntil, because the
 * request finishes on the looper.
 */
package com.talverio.frontiermedic.module.residemenu;

import static com.talverio.frontiermedic.module.login.SignupActivityTest.signInOnLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.PasswordEncryptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

/** The two password screens opened from MyPasswordManageActivity, each confirmed by the SMS code the server sent. */
public class MyPasswordManageActivityTest extends AppTest {
	/** Signed in again on the login screen after the profile name changed (as UserInfoActivity saves it). */
	private static StubServer.Account signedInWithPhone(String phone) {
		// Creates the server account and the app session; the account's password is "secret",
		// which the later sign-in relies on.
		StubServer.Account a = signIn(phone);
		a.name = "周建华";
		// Signing in again through the login screen loads the renamed profile into the app.
		assertTrue(signInOnLogin(phone, "secret"));
		return a;
	}

	/**
	 * Returns the intent the manage screen started, so the password screen is built exactly as
	 * that row launches it.
	 */
	private static Intent open(int row) {
		MyPasswordManageActivity manage = Robolectric.buildActivity(MyPasswordManageActivity.class).setup().get();
		manage.findViewById(row).performClick();
		return shadowOf(manage).getNextStartedActivity();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void changesTheAccountPassword() {
		StubServer.Account a = signedInWithPhone("13900000107");
		MyChangeAccountPasswordActivity activity = Robolectric.buildActivity(MyChangeAccountPasswordActivity.class,
				open(R.id.account_password_manage_group)).setup().get();
		activity.findViewById(R.id.change_account_password_get_auth_code).performClick();
		// The toast only appears after the server has stored a code for the phone.
		idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.change_account_password, "newpass1");
		type(activity, R.id.change_account_confirm_password, "newpass1");
		// The server keeps the sent code keyed by phone number, so the test types the real code.
		type(activity, R.id.change_account_password_auth_code, server.account.codes.get(a.phone));
		activity.findViewById(R.id.change_account_password_btn).performClick();
		idleUntil(activity::isFinishing);
		// Success is proven on the server: the old password now fails and the new one signs in.
		assertFalse(signInOnLogin(a.phone, "secret"));
		assertTrue(signInOnLogin(a.phone, "newpass1"));
	}

	@Test
	public void setsThePayPassword() {
		StubServer.Account a = signedInWithPhone("13900000108");
		MyChangePayPasswordActivity activity = Robolectric.buildActivity(MyChangePayPasswordActivity.class,
				open(R.id.pay_password_manage_group)).setup().get();
		activity.findViewById(R.id.change_pay_password_get_auth_code).performClick();
		// Waits for the server to hold a code, not for a toast.
		idleUntil(() -> server.account.codes.containsKey(a.phone));
		type(activity, R.id.change_pay_password, "123456");
		type(activity, R.id.change_pay_confirm_password, "123456");
		type(activity, R.id.change_pay_password_auth_code, server.account.codes.get(a.phone));
		type(activity, R.id.change_pay_IDCard, "12345");
		activity.findViewById(R.id.change_pay_password_btn).performClick();
		// A five-digit ID number fails locally, so the toast is checked without waiting and
		// nothing is sent.
		assertEquals("不是有效身份证号", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.change_pay_IDCard, "65010219800101123X");
		activity.findViewById(R.id.change_pay_password_btn).performClick();
		idleUntil(activity::isFinishing);
		// The server stores the pay password in its encrypted form, matched here by encrypting the
		// same digits.
		assertEquals(PasswordEncryptor.encrypt("123456"), ResideMenuApi.of(server).payPasswords.get(a.userid));
	}

	@Test
	public void checksThePasswordsAndTheCodeBeforeSending() {
		StubServer.Account a = signedInWithPhone("13900000109");
		// Built without an intent, and no code is ever requested, so the server holds no code for
		// this phone.
		MyChangeAccountPasswordActivity activity = Robolectric.buildActivity(MyChangeAccountPasswordActivity.class).setup().get();
		type(activity, R.id.change_account_password, "abc");
		activity.findViewById(R.id.change_account_password_btn).performClick();
		// The checks run in order: length, then match, then code format, then the server. Each
		// step fixes one field to reach the next check; "abc" fails the first.
		assertEquals("新密码长度必须大于6位", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.change_account_password, "newpass1");
		type(activity, R.id.change_account_confirm_password, "newpass2");
		activity.findViewById(R.id.change_account_password_btn).performClick();
		assertEquals("两次密码输入的不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.change_account_confirm_password, "newpass1");
		type(activity, R.id.change_account_password_auth_code, "12345");
		activity.findViewById(R.id.change_account_password_btn).performClick();
		// A five-digit code fails the six-digit format check before any request is made.
		assertEquals("验证码必须为6位数字", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.change_account_password_auth_code, "123456");
		activity.findViewById(R.id.change_account_password_btn).performClick();
		// "123456" passes the format check but matches no code sent, so only the server rejects
		// it.
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The rejected request left the account's password at "secret".
		assertEquals("secret", a.passwd);
	}
}
