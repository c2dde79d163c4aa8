/*
 * Helpers shared by the booking screens' tests: date strings counted from today, the stub
 * appointment API, taps spaced past the screens' double-tap guard, and the text of the latest
 * alert dialog.
 */
package com.talverio.frontiermedic.module.appointment;

import android.view.View;

import com.talverio.frontiermedic.AppTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

import stubserver.AppointmentApi;

/** Shared steps of the booking screens' tests. */
abstract class BookingTest extends AppTest {
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	static String day(int fromToday) {
		// fromToday counts whole days from now, and 24L keeps the sum in long, so large offsets do
		// not overflow int. day(-1) gives yesterday's date as yyyy-MM-dd.
		return DAY.format(new Date(System.currentTimeMillis() + fromToday * 24L * 3600 * 1000));
	}

	static AppointmentApi appointments() {
		return AppointmentApi.of(server);
	}

	/** A tap a while after the last one, so the screens' double-tap guard lets it through. */
	static void tap(View view) {
		// Both the virtual clock and the real one move forward, so the guard lets the tap through
		// whichever clock it reads.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		view.performClick();
	}

	static String shownMessage() {
		// Returns null when no alert has been shown, so a condition such as a fixed text's
		// equals(shownMessage()) just stays false.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
