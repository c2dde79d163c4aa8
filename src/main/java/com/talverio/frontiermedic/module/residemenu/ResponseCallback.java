/*
 * Shared reply handler that parses the body as UTF-8 JSON and forwards a Message to the given
 * Handler. The screen's handler therefore runs its case on the Handler's looper thread and never
 * reads the HTTP response itself.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the server handed to a screen's Handler: the given message (200 unless named) with
 * the "data" value when the code is Constance.SUCCESS, 201 with the "error" text otherwise, 100 when the request fails.
 */
class ResponseCallback extends AsyncHttpResponseHandler {
    private final Handler handler;
    /**
     * Message code for a successful reply; a subclass picks it so that one screen can tell several
     * requests apart.
     */
    private final int what;

    ResponseCallback(Handler handler) {
        this(handler, 200);
    }

    ResponseCallback(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            if (json.optInt("code") == Constance.SUCCESS) {
                // opt keeps data in whatever JSON type it has (object, array or string) and gives
                // null when it is absent, so the receiving case must cast to the type its request
                // returns. A missing code reads as 0 through optInt.
                handler.obtainMessage(what, json.opt("data")).sendToTarget();
            } else {
                handler.obtainMessage(201, json.optString("error")).sendToTarget();
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            // Unparsable bodies are reported the same as a failed connection.
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.sendEmptyMessage(100);
    }
}
