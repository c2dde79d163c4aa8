/*
 * Tests the bank-card screens against the stub server's reside-menu data. The add screen asks
 * SelectBankActivity for a bank through a for-result intent; the test runs that screen and hands
 * its result back by hand, then the add screen sends the card and finishes. The change screen gets
 * the card's id, bank and number as extras and rewrites the stored card. The list screen returns
 * the tapped card as its result. A second test checks the local checking order: bank first, then
 * card number.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

/** Binding a card (bank picked in SelectBankActivity), changing it, and picking it in MyBankCardListActivity. */
public class AddBankCardActivityTest extends AppTest {
	private static void tapRow(ListView list, int position) {
		// populateItems lays out the rows so getChildAt finds a view to click.
		shadowOf(list).populateItems();
		list.getChildAt(position).performClick();
	}

	@Test
	public void bindsChangesAndPicksACard() {
		StubServer.Account a = signIn("13900000105");
		List<JSONObject> cards;
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		// The card holder name shows the signed-in phone number.
		assertEquals("13900000105", ((TextView) add.findViewById(R.id.card_user_name)).getText().toString());
		add.findViewById(R.id.user_card_bank_info_group).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectBankActivity select = Robolectric.buildActivity(SelectBankActivity.class, pick).setup().get();
		ListView banks = (ListView) select.findViewById(R.id.bank_listview);
		// Waits for the stub's four banks; row 2 must be the bank asserted below.
		idleUntil(() -> banks.getAdapter().getCount() == 4);
		tapRow(banks, 2);
		assertTrue(select.isFinishing());
		// Robolectric does not route results between separately built activities, so the picker's
		// result intent is passed back by hand.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("中国建设银行", ((TextView) add.findViewById(R.id.user_card_bank_title)).getText().toString());
		((EditText) add.findViewById(R.id.user_card_num)).setText("6222000011112222");
		add.findViewById(R.id.add_band_btn).performClick();
		idleUntil(add::isFinishing);
		// This is the server's stored list itself; it is asserted again after the change without
		// fetching it anew.
		cards = ResideMenuApi.of(server).cards.get(a.userid);
		assertEquals("中国建设银行", cards.get(0).optString("bankname"));

		// The card id is taken from the stub's stored card, so the change targets that same card.
		Intent edit = new Intent().putExtra("card_id", cards.get(0).optInt("cardid")).putExtra("card_name", "中国建设银行")
				.putExtra("card_num", "6222000011112222");
		ChangeBankCardActivity change = Robolectric.buildActivity(ChangeBankCardActivity.class, edit).setup().get();
		((EditText) change.findViewById(R.id.user_card_num)).setText("6222000011113333");
		change.findViewById(R.id.add_band_btn).performClick();
		idleUntil(change::isFinishing);
		// Still one card: the change edits the stored card rather than adding another.
		assertEquals(1, cards.size());
		assertEquals("6222000011113333", cards.get(0).optString("cardnum"));
		assertEquals("中国建设银行", cards.get(0).optString("bankname"));

		MyBankCardListActivity list = Robolectric.buildActivity(MyBankCardListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.my_bank_card_listview);
		idleUntil(() -> rows.getAdapter().getCount() == 1);
		tapRow(rows, 0);
		// Tapping a row sets it as the list screen's result, with the number and id of the changed
		// card.
		assertEquals("6222000011113333", shadowOf(list).getResultIntent().getStringExtra("card_num"));
		assertEquals(cards.get(0).optInt("cardid"), shadowOf(list).getResultIntent().getIntExtra("card_id", 0));
	}

	@Test
	public void checksBankThenCardNumberBeforeSending() {
		StubServer.Account a = signIn("13900000106");
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		((EditText) add.findViewById(R.id.user_card_num)).setText("123");
		add.findViewById(R.id.add_band_btn).performClick();
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		// The bank answer is built directly from the stub's first bank id, so SelectBankActivity
		// is skipped.
		Intent bank = new Intent().putExtra("bank_id", ResideMenuApi.of(server).banks.optJSONObject(0).optInt("bankid")).putExtra("bank_name", "中国工商银行");
		add.findViewById(R.id.user_card_bank_info_group).performClick();
		// receiveResult must be given the intent the screen actually started.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, bank);
		add.findViewById(R.id.add_band_btn).performClick();
		assertEquals("银行卡号不合法", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Nothing was sent: the user has no card list on the server.
		assertEquals(null, ResideMenuApi.of(server).cards.get(a.userid));
	}
}
