/*
 * Reside-menu requests for the signed-in doctor. Reads go through params as GET queries. Writes go
 * through the varargs post, which turns alternating key and value arguments into a JSON body next
 * to appid, tm and token. Unlike the appointment, follow-up and chat helpers, this class takes the
 * token from UserData as is, with no fixed fallback string.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.YuntuClient;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The doctor's own requests of the reside menu: feedback, bank cards, withdrawal, hospital, notices and orders. */
public class HospitalApi {

    private static RequestParams params(String appid, int tm) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        // loopj's RequestParams ignores a null value, so with no token the token key is simply
        // missing from the query.
        params.put("token", UserData.getInstance().getToken());
        return params;
    }

    /** Posts the pairs key, value, ... with appid, tm and the token as JSON. */
    private static void post(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String path, Object... keyValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            // Android's JSONObject.put removes the key for a null value, so a missing token leaves
            // no token field in the body.
            jsonObject.put("token", UserData.getInstance().getToken());
            // keyValues must have an even length with a String at every even index. An odd count
            // runs past the end with ArrayIndexOutOfBoundsException, and a non-String key fails
            // the cast. For example, ("bankid", 3, "cardnum", "x") adds "bankid":3 and
            // "cardnum":"x".
            for (int i = 0; i < keyValues.length; i += 2) {
                jsonObject.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        // The body is sent as UTF-8 text, and no JSON content type is set here.
        YuntuClient.post(context, path, null, new StringEntity(jsonObject.toString(), "utf-8"), handler);
    }

    public static void submitFeedback(AsyncHttpResponseHandler handler, Context context, String appid, int tm, String content) {
        post(handler, context, appid, tm, "/api/v1/myself/feedback", "content", content);
    }

    public static void addBankCard(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int bankid, String cardnum) {
        post(handler, context, appid, tm, Constance.PERSON_BIND_BANK_URL, "bankid", bankid, "cardnum", cardnum);
    }

    public static void changeBankCard(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int bankid, String cardnum) {
        // The fields are the same as in addBankCard; only the "/change" suffix on the path
        // differs.
        post(handler, context, appid, tm, Constance.PERSON_BIND_BANK_URL + "/change", "bankid", bankid, "cardnum", cardnum);
    }

    public static void requestBankList(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        YuntuClient.get(context, "/api/v1/services/bank/listing", params(appid, tm), handler);
    }

    public static void requestBankCards(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        YuntuClient.get(context, Constance.PERSON_BANK_LIST_URL, params(appid, tm), handler);
    }

    public static void requestWallet(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        YuntuClient.get(context, Constance.PERSON_ACCOUNT_URL, params(appid, tm), handler);
    }

    public static void withdraw(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int cardid, float amount, String paypasswd) {
        // amount is boxed as a Double, so 12.5f is written as 12.5. A float that binary can't hold
        // exactly keeps its widened value; for example, 0.1f becomes 0.10000000149011612.
        post(handler, context, appid, tm, "/api/v1/myself/withdraw", "cardid", cardid, "amount", (double) amount, "paypasswd", paypasswd);
    }

    public static void saveHospital(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int areacode, String hospital, String hospitalname) {
        post(handler, context, appid, tm, "/api/v1/myself/hospital", "areacode", areacode, "hospital", hospital, "hospitalname", hospitalname);
    }

    public static void requestNotificationSummary(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        YuntuClient.get(context, Constance.PERSON_NOTICE_TYPE_LIST_URL, params(appid, tm), handler);
    }

    public static void requestNotificationList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int msgtype, int page, int pagesize) {
        RequestParams params = params(appid, tm);
        params.put("msgtype", msgtype);
        // page and pagesize are always sent here, even when 0, unlike in ChatHistoryApi.
        params.put("page", page);
        params.put("pagesize", pagesize);
        YuntuClient.get(context, Constance.PERSON_NOTICE_LIST_URL, params, handler);
    }

    public static void requestOrderList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize) {
        RequestParams params = params(appid, tm);
        params.put("page", page);
        params.put("pagesize", pagesize);
        // Paging fields are always sent, the same as in requestNotificationList.
        YuntuClient.get(context, "/api/v1/myself/order/listing", params, handler);
    }
}
