/*
 * Holds one patient record parsed from JSON by parserData, with read-only getters for the stored
 * values.
 */
package com.talverio.frontiermedic.entities.ecg;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientUser {
    private int userid;
    private String name;
    private int age;
    private String avatar;
    private int gender;

    /**
     * Only userid and name are required and throw JSONException when missing; a missing age or
     * gender becomes 0 and a missing avatar becomes an empty string.
     */
    public void parserData(JSONObject jsonObject) throws JSONException{
        userid = jsonObject.getInt("userid");
        name = jsonObject.getString("name");
        age = jsonObject.optInt("age");
        avatar = jsonObject.optString("avatar");
        gender = jsonObject.optInt("gender");
    }

    public int getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }
}
