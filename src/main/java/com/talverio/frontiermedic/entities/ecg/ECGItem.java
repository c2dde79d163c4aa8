/*
 * Reads one ECG entry from JSON together with its patient, which is built as a PatientUser from
 * the nested "user" object; the getters then return what parserData stored.
 */
package com.talverio.frontiermedic.entities.ecg;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGItem {
    private int ecgid;
    private String uploadtime;
    private String createtime;
    private String content;
    private int imgcount;
    private int status;
    private double price;

    /**
     * The required keys ecgid, content and imgcount throw JSONException when missing, while the
     * opt calls fall back: uploadtime and createtime become an empty string, status becomes 0 and
     * price becomes NaN.
     */
    public void parserData(JSONObject jsonObject) throws JSONException{
        ecgid = jsonObject.getInt("ecgid");
        uploadtime = jsonObject.optString("uploadtime");
        createtime = jsonObject.optString("createtime");
        content = jsonObject.getString("content");
        imgcount = jsonObject.getInt("imgcount");
        status = jsonObject.optInt("status");
        price = jsonObject.optDouble("price");

        // A missing "user" object throws here, after the scalar fields are already set, so
        // patientUser is not replaced.
        JSONObject patientUserJsonObj = jsonObject.getJSONObject("user");
        patientUser = new PatientUser();
        patientUser.parserData(patientUserJsonObj);

    }

    private PatientUser patientUser;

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

    public PatientUser getPatientUser() {
        return patientUser;
    }

    public String getCreatetime() {
        return createtime;
    }

    public double getPrice() {
        return price;
    }
}
