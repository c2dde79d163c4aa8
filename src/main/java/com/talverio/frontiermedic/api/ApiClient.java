/*
 * Builds follow-up requests and hands them to YuntuClient, or to FollowClient for the
 * followed-patient list. GETs take their query from tokenParams. The two POSTs build the same
 * appid, tm and token fields into a JSON body by hand, then add their own fields. The patient or
 * consultation id is put into the request path, with a suffix such as "/info" or "/complete" after
 * it.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.FollowClient;
import com.talverio.frontiermedic.network.YuntuClient;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Follow-up record requests: a patient's courses and details, a course's record, the followed patients. */
public class ApiClient {

    /**
     * A null appid or a zero tm means absent, so that key is left out instead of being sent empty.
     * For example, tokenParams(null, 0) yields only the token.
     */
    private static RequestParams tokenParams(String appid, int tm) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        // With no token in UserData, a fixed string is sent in its place, so the request still
        // goes out and the server decides how to answer.
        if(token == null){
            token = "YOUR_DEFAULT_TOKEN";
        }
        params.put("token", token);
        return params;
    }

    //获取患者的病程列表
    public static void getCourseList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int patientid) {
        RequestParams params = tokenParams(appid, tm);
        params.put("patientid", patientid);
        // code is always 0 for this list.
        params.put("code", 0);
        YuntuClient.get(context, Constance.FOLLOW_PATIENT_COURSE_LIST, params, handler);
    }

    //获取患者详情
    public static void getPatientDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int patientid) {
        // The patient id goes into the path, and the query holds only appid, tm and the token.
        YuntuClient.get(context, "/api/v1/followup/patient/" + patientid + "/info", tokenParams(appid, tm), handler);
    }

    //保存患者的标签和备注
    public static void savePatientDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int patientid, List tags, String remark) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            String token = UserData.getInstance().getToken();
            if(token == null){
                token = "YOUR_DEFAULT_TOKEN";
            }
            jsonObject.put("token", token);
            // The elements of tags are copied into a JSON array next to the free-text remark.
            jsonObject.put("tags", new JSONArray(tags));
            jsonObject.put("remark", remark);
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same path as getPatientDetail, read with GET there and written with POST here.
        YuntuClient.post(context, "/api/v1/followup/patient/" + patientid + "/info", null, entity, handler);
    }

    //获取即时心电详情
    public static void getEcgDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int conid) {
        // getEcgDetail and getIllnessDetail request the same path. The only difference is that
        // getIllnessDetail sends no appid or tm.
        YuntuClient.get(context, Constance.FOLLOW_PATIENT_COURSE_INFOR + conid + "/info", tokenParams(appid, tm), handler);
    }

    //获取图文咨询详情
    public static void getIllnessDetail(AsyncHttpResponseHandler handler, Context context, int conid) {
        YuntuClient.get(context, Constance.FOLLOW_PATIENT_COURSE_INFOR + conid + "/info", tokenParams(null, 0), handler);
    }

    //结束问诊
    public static void completeConsult(AsyncHttpResponseHandler handler, Context context, int conid) {
        // The body holds only the token; the consultation id travels in the path.
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            String token = UserData.getInstance().getToken();
            if(token == null){
                token = "YOUR_DEFAULT_TOKEN";
            }
            jsonObject.put("token", token);
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YuntuClient.post(context, Constance.FOLLOW_PATIENT_COURSE_INFOR_CHAT_LIST + conid + "/complete", null, entity, handler);
    }

    //获取关注的患者列表
    public static void getFollowContacts(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int code, String filtercode, String filtervalue, int page, int pagesize) {
        // All arguments are forwarded unchanged; this class adds nothing to the request.
        FollowClient.getFollowLinkList(handler, context, appid, tm, code, filtercode, filtervalue, page, pagesize);
    }
}
