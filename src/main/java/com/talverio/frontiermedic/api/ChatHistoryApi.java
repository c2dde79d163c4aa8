/*
 * Fetches chat history in two ways that share one parameter builder. A consultation's history puts
 * conid in the path. A one-to-one chat sends chatid as a query parameter to MED_MSG_LIST_URL. Both
 * send the same token, code and paging fields.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.YuntuClient;

/** The chat history: a consultation's messages (by conid) or a one-to-one chat's (by chatid "own id:other id"); code 1 asks only for the unread ones. */
public class ChatHistoryApi {

    /**
     * The token and code are always sent. appid, tm, page and pagesize are sent only when set, so
     * a 0 leaves that value to the server.
     */
    private static RequestParams params(String appid, int tm, int code, int page, int pagesize) {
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
        params.put("code", code);
        // For example, page 2 with pagesize 0 sends page=2 and no pagesize.
        if(page != 0) {
            params.put("page", page);
        }
        if(pagesize != 0) {
            params.put("pagesize", pagesize);
        }
        return params;
    }

    public static void getConsultRecords(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int conid, int code, int page, int pagesize) {
        YuntuClient.get(context, Constance.FOLLOW_PATIENT_COURSE_INFOR_CHAT_LIST + conid + "/msg/listing", params(appid, tm, code, page, pagesize), handler);
    }

    public static void getChatRecords(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String chatid, int code, int page, int pagesize) {
        RequestParams params = params(appid, tm, code, page, pagesize);
        // chatid is added after the shared fields and is passed as given.
        params.put("chatid", chatid);
        YuntuClient.get(context, Constance.MED_MSG_LIST_URL, params, handler);
    }
}
