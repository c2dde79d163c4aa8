/*
 * Runs on the hospital screen's thread and turns codes from the list and save callbacks into list
 * refreshes, the returned result, or toasts. 1003 starts the request with the screen's cityCode,
 * and the reply arrives as 200. The list is rebuilt from scratch on each reply.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.entities.login.HospitalData;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MyHospitalActivity's screen side: 1003 asks for the hospitals of the city, 200 lists them, 202
 * (saved) returns the typed hospital, 201 and 100 show the refusal or a network failure.
 */
class HospitalHandler extends Handler {
    private final MyHospitalActivity activity;

    HospitalHandler(MyHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1003:
                // The reply goes to listHandle rather than to this handler, so that callback
                // decides which code arrives here.
                LoginClient.getHospital(activity.listHandle, activity.context, null, 0, activity.cityCode);
                break;
            case 200:
                JSONArray list = (JSONArray) msg.obj;
                // Clearing first means a second reply replaces the rows instead of adding to them;
                // e.g. 4 old rows and 3 new ones leave 3.
                activity.hospitals.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Only id and name are kept; a missing id becomes 0 and a missing name an
                    // empty string.
                    activity.hospitals.add(new HospitalData.Hospital(item.optInt("id"), item.optString("name")));
                }
                activity.hospitalAdapter.notifyDataSetChanged();
                break;
            case 202:
                activity.returnResult();
                break;
            case 201:
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 100:
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
