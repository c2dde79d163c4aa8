/*
 * Reads the answer to an order request. The code and error are always read; the prepay id and
 * package id are read only when the code is 10000. For any other code prepayId stays null and
 * packageId stays 0, so callers check getCode first.
 */
package com.talverio.frontiermedic.entities.ecg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WeChat order the server made for a payment: its prepay id and the price (package) it pays for.
 */
public class PrepayOrder {
    private int code;
    private String error;
    private String prepayId;
    private int packageId;

    public void parserData(JSONObject jsonObject) throws JSONException {
        code = jsonObject.getInt("code");
        error = jsonObject.optString("error");
        if (code == 10000) {
            // On code 10000, "data", "prepayid" and "packageid" are all required, so a missing one
            // throws.
            JSONObject data = jsonObject.getJSONObject("data");
            prepayId = data.getString("prepayid");
            packageId = data.getInt("packageid");
        }
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public int getPackageId() {
        return packageId;
    }
}
