package com.talverio.frontiermedic.entities.ecg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the ECG lists: the ECG and the user who uploaded it.
 */
public class ECGReadItem {
    private int ecgid;
    private String uploadtime;
    private String content;
    private int imgcount;
    private int status;
    private User user;

    public void parserData(JSONObject jsonObject) throws JSONException{
        ecgid = jsonObject.getInt("ecgid");
        uploadtime = jsonObject.optString("uploadtime");
        content = jsonObject.getString("content");
        imgcount = jsonObject.getInt("imgcount");
        status = jsonObject.optInt("status");

        JSONObject userJsonObj = jsonObject.getJSONObject("user");
        user = new User();
        user.parserData(userJsonObj);
    }

    public int getEcgid() {
        return ecgid;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public String getContent() {
        return content;
    }

    public int getImgcount() {
        return imgcount;
    }

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public class User{
        private int role;
        private String name;
        private String avatar;
        private String city;

        public void parserData(JSONObject jsonObject) throws JSONException{
            role = jsonObject.optInt("role");
            name = jsonObject.getString("name");
            avatar = jsonObject.optString("avatar");
            city = jsonObject.optString("city");
        }

        public int getRole() {
            return role;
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
    }
}
