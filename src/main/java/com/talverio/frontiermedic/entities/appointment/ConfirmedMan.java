/*
 * Built from a JSON list item for the server fields. remark, confirmState and confirmFlag start as
 * null and 0 and are set later through the setters. It is Parcelable so it can be carried in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must handle the same eight fields in
 * the same order; a mismatch would shift values into the wrong fields.
 */
package com.talverio.frontiermedic.entities.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** One booking of a day's list: who, when, and the list's own marks (period remark, selection). */
public class ConfirmedMan implements Parcelable {
	private int subsId;
	private String name;
	private String startTime;
	private String endTime;
	private int acceptState;
	private String remark;
	private int confirmState;
	private int confirmFlag;

	/**
	 * Uses opt lookups, so missing keys give 0 or an empty string and never throw. The three local
	 * fields are not in the JSON.
	 */
	public ConfirmedMan(JSONObject json) {
		subsId = json.optInt("subsid");
		name = json.optString("name");
		startTime = json.optString("starttime");
		endTime = json.optString("endtime");
		acceptState = json.optInt("acceptstate");
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	private ConfirmedMan(Parcel in) {
		subsId = in.readInt();
		name = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		acceptState = in.readInt();
		remark = in.readString();
		confirmState = in.readInt();
		confirmFlag = in.readInt();
	}

	/**
	 * Android finds CREATOR by this exact name when rebuilding instances from a Parcel.
	 */
	public static final Creator<ConfirmedMan> CREATOR = new Creator<ConfirmedMan>() {
		@Override
		public ConfirmedMan createFromParcel(Parcel in) {
			return new ConfirmedMan(in);
		}

		@Override
		public ConfirmedMan[] newArray(int size) {
			return new ConfirmedMan[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(subsId);
		dest.writeString(name);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(acceptState);
		// remark may still be null here; Parcel writes null strings and reads them back as null.
		dest.writeString(remark);
		dest.writeInt(confirmState);
		dest.writeInt(confirmFlag);
	}

	public int getSubsId() {
		return subsId;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * The start and end times can be replaced after parsing.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getAcceptState() {
		return acceptState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getConfirmState() {
		return confirmState;
	}

	public void setConfirmState(int confirmState) {
		this.confirmState = confirmState;
	}

	public int getConfirmFlag() {
		return confirmFlag;
	}

	public void setConfirmFlag(int confirmFlag) {
		this.confirmFlag = confirmFlag;
	}
}
