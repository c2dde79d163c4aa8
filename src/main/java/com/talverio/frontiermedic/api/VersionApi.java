/*
 * Builds the query for the version check and sends it as a GET through YuntuClient to the version
 * path; the handler passed in gets the reply on its own callbacks.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talverio.frontiermedic.network.YuntuClient;

/** Asks the server for the newest version of the app for a platform (1: Android). */
public class VersionApi {

    public static void checkVersion(AsyncHttpResponseHandler handler, Context context, String appid, int tm, int platform, String version) {
        RequestParams params = new RequestParams();
        // appid and tm are optional: a null appid or a tm of 0 leaves that key out of the query
        // instead of sending an empty value.
        if(appid != null){
            params.put("appid",appid);
        }
        if(tm != 0){
            params.put("tm",tm);
        }
        // platform and version are always sent, even when version is null.
        params.put("platform", platform);
        params.put("version", version);
        YuntuClient.get(context, "/api/v1/services/version", params, handler);
    }
}
