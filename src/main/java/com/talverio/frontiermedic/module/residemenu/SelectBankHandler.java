/*
 * Drives SelectBankActivity's bank list. Message 101 starts the request through HospitalApi, and
 * the reply comes back here as 200 with a JSONArray that replaces the list, or as 201 or 100,
 * which are shown as a toast.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;

/** SelectBankActivity's side: 101 asks for the banks, 200 lists them, 201 and 100 show what went wrong. */
class SelectBankHandler extends Handler {
    private final SelectBankActivity activity;

    SelectBankHandler(SelectBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                HospitalApi.requestBankList(activity.requestHandle, activity, null, 0);
                break;
            case 200:
                JSONArray list = (JSONArray) msg.obj;
                // Clearing first makes each reply replace the list rather than append, so repeated
                // 101 requests don't duplicate banks.
                activity.banks.clear();
                for (int i = 0; i < list.length(); i++) {
                    // optJSONObject adds null for any entry that isn't a JSON object.
                    activity.banks.add(list.optJSONObject(i));
                }
                activity.bankAdapter.notifyDataSetChanged();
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
