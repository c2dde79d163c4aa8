/*
 * Holds one follow-up conversation entry read from JSON. parserData fills the conversation id,
 * creation time and content, then builds a nested Patient from the "patient" object. The getters
 * only return stored values, so they give zero or null until parserData has run.
 */
package com.talverio.frontiermedic.entities.follow;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowChatMan {

	private int conId;// 会话id
	private String createTime;// 创建时间
	private String content;// 内容
	private Patient patient;

	/**
	 * The keys conid, createtime, content and patient are required. A missing or mistyped key
	 * throws JSONException, and any fields assigned before it keep their values.
	 */
	public void parserData(JSONObject jsonObject) throws JSONException {
		conId = jsonObject.getInt("conid");
		createTime = jsonObject.getString("createtime");
		content = jsonObject.getString("content");
		JSONObject job = jsonObject.getJSONObject("patient");
		patient = new Patient();
		patient.parserData(job);
	}

	public int getConId() {
		return conId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Patient getPatient() {
		return patient;
	}

	public class Patient {
		private int userid;
		private String nick;
		private String avatar;

		/**
		 * All three keys are optional. A missing userid becomes -1, and a missing name or avatar
		 * becomes an empty string. The nick field is read from the "name" key.
		 */
		public void parserData(JSONObject jsonObject) throws JSONException {
			userid = jsonObject.optInt("userid", -1);
			nick = jsonObject.optString("name", "");
			avatar = jsonObject.optString("avatar", "");
		}

		public int getUserid() {
			return userid;
		}

		public String getNick() {
			return nick;
		}

		public String getAvatar() {
			return avatar;
		}

	}
}
