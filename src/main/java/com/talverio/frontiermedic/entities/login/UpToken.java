/*
 * Parses an upload-token response. On a success code, only the uptoken string inside data is read,
 * and error and data stay null. On any other code, error and data are read as strings and uptoken
 * stays null.
 */
package com.talverio.frontiermedic.entities.login;

import org.json.JSONException;
import org.json.JSONObject;

import com.talverio.frontiermedic.Constance;

public class UpToken {
	private int code;
	private String error;
	private String data;
	private String uptoken;
	
	public void parserData(JSONObject jsonObj) throws JSONException {
		code = jsonObj.getInt("code");
		if(code == Constance.SUCCESS) {
			JSONObject dataObj = jsonObj.getJSONObject("data");
			uptoken = dataObj.getString("uptoken");
		} else {
			error = jsonObj.getString("error");
			data = jsonObj.getString("data");
		}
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

	public String getUptoken() {
		return uptoken;
	}
}
