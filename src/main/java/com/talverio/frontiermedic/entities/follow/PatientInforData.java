/*
 * Wraps a response that carries a single object. A success code sends the data object into
 * PatientInfor.parserData. Any other code stores the error and data strings, and patientInfor
 * stays null.
 */
package com.talverio.frontiermedic.entities.follow;

import com.talverio.frontiermedic.Constance;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInforData {

	private int code;
	private PatientInfor patientInfor;
	private String error;
	private String data;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		if (code == Constance.SUCCESS) {
			// On success, data must be a JSON object. getJSONObject throws if data is an array or
			// is missing.
			JSONObject job = jsonObject.getJSONObject("data");
			if (job != null) {
				patientInfor = new PatientInfor();
				patientInfor.parserData(job);
			}
		} else {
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

	public PatientInfor getPatientInfor() {
		return patientInfor;
	}

}
