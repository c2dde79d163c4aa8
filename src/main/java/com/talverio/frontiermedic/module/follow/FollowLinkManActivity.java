/*
 * Shows the follow-up contact list for one of three kinds (all, in service, history), fetched from
 * FollowClient as a single page of up to 1000 entries, and lets the user flip between server order
 * and reversed order. onCreate builds the views, the adapter and one shared response handler, then
 * requests kind 0. The kind buttons store manKind and re-request through that same handler, while
 * the two time buttons only swap which in-memory list the adapter shows. Each successful response
 * replaces linkMans, rebuilds the reversed copy, resets to server order and writes the count onto
 * the current kind's button.
 */
package com.talverio.frontiermedic.module.follow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.GroupLinkManAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.entities.group.LinkManData;
import com.talverio.frontiermedic.network.FollowClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowLinkManActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * linkMans holds the last server response in server order; linkMansTime is its reversed copy,
	 * rebuilt after every successful fetch.
	 */
	private List<LinkMan> linkMans,linkMansTime;
	private ListView linkListView;
	private GroupLinkManAdapter linkManAdapter;
	private int page = 1;
	/**
	 * One page of up to 1000 entries is requested and page stays 1, so each fetch is expected to
	 * carry the whole list for a kind.
	 */
	private int paseSize = 1000;
	/**
	 * Selected kind, sent to the server and read by setBtnText: 0 all, 1 in service, 2 history, as
	 * set by onClick.
	 */
	private int manKind = 0;
	private Button allBtn,onBtn,stopBtn,timeNewBtn,timeOldBtn;
	private AsyncHttpResponseHandler asyncHttpResponseHandler;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_link_man);
		initialize();
		linkMans = new ArrayList<LinkMan>();
		linkMansTime = new ArrayList<LinkMan>();
		if (linkManAdapter == null) {
			linkManAdapter = new GroupLinkManAdapter(this, linkMans,false);
		}
		linkManAdapter.setMyOnClickListener(this);
		linkListView.setAdapter(linkManAdapter);
		linkListView.setOnItemClickListener(this);
		// One handler serves the first load and every kind switch; it reads manKind and timeOld
		// when the reply arrives, so the count lands on the button of whichever kind is selected
		// at that moment.
		if (asyncHttpResponseHandler == null) {
			asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						if (jsonObject != null) {
							LinkManData linkManData = new LinkManData();
							linkManData.parserData(jsonObject);
							if (linkManData.getCode() == Constance.SUCCESS) {
								linkMans.clear();
								// linkMans now refers to the freshly parsed list, which is then
								// handed to the adapter.
								linkMans = linkManData.getLinkMans();
								linkManAdapter.updateListView(linkMans);
								// A fresh list is shown in server order, so timeOld is reset to
								// keep onItemClick indexing the list on screen.
								timeOld = false;
								timeLinkManList(linkMans);
								setBtnText(linkMans);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}else {
								String msg = linkManData.getError();
								Toast.makeText(FollowLinkManActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}
					} catch (JSONException e) {
						Toast.makeText(FollowLinkManActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(FollowLinkManActivity.this, "数据获取失败2！", Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			};
		}
		// Initial request for kind 0; the dialog is shown after the call because the response
		// arrives asynchronously.
		FollowClient.getFollowLinkList(asyncHttpResponseHandler, this, null, 0, manKind, "", "", page, paseSize);
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	private void initialize(){
		progressDialog = initProgressDialog(this);
		allBtn = (Button)findViewById(R.id.follow_link_all);
		onBtn = (Button)findViewById(R.id.follow_link_on);
		stopBtn = (Button)findViewById(R.id.follow_link_stop);
		timeNewBtn = (Button)findViewById(R.id.follow_link_time_new);
		timeOldBtn = (Button)findViewById(R.id.follow_link_time_old);
		linkListView = (ListView)findViewById(R.id.follow_link_listview);
		allBtn.setOnClickListener(this);
		onBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		timeNewBtn.setOnClickListener(this);
		timeOldBtn.setOnClickListener(this);
	}
	/**
	 * Only the current kind's button gets its count, e.g. manKind 1 with 7 entries sets 服务中(7);
	 * the other buttons keep their earlier text.
	 */
	private void setBtnText(List<LinkMan> linkManList){
		if (manKind == 0) {
			allBtn.setText("全部("+linkManList.size()+")");
		}else if (manKind == 1) {
			onBtn.setText("服务中("+linkManList.size()+")");
		}else {
			stopBtn.setText("历史病人("+linkManList.size()+")");
		}
	}
	/**
	 * Copies in reverse: for [A, B, C] linkMansTime becomes [C, B, A]; clearing first keeps it
	 * from growing across fetches.
	 */
	private void  timeLinkManList(List<LinkMan> linkManList){
		linkMansTime.clear();
		for (int i = linkManList.size()-1; i >= 0; i--) {
			linkMansTime.add(linkManList.get(i));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tied to this context through YuntuClient, then dismisses the dialog if
		// it is still showing.
		YuntuClient.cancelRequests(this, true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	private Boolean timeOld = false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LinkMan linkMan;
		// timeOld tells which list the adapter currently shows, so the row id is read as an index
		// into that same list.
		if (timeOld) {
			linkMan = linkMansTime.get((int)id);
		}else {
			linkMan = linkMans.get((int)id);
		}
		Intent intent = new Intent(this, FollowIllnessListActivity.class);
		intent.putExtra("linkMan", linkMan);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// The three kind buttons re-fetch from the server; the two time buttons only re-point the
		// adapter at an in-memory list, with no request.
		switch (v.getId()) {
		case R.id.follow_link_all:
			manKind = 0;
			FollowClient.getFollowLinkList(asyncHttpResponseHandler, this, null, 0, manKind, "", "", page, paseSize);
			if (progressDialog != null) {
				progressDialog.show();
			}
			break;
		case R.id.follow_link_on:
			manKind = 1;
			FollowClient.getFollowLinkList(asyncHttpResponseHandler, this, null, 0, manKind, "", "", page, paseSize);
			if (progressDialog != null) {
				progressDialog.show();
			}
			break;
		case R.id.follow_link_stop:
			manKind = 2;
			FollowClient.getFollowLinkList(asyncHttpResponseHandler, this, null, 0, manKind, "", "", page, paseSize);
			if (progressDialog != null) {
				progressDialog.show();
			}
			break;
		case R.id.follow_link_time_new:
			timeOld = false;
			linkManAdapter.updateListView(linkMans);
			break;
		case R.id.follow_link_time_old:
			timeOld = true;
			linkManAdapter.updateListView(linkMansTime);
			break;

		default:
			break;
		}
	}
}
