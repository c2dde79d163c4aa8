/*
 * Lets the user pick one address from a swipeable list, add a new address through a reusable
 * dialog, and submit the picked address together with the id list handed in by the launching
 * Intent. onCreate reads that list from the Intent on first launch or from the saved state after
 * recreation, and onSaveInstanceState writes it back under the same key. Each network call goes
 * through a handler that is built on first need and given this activity, and each call shows
 * progress. The screen buttons and the dialog buttons all send their clicks to the one onClick.
 */
package com.talverio.frontiermedic.module.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.AddressAdapter;
import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.appointment.AddressItem;
import com.talverio.frontiermedic.tools.DensityUtils;
import com.talverio.frontiermedic.helper.RapidClickChecker;
import com.talverio.frontiermedic.swipelistview.SwipeListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class AppointAddressActivity extends BaseActivity implements View.OnClickListener{
    
	SwipeListView listView;
	AddressAdapter addressAdapter;
	/**
	 * Backing list shared with AddressAdapter; the selection is read from the AddressItem flags in
	 * it.
	 */
	List addresses;
	AsyncHttpResponseHandler loadRequest;
	AsyncHttpResponseHandler addRequest;
	/**
	 * Ids from the launching Intent; they are sent unchanged with the chosen address on confirm.
	 */
	private ArrayList subsidyIds;
	AppRequestManager requestManager;
	private Dialog addDialog;
	EditText contentEdit;
	TextView countText;
	
	TextWatcher textWatcher = new AddressTextWatcher(this);
	private Button cancelButton;
	private Button confirmButton;
	private AsyncHttpResponseHandler subsidyRequest;
	
	final void initLoadRequest(){
		if(loadRequest == null){
			loadRequest = new AddressListRequestHandler(this, this);
		}
	}
	
	/**
	 * Returns the id of the first selected item, or -1 when none is selected or the list is empty;
	 * confirm sends that -1 as it is.
	 */
	private int getSelectedAddressId() {
		for (int i = 0; i < addresses.size(); i++) {
			if (((AddressItem) addresses.get(i)).isSelected()) {
				return ((AddressItem) addresses.get(i)).getId();
			}
		}
		return -1;
	}
	
	private void initSubsidyRequest() {
		if (subsidyRequest == null) {
			subsidyRequest = new SubsidyRequestHandler(this, this);
		}
	}
	
	final void initAddRequest(){
		if(addRequest == null){
			addRequest = new AddAddressRequestHandler(this, this);
		}
	}
	
	/**
	 * The dialog is built once and reused. The content view is set after show(), and the width is
	 * 9/10 of the screen by integer math: 1080 gives 972.
	 */
	private void showAddDialog(){
		if(addDialog == null){
			addDialog = new Dialog(this, R.style.dialog_no_title);
			addDialog.show();
       	 	 Window window = addDialog.getWindow();
       	 	 WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);  
       	 	 int width = manager.getDefaultDisplay().getWidth();  
       	 	 window.setContentView(R.layout.dialog_add_address);
			 contentEdit = (EditText)window.findViewById(R.id.add_address_content_text);
			 countText = (TextView)window.findViewById(R.id.add_address_count_text);
			 TextView titleText = (TextView)window.findViewById(R.id.dialog_add_address_title);
			 Button cancel = (Button)window.findViewById(R.id.add_address_cancl);
			 Button save = (Button)window.findViewById(R.id.add_address_save);
			 titleText.setText("新增地址");
			 cancel.setOnClickListener(this);
			 save.setOnClickListener(this);
			 contentEdit.addTextChangedListener(textWatcher);
			 View layout = window.findViewById(R.id.dialog_add_address);
			 layout.setLayoutParams(new FrameLayout.LayoutParams(width/10*9 ,FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			addDialog.show();
		}
	}
	
	@Override
	public void onClick(View view) {
		if(RapidClickChecker.isRapidClick()) return;
		switch (view.getId()) {
		case R.id.global_appoint_new:
			// Building the add handler before the dialog can appear ensures the save branch finds
			// it set.
			initAddRequest();
			showAddDialog();
			break;
		case R.id.appoint_address_cancl:
			finish();
			break;
		case R.id.appoint_address_confirm:
			initSubsidyRequest();
			int addressId = getSelectedAddressId();
			AppointmentApi.submitAddress(subsidyRequest, this, null, 0, 1, subsidyIds, addressId);
			showProgress();
			break;
		case R.id.add_address_cancl:
			// This button lives in the dialog, so addDialog already exists whenever it is clicked.
			addDialog.dismiss();
			break;
		case R.id.add_address_save:
			// The text is sent as typed, even when empty; the dialog is dismissed but kept, so
			// reopening it shows the same views with their old text.
			String content = contentEdit.getText().toString();
			AppointmentApi.addAddress(addRequest, this, null, 0, 1, content, 0);
			showProgress();
			addDialog.dismiss();
			break;
	
		default:
			break;
		}
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_address);
		Intent intent = getIntent();
		// A recreated activity restores the list from saved state instead of the Intent.
		if (savedInstanceState == null) {
			subsidyIds = intent.getIntegerArrayListExtra("subsidlist");
		} else {
			subsidyIds = savedInstanceState.getIntegerArrayList("subsidlist");
		}
		requestManager = new AppRequestManager(this);
		listView = (SwipeListView)findViewById(R.id.appoint_address_listview);
		findViewById(R.id.global_appoint_new).setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.appoint_address_cancl);
	    cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.appoint_address_confirm);
        confirmButton.setOnClickListener(this);
		addresses = new ArrayList<AddressItem>();
		addressAdapter = new AddressAdapter(this, listView, addresses);
		// The offset is the screen width in pixels minus 75 dp converted to pixels.
		listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(this, 75.0F));
		listView.setAdapter(addressAdapter);
		listView.setSwipeListViewListener(new AddressSwipeListener(this));
		initLoadRequest();
		// Requests the address list as soon as the screen is built.
		AppointmentApi.getAddressList(loadRequest, this, null, 0);
		showProgress();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same "subsidlist" key that onCreate reads back.
        outState.putIntegerArrayList("subsidlist", subsidyIds);
    }
	
}
