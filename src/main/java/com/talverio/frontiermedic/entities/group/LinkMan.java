/*
 * Serializable contact record parsed from JSON. Only userid is required. parserData never sets
 * namePY or sortLetters. They stay null until a caller supplies them through their setters.
 */
package com.talverio.frontiermedic.entities.group;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkMan implements Serializable {

	private int userId;
	private String name;
	private String namePY;
	private String avatar;
	private String sortLetters;

	public void parserData(JSONObject jsonObject) throws JSONException {
		// getInt throws JSONException if userid is missing or not numeric. That happens before
		// name and avatar are read.
		userId = jsonObject.getInt("userid");
		name = jsonObject.optString("name", "");
		avatar = jsonObject.optString("avatar", "");
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getNamePY() {
		return namePY;
	}

	public void setNamePY(String namePY) {
		this.namePY = namePY;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
