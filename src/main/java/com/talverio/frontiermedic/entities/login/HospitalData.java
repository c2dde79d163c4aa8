/*
 * Reads a hospital-list answer whose "data" changes type with the code. The hospital list is built
 * only on Constance.SUCCESS. After a full parse only one of hospitals and data has a value.
 * Hospital.toString returns the bare name, so an adapter can show Hospital objects directly.
 */
package com.talverio.frontiermedic.entities.login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talverio.frontiermedic.Constance;

/**
 * hospitals of one area: code 10000 carries data as an array of {id, name}
 */
public class HospitalData {
	private int code;
	private String error;
	private String data;
	private List<Hospital> hospitals;

	/**
	 * Code 10000 reads data as an array into hospitals. Any other code reads data as a string, and
	 * hospitals stays null.
	 */
	public void parserData(JSONObject jsonObj) throws JSONException {
		code = jsonObj.getInt("code");
		// "error" is read with getString, unlike the optString used by other answers, so an answer
		// without it throws before data is read.
		error = jsonObj.getString("error");

		if(code == Constance.SUCCESS) {
			JSONArray dataJsonArray = jsonObj.getJSONArray("data");
			hospitals = new ArrayList<Hospital>();
			for(int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject obj = dataJsonArray.getJSONObject(i);
				// Each element needs an integer id and a name, or the parse throws and hospitals
				// keeps only the hospitals added so far.
				hospitals.add(new Hospital(obj.getInt("id"), obj.getString("name")));
			}
		} else {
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

	public List<Hospital> getHospitals() {
		return hospitals;
	}

	public static class Hospital {
		private int id;
		private String name;

		public Hospital(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		/**
		 * The hospital spinner shows this text.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
