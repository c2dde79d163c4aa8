/*
 * Turns messages from the address requests into screen changes. The list shown always equals the
 * last array received, because 200 clears addresses before refilling them. A 202 does not touch
 * the list itself: it starts a new getAddressList through listRequest, so the list is rebuilt from
 * the server rather than patched.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;

/**
 * MyAddressManageActivity's side: 101 shows the loading, 200 lists the addresses, 202 (an address
 * saved, deleted or made the default) closes the dialog and reloads the list, 201 and 100 show what went wrong.
 */
class AddressHandler extends Handler {
    private final MyAddressManageActivity activity;

    AddressHandler(MyAddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                activity.showProgress();
                break;
            case 200:
                activity.hideProgress();
                JSONArray list = (JSONArray) msg.obj;
                // Clearing first means a shorter answer drops stale rows: 3 addresses followed by
                // an answer of 2 leaves 2.
                activity.addresses.clear();
                for (int i = 0; i < list.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is still added.
                    activity.addresses.add(list.optJSONObject(i));
                }
                activity.addressAdapter.notifyDataSetChanged();
                break;
            case 202:
                // The dialog may never have been opened, for instance when the 202 came from a
                // delete or a default change, hence the null check.
                if (activity.addressDialog != null) {
                    activity.addressDialog.dismiss();
                }
                AppointmentApi.getAddressList(activity.listRequest, activity, null, 0);
                break;
            case 201:
                activity.hideProgress();
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 100:
                activity.hideProgress();
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
