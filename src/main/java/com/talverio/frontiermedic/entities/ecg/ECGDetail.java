/*
 * parserData reads the code and, only on success, builds a DataObj from the data object. DataObj
 * holds the content, the upload time, a PatientUser parsed from user, and the image URLs. On any
 * other code dataObj is left untouched, so callers must check the code first. Missing required
 * keys throw JSONException.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code 10000 carries a "data" object parsed into DataObj: the ECG to read and its patient.
 */
public class ECGDetail {
    private int code;
    private DataObj dataObj;

    /**
     * Every key read here is required; imgs must be an array, though it may be empty.
     */
    public static class DataObj{
        private String content;
        private String uploadtime;
        private PatientUser user;
        private List<String> imgs;

        public void parserData(JSONObject jsonObject) throws JSONException{
            content = jsonObject.getString("content");
            uploadtime = jsonObject.getString("uploadtime");
            user = new PatientUser();
            user.parserData(jsonObject.getJSONObject("user"));
            JSONArray imgsJsonArray = jsonObject.getJSONArray("imgs");
            int length = imgsJsonArray.length();
            // A fresh list is made on each parse, so parsing again replaces the images instead of
            // appending to them.
            imgs = new ArrayList<>();
            for(int i = 0; i < length; i++){
                imgs.add(imgsJsonArray.getString(i));
            }
        }

        public String getContent() {
            return content;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public PatientUser getUser() {
            return user;
        }

        public List<String> getImgs() {
            return imgs;
        }
    }

    public void parserData(JSONObject jsonObject) throws JSONException{
        code = jsonObject.getInt("code");
        // A code other than success leaves dataObj null on a new instance, or keeps whatever an
        // earlier successful parse stored.
        if(code == Constance.SUCCESS){
            dataObj = new DataObj();
            dataObj.parserData(jsonObject.getJSONObject("data"));
        }
    }

    public int getCode() {
        return code;
    }

    public DataObj getDataObj() {
        return dataObj;
    }
}
