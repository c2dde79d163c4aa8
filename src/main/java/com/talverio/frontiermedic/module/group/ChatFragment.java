/*
 * Shows a paged chat contact list in a RefreshListView, loaded 20 at a time from MEDClient, with
 * pull-to-refresh, load-more, per-row deletion and a tap that opens IMActivity. All list requests
 * go through the single asyncHandler, and the isDownReferch flag, set just before each request,
 * tells it whether to replace the list (refresh) or append to it (load more). Deleting posts
 * through asyncHandlerItem, created on first use by showHandler, whose success reloads page 1
 * through asyncHandler. The progress dialog is shown per request and dismissed when a response
 * ends that flow.
 */
package com.talverio.frontiermedic.module.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.GroupChatAdapter;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.entities.group.ChatData;
import com.talverio.frontiermedic.entities.group.ChatMan;
import com.talverio.frontiermedic.module.im.IMActivity;
import com.talverio.frontiermedic.network.MEDClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.views.RefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Backing list for the adapter; it is cleared and refilled in place rather than replaced.
	 */
	private List<ChatMan> chatMans;
	private RefreshListView chatListView;
	private GroupChatAdapter groupChatAdapter;
	private ProgressDialog progressDialog;
	private int page = 1;
	/**
	 * Page size used both in requests and to decide when no further pages exist.
	 */
	private int pagesize = 20;
	/**
	 * Page number that load-more requests. It goes up by one after every successful list response;
	 * a refresh, which loads the first page again, makes it 2.
	 */
	private int BIG_PAGE = 1;
	private AsyncHttpResponseHandler asyncHandler;
	private AsyncHttpResponseHandler asyncHandlerItem;
	/**
	 * True makes the next successful list response replace chatMans and reset paging; false makes
	 * it append. It is read at response time, so with overlapping requests the latest setting
	 * wins.
	 */
	private Boolean isDownReferch = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container,false);
		if (view != null) {
			progressDialog = initProgressDialog(getActivity());
			chatListView = (RefreshListView)view.findViewById(R.id.chat_listView);
			chatMans = new ArrayList<ChatMan>();
			groupChatAdapter = new GroupChatAdapter(getActivity(), chatMans);
			groupChatAdapter.setMyOnClickListener(this);
			chatListView.setAdapter(groupChatAdapter);
			chatListView.setOnRefreshListener(new MyListRefreshListener());
			chatListView.setOnItemClickListener(this);
			if (asyncHandler == null) {
				asyncHandler = new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							if (jsonObject != null) {
								ChatData chatData = new ChatData();
								chatData.parserData(jsonObject);
								if (chatData.getCode() == Constance.SUCCESS) {
									List<ChatMan> pageChatMans = chatData.getChatMans();
									// Replace mode: BIG_PAGE is set to 1 here only so that the
									// shared increment below lands on the page after page 1.
									if (isDownReferch) {
										chatMans.clear();
										BIG_PAGE = 1;
									}
									chatMans.addAll(pageChatMans);
									groupChatAdapter.updateListView(chatMans);
									chatListView.onRefreshFinish();
									// A short page means no more data: with pagesize 20, a page of
									// 13 rows turns load-more off, while exactly 20 leaves it on
									// even if that was the last page.
									if (pageChatMans.size()<pagesize) {
										chatListView.onLoadFinish(false);
									}else {
										chatListView.onLoadFinish(true);
									}
									// Also runs after an append, so each load-more page moves the
									// next request on by one; it does not run on error, so a
									// failed load-more retries the same page.
									BIG_PAGE ++;
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}else {
									// Ends the refresh indicator on error but leaves load-more
									// state and BIG_PAGE untouched.
									chatListView.onRefreshFinish();
									String msg = chatData.getError();
									Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							}
						} catch (JSONException e) {
							chatListView.onRefreshFinish();
							Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						chatListView.onRefreshFinish();
						Toast.makeText(getActivity(), "数据获取失败2！", Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				};
			}
			// The first load is a replace, which leaves BIG_PAGE at 2 for the first load-more.
			isDownReferch = true;
			MEDClient.getChatManList(asyncHandler, getActivity(), null, 0, page, pagesize);
			if (progressDialog != null) {
				progressDialog.show();
			}
		} 
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_del_btn:
			// The delete button's tag is read as the row's adapter position.
			int position = (Integer) v.getTag();
			ChatMan chatMaDel = groupChatAdapter.getItem(position);
			// Must run before postChatDel, since asyncHandlerItem stays null until the first call
			// here.
			showHandler();
			MEDClient.postChatDel(asyncHandlerItem, getActivity(), null, 0, chatMaDel.getChatId());
			if (progressDialog != null) {
				progressDialog.show();
			}
			break;
		default:
			break;
		}
	}
	private class MyListRefreshListener implements RefreshListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			//下拉刷新
			isDownReferch = true;
			// Refresh always asks for page, which stays 1, never BIG_PAGE.
			MEDClient.getChatManList(asyncHandler, getActivity(), null, 0, page, pagesize);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
		@Override
		public void onLoadMoreData() {
			//上拉加载更多
			isDownReferch = false;
			// Load-more asks for BIG_PAGE, already advanced past the last page received.
			MEDClient.getChatManList(asyncHandler, getActivity(), null, 0, BIG_PAGE, pagesize);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is used as the adapter position for each lookup; the contact's id, name and
		// avatar go to IMActivity with chattype 2.
		Toast.makeText(getActivity(), groupChatAdapter.getItem((int)id).getName(), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), IMActivity.class);
		intent.putExtra("recver_id", groupChatAdapter.getItem((int)id).getUserId());
		intent.putExtra("chattype", 2);
		intent.putExtra("revcer_name", groupChatAdapter.getItem((int)id).getName());
		intent.putExtra("recver_avatar", groupChatAdapter.getItem((int)id).getAvatar());
		startActivity(intent);
	}
	private void showHandler(){
		if (asyncHandlerItem==null) {
			asyncHandlerItem = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						if (jsonObject != null) {
							// Reads code, data and error straight from the JSON instead of through
							// ChatData; a missing key throws JSONException and lands in the catch
							// below.
							if (jsonObject.getInt("code") == Constance.SUCCESS) {
								String msg = jsonObject.getString("data");
								Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
								// reload the first page in place of the current list
								isDownReferch = true;
								// The dialog shown for the delete stays up here and is dismissed
								// by asyncHandler when this reload answers.
								MEDClient.getChatManList(asyncHandler, getActivity(), null, 0, 1, 20);
							}else {
								String msg = jsonObject.getString("error");
								Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(getActivity(), "数据获取失败2！", Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			};
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests for the host activity and closes any dialog still showing.
		YuntuClient.cancelRequests(getActivity(), true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
