/*
 * Carries one row of an ECG list, built either from server JSON through parserData or by hand
 * through the setters. parserData sets only ecgid, upload time, content, picture count, status and
 * the user. Images, diagnose type, status text and create time come only from setters. The inner
 * User is a non-static inner class, so each User is created through, and tied to, the ECGReadItem
 * that parses it. Both classes implement Serializable, so a whole row, user included, can be
 * written with Java serialization.
 */
package com.talverio.frontiermedic.entities.ecg;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the ECG lists: the ECG and the user who uploaded it.
 */
public class ECGReadItem implements Serializable {
    private int ecgid;
    private String uploadtime;
    private String content;
    private int imgcount;
    private int status;
    private User user;
    private List<String> images;
    private int diagnoseType;
    private String statusText;
    private String createTime;

    public void parserData(JSONObject jsonObject) throws JSONException{
        ecgid = jsonObject.getInt("ecgid");
        uploadtime = jsonObject.optString("uploadtime");
        content = jsonObject.getString("content");
        // imgcount is required (getInt) while status uses optInt, so a row without "status" parses
        // with status 0, but one without "imgcount" throws.
        imgcount = jsonObject.getInt("imgcount");
        status = jsonObject.optInt("status");

        // "user" must be present and be an object, or getJSONObject throws; the fields read before
        // this point keep their new values.
        JSONObject userJsonObj = jsonObject.getJSONObject("user");
        user = new User();
        // The new User is assigned before its own parse runs, so a failure inside User.parserData
        // still leaves user set but partly filled.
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

    public void setEcgId(int ecgid) {
        this.ecgid = ecgid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setDiagnoseType(int diagnoseType) {
        this.diagnoseType = diagnoseType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Only role, name, avatar and city come from JSON; userId, age, sex, level, hospital and
     * location are filled only through the setters.
     */
    public class User implements Serializable {
        private int role;
        private String name;
        private String avatar;
        private String city;
        private int userId;
        private int age;
        private int sex;
        private String level;
        private String hospital;
        private String location;

        public void parserData(JSONObject jsonObject) throws JSONException{
            role = jsonObject.optInt("role");
            // name is the one required user key; every other key falls back to 0 or an empty
            // string.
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
    
        /**
         * getType and setType read and write the same role field, so role and type are two names
         * for one value.
         */
        public int getType() {
            return role;
        }

        public void setType(int type) {
            this.role = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }
}
