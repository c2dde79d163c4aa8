/*
 * Fills another doctor's profile from JSON without any required key. parserData declares no
 * exception and leaves no field null: strings default to empty text, and gender and friendState
 * default to 0. The fields also start as empty strings, so the getters return empty text even
 * before parserData runs.
 */
package com.talverio.frontiermedic.entities.group;

import org.json.JSONObject;

/** Another doctor's profile: name, avatar, gender, level, hospital, location, introduction and the friend state. */
public class DoctorInfo {

	private String name = "";
	private String avatar = "";
	private int gender;
	private String level = "";
	private String hospital = "";
	private String location = "";
	private String info = "";
	private int friendState;

	public void parserData(JSONObject jsonObject) {
		name = jsonObject.optString("name", "");
		avatar = jsonObject.optString("avatar", "");
		// optInt without a default gives 0 for a missing or non-numeric value, the same result as
		// an explicit 0.
		gender = jsonObject.optInt("gender");
		level = jsonObject.optString("level", "");
		hospital = jsonObject.optString("hospital", "");
		location = jsonObject.optString("location", "");
		info = jsonObject.optString("info", "");
		friendState = jsonObject.optInt("friendstate");
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getLevel() {
		return level;
	}

	public String getHospital() {
		return hospital;
	}

	public String getLocation() {
		return location;
	}

	public String getInfo() {
		return info;
	}

	public int getFriendState() {
		return friendState;
	}
}
