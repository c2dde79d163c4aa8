/*
 * Shows the appointment screen with two clickable views. The avatar opens UserCenterActivity. The
 * insert button writes one fixed chat row through the ContentResolver at YuntuDBHelper.CHATSURL.
 * onActivityCreated calls YuntuDBHelper.newInstance with the host activity. onCreateView wires
 * both views to the fragment's own onClick, which dispatches by view id.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.module.usercenter.UserCenterActivity;
import com.talverio.frontiermedic.utils.YuntuDBHelper;
import com.talverio.frontiermedic.views.roundedImageView.RoundedImageView;

public class AppointmentFragment extends BaseFragment implements View.OnClickListener {

  private Button mInsertBtn;
  private RoundedImageView mHeadBtn;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    YuntuDBHelper.newInstance(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_appointment, container, false);

    mInsertBtn = (Button) view.findViewById(R.id.insert_btn);
    mHeadBtn = (RoundedImageView) view.findViewById(R.id.appoint_person_pic);

    mInsertBtn.setOnClickListener(this);
    mHeadBtn.setOnClickListener(this);

    Log.e(TAG, "trace onCreateView");
    return view;
  }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()){
          case R.id.appoint_person_pic:
            showUserCenter();
            break;
          case R.id.insert_btn:
            Log.e(TAG, "trace insert_btn");
            insertReplysToChatsTable();
            break;
        }
    }

  private void showUserCenter() {
      // 进入到用户中心页面
      Intent intent = new Intent(getActivity(), UserCenterActivity.class);
      startActivity(intent);
  }

  /**
   * Builds one ContentValues row whose keys name the chat table's columns. Every value is
   * hard-coded (chat type 1, sender 13, receiver 14), so each click inserts the same content
   * again.
   */
  private void insertReplysToChatsTable() {
    Log.e(TAG, "trace insertReplysToChatsTable");
    ContentValues insertValues = new ContentValues();
    insertValues.put("msgpktno", "msg_pkg_no");
    insertValues.put("chattype", Integer.valueOf(1));
    insertValues.put("senderid", Integer.valueOf(13));
    insertValues.put("recverid", Integer.valueOf(14));
    insertValues.put("msgtext", "the first data");
    insertValues.put("msgtime", "123");
    // Any exception from getting the resolver or inserting is caught and logged only, so a failed
    // insert leaves the screen unchanged.
    try {
      ContentResolver resolver = getActivity().getContentResolver();
      resolver.insert(YuntuDBHelper.CHATSURL, insertValues);
      Log.e(TAG, "trace insertReplysToChatsTable success");
    } catch (Exception exp) {
      Log.e(TAG, "trace insertReplysToChatsTable fail");
      exp.printStackTrace();
    }
  }
}
