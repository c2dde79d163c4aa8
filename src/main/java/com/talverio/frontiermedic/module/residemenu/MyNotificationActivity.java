/*
 * Shows the newest notice for each of five notice kinds and opens a full list for the kind tapped.
 * Each onResume empties the notices list, posts 101 to NotificationHandler to show progress and
 * asks HospitalApi for the summary. NotificationRequestCallback is given the activity's handler,
 * and on message 200 the handler turns the JSONArray into NotificationItems and passes them to
 * showNotifications. Tapping a row starts MyNotificationListActivity for a result with that kind's
 * code, and a 1000 result is passed on to this screen's caller.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.views.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class MyNotificationActivity extends BaseActivity implements View.OnClickListener {
	
    private RelativeLayout systemGroup;
    private RelativeLayout ecgGroup;
    private RelativeLayout fastVisitGroup;
    private RelativeLayout privateDoctorGroup;
    private RelativeLayout medicalGroupGroup;
    
    private ImageView systemNewIcon;
    private ImageView ecgNewIcon;
    private ImageView fastVisitNewIcon;
    private ImageView privateDoctorNewIcon;
    private ImageView medicalGroupNewIcon;
    
    private TextView systemDescription;
    private TextView ecgDescription;
    private TextView fastVisitDescription;
    private TextView privateDoctorDescription;
    private TextView medicalGroupDescription;
    
    private TextView systemTime;
    private TextView ecgTime;
    private TextView fastVisitTime;
    private TextView privateDoctorTime;
    private TextView medicalGroupTime;
    
    /**
     * Refilled on every resume: onResume clears it and message 200 in the handler appends to it.
     */
    ArrayList notifications = new ArrayList();
    private AsyncHttpResponseHandler notificationRequest;
    
    Context context;
    
    Handler handler = new NotificationHandler(this);
    
    /**
     * Request code 2000 is what onActivityResult matches to pick out the answer from the list
     * screen.
     */
    private void openList(int type) {
    	Intent intent = new Intent(this, MyNotificationListActivity.class);
        intent.putExtra("message_type", type);
        startActivityForResult(intent, 2000);
    }
    
    /**
     * Each item's type picks one row: 5 system, 1 ECG reading, 2 fast visit, 3 private doctor, 4
     * medical group; other types are skipped. For example, a new item of type 3 sets the private
     * doctor text and time and shows that row's new icon. If two items share a type, the later one
     * wins. INVISIBLE keeps the icon's space, so the rows do not shift.
     */
    private void showNotifications(ArrayList notices) {
    	Iterator iterator = notices.iterator();
        while (iterator.hasNext()) {
            NotificationItem item = (NotificationItem) iterator.next();
            switch (item.getType()) {
            case 5:
                systemDescription.setText(item.getDescription());
                systemTime.setText(item.getTime());
                if (item.isNew()) {
                    systemNewIcon.setVisibility(View.VISIBLE);
                } else {
                    systemNewIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                ecgDescription.setText(item.getDescription());
                ecgTime.setText(item.getTime());
                if (item.isNew()) {
                    ecgNewIcon.setVisibility(View.VISIBLE);
                } else {
                    ecgNewIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
            	fastVisitDescription.setText(item.getDescription());
            	fastVisitTime.setText(item.getTime());
                if (item.isNew()) {
                    fastVisitNewIcon.setVisibility(View.VISIBLE);
                } else {
                    fastVisitNewIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                privateDoctorDescription.setText(item.getDescription());
                privateDoctorTime.setText(item.getTime());
                if (item.isNew()) {
                	privateDoctorNewIcon.setVisibility(View.VISIBLE);
                } else {
                	privateDoctorNewIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                medicalGroupDescription.setText(item.getDescription());
                medicalGroupTime.setText(item.getTime());
                if (item.isNew()) {
                    medicalGroupNewIcon.setVisibility(View.VISIBLE);
                } else {
                    medicalGroupNewIcon.setVisibility(View.INVISIBLE);
                }
                break;
            default:
            	break;
            }
            
        }
    }
	
    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 	    
 	    // Only a 1000 from the list screen is handled: it is passed on with the same data to
 	    // whatever opened this screen, and this screen closes. Any other result leaves the screen
 	    // open, and onResume refreshes it.
 	    if (requestCode == 2000) {
 	    	if (resultCode == 1000) {
 	            setResult(1000, data);
 	            finish();
 	        }
 	    }
 	    
 	 }
    
	@Override
	public void onClick(View v) {
		// The group ids map to the same type codes that showNotifications uses, so a tap opens the
		// list for the row that was tapped.
		int viewId = v.getId();
        switch (viewId) {
        case R.id.notification_system_group:
            openList(5);
            break;
        case R.id.notification_read_ecg_group:
        	openList(1);
        	break;
        case R.id.notification_fast_visit_group:
            openList(2);
            break;
        case R.id.notification_private_doctor_group:
            openList(3);
            break;
        case R.id.notification_medical_group_group:
            openList(4);
            break;
        default:
            break;
        }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.my_notification_layout);
        
        context = this;
        
        systemGroup = (RelativeLayout) this.findViewById(R.id.notification_system_group);
        ecgGroup = (RelativeLayout) this.findViewById(R.id.notification_read_ecg_group);
        fastVisitGroup = (RelativeLayout) this.findViewById(R.id.notification_fast_visit_group);
        privateDoctorGroup = (RelativeLayout) this.findViewById(R.id.notification_private_doctor_group);
        medicalGroupGroup = (RelativeLayout) this.findViewById(R.id.notification_medical_group_group);
        
        systemDescription = (TextView) this.findViewById(R.id.notification_system_description);
        ecgDescription = (TextView) this.findViewById(R.id.notification_read_ecg_description);
        fastVisitDescription = (TextView) this.findViewById(R.id.notification_fast_visit_description);
        privateDoctorDescription = (TextView)
        		this.findViewById(R.id.notification_private_doctor_description);
        medicalGroupDescription = (TextView)
        		this.findViewById(R.id.notification_medical_group_description);

        systemTime = (TextView) this.findViewById(R.id.notification_system_time);
        ecgTime = (TextView) this.findViewById(R.id.notification_read_ecg_time);
        fastVisitTime = (TextView) this.findViewById(R.id.notification_fast_visit_time);
        privateDoctorTime = (TextView) this.findViewById(R.id.notification_private_doctor_time);
        medicalGroupTime = (TextView) this.findViewById(R.id.notification_medical_group_time);
        
        systemNewIcon = (ImageView) this.findViewById(R.id.notification_system_new);
        ecgNewIcon = (ImageView) this.findViewById(R.id.notification_read_ecg_new);
        fastVisitNewIcon = (ImageView) this.findViewById(R.id.notification_fast_visit_new);
        privateDoctorNewIcon = (ImageView) this.findViewById(R.id.notification_private_doctor_new);
        medicalGroupNewIcon = (ImageView) this.findViewById(R.id.notification_medical_group_new);
        
        systemGroup.setOnClickListener(this);
        ecgGroup.setOnClickListener(this);
        fastVisitGroup.setOnClickListener(this);
        privateDoctorGroup.setOnClickListener(this);
        medicalGroupGroup.setOnClickListener(this);
        
        // The callback is built after the views exist and reuses handler, which is already set
        // because field initializers run before onCreate.
        notificationRequest = new NotificationRequestCallback(this, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// Without clearing, each resume would append another copy of the notices, since message
		// 200 adds to this list.
		notifications.clear();
		handler.sendEmptyMessage(101);
		// The request is sent after 101 is posted; the handler hides the progress again on 200,
		// 201 or 100.
		HospitalApi.requestNotificationSummary(notificationRequest, context, null, 0);
	}

	/** 101 shows the loading, 200 shows the newest notice of each kind, 201 and 100 show what went wrong. */
	static class NotificationHandler extends Handler {
		/**
		 * Every case reaches into this one activity, so each activity builds its own handler.
		 */
		private final MyNotificationActivity activity;

		NotificationHandler(MyNotificationActivity activity) {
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
				// msg.obj must be a JSONArray here. Each entry is read with optJSONObject and
				// appended, and an empty array leaves every row as it was.
				JSONArray list = (JSONArray) msg.obj;
				for (int i = 0; i < list.length(); i++) {
					activity.notifications.add(new NotificationItem(list.optJSONObject(i)));
				}
				activity.showNotifications(activity.notifications);
				break;
			case 201:
				activity.hideProgress();
				// msg.obj must be a String here; it is shown as the error text.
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

	/** Hands the notices' summary to the handler. */
	static class NotificationRequestCallback extends ResponseCallback {
		NotificationRequestCallback(MyNotificationActivity activity, Context context) {
			// Only the activity's handler reaches ResponseCallback, so that handler must exist
			// before this callback is built.
			super(activity.handler);
		}
	}
}
