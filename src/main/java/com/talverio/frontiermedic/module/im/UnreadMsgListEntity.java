/*
 * Parses the array under "data" into UnreadMsgEntity objects appended to list. Each call adds to
 * the entries already there, and a missing array or bad element throws, keeping the entries read
 * so far.
 */
package com.talverio.frontiermedic.module.im;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The answer of IMClient.getMsgList: the messages under "data". */
public class UnreadMsgListEntity {

	private List<UnreadMsgEntity> list = new ArrayList<UnreadMsgEntity>();

	public void parserData(JSONObject jsonObj) throws Exception {
		JSONArray jsonArray = jsonObj.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			UnreadMsgEntity entity = new UnreadMsgEntity();
			entity.parserData(jsonArray.getJSONObject(i));
			list.add(entity);
		}
	}

	public List<UnreadMsgEntity> getList() {
		return list;
	}
}
