/*
 * Fills MyOrdersActivity's paged list on the main thread. While loading is set, the next 200
 * replaces the list instead of adding to it. Each order becomes an OrdersItem, and the list view
 * is told whether to keep offering more. Errors stop the refresh indicator and show a toast.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MyOrdersActivity's screen side: 101 shows the refresh, 200 adds a page of orders (a full page
 * means there may be more), 201 and 100 show the refusal or a network failure.
 */
class OrdersHandler extends Handler {
    private final MyOrdersActivity activity;

    OrdersHandler(MyOrdersActivity activity) {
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
                // loading marks a refresh; clearing only when the reply arrives keeps the old rows
                // on screen while the request is in flight.
                if (activity.loading) {
                    activity.orders.clear();
                    activity.loading = false;
                }
                JSONArray list = (JSONArray) msg.obj;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.optJSONObject(i);
                    OrdersItem item = new OrdersItem();
                    item.setName(json.optString("name"));
                    // Count and amounts are kept as the strings the server sends, so no number
                    // parsing happens here.
                    item.setCount(json.optString("count"));
                    item.setPayMoney(json.optString("paymoney"));
                    item.setTotalMoney(json.optString("totalmoney"));
                    item.setCreateTime(json.optString("createtime"));
                    item.setOrderStatus(json.optInt("status"));
                    // The numeric type indexes ORDER_TYPE's constants by position, e.g. 0 is the
                    // first constant; a value outside that range throws.
                    item.setType(OrdersItem.ORDER_TYPE.values()[json.optInt("type")]);
                    activity.orders.add(item);
                }
                activity.adapter.notifyDataSetChanged();
                activity.listView.onRefreshFinish();
                // A full page suggests more rows; e.g. with pageSize 10, a page of 10 rows keeps
                // loading enabled and a page of 7 tells the list there is no more.
                activity.listView.onLoadFinish(list.length() >= activity.pageSize);
                break;
            case 201:
                activity.hideProgress();
                // The refresh indicator is stopped on errors too; otherwise it would keep spinning
                // after a failed request.
                activity.listView.onRefreshFinish();
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 100:
                activity.hideProgress();
                activity.listView.onRefreshFinish();
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
