/*
 * Parses a contact list response. If code matches Constance.SUCCESS, each data element becomes a
 * LinkMan. Any other code stores the error and data strings. linkMans is null unless the success
 * branch ran, and namePY and sortLetters on each entry still need setting afterwards.
 */
package com.talverio.frontiermedic.entities.group;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkManData {

	private int code;
	private String error;
	private String data;
	private List<LinkMan> linkMans;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		if (code == Constance.SUCCESS) {
			JSONArray dataJsonArray = jsonObject.getJSONArray("data");
			if (dataJsonArray != null) {
				linkMans = new ArrayList<LinkMan>();
				int length = dataJsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject dataJsonObj = dataJsonArray.getJSONObject(i);
					// An element without userid makes LinkMan.parserData throw. The exception ends
					// the loop and leaves a partial linkMans list.
					if (dataJsonObj != null) {
						LinkMan dataObj = new LinkMan();
						dataObj.parserData(dataJsonObj);
						linkMans.add(dataObj);
					}
				}
			}

		} else {
			// Both strings are required on failure, or getString throws.
			error = jsonObject.getString("error");
			data = jsonObject.getString("data");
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

	public List<LinkMan> getLinkMans() {
		return linkMans;
	}

}
