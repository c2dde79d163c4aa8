/*
 * Detail of one patient request parsed from JSON. Creation time, content, status and completion
 * time are optional keys with defaults. The nested patient object and the imgs array are required.
 * Patient is an inner class that reads the user id, avatar and nick from the nested object.
 */
package com.talverio.frontiermedic.entities.follow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfor {

	private String createTime;
	private String content;
	private List<String> imgs;
	private Patient patient;
	private int status;
	private String completetime;

	public void parserData(JSONObject jsonObject) throws JSONException {
		// This key is camel-case "createTime", unlike the lower-case "createtime" read by the
		// other entries in this package.
		createTime = jsonObject.optString("createTime", "");
		content = jsonObject.optString("content", "");
		status = jsonObject.optInt("status", 0);
		completetime = jsonObject.optString("completetime", "");
		// A missing or non-object patient key throws here. If parsing gets past this line,
		// getPatient returns a Patient object.
		JSONObject job = jsonObject.getJSONObject("patient");
		patient = new Patient();
		if (job != null) {
			patient.parserData(job);
		}
		// A missing imgs key throws JSONException after patient and the fields above are set, and
		// imgs stays null.
		JSONArray jsonArray = jsonObject.getJSONArray("imgs");
		if (jsonArray != null) {
			imgs = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				imgs.add(jsonArray.getString(i));
			}
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public Patient getPatient() {
		return patient;
	}

	public int getStatus() {
		return status;
	}

	public String getCompletetime() {
		return completetime;
	}

	public class Patient {

		private int userId;
		private String avatar;
		private String nick;

		/**
		 * Reads the "nick" key and defaults userid to 0. FollowChatMan.Patient reads "name" and
		 * defaults userid to -1. This method declares no JSONException because it uses only opt
		 * calls.
		 */
		public void parserData(JSONObject jsonObject) {
			userId = jsonObject.optInt("userid", 0);
			avatar = jsonObject.optString("avatar", "");
			nick = jsonObject.optString("nick", "");
		}

		public int getUserId() {
			return userId;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNick() {
			return nick;
		}
	}
}
