/*
 * Scans the parts of a received SMS broadcast in order, passes the first standalone six-digit run
 * to the listener, and then stops. Without a listener the broadcast is ignored.
 */
package com.talverio.frontiermedic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads incoming SMS and hands the first 6-digit code in one to its listener. */
public class AuthCodeBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds reject six digits inside a longer number: "1234567" gives no match, while
	 * "code 123456." gives 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
	private AuthCodeListener listener;

	public void setAuthCodeListener(AuthCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || listener == null) {
			return;
		}
		for (SmsMessage message : messages) {
			Matcher m = CODE.matcher(String.valueOf(message.getMessageBody()));
			if (m.find()) {
				listener.onAuthCodeReceived(m.group());
				return;
			}
		}
	}
}
