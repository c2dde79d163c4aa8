/*
 * Builds GET requests for the follow-up endpoints. Each call collects appid, tm, the token and its
 * own filters into RequestParams and passes them, with the caller's handler, to YuntuClient.get.
 * Nothing is kept between calls; the token is read from UserData each time.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;
import android.text.TextUtils;

import com.talverio.frontiermedic.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Like ECGClient, every method here sends tm only when it is non-zero. The token falls back to a
 * fixed string when none is stored.
 */
public class FollowClient {

    //获取随访消息列表
    public static void getFollowChatList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page,int pagesize){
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

        // page and pagesize are dropped when 0, so the endpoint's own paging applies when none is
        // given.
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }
        YuntuClient.get(context, "/api/v1/followup/listing",params,handler);
    }

    //获取随访管理列表
    public static void getFollowLinkList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int code, String filtercode,String filtervalue, int page,int pagesize){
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
        // code is always sent, even when 0, while page and pagesize are dropped at 0.
        params.put("code", code);
        // TextUtils.isEmpty treats null and "" alike, so either value leaves filtercode out.
        // filtervalue is checked on its own, so one can be sent without the other.
        if(!TextUtils.isEmpty(filtercode)) {
            params.put("filtercode", filtercode);
        }
        if(!TextUtils.isEmpty(filtervalue)) {
            params.put("filtervalue", filtervalue);
        }
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/followup/patient/listing",params,handler);
    }

    //获取随访计划表
    public static void getFollowIllnessList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int patientid, int code, int orderby,int filterby,int page,int pagesize){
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
        // patientid and code are always sent, so patientid 0 still goes out as patientid=0.
        // orderby and filterby appear only when non-zero.
        params.put("patientid", patientid);
        params.put("code",code);

        if(orderby != 0) {
            params.put("orderby", orderby);
        }
        if(filterby != 0) {
            params.put("filterby", filterby);
        }

        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/followup/course/listing",params,handler);
    }

    //获取患者详情
    public static void getPatientInfor(AsyncHttpResponseHandler handler, Context context, String appid, int tm,int conid){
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
        // conid is placed in the path, e.g. conid 9 gives /api/v1/followup/message/9/info. Only
        // the auth fields travel as parameters.
        YuntuClient.get(context, "/api/v1/followup/message/" + conid + "/info",params,handler);
    }
}
