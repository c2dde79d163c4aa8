/*
 * Holds one doctor record read from a JSON object by parserData, after which the getters return
 * the stored values; there are no setters, so parserData is the only way to fill it.
 */
package com.talverio.frontiermedic.entities.ecg;

import org.json.JSONException;
import org.json.JSONObject;

public class Doctor {
    private String accepttime;
    private String level;
    private String avatar;
    private String name;
    private String hospital;
    private int readnum;
    private int userid;

    /**
     * Every field uses a strict getter, so a missing key, or a readnum or userid that getInt
     * cannot convert, throws JSONException and may leave the earlier fields already assigned.
     */
    public void parserData(JSONObject jsonObject) throws JSONException{
        accepttime = jsonObject.getString("accepttime");
        level = jsonObject.getString("level");
        avatar = jsonObject.getString("avatar");
        name = jsonObject.getString("name");
        hospital = jsonObject.getString("hospital");
        readnum = jsonObject.getInt("readnum");
        userid = jsonObject.getInt("userid");
    }


    public String getAccepttime() {
        return accepttime;
    }

    public String getLevel() {
        return level;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getHospital() {
        return hospital;
    }

    public int getReadnum() {
        return readnum;
    }

    public int getUserid() {
        return userid;
    }
}
