/*
 * Builds the group-tab requests and sends them through YuntuClient. The two lists are GET requests
 * with query parameters, and deleting a chat is a POST with a JSON body. Every request carries a
 * token, while appid, tm, page and pagesize are sent only when set.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group tab requests: the doctor friends, the group chats and deleting a chat.
 */
public class MEDClient {

    //获取医友列表
    public static void getLinkManList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize){
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        // A value of 0 means unset for tm, page and pagesize; for example, page 2 with pagesize 0
        // sends only page=2.
        if(tm != 0){
            params.put("tm",tm);
        }
        String token = UserData.getInstance().getToken();
        // A user with no stored token gets a fixed default in its place, so the token parameter is
        // never left out.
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
        YuntuClient.get(context, Constance.MED_LINK_MAN_LIST_URL,params,handler);
    }

    //获取聊天列表
    public static void getChatManList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize){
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
        YuntuClient.get(context, Constance.MED_CHAT_LIST_URL,params,handler);
    }

    //删除聊天
    public static void postChatDel(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String chatid) {
        // Same fields as the lists plus chatid, but sent as JSON rather than as query parameters.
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
            jsonObject.put("chatid", chatid);

            // Serialised with the JSON content type, so the body goes out as application/json.
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        // No extra headers are sent; YuntuClient adds the base URL in front of the path.
        YuntuClient.post(context, Constance.MED_CHAT_DEL_URL,null,entity,handler);
    }
}
