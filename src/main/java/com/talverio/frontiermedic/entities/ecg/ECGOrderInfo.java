/*
 * parserData reads the code and the error text and, only when the code is success, a Detail.
 * Detail collects the ECG content, a status line built from the upload time, the image list, the
 * uploader's profile from user, and the result and accept time. Callers must check the code, since
 * a failed parse leaves detail null on a new instance. A Detail is rebuilt on each successful
 * parse, so old images are not carried over.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ECG order as its reading doctor sees it: the ECG, its uploader and, once read, the result.
 */
public class ECGOrderInfo {
    private int code;
    private String error;
    private Detail detail;

    public void parserData(JSONObject jsonObject) throws JSONException {
        code = jsonObject.getInt("code");
        // The error text is optional and empty when absent; it is read whatever the code is.
        error = jsonObject.optString("error");
        if (code == Constance.SUCCESS) {
            detail = new Detail();
            detail.parserData(jsonObject.getJSONObject("data"));
        }
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        private String content;
        private String statusText;
        /**
         * These start empty, and parserData overwrites them with optString, which also gives an
         * empty string for missing keys. So after a parse they are never null, only empty until
         * the ECG is read.
         */
        private String suggest = "";
        private String completeTime = "";
        private String avatarUrl;
        private int userType;
        private String name;
        private String level;
        private String hospital;
        private String location;
        private int sex;
        private int age;
        private List<String> reasons = new ArrayList<>();
        private ArrayList<String> images = new ArrayList<>();

        public void parserData(JSONObject jsonObject) throws JSONException {
            // content, uploadtime, imgs and user are required; any of them missing throws, and
            // detail keeps what was filled before the throw.
            content = jsonObject.getString("content");
            // A fixed label is put in front of the time, so the getter returns display text rather
            // than the raw upload time.
            statusText = "上传时间：" + jsonObject.getString("uploadtime");
            JSONArray imgs = jsonObject.getJSONArray("imgs");
            for (int i = 0; i < imgs.length(); i++) {
                // Appends to the list made with this Detail, so calling parserData twice on the
                // same Detail repeats the images.
                images.add(imgs.getString(i));
            }
            // the uploader; result and accepttime come once the ECG is read
            JSONObject user = jsonObject.getJSONObject("user");
            avatarUrl = user.optString("avatar");
            // role falls back to 0 when missing.
            userType = user.optInt("role");
            // name is the only required field inside user; the others fall back to 0 or an empty
            // string.
            name = user.getString("name");
            level = user.optString("level");
            hospital = user.optString("hospital");
            location = user.optString("city");
            sex = user.optInt("sex");
            age = user.optInt("age");
            // result and accepttime are read from the top-level data object, not from user.
            suggest = jsonObject.optString("result");
            completeTime = jsonObject.optString("accepttime");
        }

        public String getContent() {
            return content;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getSuggest() {
            return suggest;
        }

        public String getCompleteTime() {
            return completeTime;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getUserType() {
            return userType;
        }

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getHospital() {
            return hospital;
        }

        public String getLocation() {
            return location;
        }

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public List<String> getReasons() {
            return reasons;
        }

        public List<String> getImages() {
            return images;
        }
    }
}
