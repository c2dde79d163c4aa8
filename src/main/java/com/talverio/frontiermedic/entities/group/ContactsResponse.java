/*
 * Parses a contacts answer leniently: a missing code reads as 0, a missing error as an empty
 * string, and a missing data array leaves contacts empty. Unlike OrderListResponse, it reads data
 * whatever the code, and each element must be a JSON object or getJSONObject throws.
 */
package com.talverio.frontiermedic.entities.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A contacts listing answer: code, error message and the contacts in data. */
public class ContactsResponse {
	private int code;
	private String message;
	private List<LinkMan> contacts = new ArrayList<LinkMan>();

	public void parse(JSONObject obj) throws JSONException {
		code = obj.optInt("code");
		message = obj.optString("error", "");
		JSONArray data = obj.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				LinkMan linkMan = new LinkMan();
				linkMan.parserData(data.getJSONObject(i));
				contacts.add(linkMan);
			}
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<LinkMan> getContacts() {
		return contacts;
	}
}
