/*
 * Doctor-friend requests for the group screens. Lookups are GETs on the MED_* paths, with params
 * supplying appid and tm when set plus the token. Search and the QR code hang off MED_INFOR_URL
 * with a suffix. changeFriendStatus is the only write: it posts a JSON body whose code chooses the
 * action.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.YuntuClient;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Doctor friend requests of the group screens: contacts, profile, search, friend request or accept, own QR code. */
public class HttpApi {

    private static RequestParams params(String appid, int tm) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        // A null token is dropped by RequestParams instead of being sent.
        params.put("token", UserData.getInstance().getToken());
        return params;
    }

    //获取医友列表
    public static void fetchContacts(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize) {
        RequestParams params = params(appid, tm);
        // page and pagesize are always sent, including 0.
        params.put("page", page);
        params.put("pagesize", pagesize);
        YuntuClient.get(context, Constance.MED_LINK_MAN_LIST_URL, params, handler);
    }

    //获取医友信息
    public static void getDoctorInfo(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int userid) {
        RequestParams params = params(appid, tm);
        params.put("userid", userid);
        YuntuClient.get(context, Constance.MED_INFOR_URL, params, handler);
    }

    //搜索医生
    public static void searchDoctors(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String keyword) {
        RequestParams params = params(appid, tm);
        // The keyword is sent as given; RequestParams does the URL encoding.
        params.put("keyword", keyword);
        YuntuClient.get(context, Constance.MED_INFOR_URL + "/search", params, handler);
    }

    //我的二维码
    public static void fetchMineQr(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        YuntuClient.get(context, Constance.MED_INFOR_URL + "/qrcode", params(appid, tm), handler);
    }

    //添加医友：code 1 请求，2 同意
    public static void changeFriendStatus(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int userid, int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("token", UserData.getInstance().getToken());
            jsonObject.put("userid", userid);
            // Both actions use the same endpoint and fields; only code changes.
            jsonObject.put("code", code);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        // Unlike HospitalApi's post, this body is labeled application/json.
        YuntuClient.post(context, Constance.MED_ADD_DEL_LIST_URL, null, new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON), handler);
    }
}
