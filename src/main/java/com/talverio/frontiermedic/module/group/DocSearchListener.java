/*
 * On an editor action, sends the trimmed text of the search field to HttpApi.searchDoctors. An
 * answer with the success code replaces the contents of the shared list with the returned contacts
 * and tells activity.adapter to redraw. Other codes toast the server's message, and a failed
 * request toasts the network-error string.
 */
package com.talverio.frontiermedic.module.group;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.HttpApi;
import com.talverio.frontiermedic.entities.group.ContactsResponse;
import com.talverio.frontiermedic.views.GrayLineEditText;
import com.talverio.frontiermedic.views.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Searches the doctors for the typed text when the keyboard's search key is pressed and lists them in DocsAddActivity. */
public class DocSearchListener implements TextView.OnEditorActionListener {
	private final DocsAddActivity activity;
	private final GrayLineEditText editText;
	/**
	 * The list the activity's adapter shows; it is changed in place, never replaced, so the
	 * adapter keeps seeing it.
	 */
	private final List list;

	public DocSearchListener(DocsAddActivity activity, GrayLineEditText editText, List list) {
		this.activity = activity;
		this.editText = editText;
		this.list = list;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		HttpApi.searchDoctors(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ContactsResponse response = new ContactsResponse();
					response.parse(new JSONObject(new String(responseBody)));
					if (response.getCode() == Constance.SUCCESS) {
						// clear followed by addAll keeps the adapter's reference valid; an empty
						// result empties the list on screen.
						list.clear();
						list.addAll(response.getContacts());
						activity.adapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(activity, response.getMessage(), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the previous results stay shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.show(activity, activity.getString(R.string.doctors_network_error), Toast.LENGTH_SHORT);
			}
		}, activity, null, 0, editText.getText().toString().trim());
		return true;
	}
}
