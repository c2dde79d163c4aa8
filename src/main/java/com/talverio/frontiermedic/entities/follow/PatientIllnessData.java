/*
 * Parses a response that lists consultations. If code matches Constance.SUCCESS, each data element
 * is parsed into a PatientIllness. Any other code stores the error and data strings instead. The
 * list is null unless the success branch ran.
 */
package com.talverio.frontiermedic.entities.follow;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientIllnessData {

	private int code;
	private List<PatientIllness> patientIllnesses;
	private String error;
	private String data;

	public void parserData(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getInt("code");
		if (code == Constance.SUCCESS) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray != null) {
				patientIllnesses = new ArrayList<PatientIllness>();
				// A non-object element, or an element without imgs, throws out of the loop. The
				// list keeps the entries parsed before that element.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					if (job != null) {
						PatientIllness patientIllness = new PatientIllness();
						patientIllness.parserData(job);
						patientIllnesses.add(patientIllness);
					}
				}
			}
		} else {
			// Both error and data must be present, or getString throws.
			error = jsonObject.getString("error");
			data = jsonObject.getString("data");
		}
	}

	public int getCode() {
		return code;
	}

	public List<PatientIllness> getPatientIllnesses() {
		return patientIllnesses;
	}

	public String getData() {
		return data;
	}

	public String getError() {
		return error;
	}

}
