/*
 * Builds the ECG requests and sends them through YuntuClient, or hands the list, detail, accept,
 * tag and lock calls to ECGClient. GET requests carry appid, tm and the token in RequestParams.
 * POST requests carry them in a JSON body, sent as a StringEntity with the JSON content type
 * together with the caller's headers. appid is added only when not null and tm only when not 0, so
 * passing 0 leaves tm out. Every method is static and asynchronous: it returns at once, and the
 * answer reaches the handler.
 */
package com.talverio.frontiermedic.manager;

import android.content.Context;

import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ECG order requests: the free-add price, the orders waiting to be grabbed, the doctor's orders,
 * one order's detail and its diagnosis. Those ECGClient already makes are handed on to it.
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
        // The token is read from UserData on every call, so a token that changes after login is
        // picked up by the next request.
        String token = UserData.getInstance().getToken();
        if(token == null){
            // A null token is replaced by a fixed string, so this request always carries a token
            // parameter, unlike loadPrices, which passes whatever UserData holds.
            token = "YOUR_DEFAULT_TOKEN";
        }
        params.put("token", token);
        YuntuClient.get(context, "/api/v1/ecg/price", params, handler);
    }

    //等待抢单的心电图
    public static void requestStatus(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        // Passes 0 and 0 as the two trailing arguments of getECGList; the shown code sets no other
        // values for them.
        ECGClient.getECGList(handler, context, appid, tm, 0, 0);
    }

    //订单详情
    public static void requestDetail(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int ecgId) {
        ECGClient.getECGDetails(handler, context, appid, tm, ecgId);
    }

    //医生的心电订单
    public static void fetchOrderList(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int page, int pagesize) {
        ECGClient.getDoctorHistoryList(handler, context, appid, tm, page, pagesize);
    }

    //接单
    public static void acceptOrder(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid) {
        ECGClient.accept(handler, context, header, appid, tm, ecgid);
    }

    //无法解读原因和解读意见
    public static void fetchDiagnoseReasons(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        ECGClient.getTags(handler, context, appid, tm);
    }

    //离开解读页时释放心电图，code 2
    public static void updateReadStatus(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid, int code) {
        ECGClient.lock(handler, context, header, appid, tm, ecgid, code);
    }

    //提交解读：code 1 无法解读，2 已解读；hasreason 0 无，1 建议检查，2 建议复查，3 都有
    public static void sendDiagnose(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int ecgid, int code, String content, List tags, int service, int hasReason) {
        // The body starts empty and is filled key by key; because appid and tm are optional, the
        // server may receive a body without them.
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
            // As in request, a missing token is replaced by the fixed string, so the diagnosis
            // body always carries a token key.
            if(token == null){
                token = "YOUR_DEFAULT_TOKEN";
            }
            jsonObject.put("token", token);
            jsonObject.put("code", code);
            jsonObject.put("content", content);
            jsonObject.put("service", service);
            jsonObject.put("hasreason", hasReason);
            // tags is turned into JSON text and stored as a string, so a list of 1 and 2 is sent
            // as "tags":"[1,2]", not as a nested array; loadEcgs, by contrast, nests pictures as a
            // real array.
            jsonObject.put("tags", new JSONArray(tags).toString());
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        // ecgid goes into the path, so 57 posts to /api/v1/ecg/57/diagnose, and it is not repeated
        // in the body.
        YuntuClient.post(context, "/api/v1/ecg/" + ecgid + "/diagnose", header, entity, handler);
    }

    //下单（微信支付）：paytype 1 微信，count 份数，priceid 心电图价格或阅读套餐
    public static void createOrder(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int paytype, int count, int priceid, String remark, int platform, int ecgid) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            if(appid != null){
                jsonObject.put("appid",appid);
            }
            if(tm != 0){
                jsonObject.put("tm",tm);
            }
            // JSONObject.put with a null value removes the key, so a null token or remark is left
            // out of the body rather than sent as null.
            jsonObject.put("token", UserData.getInstance().getToken());
            jsonObject.put("paytype", paytype);
            jsonObject.put("count", count);
            jsonObject.put("priceid", priceid);
            jsonObject.put("remark", remark);
            jsonObject.put("platform", platform);
            // Here ecgid travels in the body, unlike sendDiagnose, which puts it in the URL path.
            jsonObject.put("ecgid", ecgid);
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        YuntuClient.post(context, "/api/v1/ecg/order", header, entity, handler);
    }

    //阅读套餐的价格
    public static void loadPrices(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        // Built like request's query but sent to a different path, and without the fallback for a
        // missing token.
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        params.put("token", UserData.getInstance().getToken());
        YuntuClient.get(context, "/api/v1/ecg/package/price", params, handler);
    }

    //剩余的阅读次数和免费体验次数
    public static void loadReadPackages(AsyncHttpResponseHandler handler, Context context, String appid, int tm) {
        // The same query shape as loadPrices; only the path differs.
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        params.put("token", UserData.getInstance().getToken());
        YuntuClient.get(context, "/api/v1/ecg/package/listing", params, handler);
    }

    //支付后的次数：packageid 所付的价格或套餐
    public static void loadEcgCount(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int type, int packageid) {
        RequestParams params = new RequestParams();
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        params.put("token", UserData.getInstance().getToken());
        // type and packageid are always sent, even when 0, unlike tm, which is dropped at 0.
        params.put("type", type);
        params.put("packageid", packageid);
        YuntuClient.get(context, "/api/v1/ecg/package/count", params, handler);
    }

    //提交心电图：paytype 2 阅读套餐，3 免费体验
    public static void loadEcgs(AsyncHttpResponseHandler handler, Context context, Header[] header, String appid, int tm, int count, String content, List pictures, int paytype, int ecgid) {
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
            jsonObject.put("count", count);
            jsonObject.put("content", content);
            // pictures is nested as a real JSON array, so two paths are sent as
            // "pictures":["p1","p2"].
            jsonObject.put("pictures", new JSONArray(pictures));
            jsonObject.put("paytype", paytype);
            jsonObject.put("ecgid", ecgid);
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        // Sent to the upload path, with ecgid, count and paytype all in the body and the caller's
        // headers alongside.
        YuntuClient.post(context, "/api/v1/ecg/upload", header, entity, handler);
    }
}
