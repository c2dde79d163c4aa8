/*
 * Account requests for the reside menu. Most methods forward their arguments unchanged to
 * LoginClient, and three pairs are aliases of one call: buildKey and getUploadKey,
 * fetchUploadToken and request, and getAuthCode and sendAuthCode. The other three methods build
 * their own requests. getAuthInfo sends a GET query, while changePayPassword and submitAuth post
 * UTF-8 JSON bodies through YuntuClient.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Account requests of the reside menu: codes, passwords, doctor verification and upload keys. Those
 * LoginClient already makes are handed on to it.
 */
public class HttpRequests {

    /**
     * Returns whatever LoginClient.getKey builds for this user and path; getUploadKey returns the
     * same result.
     */
    public static String buildKey(String userid, String path) {
        return LoginClient.getKey(userid, path);
    }

    public static String getUploadKey(String userid, String path) {
        return LoginClient.getKey(userid, path);
    }

    /**
     * LoginClient.getUpToken makes the request; request below makes the identical call.
     */
    public static void fetchUploadToken(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        LoginClient.getUpToken(handler, context, appid, tm);
    }

    public static void request(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        LoginClient.getUpToken(handler, context, appid, tm);
    }

    /**
     * code is passed to LoginClient.verify unchanged, and sendAuthCode makes the same call.
     */
    public static void getAuthCode(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, int code) {
        LoginClient.verify(handler, context, appid, tm, phone, code);
    }

    public static void sendAuthCode(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, int code) {
        LoginClient.verify(handler, context, appid, tm, phone, code);
    }

    public static void changePassword(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, String passwd, String vfcode) {
        // The phone number, the new password and the verification code are forwarded as they are;
        // LoginClient builds the request.
        LoginClient.resetPasswd(handler, context, appid, tm, phone, passwd, vfcode);
    }

    /**
     * The phone number and verification code travel in the query string of a GET, together with
     * appid and tm when they are set.
     */
    public static void getAuthInfo(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, String vfcode) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        // A null token is left out of the query by RequestParams.
        params.put("token", UserData.getInstance().getToken());
        params.put("phone", phone);
        params.put("vfcode", vfcode);
        YuntuClient.get(context, "/api/v1/myself/authentication", params, handler);
    }

    public static void changePayPassword(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, String passwd, String idcard, String vfcode) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("token", UserData.getInstance().getToken());
            jsonObject.put("phone", phone);
            jsonObject.put("passwd", passwd);
            jsonObject.put("idcard", idcard);
            jsonObject.put("vfcode", vfcode);
            // The body is sent as UTF-8 text with no JSON content type set.
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        YuntuClient.post(context, "/api/v1/myself/paypasswd", null, entity, handler);
    }

    public static void submitAuth(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String idfrontkey, String idbackkey, String licensefrontkey, String licensebackkey, int areacode, String hospitalname, String hospital) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("token", UserData.getInstance().getToken());
            jsonObject.put("idfrontkey", idfrontkey);
            jsonObject.put("idbackkey", idbackkey);
            // licensefrontkey is sent under the JSON name licensekey, while the back image keeps
            // its own name, licensebackkey.
            jsonObject.put("licensekey", licensefrontkey);
            jsonObject.put("licensebackkey", licensebackkey);
            jsonObject.put("areacode", areacode);
            jsonObject.put("hospitalname", hospitalname);
            jsonObject.put("hospital", hospital);
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        // The same path as getAuthInfo: that method reads it with GET, and this one writes it with
        // POST.
        YuntuClient.post(context, "/api/v1/myself/authentication", null, entity, handler);
    }
}
