/*
 * Built from one JSON address object. optInt and optString give 0 and an empty string for missing
 * keys, so construction never throws.
 */
package com.talverio.frontiermedic.entities.appointment;

import org.json.JSONObject;

/** One of the doctor's consultation addresses; selected is the list's own mark. */
public class AddressItem {
	private int id;
	private String content;
	/**
	 * Not read from the JSON; it starts false and only setSelected changes it.
	 */
	private boolean selected;

	public AddressItem(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
