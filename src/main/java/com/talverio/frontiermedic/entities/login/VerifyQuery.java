/*
 * Parses the reply to a verification query. On a success code it builds a DataObj from four image
 * URLs, a message, a hospital number and exactly three city codes. On any other code it keeps data
 * as a plain string. The outer class fills DataObj's private fields directly, and DataObj only
 * exposes getters.
 */
package com.talverio.frontiermedic.entities.login;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talverio.frontiermedic.Constance;

public class VerifyQuery {
	private int code;
	private String data;
	private String error;
	
	private DataObj dataObj;
	
	public void parserData(JSONObject jsonObj) throws JSONException{
		code = jsonObj.getInt("code");
		error = jsonObj.getString("error");
		
		// dataObj is assigned before its fields are read, so if a later key is missing, the
		// JSONException leaves a partly filled DataObj behind.
		if(code == Constance.SUCCESS) {
			JSONObject dataJsonObj = jsonObj.getJSONObject("data");
			
			dataObj = new DataObj();
			dataObj.idfronturl = dataJsonObj.getString("idfronturl");
			dataObj.idbackurl = dataJsonObj.getString("idbackurl");
			dataObj.idhandurl = dataJsonObj.getString("idhandurl");
			dataObj.idlicenseurl = dataJsonObj.getString("idlicenseurl");
			dataObj.msg = dataJsonObj.getString("msg");
			dataObj.hospital= dataJsonObj.getInt("hospital");
			
			JSONArray cityJsonArray = dataJsonObj.getJSONArray("citycode");
			// Reads exactly indices 0 to 2. A citycode array with two entries throws JSONException
			// at index 2, and entries past the third are ignored.
			for(int i=0; i < 3; i++) {
				dataObj.citycode[i] = cityJsonArray.getInt(i);
			}
		} else {
			data = jsonObj.getString("data");
		}
	}
	
	public int getCode() {
		return code;
	}
	
	public String getData() {
		return data;
	}
	
	public String getError() {
		return error;
	}
	
	
	public DataObj getDataObj() {
		return dataObj;
	}

	@Override
	public String toString() {
		return "VerifyQuery{" +
				"dataObj=" + dataObj +
				'}';
	}

	public static class DataObj {
		private String idfronturl;
		private String idbackurl;
		private String idhandurl;
		private String idlicenseurl;
		private String msg;

		/**
		 * Fixed at three slots to match the three values read in parserData.
		 */
		private int[] citycode = new int[3];
		private int hospital;
		
		public String getIdfronturl() {
			return idfronturl;
		}
		
		public String getIdbackurl() {
			return idbackurl;
		}
		
		public String getIdhandurl() {
			return idhandurl;
		}
		
		public String getIdlicenseurl() {
			return idlicenseurl;
		}

		public String getMsg() {
			return msg;
		}

		
		public int getHospital() {
			return hospital;
		}
		
		/**
		 * Returns the internal array itself, so changes made by a caller show up in this object.
		 */
		public int[] getCitycode() {
			return citycode;
		}

		@Override
		public String toString() {
			return "DataObj{" +
					"idfronturl='" + idfronturl + '\'' +
					", idbackurl='" + idbackurl + '\'' +
					", idhandurl='" + idhandurl + '\'' +
					", idlicenseurl='" + idlicenseurl + '\'' +
					", msg='" + msg + '\'' +
					", hospital=" + hospital +
					", citycode=" + Arrays.toString(citycode) +
					'}';
		}
	}
}
