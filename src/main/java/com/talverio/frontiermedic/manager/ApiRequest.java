package com.talverio.frontiermedic.manager;

import android.content.Context;

import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The ECG order requests: the free-add price, the orders waiting to be grabbed and one order's
 * detail. Those ECGClient already makes are handed on to it.
 */
public class ApiRequest {

    //心电图价格
    public static void request(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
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
        YuntuClient.get(context, "/api/v1/ecg/price", params, handler);
    }

    //等待抢单的心电图
    public static void requestStatus(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        ECGClient.getECGList(handler, context, appid, tm, 0, 0);
    }

    //订单详情
    public static void requestDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int ecgId) {
        ECGClient.getECGUploadDetails(handler, context, appid, tm, ecgId);
    }
}
