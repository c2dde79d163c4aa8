/*
 * One eagerly created instance holds the signed-in doctor's name, token, user id and avatar for
 * readers such as AccountManager. It lives only in memory, so each field is null, or 0 for userid,
 * until it is set.
 */
package com.talverio.frontiermedic;

/** The signed-in doctor, kept in memory while the app runs. */
public class UserData {
	private static final UserData instance = new UserData();

	private String name;
	private String token;
	private int userid;
	private String avatar;

	public static UserData getInstance() {
		return instance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
