/*
 * Parses a chat list response. If code matches Constance.SUCCESS, each data element is parsed into
 * a ChatMan and collected. Any other code stores the error and data strings. Only the fields of
 * the branch that ran are set.
 */
package com.talverio.frontiermedic.entities.group;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatData {
	private int code;
	private List<ChatMan> chatMans;
	private String data;
	private String error;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		if (code == Constance.SUCCESS) {
			JSONArray dataJsonArray = jsonObject.getJSONArray("data");
			if (dataJsonArray != null) {
				chatMans = new ArrayList<ChatMan>();
				int length = dataJsonArray.length();
				for (int i = 0; i < length; i++) {
					// A non-object element throws and ends the parse. chatMans then holds only the
					// earlier entries.
					JSONObject dataJsonObj = dataJsonArray.getJSONObject(i);
					if (dataJsonObj != null) {
						ChatMan dataObj = new ChatMan();
						dataObj.parserData(dataJsonObj);
						chatMans.add(dataObj);
					}
				}
			}

		} else {
			error = jsonObject.getString("error");
			data = jsonObject.getString("data");
		}

	}

	public int getCode() {
		return code;
	}

	public List<ChatMan> getChatMans() {
		return chatMans;
	}

	public String getData() {
		return data;
	}

	public String getError() {
		return error;
	}
}
