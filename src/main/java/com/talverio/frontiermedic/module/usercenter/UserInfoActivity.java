/*
 * Shows the user's profile fields and lets each be edited in a separate screen. onCreate binds the
 * back and finish buttons, five rows and a gender radio button to one click handler; tapping the
 * name, phone, ID card or address row calls a change method that passes the field's current text
 * plus a title and hint to ChangeUserInfoActivity with startActivityForResult. When that screen
 * returns RESULT_OK, onActivityResult uses the request code to pick which TextView receives the
 * edited string. The gender row toggles the radio button locally.
 */
package com.talverio.frontiermedic.module.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.residemenu.ChangeUserInfoActivity;

public class UserInfoActivity extends Activity implements OnClickListener {

	private static final String TAG = "UserInfoActivity";
	
	private Context mContext;
	
	private ImageView mReturnBtn;
	
	private Button mFinishBtn;
	
	private RelativeLayout mUserNameGroup;
	
	private RelativeLayout mUserGenderGroup;
	
	private RelativeLayout mUserPhoneGroup;
	
	private RelativeLayout mUserIDCardGroup;
	
	private RelativeLayout mUserAddressGroup;
	
	private TextView mUserName;
	
	private RadioButton mUserGender;
	
	private TextView mUserPhone;
	
	private TextView mUserIDCard;
	
	private TextView mUserAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_layout);
		
		mContext = this;
		
		mReturnBtn = (ImageView) findViewById(R.id.user_info_left_arrow);
		mFinishBtn = (Button) findViewById(R.id.user_info_finish);
		mUserNameGroup = (RelativeLayout) findViewById(R.id.user_info_name_group);
		mUserGenderGroup = (RelativeLayout) findViewById(R.id.user_info_gender_group);
		mUserPhoneGroup = (RelativeLayout) findViewById(R.id.user_info_phone_group);
		mUserIDCardGroup = (RelativeLayout) findViewById(R.id.user_info_IDCard_group);
		mUserAddressGroup = (RelativeLayout) findViewById(R.id.user_info_address_group);
		
		mUserName = (TextView) findViewById(R.id.user_info_name);
		mUserGender = (RadioButton) findViewById(R.id.user_info_gender);
		mUserPhone = (TextView) findViewById(R.id.user_info_phone);
		mUserIDCard = (TextView) findViewById(R.id.user_info_IDCard);
		mUserAddress = (TextView) findViewById(R.id.user_info_address);
		
		mReturnBtn.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
		mUserGender.setOnClickListener(this);
		mUserNameGroup.setOnClickListener(this);
		mUserGenderGroup.setOnClickListener(this);
		mUserPhoneGroup.setOnClickListener(this);
		mUserIDCardGroup.setOnClickListener(this);
		mUserAddressGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.user_info_left_arrow:
			
			finish();
			break;
		
		// Finish behaves like the back arrow: it closes the screen without setting a result for
		// the caller.
		case R.id.user_info_finish:
			
			finish();
			break;
		
		case R.id.user_info_name_group:
			
			changeUserName();
			break;
			
		// A tap on the radio button has already checked it; the row flips the checked state of
		// mUserGender.
		case R.id.user_info_gender:
			
			break;
			
		case R.id.user_info_gender_group:
			
			// A RadioButton never unchecks itself when tapped, so this row is the only path here
			// that can clear it; checked goes to unchecked and unchecked to checked.
			if (mUserGender.isChecked()) {
				
				mUserGender.setChecked(false);
				
			} else {
				
				mUserGender.setChecked(true);
			}
			break;
			
		case R.id.user_info_phone_group:
			
			changeUserPhone();
			break;
			
		case R.id.user_info_IDCard_group:
			
			changeUserIDCard();
			break;
			
		case R.id.user_info_address_group:
			
			changeUserAddress();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK, such as the user backing out of the edit screen, leave
		// every field as it was.
		if (RESULT_OK == resultCode) {
			
			// The request code says which change method started the edit; for example
			// changeUserPhone uses 2001, so an OK reply lands in mUserPhone and the other fields
			// stay untouched.
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_NAME:
				
				// Every case reads the same extra key, so the reply must carry its value under
				// "update_user_info" whichever field was edited.
				String name = data.getStringExtra("update_user_info");
				mUserName.setText(name);
				break;
			case REQUEST_CODE_CHANGE_PHONE:
				
				String phone = data.getStringExtra("update_user_info");
				mUserPhone.setText(phone);
				break;
			case REQUEST_CODE_CHANGE_ID_CARD:
				
				String id_card = data.getStringExtra("update_user_info");
				mUserIDCard.setText(id_card);
				break;
			case REQUEST_CODE_CHANGE_ADDRESS:
				
				String address = data.getStringExtra("update_user_info");
				mUserAddress.setText(address);
				break;

			default:
				break;
			}
		}
	}
	
	/*
	 * 更改用户名
	 */
	private static final int REQUEST_CODE_CHANGE_NAME = 2000;
	
	/**
	 * Extra keys shared by all four change methods: title text, a one-line description, and the
	 * field's current value to start editing from.
	 */
	private static final String REQUEST_TITLE = "title";
	
	private static final String REQUEST_DESCRIPTION = "description";
	
	private static final String REQUEST_EDITINFO = "editinfo";
	private void changeUserName() {
		
		Intent intent = new Intent(this, ChangeUserInfoActivity.class);
		
		intent.putExtra(REQUEST_TITLE, "更改真实姓名");
		intent.putExtra(REQUEST_DESCRIPTION, "真实的名字可以提高你的信誉度！");
		// Sends whatever the TextView currently shows, including a name changed earlier in this
		// session, rather than any separately stored value.
		intent.putExtra(REQUEST_EDITINFO, mUserName.getText().toString());
		
		// Request code 2000 ties the reply back to the name case in onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_CHANGE_NAME);
	}
	
	/*
	 * 更改手机号码
	 */
	private static final int REQUEST_CODE_CHANGE_PHONE = 2001;
	private void changeUserPhone() {
		
		Intent intent = new Intent(this, ChangeUserInfoActivity.class);
		
		intent.putExtra(REQUEST_TITLE, "更改手机号码");
		intent.putExtra(REQUEST_DESCRIPTION, "常用的手机号码便于你的朋友联系你");
		intent.putExtra(REQUEST_EDITINFO, mUserPhone.getText().toString());
		
		startActivityForResult(intent, REQUEST_CODE_CHANGE_PHONE);
	}
	
	/*
	 * 更改身份证号码
	 */
	private static final int REQUEST_CODE_CHANGE_ID_CARD = 2002;
	private void changeUserIDCard() {
		
		Intent intent = new Intent(this, ChangeUserInfoActivity.class);
		
		intent.putExtra(REQUEST_TITLE, "更改身份证号");
		intent.putExtra(REQUEST_DESCRIPTION, "真实的身份证可以提高你的信誉度！");
		intent.putExtra(REQUEST_EDITINFO, mUserIDCard.getText().toString());
		
		startActivityForResult(intent, REQUEST_CODE_CHANGE_ID_CARD);
	}
	
	/*
	 * 更改家庭地址
	 */
	private static final int REQUEST_CODE_CHANGE_ADDRESS = 2003;
	private void changeUserAddress() {
		
		Intent intent = new Intent(this, ChangeUserInfoActivity.class);
		
		intent.putExtra(REQUEST_TITLE, "更改家庭地址");
		intent.putExtra(REQUEST_DESCRIPTION, "真实的家庭地址可以提高你的信誉度！");
		intent.putExtra(REQUEST_EDITINFO, mUserAddress.getText().toString());
		
		startActivityForResult(intent, REQUEST_CODE_CHANGE_ADDRESS);
	}
}
