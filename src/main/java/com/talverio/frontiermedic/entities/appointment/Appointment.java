/*
 * The constructor parses one booking object into its state plus three nested holders, Patient,
 * Time and Condition, whose private fields it writes directly. Required keys are read with get and
 * throw JSONException when missing or of the wrong type. Those are state; the patient, time and
 * condition objects; both times; and the images and tags arrays. The other keys use opt and fall
 * back to 0 or an empty string.
 */
package com.talverio.frontiermedic.entities.appointment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One booking in full: patient, state, time and the patient's condition. */
public class Appointment {
	private int state;
	private String evaluation;
	private String lastDiagnoseTime;
	/**
	 * The holders are created with the object so the constructor can fill them; the getters never
	 * return null.
	 */
	private Patient patient = new Patient();
	private Time time = new Time();
	private Condition condition = new Condition();

	public Appointment(JSONObject json) throws JSONException {
		// state has no default: a missing or non-numeric value fails the whole parse.
		state = json.getInt("state");
		evaluation = json.optString("evaluation");
		lastDiagnoseTime = json.optString("lastdiagnosetime");
		// Fields missing inside patient default to an empty string or 0; only the patient object
		// itself is required.
		JSONObject p = json.getJSONObject("patient");
		patient.name = p.optString("name");
		patient.sex = p.optInt("sex");
		patient.age = p.optInt("age");
		patient.city = p.optString("city");
		patient.avatar = p.optString("avatar");
		JSONObject t = json.getJSONObject("time");
		// Both times are required strings; a missing one throws.
		time.startTime = t.getString("starttime");
		time.endTime = t.getString("endtime");
		JSONObject c = json.getJSONObject("condition");
		condition.illness = c.optString("illness");
		condition.description = c.optString("description");
		// Both arrays must be present, though an empty array is fine and leaves its list empty.
		JSONArray images = c.getJSONArray("images");
		for (int i = 0; i < images.length(); i++) {
			condition.images.add(images.getString(i));
		}
		JSONArray tags = c.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			condition.tags.add(tags.getString(i));
		}
	}

	public int getState() {
		return state;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public String getLastDiagnoseTime() {
		return lastDiagnoseTime;
	}

	public Patient getPatient() {
		return patient;
	}

	public Time getTime() {
		return time;
	}

	public Condition getCondition() {
		return condition;
	}

	/**
	 * Has no setters. The outer constructor writes these private fields, which Java allows between
	 * a nested class and its outer class.
	 */
	public static class Patient {
		private String name;
		private int sex;
		private int age;
		private String city;
		private String avatar;

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}

		public String getCity() {
			return city;
		}

		public String getAvatar() {
			return avatar;
		}
	}

	public static class Time {
		private String startTime;
		private String endTime;

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}

	public static class Condition {
		private String illness;
		private String description;
		/**
		 * The getters return these lists as they are, so a caller that changes a list changes this
		 * booking.
		 */
		private List<String> images = new ArrayList<String>();
		private List<String> tags = new ArrayList<String>();

		public String getIllness() {
			return illness;
		}

		public String getDescription() {
			return description;
		}

		public List<String> getImages() {
			return images;
		}

		public List<String> getTags() {
			return tags;
		}
	}
}
