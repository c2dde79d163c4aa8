/*
 * Turns a list answer into a code, a message and a list of ECGOrderItem. The items are parsed only
 * when the code equals Constance.SUCCESS. For any other code the list stays empty and the message
 * read from "error" is all the caller gets.
 */
package com.talverio.frontiermedic.entities.ecg;

import com.talverio.frontiermedic.Constance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the doctor's ECG orders; other codes carry the server's message.
 */
public class OrderListResponse {
    private int code;
    private String message;
    private List<ECGOrderItem> items = new ArrayList<>();

    public void parse(JSONObject jsonObject) throws JSONException {
        code = jsonObject.getInt("code");
        message = jsonObject.optString("error");
        if (code == Constance.SUCCESS) {
            // On success "data" must be an array. An element missing a required key throws out of
            // parse, and items keeps only the elements added before it.
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                ECGOrderItem item = new ECGOrderItem();
                item.parserData(data.getJSONObject(i));
                items.add(item);
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ECGOrderItem> getItems() {
        return items;
    }
}
