/*
 * Parses a response that lists follow-up conversations. The top-level code decides the branch. On
 * success, each element of the data array becomes a FollowChatMan. Otherwise the error and data
 * strings are stored. Only one branch runs per call, so after a failure the list stays null, and
 * after a success error and data stay null.
 */
package com.talverio.frontiermedic.entities.follow;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowChatManData {

	private int code;
	private List<FollowChatMan> followChatMans;
	private String error;
	private String data;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		if (code == Constance.SUCCESS) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray != null) {
				followChatMans = new ArrayList<FollowChatMan>();
				// If an element is not an object, getJSONObject throws and the parse stops. The
				// list is already assigned at that point and keeps the entries added so far.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					if (job != null) {
						FollowChatMan followChatMan = new FollowChatMan();
						followChatMan.parserData(job);
						followChatMans.add(followChatMan);
					}
				}
			}
		} else {
			// A failure response must carry both error and data as strings, or getString throws
			// JSONException.
			error = jsonObject.getString("error");
			data = jsonObject.getString("data");
		}
	}

	public int getCode() {
		return code;
	}

	public List<FollowChatMan> getFollowChatMans() {
		return followChatMans;
	}

	public String getData() {
		return data;
	}

	public String getError() {
		return error;
	}

}
