/*
 * Response wrapper for a single contact detail. Code 10000 selects the success branch, where the
 * data object goes to LinkManInfor.parserData. Any other code stores the error and data strings.
 */
package com.talverio.frontiermedic.entities.group;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkManInforData {

	private int code;
	private String error;
	private String data;
	private LinkManInfor linkManInfor;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		// The success test compares with the literal 10000, not Constance.SUCCESS, so changing
		// that constant does not change this class.
		if (code == 10000) {
			JSONObject dataJsonObj = jsonObject.getJSONObject("data");
			if (dataJsonObj != null) {
				linkManInfor = new LinkManInfor();
				linkManInfor.parserData(dataJsonObj);
			}
		} else {
			error = jsonObject.getString("error");
			data = jsonObject.getString("data");
		}

	}

	public int getCode() {
		return code;
	}

	public LinkManInfor getLinkManInfor() {
		return linkManInfor;
	}

	public String getData() {
		return data;
	}

	public String getError() {
		return error;
	}

}
