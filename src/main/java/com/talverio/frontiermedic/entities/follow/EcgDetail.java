/*
 * Parses one follow-up ECG record from JSON in which every key is optional. A missing field never
 * throws; it leaves an empty string or an empty list in its place. The report sits two levels
 * deep, under result and then report. It is copied into the Result and Report objects created with
 * this object, so getResult().getReport() is never null. The lists start empty and are only
 * appended to.
 */
package com.talverio.frontiermedic.entities.follow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An instant ECG record of a follow-up: description, ECG pictures, tags and, once completed, the report. */
public class EcgDetail {
	private String completeTime;
	private String describe;
	private List<String> images = new ArrayList<String>();
	private List<String> tags = new ArrayList<String>();
	private Result result = new Result();

	public void parserData(JSONObject jsonObject) throws JSONException {
		completeTime = jsonObject.optString("completetime", "");
		describe = jsonObject.optString("content", "");
		JSONArray imgs = jsonObject.optJSONArray("imgs");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			images.add(imgs.getString(i));
		}
		JSONArray tagArray = jsonObject.optJSONArray("tags");
		for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
			tags.add(tagArray.getString(i));
		}
		JSONObject report = jsonObject.optJSONObject("result") != null
				? jsonObject.getJSONObject("result").optJSONObject("report") : null;
		if (report != null) {
			// parserData writes the Report's private fields directly, which Java allows because
			// Report is nested in this class.
			result.report.time = report.optString("time", "");
			result.report.content = report.optString("content", "");
		}
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public String getDescribe() {
		return describe;
	}

	public List<String> getImages() {
		return images;
	}

	public List<String> getTags() {
		return tags;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private Report report = new Report();

		public Report getReport() {
			return report;
		}
	}

	public static class Report {
		private String time = "";
		private String content = "";

		public String getTime() {
			return time;
		}

		public String getContent() {
			return content;
		}
	}
}
