/*
 * Wraps one follow-up patient's details. The outer parserData builds a Patient from the same JSON
 * object, so the patient keys sit at the top level of that object, not under a nested key. Only
 * "userid" is required; every other key falls back to an empty string or 0. Service and the tag
 * list are created only when their JSON is present, so getService and getTags return null when the
 * server leaves them out. Patient, Tag and Service all implement Serializable, so a Patient can be
 * serialized whole.
 */
package com.talverio.frontiermedic.entities.follow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A follow-up patient's details: profile, tags (used ones marked), note and bought service. */
public class PatientsDetailsData {
	private Patient patient;

	public void parserData(JSONObject jsonObject) throws JSONException {
		patient = new Patient();
		patient.parserData(jsonObject);
	}

	public Patient getPatient() {
		return patient;
	}

	public static class Patient implements Serializable {
		private int userId;
		private String name;
		private String avatar;
		private String city;
		private int gender;
		/**
		 * age is kept as the text the server sends rather than as a number, and it defaults to an
		 * empty string.
		 */
		private String age;
		private String remark;
		private String serviceText;
		private Service service;
		private List<Tag> tags;

		/**
		 * This method is package-private, so code outside the package reaches it only through
		 * PatientsDetailsData.parserData.
		 */
		void parserData(JSONObject jsonObject) throws JSONException {
			userId = jsonObject.getInt("userid");
			name = jsonObject.optString("name", "");
			avatar = jsonObject.optString("avatar", "");
			city = jsonObject.optString("city", "");
			gender = jsonObject.optInt("gender", 0);
			age = jsonObject.optString("age", "");
			remark = jsonObject.optString("remark", "");
			serviceText = jsonObject.optString("servicetext", "");
			JSONObject serviceObject = jsonObject.optJSONObject("service");
			if (serviceObject != null) {
				service = new Service();
				service.buyTime = serviceObject.optString("buytime", "");
				service.buyNum = serviceObject.optInt("buynum", 0);
			}
			JSONArray tagArray = jsonObject.optJSONArray("tags");
			// A missing "tags" leaves tags null, while an empty array gives an empty list; callers
			// must tell these two cases apart.
			if (tagArray != null) {
				tags = new ArrayList<Tag>();
				for (int i = 0; i < tagArray.length(); i++) {
					Tag tag = new Tag();
					// getJSONObject(i) runs once for each field, so every element must be an
					// object or the first call throws; the keys inside it are all optional.
					tag.tagId = tagArray.getJSONObject(i).optInt("tagid", 0);
					tag.name = tagArray.getJSONObject(i).optString("name", "");
					tag.used = tagArray.getJSONObject(i).optInt("used", 0);
					tags.add(tag);
				}
			}
		}

		public int getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getCity() {
			return city;
		}

		public int getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

		public String getRemark() {
			return remark;
		}

		public String getServiceText() {
			return serviceText;
		}

		public Service getService() {
			return service;
		}

		public List<Tag> getTags() {
			return tags;
		}

		public static class Tag implements Serializable {
			private int tagId;
			private String name;
			private int used;

			public int getTagId() {
				return tagId;
			}

			public String getName() {
				return name;
			}

			public int getUsed() {
				return used;
			}

			/**
			 * setUsed changes the flag on this object only; nothing in the shown code writes it
			 * back to JSON.
			 */
			public void setUsed(int used) {
				this.used = used;
			}
		}

		public static class Service implements Serializable {
			private String buyTime;
			private int buyNum;

			public String getBuyTime() {
				return buyTime;
			}

			public int getBuyNum() {
				return buyNum;
			}
		}
	}
}
