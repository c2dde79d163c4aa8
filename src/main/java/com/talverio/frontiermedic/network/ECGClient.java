/*
 * Wraps the ECG endpoints as static calls; each one builds a request and hands it to YuntuClient
 * together with the caller's AsyncHttpResponseHandler. Read calls collect their fields into
 * RequestParams for YuntuClient.get. Write calls turn a JSONObject into a JSON StringEntity and
 * pass it, with the caller's headers, to YuntuClient.post. Nothing is stored here: every call
 * reads the current token from the UserData singleton when it runs and uses a fixed string when it
 * is null. A null appid or a zero int generally means the field is left out of the request.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talverio.frontiermedic.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGClient {

    //获取心电图诊断列表
    public static void getECGList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize){
        // Zero page or pagesize is left out rather than sent, so 0 asks for whatever the endpoint
        // does when the field is absent. For example, page=2 with pagesize=0 sends only page=2
        // alongside appid, tm and token.
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        // Only null triggers the fallback, so an empty stored token is sent as it is. LoginClient
        // also replaces empty strings.
        if(token == null){
            token = "YOUR_DEFAULT_TOKEN";
        }
        params.put("token", token);
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/ecg/listing",params,handler);
    }

    //获取会诊订单列表
    public static void getDoctorList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int code, int orderby,int page,int pagesize){
        // code and orderby follow the same zero-means-absent rule as paging, so a filter or sort
        // value of 0 can never be sent from here.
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
        if(code != 0) {
            params.put("code", code);
        }
        if(orderby != 0) {
            params.put("orderby", orderby);
        }
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/ecg/doctor/listing",params,handler);
    }

    //获取会诊历史列表
    public static void getDoctorHistoryList(AsyncHttpResponseHandler handler, Context context, String appid, int tm,int page,int pagesize){
        // Same parameter handling as getECGList, but on the history listing path and without any
        // filter fields.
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
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/ecg/history/listing",params,handler);
    }

    //获取心电图诊断详情
    public static void getECGDetails(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int id){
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

        // id is joined straight into the path, so id 15 gives /api/v1/ecg/15/info. It is not
        // checked, so 0 or a negative id still produces a request.
        YuntuClient.get(context, "/api/v1/ecg/" + id + "/info",params,handler);
    }

    //获取会诊订单详情
    public static void getECGUploadDetails(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int id){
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

        // Same as getECGDetails but under the doctor segment; id 15 gives
        // /api/v1/ecg/doctor/15/info.
        YuntuClient.get(context, "/api/v1/ecg/doctor/" + id + "/info",params,handler);
    }

    //病历上传
    public static void newECGUpload(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, String content, List<String> pictures) {
        // Unlike the GET calls, the fields travel in a JSON body, and the caller's header array is
        // forwarded to the post.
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
            jsonObject.put("content", content);
            JSONArray picJsonArray = new JSONArray();
            // pictures must be non-null. A NullPointerException here is not caught by the
            // JSONException handler, so it escapes before any request is made. An empty list is
            // sent as "pictures":[].
            for(int i = 0; i < pictures.size(); i ++ ) {
                picJsonArray.put(pictures.get(i));
            }
            jsonObject.put("pictures", picJsonArray);
            // ContentType.APPLICATION_JSON labels the body as application/json in UTF-8.
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            // On a JSONException the stack trace is printed and entity stays null, and the post
            // below still runs with it.
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/ecg/upload",header,entity,handler);
    }

    //签约
    public static void accept(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int id) {
        // The body carries only appid, tm and token; the record being accepted is named by id in
        // the path, e.g. /api/v1/ecg/7/accept.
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

            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/ecg/" + id + "/accept",header,entity,handler);
    }

    //诊断
    public static void diagnose(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid, int code, String content, List<Integer> tags ,int service) {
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
            // code is always sent, even when 0, whereas service is dropped when 0.
            jsonObject.put("code", code);
            jsonObject.put("token", token);
            jsonObject.put("content", content);
            if(service != 0) {
                jsonObject.put("service", service);
            }
            // tags is serialised by fastjson into a string before it is put, so the list [3,7]
            // arrives as "tags":"[3,7]", a string value. pictures in newECGUpload, by contrast, is
            // sent as a real JSON array.
            jsonObject.put("tags", JSON.toJSONString(tags));
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        // ecgid selects the record in the path, e.g. ecgid 12 posts to /api/v1/ecg/12/diagnose.
        YuntuClient.post(context,"/api/v1/ecg/" + ecgid + "/diagnose",header,entity,handler);
    }

    //锁定病例
    public static void lock(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid, int code) {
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
            // code is always included, so a 0 is sent explicitly, unlike tm.
            jsonObject.put("code", code);

            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/ecg/" + ecgid + "/lock",header,entity,handler);
    }

    //心电重新上传
    public static void reupload(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid) {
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
            // Unlike accept and lock, the record id goes in the body as ecgid and the path is
            // fixed.
            jsonObject.put("ecgid", ecgid);

            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/ecg/reupload",header,entity,handler);
    }

    //获取标签
    public static void getTags(AsyncHttpResponseHandler handler, Context context, String appid, int tm){
        // Sends only appid, tm and token, with no paging, so the whole tag listing comes back in
        // one response.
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

        YuntuClient.get(context, "/api/v1/ecg/tag/listing",params,handler);
    }

}
