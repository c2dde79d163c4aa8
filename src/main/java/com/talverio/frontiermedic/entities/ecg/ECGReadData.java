/*
 * Parses a list response in which the numeric code decides the payload: either a JSON array of
 * ECGReadItem entries, each parsed by its own parserData, or an error string and a data string.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGReadData {
    private int code;
    private String error;
    private String data;
    private List<ECGReadItem> ecgItemList;

    public void parserData(JSONObject jsonObject) throws JSONException{
        code = jsonObject.getInt("code");
        // On success only ecgItemList is filled and error and data keep their earlier values; on
        // failure ecgItemList is left untouched, so getCode tells which side is valid.
        if(code == Constance.SUCCESS){
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            if(dataJsonArray != null){
                // A new list is made on every successful parse, so an empty array yields an empty
                // list rather than null.
                ecgItemList = new ArrayList<>();
                int length = dataJsonArray.length();
                for(int i = 0; i < length; i++){
                    JSONObject dataJsonObj = dataJsonArray.getJSONObject(i);
                    if(dataJsonObj != null){
                        ECGReadItem dataObj = new ECGReadItem();
                        dataObj.parserData(dataJsonObj);
                        ecgItemList.add(dataObj);
                    }
                }
            }

        }
        else {
            // Both keys are read with getString, so a failure response that lacks either one
            // throws JSONException.
            error = jsonObject.getString("error");
            data = jsonObject.getString("data");
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<ECGReadItem> getEcgItemList() {
        return ecgItemList;
    }

    public void setEcgItemList(List<ECGReadItem> ecgItemList) {
        this.ecgItemList = ecgItemList;
    }
}
