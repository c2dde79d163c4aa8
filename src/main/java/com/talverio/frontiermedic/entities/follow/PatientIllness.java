/*
 * Serializable record of one patient consultation parsed from JSON. It holds timestamps, text, an
 * image list, the consultation type, a doctor id, a status and a chat flag. Every key except imgs
 * is optional and falls back to 0 or an empty string, so imgs is the only key that can make
 * parserData throw.
 */
package com.talverio.frontiermedic.entities.follow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientIllness implements Serializable {
	private int conId;// 会话id
	private String createTime;// 创建时间
	private String replyTime;// 回复时间
	private String endTime;// 结束时间
	private String content;// 内容
	private List<String> imgs;
	private int type;// 1 即时心电, 2 图文咨询
	private int doctorId;
	private int status;
	private int chatEnable;

	public void parserData(JSONObject jsonObject) throws JSONException {
		conId = jsonObject.optInt("conid", 0);
		createTime = jsonObject.optString("createtime", "");
		replyTime = jsonObject.optString("replytime", "");
		// The end time comes from the "completetime" key.
		endTime = jsonObject.optString("completetime", "");
		content = jsonObject.optString("content", "");
		type = jsonObject.optInt("type", 0);
		doctorId = jsonObject.optInt("doctorid", 0);
		status = jsonObject.optInt("status", 0);
		chatEnable = jsonObject.optInt("chatenable", 0);
		// If imgs is absent or not an array, getJSONArray throws JSONException. By then the scalar
		// fields above are already set, and imgs stays null.
		JSONArray jsonArray = jsonObject.getJSONArray("imgs");
		if (jsonArray != null) {
			imgs = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries are added in array order. For example, a two-element array gives a
				// two-item list, with index 0 first.
				imgs.add(jsonArray.getString(i));
			}
		}
	}

	public int getConId() {
		return conId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public int getType() {
		return type;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public int getStatus() {
		return status;
	}

	public int getChatEnable() {
		return chatEnable;
	}

}
