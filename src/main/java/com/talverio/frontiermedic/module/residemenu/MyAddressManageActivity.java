/*
 * Manages the user's saved addresses: a list backed by addresses, an empty view when it has no
 * rows, and a dialog for adding or editing. onCreate builds the views and the three response
 * handlers. Each onResume posts message 101 to an AddressHandler and asks AppointmentApi for the
 * address list with listRequest. The add button opens an empty dialog, edit clicks from the
 * adapter go through EditClickListener, and dialog confirmations go to AddressConfirmListener.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.MyAddressAdapter;
import com.talverio.frontiermedic.adapter.AddressItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.dialog.AddressDialog;
import com.talverio.frontiermedic.dialog.AddressDialogListener;
import com.talverio.frontiermedic.api.AppointmentApi;

import java.util.ArrayList;
import java.util.List;

public class MyAddressManageActivity extends BaseActivity implements View.OnClickListener{
    MyAddressAdapter addressAdapter;
    private LinearLayout emptyView;
    private ListView listView;
    /**
     * Built once, in initRequests.
     */
    com.loopj.android.http.AsyncHttpResponseHandler listRequest;
    com.loopj.android.http.AsyncHttpResponseHandler deleteRequest;
    com.loopj.android.http.AsyncHttpResponseHandler setDefaultRequest;
    Context context;
    private Button addNewAddressButton;
    List addresses = new ArrayList();
    AddressDialog addressDialog;

    Handler handler = new AddressHandler(this);

    private AddressDialogListener dialogListener
            = new AddressConfirmListener(this);

    private AddressItemListener addressAdapterListener
            = new EditClickListener(this);

    /**
     * A null address opens the dialog in add mode; a non-null one also sets the id and edit mode.
     * Each call builds a new dialog and replaces the field.
     */
    void showAddressDialog(Context context, String address, int addressId){
        addressDialog = new AddressDialog(context);
        if(address != null){
            addressDialog.setAddress(address);
            addressDialog.setAddressId(addressId);
            addressDialog.setEditMode(true);
        }
        addressDialog.setListener(dialogListener);
        addressDialog.show();
    }

    private void initRequests() {
        listRequest = new AddressListCallback(this, this);
        deleteRequest = new DeleteAddressCallback(this, this);
        setDefaultRequest = new DefaultAddressCallback(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_new_address_btn:
                showAddressDialog(context, null, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.my_address_list_layout);

        emptyView = (LinearLayout) findViewById(R.id.address_empty_view);
        addNewAddressButton = (Button) findViewById(R.id.add_new_address_btn);
        listView = (ListView) findViewById(R.id.my_address_listview);
        // The ListView shows emptyView instead of rows whenever the adapter reports no items.
        listView.setEmptyView(emptyView);

        addressAdapter = new MyAddressAdapter(this);
        addressAdapter.setData(addresses);
        addressAdapter.setListener(addressAdapterListener);
        listView.setAdapter(addressAdapter);

        addNewAddressButton.setOnClickListener(this);
        // Runs at the end of onCreate, which always precedes onResume, so listRequest is set
        // before the first list request.
        initRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is fetched again each time, for
        // instance after coming back from another screen.
        handler.sendEmptyMessage(101);
        AppointmentApi.getAddressList(listRequest, this, null, 0);
    }
}
