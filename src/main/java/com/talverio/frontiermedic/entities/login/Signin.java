/*
 * Holds a parsed sign-in response. parserData always reads code and error, then on a success code
 * parses the nested data object into a UserLoginData; on any other code it keeps data as a plain
 * string instead. So after one call, only one of getData and getDataObj is non-null, and every
 * getter returns a default until parserData has run.
 */
package com.talverio.frontiermedic.entities.login;

import org.json.JSONException;
import org.json.JSONObject;

import com.talverio.frontiermedic.Constance;

/**
 * student login entity
 */
public class Signin {
	private int code;
	private String error;
	private String data;
	private UserLoginData dataObj;
	
	public void parserData(JSONObject jsonObj) throws JSONException {
		code = jsonObj.getInt("code");
		error = jsonObj.getString("error");
		
		if(code == Constance.SUCCESS) {
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			dataObj = new UserLoginData();
			dataObj.parserData(dataJsonObj);
		} else {
			data = jsonObj.getString("data");
		}
	}

	/**
	 * return the error code, 10000-for login correct; others for wrong.
	 * 
	 * @return
	 */
	public int getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public String getData() {
		return data;
	}

	public UserLoginData getDataObj() {
		return dataObj;
	}
	
	@Override
	public String toString() {
		return "Signin{code=" + code + ", error='" + error + "', data='" + data
				+ "', dataObj=" + dataObj + "}";
	}
}
