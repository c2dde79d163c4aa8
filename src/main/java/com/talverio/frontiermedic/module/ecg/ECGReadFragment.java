/*
 * Shows a paged list of ECG records whose source is picked from a drop-down menu in the title bar.
 * In read mode it lists ECGs with getECGList, and in upload mode it lists them with getDoctorList.
 * One response handler, built once with the view, parses each page and appends it to the adapter,
 * so every reload must reset the adapter and page counter first. The type field steers onResume,
 * pull-to-refresh, load-more and item clicks. Tapping a read-mode item first asks the server to
 * lock it and opens the detail screen only if that succeeds.
 */
package com.talverio.frontiermedic.module.ecg;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.ECGItemAdapter;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.entities.ecg.ECGReadData;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.tools.FrostedGlass;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.talverio.frontiermedic.views.RefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGReadFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        RefreshListView.OnRefreshListener, View.OnClickListener {

    /**
     * Action codes for the last argument of ECGClient.lock; this fragment sends only ECG_LOCK.
     */
    public static final int ECG_LOCK = 1;
    public static final int ECG_UNLOCK = 2;
    /**
     * Values for type: they choose the highlighted menu entry and which list request runs. GRAB
     * has no request branch, so after choosing it, resume and refresh clear the list and fetch
     * nothing.
     */
    public static final int READ = 1;       // 读图
    public static final int GRAB = 2;
    public static final int UP = 3;         // 上传

    private View view;

    private GlobalTitleLayout globalTitleLayout;


    private ECGItemAdapter adapter;

    /**
     * Next page to request. Each call site sends page++, so a reload sends page 1 and leaves 2
     * ready for the first load-more.
     */
    private int page = 1;
    /**
     * Also the end-of-data threshold: a reply with fewer items than this tells the list that no
     * more pages follow.
     */
    private int pagesize = 20;

    /**
     * Shared by every list request in both modes; it appends each reply, so callers reset the
     * adapter when they want a fresh list.
     */
    private AsyncHttpResponseHandler responseHandler;

    private PopupWindow mPopup;
    /**
     * Overlay made visible while the menu popup is open and hidden again by the popup's dismiss
     * listener.
     */
    private ImageView gressIV;

    private int type = READ;

    //自定义popupwindow的控件
    private LinearLayout readLayout;
    private LinearLayout grabLayout;
    private LinearLayout upLayout;//上传

    /**
     * Assigned only in showMenuPopupWindow, and setPopCheck dereferences them, so setPopCheck must
     * not run before the menu has been shown once.
     */
    private TextView readTv, grabTv, upTv;
    private ImageView readIv, grabIv, upIv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so a second call returns the same hierarchy without
        // rebuilding the adapter, listeners or handler.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_ecg_read, container, false);
            globalTitleLayout = (GlobalTitleLayout) view.findViewById(R.id.ecg_read_global_title_layout);
            globalTitleLayout.setMiddleButtonOnClickListener(this);
            gressIV = (ImageView) view.findViewById(R.id.ecg_iv);
            // Declared final so the response handler below can update the list's loading state.
            final RefreshListView listView = (RefreshListView) view.findViewById(R.id.ecg_read_listview);
            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
            adapter = new ECGItemAdapter(getActivity());
            listView.setAdapter(adapter);

            responseHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject != null) {

                            ECGReadData ecgReadData = new ECGReadData();
                            ecgReadData.parserData(jsonObject);

                            List<ECGReadItem> ecgItemList = ecgReadData.getEcgItemList();
                            // Example: with pagesize 20, a page of 13 items marks the end, while a
                            // page of 20 leaves load-more enabled even if no further items exist.
                            if (ecgItemList.size() < pagesize) {
                                listView.onLoadFinish(false, false);
                            } else {
                                listView.onLoadFinish(true);
                            }
                            // Appends rather than replaces, so successive pages build up in order.
                            adapter.addECGList(ecgItemList);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after a JSON error as well, so the refresh indicator always stops once
                    // a reply arrives.
                    listView.onRefreshFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request only stops the indicator; the list and the already advanced
                    // page counter stay as they are.
                    listView.onRefreshFinish();
                }

            };
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, for example after coming back from a detail screen.
        adapter.resetECGList();
        page = 1;
        if (type == READ) {
            ECGClient.getECGList(responseHandler, getActivity(), null, 0, page++, pagesize);
        } else if (type == UP) {
            ECGClient.getDoctorList(responseHandler, getActivity(), null, 0, 0, 0, page++, pagesize);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the item through the clicked view's own adapter rather than the field, so the
        // lookup matches the adapter the list actually holds.
        final ECGReadItem item = (ECGReadItem) parent.getAdapter().getItem(position);
        if (type == READ) {
            // In read mode the record is locked on the server before it opens. A non-success code
            // shows a dialog instead, and a failed request does nothing.
            ECGClient.lock(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObj = new JSONObject(new String(responseBody));
                        Verify verify = new Verify();
                        verify.parserData(jsonObj);
                        if (verify.getCode() == Constance.SUCCESS) {
                            Intent intent = new Intent(getActivity(), ECGDetailActivity.class);
                            intent.putExtra("ecgid", item.getEcgid());
                            startActivity(intent);
                        } else {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ecg_lock, null);
                            AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            dialog.setView(view);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // Alpha 0.9 leaves the dialog slightly see-through.
                            lp.alpha = 0.9f; //设置透明度（1为完全不透明）
                            window.setAttributes(lp);
                            dialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            }, getActivity(), null, null, 0, item.getEcgid(), ECG_LOCK);

        } else if (type == UP) {
            // Upload mode opens the record without locking and also passes its status.
            Intent intent = new Intent(getActivity(), ECGUploadDetailActivity.class);
            intent.putExtra("ecgid", item.getEcgid());
            intent.putExtra("status", item.getStatus());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Same reset-and-reload sequence as onResume, started by pull-to-refresh.
        adapter.resetECGList();
        page = 1;
        if (type == READ) {
            ECGClient.getECGList(responseHandler, getActivity(), null, 0, page++, pagesize);
        } else if (type == UP) {
            ECGClient.getDoctorList(responseHandler, getActivity(), null, 0, 0, 0, page++, pagesize);
        }
    }

    @Override
    public void onLoadMoreData() {
        // No reset here: the next page is appended to what is already shown.
        if (type == READ) {
            ECGClient.getECGList(responseHandler, getActivity(), null, 0, page++, pagesize);
        } else if (type == UP) {
            ECGClient.getDoctorList(responseHandler, getActivity(), null, 0, 0, 0, page++, pagesize);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.global_title_layout:
                // Shows the overlay before building the popup; the popup's dismiss listener hides
                // it again.
                gressIV.setVisibility(View.VISIBLE);
                showMenuPopupWindow(v);
                break;
            case R.id.read_layout:
                // Each mode entry sets the type, and the two list modes also retitle, clear the
                // list and fetch page 1. The highlight is then redrawn and the popup closed.
                type = READ;
                globalTitleLayout.setTitle("读图ECG");
                adapter.resetECGList();
                page = 1;
                ECGClient.getECGList(responseHandler, getActivity(), null, 0, page++, pagesize);
                setPopCheck();
                mPopup.dismiss();
                break;
            case R.id.grab_layout:
                type = GRAB;
                setPopCheck();
                mPopup.dismiss();
                break;
            case R.id.up_layout:
                type = UP;
                globalTitleLayout.setTitle("上传ECG");
                adapter.resetECGList();
                page = 1;
                ECGClient.getDoctorList(responseHandler, getActivity(), null, 0, 0, 0, page++, pagesize);
                setPopCheck();
                mPopup.dismiss();
                break;
        }

    }

    /**
     * Builds a new popup on every tap and rebinds the menu fields to its views, so setPopCheck and
     * the click cases always act on the current menu.
     */
    private void showMenuPopupWindow(View v) {
        final View v2 = View.inflate(getActivity(), R.layout.popwindow_ecg, null);
        readLayout = (LinearLayout) v2.findViewById(R.id.read_layout);
        grabLayout = (LinearLayout) v2.findViewById(R.id.grab_layout);
        upLayout = (LinearLayout) v2.findViewById(R.id.up_layout);
        readTv = (TextView) v2.findViewById(R.id.read_tv);
        grabTv = (TextView) v2.findViewById(R.id.grab_tv);
        upTv = (TextView) v2.findViewById(R.id.up_tv);
        readIv = (ImageView) v2.findViewById(R.id.read_iv);
        grabIv = (ImageView) v2.findViewById(R.id.grab_iv);
        upIv = (ImageView) v2.findViewById(R.id.up_iv);

        // Highlights the current mode before the menu appears.
        setPopCheck();

        readLayout.setOnClickListener(this);
        grabLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);

        // Focusable with a transparent background, so a tap outside the popup dismisses it.
        mPopup = new PopupWindow(v2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);

        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                gressIV.setVisibility(View.GONE);
            }
        });
        mPopup.setFocusable(true);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Places the popup just below the title bar: a bar at window y 60 with height 120 gives y
        // 180, measured from the top right.
        int y = location[1] + v.getHeight();
        mPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, y);// 需要指定Gravity
        // Width stays fixed while height grows from 20% to full over 100 ms, pivoting on the top
        // right corner so the menu unfolds downward.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        sa.setDuration(100);
        v2.startAnimation(sa);

        FrostedGlass.setBackground(view, gressIV, getActivity());

    }


    /**
     * Greys all three entries, then marks only the one matching type in blue; a type outside the
     * three leaves everything grey.
     */
    private void setPopCheck() {

        readIv.setImageResource(R.mipmap.ecg_upload_read_image_hui_btn);
        readTv.setBackgroundResource(R.drawable.ecg_pop_bg_hui);
        grabIv.setImageResource(R.mipmap.ecg_upload_grab_hui_btn);
        grabTv.setBackgroundResource(R.drawable.ecg_pop_bg_hui);
        upIv.setImageResource(R.mipmap.ecg_upload_hui_btn);
        upTv.setBackgroundResource(R.drawable.ecg_pop_bg_hui);

        if (type == READ) {
            readIv.setImageResource(R.mipmap.ecg_upload_read_image_btn);
            readTv.setBackgroundResource(R.drawable.ecg_pop_bg_blue);
        } else if (type == GRAB) {
            grabIv.setImageResource(R.mipmap.ecg_upload_grab_btn);
            grabTv.setBackgroundResource(R.drawable.ecg_pop_bg_blue);
        } else if (type == UP) {
            upIv.setImageResource(R.mipmap.ecg_upload_btn);
            upTv.setBackgroundResource(R.drawable.ecg_pop_bg_blue);
        }
    }
}
