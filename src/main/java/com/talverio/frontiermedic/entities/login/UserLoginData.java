/*
 * Parses the user object nested in sign-in and sign-up responses into name, token, user id and
 * avatar. Each key is required: a missing key or a non-integer userid makes parserData throw
 * JSONException, and fields read before that point keep their new values.
 */
package com.talverio.frontiermedic.entities.login;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginData {
	private String name;
	private String token;
	private int userid;
	private String avatar;
	
	public void parserData(JSONObject jsonObj) throws JSONException {
		name = jsonObj.getString("name");
		token = jsonObj.getString("token");
		userid = jsonObj.getInt("userid");
		avatar = jsonObj.getString("avatar");
	}
	
	public String getName() {
		return name;
	}
	
	public String getToken() {
		return token;
	}
	
	public int getUserid() {
		return userid;
	}
	
	public String getAvatar() {
		return avatar;
	}

	@Override
	public String toString() {
		return "Data{" +
				"name='" + name + '\'' +
				", token='" + token + '\'' +
				", usesrid=" + userid +
				", avatar='" + avatar + '\'' +
				'}';
	}
}
