/*
 * Shows the doctor's friends in a ListView. Each time the view is created, it builds a fresh empty
 * list and adapter, sends one MEDClient.getLinkManList request, and shows a progress dialog until
 * the answer arrives. The response handler is made once per fragment instance and reused. It
 * parses LinkManData, then either pushes the list into the adapter or toasts the error. onDestroy
 * cancels YuntuClient's requests for the activity and dismisses the dialog.
 */
package com.talverio.frontiermedic.module.group;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.GroupLinkManAdapter;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.entities.group.LinkManData;
import com.talverio.frontiermedic.network.MEDClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The doctor's doctor friends, loaded in one request when the page's view is made.
 */
public class LinkManFragment extends BaseFragment {
	/**
	 * Replaced by the parsed list on success; the adapter receives the new list through
	 * updateListView rather than by seeing this field change.
	 */
	private List<LinkMan> linkMans;
	private ListView linkManListView;
	private GroupLinkManAdapter linkManAdapter;
	private ProgressDialog progressDialog;
	/**
	 * page and pagesize stay at 1 and 1000, so one request asks for at most the first thousand
	 * friends.
	 */
	private int page = 1;
	private int pagesize = 1000;
	/**
	 * Created on the first onCreateView and reused afterwards. Its callbacks read the current
	 * progressDialog and linkManAdapter fields, so they act on whichever view was made last.
	 */
	private AsyncHttpResponseHandler asyncHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_link_man, container,false);
		progressDialog = initProgressDialog(getActivity());
		linkManListView = (ListView)view.findViewById(R.id.link_man_listView);
		// A new list for every view means a re-created view starts empty until the request
		// answers.
		linkMans = new ArrayList<LinkMan>();
		linkManAdapter = new GroupLinkManAdapter(getActivity(), linkMans, false);
		linkManListView.setAdapter(linkManAdapter);
		if (asyncHandler == null) {
			asyncHandler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						LinkManData linkManData = new LinkManData();
						linkManData.parserData(jsonObject);
						if (linkManData.getCode() == Constance.SUCCESS) {
							linkMans = linkManData.getLinkMans();
							linkManAdapter.updateListView(linkMans);
						}else {
							// Concatenating with an empty string turns a null error into the text
							// "null" instead of passing null to the toast.
							Toast.makeText(getActivity(), ""+linkManData.getError(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
					}
					// Sits outside the try, so the dialog is dismissed after both the success path
					// and the parse-failure path.
					if (progressDialog != null) {
						progressDialog.dismiss();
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
		// The request goes out before the dialog is shown. Both happen on the main thread, where
		// the callbacks are delivered, so a callback cannot dismiss the dialog before show runs.
		MEDClient.getLinkManList(asyncHandler, getActivity(), null, 0, page, pagesize);
		if (progressDialog != null) {
			progressDialog.show();
		}
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels, allowing interruption, the requests YuntuClient holds for this activity, then
		// dismisses the dialog so it is not left on screen after the fragment.
		YuntuClient.cancelRequests(getActivity(), true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
