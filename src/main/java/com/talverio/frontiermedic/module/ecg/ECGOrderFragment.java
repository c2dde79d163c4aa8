/*
 * Shows the ECG orders for the user id reported by AccountManager in a pull-to-refresh list, 20
 * per page. On first view creation it fills the list from a cached copy of page 1 kept in the
 * local "ecg" table. The cache row is keyed by the fixed name "ECG_Order" and the user id. Then,
 * when the network is connected, it requests page 1 from the server. Every response goes through
 * OrderListHandler, which caches page 1 and passes the JSON to handleOrderResponse; the refreshing
 * flag tells that method whether to replace or append. Tapping a status-3 order opens
 * ECGReadDetailActivity under request code 6008, whose result updates that row's status; other
 * orders open ECGOrderDetailActivity.
 */
package com.talverio.frontiermedic.module.ecg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.adapter.ECGOrderAdapter;
import com.talverio.frontiermedic.manager.ApiRequest;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.entities.ecg.ECGOrderItem;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.talverio.frontiermedic.entities.ecg.OrderListResponse;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.views.RefreshListView;

import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
	RefreshListView listView;
	private ECGOrderAdapter adapter;
	private AsyncHttpResponseHandler responseHandler;

	private RelativeLayout hintLayout;
	/**
	 * Set before every page-1 request so that the next successful response clears the adapter
	 * instead of appending; handleOrderResponse resets it once it has cleared.
	 */
	private boolean refreshing = false;
	/**
	 * One-based number of the page last requested. OrderListHandler reads it to decide whether the
	 * response is page 1 and should be cached.
	 */
	int page = 1;
	private int pageSize = 20;

	private View rootView;
	private AppRequestManager loadingDialog;

	private AppointmentDatabase dbHelper;

	/**
	 * Each request gets a new handler bound to this fragment.
	 */
	private void initResponseHandler() {
		responseHandler = new OrderListHandler(this, getActivity());
	}

	/**
	 * Reads only the first matching row, parses its content column as JSON and sends it down the
	 * same path as a live response. With no row the list is left untouched; any error is printed
	 * and ignored, and the cursor is closed in every case.
	 */
	private void loadCachedOrder(String name, String userid) {
		Cursor cursor = dbHelper.query("ecg", new String[] { "content" },
				"name =? and userid=?", new String[] { name, userid }, null, null, null, null);
		try {

			if (cursor != null) {
				if (cursor.moveToNext()) {
					JSONObject root = new JSONObject(
							cursor.getString(cursor.getColumnIndex("content")));

					handleOrderResponse(root);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts when no row matches name and user id. Otherwise it updates that row through the
	 * content resolver. Reads go through dbHelper, while writes go through CONTENT_URI.
	 */
	private void saveCachedOrder(String json, String name, String userid) {
		Cursor cursor = dbHelper.query("ecg", new String[] { "content" },
				"name =? and userid=?", new String[] { name, userid }, null, null, null, null);
		ContentValues values = new ContentValues();
		ContentResolver resolver = YuntuApplication.gainContext().getContentResolver();
		// A null or empty cursor means no row exists yet for this name and user, so a new row is
		// inserted; otherwise the existing row is updated.
		if (cursor == null || cursor.getCount() == 0) {
			// insert
			values.put("name", name);
			values.put("userid", userid);
			values.put("content", json);

			resolver.insert(AppointmentDatabase.CONTENT_URI, values);
		} else {
			// update
			values.put("userid", userid);
			values.put("content", json);
			resolver.update(AppointmentDatabase.CONTENT_URI, values, "name =? and userid=?", new String[] { name, userid });

		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void handleOrderResponse(JSONObject object) throws JSONException {
		if (object != null) {
			OrderListResponse response = new OrderListResponse();
			response.parse(object);
			// Only a success code touches the list; any other code just shows the server's
			// message.
			if (response.getCode() == Constance.SUCCESS) {
				if (refreshing) {
					adapter.clear();
					refreshing = false;
				}

				List<ECGOrderItem> items = response.getItems();
				// A page shorter than pageSize is taken as the last one: 7 items of 20 take the
				// onLoadFinish(false, false) branch, while a full page of 20 takes
				// onLoadFinish(true).
				if (items.size() < pageSize) {
					listView.onLoadFinish(false, false);
				} else {
					listView.onLoadFinish(true);

				}
				adapter.addItems(items);
				// Checked after adding, so the hint appears only when the whole list is empty, for
				// example when a refresh cleared the adapter and page 1 returned no items.
				if (adapter.getCount() == 0) {
					hintLayout.setVisibility(View.VISIBLE);

				} else {
					hintLayout.setVisibility(View.GONE);

				}
			} else {
				Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Restarts from page 1 with refreshing set, so the result replaces the current list. When
	 * offline it only stops the refresh indicator and shows a network-failure message.
	 */
	@Override
	public void onRefresh() {
		// 判断网络是否连接
		if (NetworkChecker.getInstance().getNetworkState(getContext()).isConnected()) {
			initResponseHandler();
			refreshing = true;
			page = 1;
			ApiRequest.fetchOrderList(responseHandler, getContext(), null, 0, page, pageSize);
		} else {
			listView.onRefreshFinish();
			loadingDialog.setMessage("网络连接失败");
			loadingDialog.show();
		}
	}

	@Override
	public void onLoadMoreData() {
		// 判断网络是否连接
		if (NetworkChecker.getInstance().getNetworkState(getContext()).isConnected()) {
			initResponseHandler();
			// The page is advanced before the request, so the handler sees a page above 1 and does
			// not overwrite the page-1 cache.
			page++;
			ApiRequest.fetchOrderList(responseHandler, getContext(), null, 0, page, pageSize);
		} else {
			listView.onRefreshFinish();
			loadingDialog.setMessage("网络连接失败");
			loadingDialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view survives view recreation, so setup and the cache load run once per
		// fragment instance, while the network fetch below runs on every onCreateView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ecg_order, container, false);
			listView = (RefreshListView) rootView.findViewById(R.id.ecg_order_listview);
			hintLayout = (RelativeLayout) rootView.findViewById(R.id.ecg_order_layout_hint);
			listView.setOnItemClickListener(this);
			listView.setOnRefreshListener(this);
			adapter = new ECGOrderAdapter(getContext());
			listView.setAdapter(adapter);
			loadingDialog = new AppRequestManager(getContext());

			dbHelper = AppointmentDatabase.getInstance(getContext());
			// Runs before refreshing is set, so cached items are appended first and then cleared
			// when the fresh page 1 arrives.
			loadCachedOrder("ECG_Order", AccountManager.getInstance(getActivity()).getUserId() + "");

		}

		if (NetworkChecker.getInstance().getNetworkState(getContext()).isConnected()) {
			initResponseHandler();
			page = 1;
			refreshing = true;
			ApiRequest.fetchOrderList(responseHandler, getContext(), null, 0, page, pageSize);
		}

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Context context = getContext();
		// Only RESULT_OK under request code 6008 is handled. Both extras must be present, since -1
		// marks a missing one, before the row's status is changed; ECGReadDetailActivity returns
		// status 4 after a successful submit.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 6008: {
				int status = data.getIntExtra("status", -1);
				int ecgid = data.getIntExtra("ecgid", -1);
				if (ecgid != -1 && status != -1) {
					adapter.updateStatus(ecgid, status);
				}

				break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ECGOrderItem item = (ECGOrderItem) parent.getAdapter().getItem(position);
		AppLog.log(TAG, "on item click " + item.toString());

		// Status 3 opens the read screen with isAccept true and waits for its result. Any other
		// status opens the order detail with only its id and status, and no result is expected.
		if (item.getStatus() == 3) {
			Intent intent = new Intent(getContext(), ECGReadDetailActivity.class);
			ECGReadItem readitem = new ECGReadItem();
			readitem.setStatus(item.getStatus());

			readitem.setImages(item.getImages());
			readitem.setEcgId(item.getEcgId());
			readitem.setDiagnoseType(item.getDiagnoseType());
			readitem.setStatusText(item.getStatusText());
			readitem.setCreateTime(item.getCreateTime());
			readitem.setContent(item.getContent());
			// readitem is newly built here, so its user may be null. An inner User bound to
			// readitem is then created.
			ECGReadItem.User user = readitem.getUser();
			if (user == null) {
				user = readitem.new User();
			}
			user.setName(item.getUserName());
			// User type 2 carries an age, and other types carry a level and hospital. This matches
			// bindUserInfo, which shows patient fields for type 2 and doctor fields for type 1.
			if (item.getUserType() == 2) {
				user.setAge(item.getAge());
			} else {
				user.setLevel(item.getLevel());
				user.setHospital(item.getHospital());
			}
			user.setUserId(item.getUserId());
			user.setLocation(item.getLocation());
			user.setAvatar(item.getAvatar());
			user.setSex(item.getSex());
			user.setType(item.getUserType());
			user.setLocation(item.getLocation());
			readitem.setUser(user);
			intent.putExtra("ecg_read_item", readitem);
			intent.putExtra("isAccept", true);
			startActivityForResult(intent, 6008);

		} else {
			Intent intent = new Intent(getContext(), ECGOrderDetailActivity.class);
			intent.putExtra("ecgid", item.getEcgId());
			intent.putExtra("status", item.getStatus());
			startActivity(intent);

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 订单列表请求的回调：第一页存入缓存
	 */
	static class OrderListHandler extends AsyncHttpResponseHandler {
		private final ECGOrderFragment fragment;

		OrderListHandler(ECGOrderFragment fragment, Context context) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Stops the refresh indicator first. Page 1's raw body is written to the cache before
			// it is parsed, so a body that fails JSON parsing is still cached; parse errors are
			// printed.
			fragment.listView.onRefreshFinish();
			try {
				String json = new String(responseBody);
				if (fragment.page == 1) {
					fragment.saveCachedOrder(json, "ECG_Order", AccountManager.getInstance(fragment.getActivity()).getUserId() + "");
				}
				fragment.handleOrderResponse(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Clears both the refresh and the load-more state; page keeps whatever value the
			// request used.
			fragment.listView.onRefreshFinish();
			fragment.listView.onLoadFinish(true);
		}
	}
}
