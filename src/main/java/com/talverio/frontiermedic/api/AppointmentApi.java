/*
 * Sends appointment and address requests in one of two shapes. Reads are GETs whose query comes
 * from params. Changes are POSTs whose JSON body starts from body and then gets the endpoint's own
 * fields. Both helpers follow one rule: appid is sent only when non-null, tm only when non-zero,
 * and the token always, with a fixed string used when UserData has none. Each method catches
 * JSONException and only prints it, so on that path nothing is posted and the handler is never
 * called.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the appointment endpoints (Constance.APPOINTMENT_*) and the doctor's addresses. GETs
 * carry query parameters, POSTs a JSON body; the token comes from UserData.
 */
public class AppointmentApi {

    /**
     * params and body must stay in step: they emit the same three fields, one as query parameters
     * and the other as JSON.
     */
    private static RequestParams params(String appid, int tm) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        if(token == null){
            token = "YOUR_DEFAULT_TOKEN";
        }
        params.put("token", token);
        return params;
    }

    /**
     * It declares JSONException instead of catching it, so each caller builds the whole body
     * inside one try and skips the post if any put fails.
     */
    private static JSONObject body(String appid, int tm) throws JSONException {
        JSONObject jsonObject = new JSONObject();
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
        return jsonObject;
    }

    /**
     * The JSON is sent as application/json with no extra headers.
     */
    private static void post(Context context, String path, JSONObject jsonObject, AsyncHttpResponseHandler handler) {
        StringEntity entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        YuntuClient.post(context, path, null, entity, handler);
    }

    //当月有预约的日期 (date: yyyy-MM-dd of the month)
    public static void requestMonthData(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String date) {
        RequestParams params = params(appid, tm);
        params.put("date", date);
        YuntuClient.get(context, Constance.APPOINTMENT_LISTING_URL, params, handler);
    }

    //指定日期各状态的预约
    public static void requestDayData(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String date) {
        RequestParams params = params(appid, tm);
        params.put("date", date);
        // Shares APPOINTMENT_PERDAY_LIST_URL with getConfirmedList; without a type, the whole day
        // is asked for.
        YuntuClient.get(context, Constance.APPOINTMENT_PERDAY_LIST_URL, params, handler);
    }

    //指定日期一种状态的预约列表
    public static void getConfirmedList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int type, String date) {
        RequestParams params = params(appid, tm);
        // Adding type narrows the day's appointments to one state.
        params.put("type", type);
        params.put("date", date);
        YuntuClient.get(context, Constance.APPOINTMENT_PERDAY_LIST_URL, params, handler);
    }

    //指定日期可预约的时间段
    public static void queryAppointments(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String date) {
        RequestParams params = params(appid, tm);
        params.put("date", date);
        // APPOINTMENT_INFO_URL serves this date query. With "/" and a subsid appended, it also
        // serves getAppointmentDetail and changeAppointmentTime.
        YuntuClient.get(context, Constance.APPOINTMENT_INFO_URL, params, handler);
    }

    //新增可预约的时间段 (yyyy-MM-dd HH:mm:ss)
    public static void createAppointment(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String startTime, String endTime) {
        try {
            JSONObject jsonObject = body(appid, tm);
            // Both times are sent as strings in the format given above; no check is made here that
            // start precedes end.
            jsonObject.put("starttime", startTime);
            jsonObject.put("endtime", endTime);
            post(context, Constance.APPOINTMENT_CREATE_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除可预约的时间段
    public static void deleteAppointment(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int id) {
        try {
            JSONObject jsonObject = body(appid, tm);
            // id names the open time slot to remove.
            jsonObject.put("id", id);
            post(context, Constance.APPOINTMENT_CLOSE_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //预约详情
    public static void getAppointmentDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int subsid) {
        // For example, subsid 42 requests APPOINTMENT_INFO_URL + "/42".
        YuntuClient.get(context, Constance.APPOINTMENT_INFO_URL + "/" + subsid, params(appid, tm), handler);
    }

    //拒绝预约
    public static void rejectAppointments(AsyncHttpResponseHandler handler, Context context, String appid, int tm, List subsids) {
        try {
            JSONObject jsonObject = body(appid, tm);
            // Every id in subsids gets state 1 in a single request. finishDiagnosis uses the same
            // endpoint with state 5.
            jsonObject.put("subsids", new JSONArray(subsids));
            jsonObject.put("state", 1);
            post(context, Constance.APPOINTMENT_ACTION_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //完成诊断
    public static void finishDiagnosis(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int subsid) {
        try {
            JSONObject jsonObject = body(appid, tm);
            // The single subsid is wrapped as a one-element array, because the action endpoint
            // takes a list of ids.
            jsonObject.put("subsids", new JSONArray().put(subsid));
            jsonObject.put("state", 5);
            post(context, Constance.APPOINTMENT_ACTION_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //修改预约时间 (yyyy-MM-dd HH:mm:ss)
    public static void changeAppointmentTime(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int subsid, String startTime, String endTime) {
        try {
            JSONObject jsonObject = body(appid, tm);
            jsonObject.put("starttime", startTime);
            jsonObject.put("endtime", endTime);
            // The new times are POSTed to the appointment's own detail path, the same path that
            // getAppointmentDetail reads.
            post(context, Constance.APPOINTMENT_INFO_URL + "/" + subsid, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //评价
    public static void evaluateAppointment(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int subsid, String content, int diagnoseNow, int rating) {
        try {
            JSONObject jsonObject = body(appid, tm);
            // Here the appointment id is sent under the singular key subsid, not as a subsids
            // list.
            jsonObject.put("subsid", subsid);
            jsonObject.put("content", content);
            // diagnoseNow and rating are sent as the integers given.
            jsonObject.put("diagnosenow", diagnoseNow);
            jsonObject.put("rating", rating);
            post(context, Constance.APPOINTMENT_APPRAISE_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //确认预约并选定地址
    public static void submitAddress(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int type, List subsids, int addressId) {
        try {
            JSONObject jsonObject = body(appid, tm);
            jsonObject.put("type", type);
            // Every listed appointment is confirmed at the one address addressId, with the given
            // type.
            jsonObject.put("subsids", new JSONArray(subsids));
            jsonObject.put("addressid", addressId);
            post(context, Constance.APPOINTMENT_ACCEPT_URL, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //地址列表
    public static void getAddressList(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        // The address endpoints are written out as literal paths instead of Constance constants.
        YuntuClient.get(context, "/api/v1/myself/address/listing", params(appid, tm), handler);
    }

    //新增地址
    public static void addAddress(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int type, String content, int isDefault) {
        try {
            JSONObject jsonObject = body(appid, tm);
            jsonObject.put("type", type);
            jsonObject.put("content", content);
            // isDefault is sent as an int flag.
            jsonObject.put("isdefault", isDefault);
            post(context, "/api/v1/myself/address", jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //修改地址
    public static void editAddress(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int addressId, String content) {
        try {
            JSONObject jsonObject = body(appid, tm);
            jsonObject.put("content", content);
            // Only content changes; the address id goes in the path.
            post(context, "/api/v1/myself/address/" + addressId, jsonObject, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除地址 (action "delete") 或设为默认地址 (action "default")
    public static void changeAddress(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int addressId, String action) {
        try {
            // action becomes the last path segment. For example, addressId 7 with "default" posts
            // to /api/v1/myself/address/7/default with a body of only appid, tm and token.
            post(context, "/api/v1/myself/address/" + addressId + "/" + action, body(appid, tm), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
