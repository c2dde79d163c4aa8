/*
 * Sends account calls to the backend: phone verification, sign-up, sign-in, password reset, an
 * authentication apply and query, and hospital and upload-token lookups. POST calls serialise a
 * JSONObject into a StringEntity and call YuntuClient.post with no extra headers. GET calls fill
 * RequestParams for YuntuClient.get. getKey only builds a string and makes no request. verify,
 * signup, signin and resetPasswd send no token; the other requests read it from UserData and use a
 * fixed string when it is null or empty.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;

import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.tools.ToolLog;
import com.talverio.frontiermedic.tools.ToolString;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient {


    /**
     * The post is issued inside the try, so if building the JSON throws, no request is sent and
     * the handler is never called.
     */
    public static void verify(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, int code) {
        JSONObject jsonObject = new JSONObject();
        try {

            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);

            ToolLog.d("Activity","json "+jsonObject.toString());
            // This constructor labels the body as text/plain in UTF-8, not application/json as in
            // ECGClient.
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            YuntuClient.post(context, "/api/v1/user/verify",null,entity,handler);

        }
        catch(JSONException e){
            e.printStackTrace();
        }

    }

    public static void signup(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, String passwd,int role, String vfcode) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("phone", phone);
            jsonObject.put("passwd", passwd);
            // role is sent exactly as given, including 0; it is not subject to the
            // zero-means-absent rule applied to tm.
            jsonObject.put("role",role);
            jsonObject.put("vfcode",vfcode);

            // password and verification code are kept out of the log
            ToolLog.d("Activity","json signup phone "+phone+" role "+role);
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            YuntuClient.post(context, "/api/v1/user/signup",null,entity,handler);

        }
        catch(JSONException e){
            e.printStackTrace();
        }

    }

    public static void signin(AsyncHttpResponseHandler handler, Context context,String appid, int tm, String phone, String passwd){
        JSONObject jsonObject = new JSONObject();
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            jsonObject.put("phone",phone);
            jsonObject.put("passwd",passwd);

            // The one-argument StringEntity uses the library's default charset and content type
            // rather than UTF-8. It can throw UnsupportedEncodingException, which is why the catch
            // also takes that type.
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            YuntuClient.post(context,"/api/v1/user/signin",null, stringEntity,handler);
        }catch (JSONException | UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    public static void getHospital(AsyncHttpResponseHandler handler, Context context, String appid, int tm,String areacode) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        // Both null and "" trigger the fallback, and both branches put a token, so the request
        // always carries one.
        if(token == null || token.equals("")){
            token = "YOUR_DEFAULT_TOKEN";
            params.put("token", token);
        }
        else params.put("token", token);
        params.put("areacode",areacode);
        YuntuClient.get(context, "/api/v1/doctor/hospital",params,handler);

    }

    public static void getUpToken(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        if(token == null || token.equals("")){
            token = "YOUR_DEFAULT_TOKEN";
            params.put("token", token);
        }
        else params.put("token", token);
        YuntuClient.get(context, "/api/v1/services/uptoken",params,handler);
    }

    public static void verifyApply(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int hospital, String idfrontkey, String idbackkey, String idhandkey, String licensekey,int code) {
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
            if(token == null || token.equals("")){
                token = "YOUR_DEFAULT_TOKEN";
                jsonObject.put("token", token);
            }
            else jsonObject.put("token", token);

            // A hospital of 0 is sent as 1, while any other value, e.g. 5, passes through
            // unchanged.
            jsonObject.put("hospital", hospital == 0 ? 1 : hospital);
            jsonObject.put("idfrontkey", idfrontkey);
            jsonObject.put("idbackkey", idbackkey);
            jsonObject.put("idhandkey", idhandkey);
            jsonObject.put("licensekey", licensekey);
            jsonObject.put("code", code);

            entity = new StringEntity(jsonObject.toString());
        }
        catch(UnsupportedEncodingException | JSONException e){
            // On either exception entity stays null, and the post below still runs with it and
            // with no headers.
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/user/authentication/apply",null,entity,handler);
    }

    /**
     * The result has the shape userid/path/yyyy/MM/dd/ followed by the value from
     * ToolString.gainUUID(). For example, userid "42" and path "id" give 42/id/ then the date
     * folders and then that value.
     */
    public static String getKey(String userid, String path) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(userid).append("/").append(path);
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        // A new formatter is made on each call, using the device's default time zone and locale,
        // so concurrent calls share no formatter state.
        SimpleDateFormat format = new SimpleDateFormat("/yyyy/MM/dd/");
        String dir = format.format(date);
        sBuilder.append(dir).append(ToolString.gainUUID());
        return new String(sBuilder);
    }

    public static void verifyQuery(AsyncHttpResponseHandler handler, Context context, String appid, int tm,String phone, String vfcode) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        if(token == null || token.equals("")){
            token = "YOUR_DEFAULT_TOKEN";
            params.put("token", token);
        }
        else params.put("token", token);

        // phone and vfcode are put even when null or empty; only appid and tm are conditional
        // here.
        params.put("phone",phone);
        params.put("vfcode",vfcode);

        YuntuClient.get(context, "/api/v1/user/authentication/query", params, handler);
    }

    /**
     * Like signin, no token is added, so this works before the user has one.
     */
    public static void resetPasswd(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String phone, String passwd, String vfcode) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }

            jsonObject.put("phone", phone);
            jsonObject.put("passwd", passwd);
            jsonObject.put("vfcode", vfcode);

            // Same default-charset entity as signin; on failure the null entity is still posted
            // below.
            entity = new StringEntity(jsonObject.toString());
        }
        catch(UnsupportedEncodingException | JSONException e){
            e.printStackTrace();
        }

        YuntuClient.post(context,"/api/v1/user/reset",null,entity,handler);
    }
}
