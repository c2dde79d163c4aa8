/*
 * Shows the signed-in user's follow-up chats as a paged list that can be pulled to refresh, loaded
 * further, and flipped into reverse order. onCreateView builds the views and creates a single
 * response handler. It then requests the fixed first page. The first load, refresh and load-more
 * all share that handler. On success the handler replaces or extends followChatMans, hands it to
 * the adapter, and rebuilds the reversed copy followChatMansLast. It shows that copy instead when
 * the switch is on, and advances BIG_PAGE. Tapping a row opens FollowIllnessActivity for that
 * conversation. onDestroy cancels pending requests and closes the dialog.
 */
package com.talverio.frontiermedic.module.follow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.FollowChatAdapter;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.entities.follow.FollowChatMan;
import com.talverio.frontiermedic.entities.follow.FollowChatManData;
import com.talverio.frontiermedic.network.FollowClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.views.RefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button patientBtn;
    private RefreshListView patientChatListView;
    private Switch timeSwitch;
    private FollowChatAdapter followChatAdapter;
    /**
     * The chats in received order. The first page's response replaces it, and later pages are
     * appended to it.
     */
    private List<FollowChatMan> followChatMans;
    /**
     * Reverse-ordered copy of followChatMans, built anew by timeTrimList after each successful
     * response. It is null until the first success, and the switch listener checks for that.
     */
    private List<FollowChatMan> followChatMansLast;
    private AsyncHttpResponseHandler asyncHandler;
    private ProgressDialog progressDialog;
    /**
     * Fixed first page number, used by the initial load and by refresh. Nothing in this class
     * changes it.
     */
    private int page = 1;
    /**
     * Number of items asked for in every request.
     */
    private int pagesize = 20;
    /**
     * Page number used by load-more. It goes up by one after every successful response; the first
     * load and a refresh set it back to page, the one they ask for, so a response that comes while
     * it equals page starts the list.
     */
    private int BIG_PAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        if (view != null) {
            progressDialog = initProgressDialog(getActivity());
            patientBtn = (Button) view.findViewById(R.id.follow_patient_list_btn);
            patientBtn.setOnClickListener(this);
            timeSwitch = (Switch) view.findViewById(R.id.follow_time_switch);
            patientChatListView = (RefreshListView) view.findViewById(R.id.follow_patient_chat_listview);
            followChatMans = new ArrayList<FollowChatMan>();
            followChatAdapter = new FollowChatAdapter(getActivity(),followChatMans);
            followChatAdapter.setMyOnClickListener(this);
            patientChatListView.setAdapter(followChatAdapter);
            patientChatListView.setOnItemClickListener(this);
            patientChatListView.setOnRefreshListener(new MyListRefreshListener());
            // One handler serves all three kinds of request, so each response goes through the
            // same replace-or-append logic.
            if (asyncHandler == null) {
                asyncHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // A body that is not valid JSON lands in the catch below, which still
                            // closes the dialog and ends the refresh indicator.
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            if (jsonObject != null) {
                                FollowChatManData followChatManData = new FollowChatManData();
                                followChatManData.parserData(jsonObject);
                                if (followChatManData.getCode() == Constance.SUCCESS) {
                                    // The first page replaces the list; a later page is added to it.
                                    if (BIG_PAGE == page) {
                                        followChatMans = followChatManData.getFollowChatMans();
                                    } else {
                                        followChatMans.addAll(followChatManData.getFollowChatMans());
                                    }
                                    followChatAdapter.updateListView(followChatMans);
                                    patientChatListView.onRefreshFinish();
                                    // Run after every page so the reversed copy always mirrors the
                                    // whole current list. For example, [A, B, C] gives [C, B, A].
                                    timeTrimList(followChatMans);
                                    // With the switch on, this overrides the received-order list
                                    // set two lines above, so the visible order follows the
                                    // switch.
                                    if (timeSwitch.isChecked()) {
                                        followChatAdapter.updateListView(followChatMansLast);
                                    }
                                    // Example: the first load sets BIG_PAGE to 1, and its response
                                    // replaces the list and moves BIG_PAGE to 2. Load-more then
                                    // asks for page 2, whose response is appended because 2
                                    // differs from page, and BIG_PAGE becomes 3.
                                    BIG_PAGE++;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    // On a non-success code BIG_PAGE stays put, so the next
                                    // load-more asks for the same page again.
                                    String msg = followChatManData.getError();
                                    Toast.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    patientChatListView.onRefreshFinish();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            patientChatListView.onRefreshFinish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(getActivity(), "数据获取失败2！", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        patientChatListView.onRefreshFinish();
                    }
                };
            }
            // Set before the request so that its response, compared against page, replaces the
            // list instead of extending it.
            BIG_PAGE = page;
            FollowClient.getFollowChatList(asyncHandler, getActivity(), null, 0, page, pagesize);
            progressDialog.show();
            timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each direction swaps the adapter to the matching list only if that list has
                    // items. Otherwise the current rows stay.
                    if (!isChecked) {
                        if (followChatAdapter != null && followChatMans != null && followChatMans.size() != 0) {
                            followChatAdapter.updateListView(followChatMans);
                        }
                    } else {
                        if (followChatAdapter != null && followChatMansLast != null && followChatMansLast.size() != 0) {
                            followChatAdapter.updateListView(followChatMansLast);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Copies list from its last index down to 0 into a newly allocated list. A null or empty input
     * gives an empty list.
     */
    private void timeTrimList(List<FollowChatMan> list) {
        followChatMansLast = new ArrayList<FollowChatMan>();
        if (list != null && list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                followChatMansLast.add(list.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_patient_list_btn:
                Toast.makeText(getActivity(), "患者列表", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), FollowLinkManActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops requests still tied to this activity so their callbacks do not touch the torn-down
        // views.
        YuntuClient.cancelRequests(getActivity(), true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, is the index passed to the adapter's getItem. The extras keys
        // conid, r_id, r_name and r_avatar are the ones FollowIllnessActivity reads.
        Toast.makeText(getActivity(), followChatAdapter.getItem((int) id).getPatient().getNick(), Toast.LENGTH_SHORT).show();
        FollowChatMan followChatMan = followChatAdapter.getItem((int) id);
        Intent intent = new Intent(getActivity(), FollowIllnessActivity.class);
        intent.putExtra("conid", followChatMan.getConId());
        intent.putExtra("r_id", followChatMan.getPatient().getUserid());
        intent.putExtra("r_name", followChatMan.getPatient().getNick());
        intent.putExtra("r_avatar", followChatMan.getPatient().getAvatar());
        startActivity(intent);
    }

    /**
     * Refresh reloads the fixed first page and starts BIG_PAGE over. Load-more asks for BIG_PAGE,
     * which only moves forward after a successful response.
     */
    private class MyListRefreshListener implements RefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            BIG_PAGE = page;
            // Same call as the first load, with the fixed page.
            FollowClient.getFollowChatList(asyncHandler, getActivity(), null, 0, page, pagesize);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onLoadMoreData() {
            // BIG_PAGE is the page after the last one that loaded successfully, so failures retry
            // the same page.
            FollowClient.getFollowChatList(asyncHandler, getActivity(), null, 0, BIG_PAGE, pagesize);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}
