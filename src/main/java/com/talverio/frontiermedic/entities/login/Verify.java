/*
 * Parses the simplest answer. code and error are required and throw if missing, while a missing
 * data reads as an empty string through optString.
 */
package com.talverio.frontiermedic.entities.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain answer: code, error and data as a string.
 */
public class Verify {
	private int code;
	private String error;
	private String data;

	public void parserData(JSONObject jsonObj) throws JSONException {
		code = jsonObj.getInt("code");
		error = jsonObj.getString("error");
		data = jsonObj.optString("data");
	}

	public int getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public String getData() {
		return data;
	}
}
