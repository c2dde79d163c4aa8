/*
 * Loads MyWealthActivity's screen. 101 sends the wallet request and the bank card request
 * together, and their replies arrive independently: the wallet as 200, filling five totals, and
 * the cards as 202, rebuilding the card list. 201 and 100 show a toast.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** MyWealthActivity's side: 101 asks for the wallet and the cards, 200 shows the sums, 202 lists the cards. */
class WealthHandler extends Handler {
    private final MyWealthActivity activity;

    WealthHandler(MyWealthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // Neither request waits for the other, so either part of the screen may update
                // first.
                HospitalApi.requestWallet(activity.walletRequest, activity.context, null, 0);
                HospitalApi.requestBankCards(activity.bankRequest, activity.context, null, 0);
                break;
            case 200:
                JSONObject wallet = (JSONObject) msg.obj;
                // optString shows empty text for a missing field instead of failing.
                activity.totalMoneyText.setText(wallet.optString("totalmoney"));
                activity.currentMoneyText.setText(wallet.optString("currentmoney"));
                activity.totalEcgText.setText(wallet.optString("totalecg"));
                activity.totalFastVisitText.setText(wallet.optString("totalfastvisit"));
                activity.totalPrivateDoctorText.setText(wallet.optString("totalprivatedoctor"));
                break;
            case 202:
                JSONArray list = (JSONArray) msg.obj;
                // Cleared before filling so that a reload replaces the cards; each JSON entry
                // becomes a BankCard.
                activity.bankCards.clear();
                for (int i = 0; i < list.length(); i++) {
                    activity.bankCards.add(new BankCard(list.optJSONObject(i)));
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
