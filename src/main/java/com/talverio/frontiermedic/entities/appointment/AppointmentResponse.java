/*
 * parse reads the reply's code, its error text and a data array of slots into the list.
 */
package com.talverio.frontiermedic.entities.appointment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The doctor's bookable time slots of a day. */
public class AppointmentResponse {
	private int code;
	private String message;
	private List<TimeSlot> appointments = new ArrayList<TimeSlot>();

	public void parse(JSONObject json) throws JSONException {
		code = json.getInt("code");
		// The message is read from the "error" key and is empty when that key is absent.
		message = json.optString("error");
		// A missing data array leaves the list empty instead of throwing. Inside each item, id,
		// starttime and endtime are required.
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				// The list is only appended to, so parsing twice into one instance repeats the
				// slots.
				appointments.add(new TimeSlot(item.getInt("id"), item.getString("starttime"), item.getString("endtime")));
			}
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<TimeSlot> getAppointments() {
		return appointments;
	}

	public static class TimeSlot {
		private int id;
		private String startTime;
		private String endTime;

		public TimeSlot(int id, String startTime, String endTime) {
			this.id = id;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public int getId() {
			return id;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
