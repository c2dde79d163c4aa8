/*
 * Message dispatcher of MyBankCardListActivity. 104 starts requestBankCards with the activity's
 * requestHandle. The 200 answer is turned into BankCard objects in cards before the adapter is
 * told to redraw. Unlike AddressHandler, no case here shows or hides a progress indicator.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;

/** MyBankCardListActivity's side: 104 asks for the cards, 200 lists them, 201 and 100 show what went wrong. */
class BankCardHandler extends Handler {
    private final MyBankCardListActivity activity;

    BankCardHandler(MyBankCardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 104:
                HospitalApi.requestBankCards(activity.requestHandle, activity.context, null, 0);
                break;
            case 200:
                JSONArray list = (JSONArray) msg.obj;
                // cards is rebuilt from scratch on every 200, so repeated answers never duplicate
                // rows.
                activity.cards.clear();
                for (int i = 0; i < list.length(); i++) {
                    activity.cards.add(new BankCard(list.optJSONObject(i)));
                }
                activity.adapter.notifyDataSetChanged();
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
