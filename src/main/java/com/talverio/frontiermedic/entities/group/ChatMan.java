/*
 * Flat record of one chat list entry. It holds the contact's id, chat id, name, avatar, last
 * message, last time and unread count. Every key is read with an opt call and defaults to 0 or an
 * empty string, so missing keys never make parserData throw.
 */
package com.talverio.frontiermedic.entities.group;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMan {

	private int userId;// 联系人用户id
	private String chatId;
	private String name;// 联系人姓名
	private String avatar;// 联系人头像地址
	private String lasrMsg;
	private String lastTime;
	private int unRead;

	public void parserData(JSONObject jsonObject) throws JSONException {
		userId = jsonObject.optInt("userid", 0);
		chatId = jsonObject.optString("chatid", "");
		name = jsonObject.optString("name", "");
		avatar = jsonObject.optString("avatar", "");
		// The field and its getter are named lasrMsg, but the JSON key is "lastmsg".
		lasrMsg = jsonObject.optString("lastmsg", "");
		lastTime = jsonObject.optString("lasttime", "");
		unRead = jsonObject.optInt("unread", 0);
	}

	public int getUserId() {
		return userId;
	}

	public String getChatId() {
		return chatId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLasrMsg() {
		return lasrMsg;
	}

	public String getLastTime() {
		return lastTime;
	}

	public int getUnRead() {
		return unRead;
	}

}
