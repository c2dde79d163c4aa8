/*
 * Fetches one page of a chat's messages by putting the auth fields, chatid, code and optional
 * paging into RequestParams and calling YuntuClient.get on the group message listing path.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;

import com.talverio.frontiermedic.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class IMClient {
    //获取IM对话消息列表
    public static void getMsgList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String chatid, int code,int page,int pagesize){
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        // The token is read from UserData on every call; null is replaced by a fixed string, but
        // an empty token is sent as it is.
        String token = UserData.getInstance().getToken();
        if(token == null){
            token = "YOUR_DEFAULT_TOKEN";
        }
        params.put("token", token);
        // chatid and code are always sent. Only tm, page and pagesize are dropped when 0.
        params.put("chatid", chatid);
        params.put("code", code);
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }

        YuntuClient.get(context, "/api/v1/group/msg/listing",params,handler);
    }
}
