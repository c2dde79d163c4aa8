/*
 * Parses the detail response for one uploaded ECG. On success the data object is handed to
 * DataObj.parserData, which reads the record, an optional info block holding a result text and a
 * Doctor, the price and the image list. On failure the error and data strings are kept instead.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGUploadDetail {
    private int code;
    private String error;
    private String data;
    private DataObj dataObj;

    /**
     * Declared static, so it can be created without an ECGUploadDetail instance.
     */
    public static class DataObj{
        private String content;
        private int ecgid;
        private String uploadtime;
        private String result;
        private Doctor doctor;
        private Double price;
        private List<String> imgs;

        public void parserData(JSONObject jsonObject) throws JSONException{
            content = jsonObject.getString("content");
            ecgid = jsonObject.getInt("ecgid");
            uploadtime = jsonObject.getString("uploadtime");
            // info is optional, and when it is absent result and doctor stay null; when it is
            // present, both result and doctor are required, and a missing one throws
            // JSONException.
            JSONObject infoJsonObj = jsonObject.optJSONObject("info");
            if(infoJsonObj != null){
                result = infoJsonObj.getString("result");
                JSONObject doctorJsonObj = infoJsonObj.getJSONObject("doctor");
                if(doctorJsonObj != null){
                    doctor = new Doctor();
                    doctor.parserData(doctorJsonObj);
                }
            }
            // Read after info, so price and imgs are set only if the info block parsed without
            // error.
            price = jsonObject.getDouble("price");
            JSONArray imgsJsonArray = jsonObject.getJSONArray("imgs");
            int length = imgsJsonArray.length();
            imgs = new ArrayList<>();
            for(int i = 0; i < length; i++){
                // Each array element is cast to String, so a number or an object inside imgs
                // raises ClassCastException rather than JSONException.
                String img = (String)imgsJsonArray.get(i);
                imgs.add(img);
            }
        }

        public String getContent() {
            return content;
        }

        public int getEcgid() {
            return ecgid;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public Doctor getDoctor() {
            return doctor;
        }

        public Double getPrice() {
            return price;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public String getResult() {
            return result;
        }
    }



    public void parserData(JSONObject jsonObject) throws JSONException{
        code = jsonObject.getInt("code");
        // dataObj is created only on success; on failure, getDataObj returns whatever was set
        // before, which is null on a new instance.
        if(code == Constance.SUCCESS){
            JSONObject dataJsonObj = jsonObject.getJSONObject("data");
            if(dataJsonObj != null){
                dataObj = new DataObj();
                dataObj.parserData(dataJsonObj);
            }
        }
        else {
            error = jsonObject.getString("error");
            data = jsonObject.getString("data");
        }


    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getData() {
        return data;
    }

    public DataObj getDataObj() {
        return dataObj;
    }
}
