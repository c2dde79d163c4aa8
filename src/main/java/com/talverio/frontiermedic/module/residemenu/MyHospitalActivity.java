/*
 * Lets the user name a hospital in the city whose code and name arrive in the intent extras.
 * onCreate binds a list backed by HospitalListAdapter, with an empty-state view, creates the two
 * HTTP callbacks and posts message 1003 to HospitalHandler. When the button is pressed with a
 * non-empty name, users of type 4 save the hospital on the server through HospitalApi.saveHospital
 * with saveHandle. Other users go straight to returnResult, which sends the city and hospital back
 * to the caller.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.HospitalItemListener;
import com.talverio.frontiermedic.adapter.HospitalListAdapter;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.views.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class MyHospitalActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView hospitalButton;
    private EditText hospitalNameInput;
    
    private ListView hospitalList;
    private LinearLayout emptyView;
    HospitalListAdapter hospitalAdapter;
    ArrayList hospitals = new ArrayList();
    String hospitalName;
    /**
     * Starts empty, so a result sent before any id is assigned carries an empty string instead of
     * null.
     */
    String hospitalId = "";
    
    String cityCode;
    private String cityName;
    
    AsyncHttpResponseHandler saveHandle;
    AsyncHttpResponseHandler listHandle;
    
    private AppointmentDatabase dbHelper;
    Context context;
    
    private static final String[] userColumns = {
        "userid",
        "user_name",
        "user_gender",
        "user_phone",
        "user_office",
        "user_resume",
        "user_head_pic_bitmap",
        "photo_remote_org_path"
    };
    
    /**
     * Runs a query on userinfos for the current account id and returns true when at least one row
     * comes back; the cursor is closed in finally.
     */
    public boolean hasUserInfo() {
        Cursor cursor = null;
        try {
            String where = "userid = " + AccountManager.getInstance(context).getUserId();
            cursor = dbHelper.query("userinfos", userColumns, where
                    , null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query is treated as if the user info exists
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Adds a new userinfos row holding only the account id, as text, and the office name; errors
     * are printed and dropped.
     */
    private void insertOffice(String officeName) {
        ContentValues values = new ContentValues();
        values.put("userid", String.valueOf(AccountManager.getInstance(context).getUserId()));
        values.put("user_office", officeName);
        try {
            ContentResolver resolver = getContentResolver();
            resolver.insert(AppointmentDatabase.USERINFO_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Changes user_office on rows matching the account id; if none match, the update changes
     * nothing and no row is created.
     */
    private void updateOffice(String officeName) {
        ContentValues values = new ContentValues();
        values.put("user_office", officeName);
        String where = "userid = " + AccountManager.getInstance(context).getUserId();
        try {
            ContentResolver resolver = getContentResolver();
            resolver.update(AppointmentDatabase.USERINFO_CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    Handler handler = new HospitalHandler(this);
    
    private HospitalItemListener adapterListener = new HospitalItemClickListener(this);
    
    private void initHandles() {
    	saveHandle = new HospitalSaveCallback(this, this);
    	listHandle = new HospitalListCallback(this, this);
    }
    
    /**
     * Returns RESULT_OK with the city code and name as received, plus the current hospital name
     * and id, then closes the screen.
     */
    final void returnResult() {
    	Intent result = new Intent();
        result.putExtra("city_code", cityCode);
        result.putExtra("city_name", cityName);
        result.putExtra("hospital_name", hospitalName);
        result.putExtra("hospital_id", hospitalId);
        setResult(RESULT_OK, result);
        finish();
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
	    switch (viewId) {
	    case R.id.hospital_btn:
	        hospitalName = hospitalNameInput.getText().toString();
	        // An empty name shows a toast and leaves the switch without saving or returning.
	        if (hospitalName == null || hospitalName.length() == 0) {
	        	ToastUtils.show(this, "医院名称不能为空", Toast.LENGTH_SHORT);
	            break;
	        }
            if (AccountManager.getInstance(context).getUserType() == 4) {
                // cityCode must be a numeric string here: a missing or non-numeric city_code extra
                // makes Integer.valueOf throw before the request is sent.
                HospitalApi.saveHospital(saveHandle, context, null, 0, Integer.valueOf(cityCode),
                      hospitalId, hospitalName);
            } else {
                returnResult();
            }
	        break;
	    default:
	        break;
    }
	
 }
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.my_hospital_layout);
        
        context = this;
        dbHelper = AppointmentDatabase.getInstance(this);
        
        Intent intent = getIntent();
        cityCode = intent.getStringExtra("city_code");
        cityName = intent.getStringExtra("city_name");
       
        emptyView = (LinearLayout) this.findViewById(R.id.hospital_listview_empty_desp);
        hospitalButton = (TextView) this.findViewById(R.id.hospital_btn);
        hospitalNameInput = (EditText) this.findViewById(R.id.my_hospital_item_input);
        
        hospitalList = (ListView) this.findViewById(R.id.hospital_listview);
        hospitalAdapter = new HospitalListAdapter(context);
        hospitalAdapter.setData(hospitals);
        hospitalAdapter.setItemListener(adapterListener);
        hospitalList.setAdapter(hospitalAdapter);
        // While the adapter is empty, the list hides itself and emptyView is shown in its place.
        hospitalList.setEmptyView(emptyView);
        
        hospitalButton.setOnClickListener(this);
        
        // The callbacks are created before message 1003 is posted and before any click can reach
        // saveHospital, which needs saveHandle.
        initHandles();
        handler.sendEmptyMessage(1003);
	}
}
