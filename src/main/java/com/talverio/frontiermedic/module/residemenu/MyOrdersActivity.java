/*
 * Shows the user's orders as a paged list, 10 per request, in the same pattern as the notification
 * list. onResume and pull-to-refresh request page 1, load-more requests the next page, and being
 * offline queues message 100 on OrdersHandler. The orders list is bound to the adapter once in
 * onCreate and then only changed in place. The loading flag marks a refresh for the handler.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.view.Window;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.OrdersAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.views.RefreshListView;

import java.util.ArrayList;

public class MyOrdersActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    OrdersAdapter adapter;
    Context context;
    boolean loading = false;
    RefreshListView listView;
    Handler handler = new OrdersHandler(this);
    private LinearLayout emptyView;
    private int pageIndex = 1;
    /**
     * Number of orders asked for in each request.
     */
    int pageSize = 10;
    private com.loopj.android.http.AsyncHttpResponseHandler requestHandle;
    ArrayList orders = new ArrayList();

    @Override
    public void onRefresh() {
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            this.loading = true;
            this.pageIndex = 1;
            HospitalApi.requestOrderList(this.requestHandle, this.context, null, 0, this.pageIndex, this.pageSize);
            return;
        }
        this.listView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }

    @Override
    public void onLoadMoreData() {
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            // Increments before requesting, so page 1 becomes page 2. This call passes the
            // activity itself, while the page-1 calls pass the stored application context.
            this.pageIndex++;
            HospitalApi.requestOrderList(this.requestHandle, this, null, 0, this.pageIndex, this.pageSize);
            return;
        }
        this.listView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_order_list_layout);
        // The application context, used by onRefresh and onResume for their requests.
        this.context = getApplicationContext();
        this.emptyView = (LinearLayout) findViewById(R.id.order_empty_view);
        this.listView = (RefreshListView) findViewById(R.id.order_listview);
        this.listView.setOnRefreshListener(this);
        this.listView.setEmptyView(this.emptyView);
        this.adapter = new OrdersAdapter(this);
        this.adapter.setData(this.orders);
        this.listView.setAdapter(this.adapter);
        this.requestHandle = new OrdersRequestCallback(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen is shown, this clears the list, queues 101 and starts again from
        // page 1.
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            this.handler.sendEmptyMessage(101);
            this.orders.clear();
            this.pageIndex = 1;
            HospitalApi.requestOrderList(this.requestHandle, this.context, null, 0, this.pageIndex, this.pageSize);
            return;
        }
        this.listView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }
}
