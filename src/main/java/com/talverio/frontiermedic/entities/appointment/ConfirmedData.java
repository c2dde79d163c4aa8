/*
 * parse reads the code. When a data object is present, it also reads the open total and four
 * Confirm groups keyed noconfirm, yesconfirm, onconfirm and overconfirm. Each Confirm reads its
 * count and its list of ConfirmedMan. The groups are created with the object, so the getters never
 * return null, even for a reply with no data.
 */
package com.talverio.frontiermedic.entities.appointment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A day's bookings: the open count and, per state, the count and the list. */
public class ConfirmedData {
	private int code;
	private CanConfirm canConfirm = new CanConfirm();
	private Confirm noConfirm = new Confirm();
	private Confirm yesConfirm = new Confirm();
	private Confirm onConfirm = new Confirm();
	private Confirm overConfirm = new Confirm();

	public void parse(JSONObject json) throws JSONException {
		// code is required; a missing one throws before anything else is read.
		code = json.getInt("code");
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			// Once data exists, all five sub-objects are required. A missing one throws, and the
			// groups parsed before it stay filled.
			canConfirm.total = data.getJSONObject("canconfirm").getInt("total");
			noConfirm.parse(data.getJSONObject("noconfirm"));
			yesConfirm.parse(data.getJSONObject("yesconfirm"));
			onConfirm.parse(data.getJSONObject("onconfirm"));
			overConfirm.parse(data.getJSONObject("overconfirm"));
		}
	}

	public int getCode() {
		return code;
	}

	public CanConfirm getCanConfirm() {
		return canConfirm;
	}

	public Confirm getNoConfirm() {
		return noConfirm;
	}

	public Confirm getYesConfirm() {
		return yesConfirm;
	}

	public Confirm getOnConfirm() {
		return onConfirm;
	}

	public Confirm getOverConfirm() {
		return overConfirm;
	}

	public static class CanConfirm {
		private int total;

		public int getTotal() {
			return total;
		}
	}

	public static class Confirm {
		private int count;
		private ArrayList<ConfirmedMan> confirmedMans = new ArrayList<ConfirmedMan>();

		/**
		 * Appends, so a second parse on the same group adds the entries again.
		 */
		void parse(JSONObject json) throws JSONException {
			// The count is taken from the reply as sent, not from the list's length, so the two
			// can differ.
			count = json.getInt("count");
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				confirmedMans.add(new ConfirmedMan(list.getJSONObject(i)));
			}
		}

		public int getCount() {
			return count;
		}

		public ArrayList<ConfirmedMan> getConfirmedMans() {
			return confirmedMans;
		}
	}
}
