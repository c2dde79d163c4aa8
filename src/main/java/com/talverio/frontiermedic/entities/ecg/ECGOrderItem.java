/*
 * Holds one ECG order parsed from a server JSON object; parserData fills every field in one pass,
 * and the getters return nothing useful until it has run. The keys ecgid, status and content and
 * the user's userid and name are required, so a missing one throws JSONException. The upload time,
 * the pictures and the user's avatar, role and city fall back to empty values or 0.
 * OrderListResponse builds one of these for each element of its data array.
 */
package com.talverio.frontiermedic.entities.ecg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the doctor's ECG orders: the ECG he took for reading (status 3) or read (status 4), and
 * the user who uploaded it.
 */
public class ECGOrderItem {
    private int ecgId;
    private int status;
    private String content;
    private String createTime;
    /**
     * images starts empty and parserData only appends to it, so parsing into the same object twice
     * doubles the pictures.
     */
    private List<String> images = new ArrayList<>();
    private int userId;
    private String userName;
    private String avatar;
    private int userType;
    private String location;

    public void parserData(JSONObject jsonObject) throws JSONException {
        ecgId = jsonObject.getInt("ecgid");
        status = jsonObject.getInt("status");
        content = jsonObject.getString("content");
        createTime = jsonObject.optString("uploadtime");
        JSONArray imgs = jsonObject.optJSONArray("imgs");
        // The null check sits in the loop condition, so a missing or non-array "imgs" leaves
        // images empty instead of throwing.
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            images.add(imgs.getString(i));
        }
        JSONObject user = jsonObject.getJSONObject("user");
        userId = user.getInt("userid");
        userName = user.getString("name");
        avatar = user.optString("avatar");
        // optInt gives 0 when "role" is absent, so a missing role reads as 0.
        userType = user.optInt("role");
        location = user.optString("city");
    }

    public int getEcgId() {
        return ecgId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        // Only status 4 shows the finished text; 3 and any other value show as still being read.
        return status == 4 ? "已完成" : "解读中";
    }

    public int getDiagnoseType() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<String> getImages() {
        return images;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserType() {
        return userType;
    }

    public String getLocation() {
        return location;
    }

    public int getAge() {
        return 0;
    }

    public int getSex() {
        return 0;
    }

    public String getLevel() {
        return "";
    }

    public String getHospital() {
        return "";
    }

    @Override
    public String toString() {
        return "ECGOrderItem{ecgId=" + ecgId + ", status=" + status + ", content=" + content + "}";
    }
}
