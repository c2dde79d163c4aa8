/*
 * Tests the ECG payment screen against the stub server along two paths. In the first, a WeChat
 * payment stays unpaid until the server gets WeChat's payment notice. In the second, a bought
 * reading package pays for an ECG. open() launches the screen with a fixed price and waits for the
 * first package listing. backFromWeChat replays the pause-to-resume cycle of returning from WeChat
 * and counts updates to the gift count to know when the refresh answers have arrived. post and get
 * reach the stub server over plain HTTP to send the notice and inspect listings, and
 * takenByAnother ends each test by letting a second doctor accept the submitted ECG.
 */
package com.talverio.frontiermedic.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentListActivityTest extends AppTest {
	private ActivityController<PaymentListActivity> open() {
		// The extras give the sale price 19.90, the old price 29.90, price id 1, and the complaint
		// text that later appears in the doctor listing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentListActivity.class).putExtra("price", "19.90")
				.putExtra("oldprice", "29.90").putExtra("priceid", 1).putExtra("content", "胸闷");
		final ActivityController<PaymentListActivity> controller = Robolectric.buildActivity(PaymentListActivity.class, intent).setup();
		// The read line showing no package means the first listing answer has been drawn; tests
		// only start after that.
		idleUntil(() -> text(controller.get(), R.id.read_ecg_desp).equals("暂无阅读套餐"));
		return controller;
	}

	private static String text(PaymentListActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The prepay id the screen signed and handed to WeChat. */
	private static String prepayId(PaymentListActivity activity) {
		// Pulls the id from the prepay text the screen shows; asserting find() makes a missing id
		// fail here rather than inside group(1).
		Matcher m = Pattern.compile("prepayid=(wx\\d+)").matcher(text(activity, R.id.editText_prepay_id));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Leaves the screen for WeChat and comes back, until the return's answers (each shows the counts) have all arrived. */
	private static void backFromWeChat(ActivityController<PaymentListActivity> controller, int answers) {
		// Every rewrite of the gift count bumps shown; each refresh answer rewrites it once, so
		// answers is the number of replies to wait for.
		AtomicInteger shown = new AtomicInteger();
		TextWatcher counter = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.incrementAndGet();
			}
		};
		TextView gift = controller.get().findViewById(R.id.gift_ecg_count);
		gift.addTextChangedListener(counter);
		// This is the lifecycle a screen goes through when the user returns from WeChat; the
		// awaited refresh answers follow it.
		controller.pause().stop().restart().start().resume();
		idleUntil(() -> shown.get() == answers);
		// Removing the watcher keeps later refreshes from bumping a counter nobody reads.
		gift.removeTextChangedListener(counter);
	}

	@Test
	public void weChatPaymentStaysUnpaidUntilTheNoticeThenPaysTheEcg() throws Exception {
		signIn("13900050301");
		ActivityController<PaymentListActivity> controller = open();
		PaymentListActivity activity = controller.get();
		// The price extra "19.90" is shown as "¥19.9", with the trailing zero dropped.
		assertEquals("¥19.9", text(controller.get(), R.id.payment_money));
		controller.get().findViewById(R.id.pay_confirm).performClick();
		idleUntil(() -> text(controller.get(), R.id.editText_prepay_id).contains("prepayid=wx"));
		// Before handing off to WeChat, the prepay text must hold both a WeChat prepay id and a
		// sign line.
		assertTrue(text(controller.get(), R.id.editText_prepay_id).contains("sign\n"));
		// the counts and the order's state
		backFromWeChat(controller, 2);
		// Without the notice, the order check reports the payment as not completed.
		assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
		// With no gift credit yet, tapping the gift option leaves the WeChat option selected.
		activity.findViewById(R.id.gift_group).performClick();
		assertTrue(((RadioButton) activity.findViewById(R.id.wechat_radio_btn)).isChecked());

		// WeChat's payment notice: the paid reading is counted and pays the ECG
		assertEquals("{\"code\":10000", post("/api/v1/ecg/order/notify", "{\"prepayid\":\"" + prepayId(activity) + "\"}").substring(0, 13));
		// After the notice, one refresh answer is awaited, and it shows one gift credit.
		backFromWeChat(controller, 1);
		assertEquals("剩余 1 次", text(activity, R.id.gift_ecg_count));
		activity.findViewById(R.id.gift_group).performClick();
		// With the gift credit chosen, the amount due drops to zero.
		assertEquals("¥0.00", text(activity, R.id.payment_money));
		activity.findViewById(R.id.pay_confirm).performClick();
		idleUntil(activity::isFinishing);
		// The listing must show the gift credit spent.
		assertTrue(get("/api/v1/ecg/package/listing?token=token-13900050301").contains("\"giftcount\":0"));
		takenByAnother("13900050301", "13900070301");
	}

	@Test
	public void boughtReadPackagePaysAnEcg() throws Exception {
		signIn("13900050302");
		ActivityController<PaymentListActivity> controller = open();
		PaymentListActivity activity = controller.get();
		activity.findViewById(R.id.payment_buy_read_pkg_text).performClick();
		Dialog popup = null;
		// Keeps the last shown dialog that holds the buy button; buyPopup is the effectively final
		// copy the lambda needs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			popup = d.findViewById(R.id.popwin_buy_btn) != null ? d : popup;
		}
		final Dialog buyPopup = popup;
		// The popup's price arrives asynchronously, so the buy tap waits until it reads ¥99.00.
		idleUntil(() -> ((TextView) buyPopup.findViewById(R.id.popwin_buy_price)).getText().toString().equals("¥99.00"));
		popup.findViewById(R.id.popwin_buy_btn).performClick();
		idleUntil(() -> text(activity, R.id.editText_prepay_id).contains("prepayid=wx"));
		// Starting the WeChat payment for the package must close the popup.
		assertFalse(buyPopup.isShowing());
		// the read option can't be chosen before WeChat's payment notice reaches the server
		activity.findViewById(R.id.read_ecg_group).performClick();
		assertTrue(((RadioButton) activity.findViewById(R.id.wechat_radio_btn)).isChecked());
		assertEquals("{\"code\":10000", post("/api/v1/ecg/order/notify", "{\"prepayid\":\"" + prepayId(activity) + "\"}").substring(0, 13));
		// The notice leads to two refresh answers; the second returns the package's ten reading
		// credits.
		backFromWeChat(controller, 2);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("剩余 10 次", text(activity, R.id.read_ecg_desp));

		activity.findViewById(R.id.read_ecg_group).performClick();
		assertEquals("¥0.00", text(activity, R.id.payment_money));
		activity.findViewById(R.id.pay_confirm).performClick();
		idleUntil(activity::isFinishing);
		// One of the ten reading credits is spent, leaving 9.
		assertTrue(get("/api/v1/ecg/package/listing?token=token-13900050302").contains("\"readcount\":9"));
		// The submitted ECG carries the complaint text passed to open().
		assertTrue(get("/api/v1/ecg/doctor/listing?token=token-13900050302").contains("胸闷"));
		takenByAnother("13900050302", "13900070302");
	}

	/** Another doctor takes the ECG the screen submitted: it names no doctor, so until then every other doctor is offered it. */
	private static void takenByAnother(String phone, String other) throws Exception {
		// The ECG id comes from the submitting doctor's own listing.
		Matcher m = Pattern.compile("\"ecgid\":(\\d+)").matcher(get("/api/v1/ecg/doctor/listing?token=token-" + phone));
		assertTrue(m.find());
		signIn(other);
		// The other doctor's accept must answer with success code 10000.
		assertEquals("{\"code\":10000", post("/api/v1/ecg/" + m.group(1) + "/accept", "{\"token\":\"token-" + other + "\"}").substring(0, 13));
	}

	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is read as UTF-8; getInputStream throws for an error status, so a
		// refused request fails the test with an exception.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String get(String path) throws Exception {
		// openStream sends a plain GET and reads the whole body as UTF-8.
		return new String(new URL(server.base + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
