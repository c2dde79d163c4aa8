/*
 * Tests the wallet screen and the withdrawal screen it opens. openWithdraw seeds two orders and
 * one card, waits for the totals, and returns the intent the withdraw button starts. Whether the
 * withdraw screen asks for the pay password or offers to set one depends on a local userinfo row
 * with cash_pwd set. The amount is checked only after the password dialog is submitted.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.utils.PasswordEncryptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

/** The wallet sums the doctor's orders; a withdrawal goes to the first card after the pay password. */
public class MyWealthActivityTest extends AppTest {
	/**
	 * Reads a TextView's text, so totals can be compared as formatted strings.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Leaves the wallet at a 50.00 balance with one card, then returns the intent its withdraw
	 * button starts.
	 */
	private static Intent openWithdraw(StubServer.Account a, ResideMenuApi api) {
		api.addOrder(a, "心电解读", 1, "30", "30", 0);
		// The balance is 30 + 20, the third argument of each order. The 25 passed as the second
		// order's fourth argument appears in none of the three totals checked.
		api.addOrder(a, "闪电出诊", 1, "20", "25", 1);
		// Binds card 6222000011114444 to the first bank in the server's list.
		api.addCard(a, api.banks.optJSONObject(0), "6222000011114444");
		MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
		// Waits for the card list and the balance together, since both must be loaded before
		// withdraw behaves as tested.
		idleUntil(() -> wealth.bankCards.size() == 1 && text(wealth, R.id.current_money_amount).equals("50.00"));
		assertEquals("30.00", text(wealth, R.id.total_ecg_amount));
		assertEquals("20.00", text(wealth, R.id.total_fast_visit_amount));
		wealth.findViewById(R.id.wealth_withdraw_btn).performClick();
		return shadowOf(wealth).getNextStartedActivity();
	}

	@Test
	public void withdrawsToTheFirstCard() {
		StubServer.Account a = signIn("13900000110");
		ResideMenuApi api = ResideMenuApi.of(server);
		Intent intent = openWithdraw(a, api);
		// the pay password set before, as MyChangePayPasswordActivity leaves it
		api.payPasswords.put(a.userid, PasswordEncryptor.encrypt("123456"));
		// A local userinfo row with cash_pwd 1 tells the withdraw screen that a pay password
		// exists. Without it, the screen offers to set one, as the second test shows.
		ContentValues row = new ContentValues();
		row.put("userid", String.valueOf(a.userid));
		row.put("cash_pwd", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AppointmentDatabase.USERINFO_CONTENT_URI, row);

		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
		// The first bound card is the one shown as the destination.
		assertEquals("6222000011114444", text(withdraw, R.id.withdraw_my_bank_card_num));
		// no amount typed
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("123456");
		dialog.findViewById(R.id.password_dialog_btn).performClick();
		// The empty amount is rejected only after the password dialog is submitted.
		assertEquals("取现金额不能小于0", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.withdraw_money_amount)).setText("60");
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("123456");
		dialog.findViewById(R.id.password_dialog_btn).performClick();
		// 60 exceeds the 50.00 balance.
		assertEquals("取现金额不能大于当前剩余金额", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.withdraw_money_amount)).setText("30");
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("123456");
		dialog.findViewById(R.id.password_dialog_btn).performClick();
		// 30 is within 50.00, so the request is sent; the screen finishes once the server answers.
		idleUntil(withdraw::isFinishing);
		// The server records the withdrawal amount as 30.
		assertEquals(30.0, api.withdrawals.get(a.userid).get(0).optDouble("amount"), 0);
	}

	@Test
	public void withoutAPayPasswordAsksToSetOne() {
		StubServer.Account a = signIn("13900000111");
		// No local userinfo row is inserted here, so no pay password is known.
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, openWithdraw(a, ResideMenuApi.of(server))).setup().get();
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还未设置提现密码\n为了您的财产安全，请先设置提现密码", ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
		dialog.findViewById(R.id.confirm_dialog_positive).performClick();
		Intent next = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(MyChangePayPasswordActivity.class.getName(), next.getComponent().getClassName());
		// The pay-password screen is opened with a title extra meant for setting a password.
		assertEquals("设置提现密码", next.getStringExtra("title"));
		// The withdraw screen closes itself after sending the user on.
		assertTrue(withdraw.isFinishing());
	}

	@Test
	public void withoutACardOffersToAddOne() {
		signIn("13900000112");
		MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
		// With no orders the balance is 0.00, and with no card the withdraw button opens a confirm
		// dialog instead of the withdraw screen.
		idleUntil(() -> text(wealth, R.id.current_money_amount).equals("0.00"));
		wealth.findViewById(R.id.wealth_withdraw_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		assertEquals(AddBankCardActivity.class.getName(), shadowOf(wealth).getNextStartedActivity().getComponent().getClassName());
	}
}
