/*
 * Shows the logged-in user's followed contacts sorted by pinyin initial, with a letter side bar.
 * onCreate wires the list and shows whatever JSON is cached in the contacts table for this user.
 * onResume then asks the server for the whole list as a single page. ContactsRequestHandler parses
 * the reply through the same parseContacts path and, on a success code, writes the raw body back
 * to the cache. Both paths replace contacts, sort it and push it to the adapter.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.adapter.ContactsAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.group.ContactsResponse;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.module.group.PinyinComparator;
import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.common.CharacterParser;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.views.SideBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 我的关注列表
 * </p>
 */
public class FollowContactsActivity extends BaseActivity implements View.OnClickListener {
    ListView contactsListView;

    private AppointmentDatabase contactsDb;

    private TextView dialogText;
    private SideBar sideBar;
    ContactsAdapter contactsAdapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * Replaced as a whole by parseContacts; getSectionForPosition and getPositionForSection read
     * it, so they reflect the last parsed list.
     */
    List contacts;

    LinearLayout titleLayout;
    TextView catalogText;
    TextView noFriendsText;

    private RelativeLayout emptyLayout;


    int lastPosition = -1;
    private int userId = 0;
    private int maxMode = 3;
    private int pageCount;
    // 当前页
    private int pageIndex;

    // 跳转到该Activity的入口
    String fromActivity = "FollowFragment";

    AppRequestManager dialogHelper;
    private AsyncHttpResponseHandler requestHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_contacts);

        Intent intent = getIntent();

        if (savedInstanceState == null) {
            fromActivity = intent.getStringExtra("fromActivity");
        } else {
            fromActivity = savedInstanceState.getString("fromActivity");
        }

        dialogHelper = new AppRequestManager(this);

        contactsDb = AppointmentDatabase.getInstance(this);
        contactsListView = (ListView) findViewById(R.id.follow_contacts_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.follow_contacts_bg_layout);

        contacts = new ArrayList();
        contactsAdapter = new ContactsAdapter(this, contacts);
        contactsAdapter.setActivity(this);
        contactsListView.setAdapter(contactsAdapter);

        titleLayout = (LinearLayout) findViewById(R.id.follow_title_layout);
        catalogText = (TextView) findViewById(R.id.follow_title_layout_catalog);
        noFriendsText = (TextView) findViewById(R.id.follow_title_layout_no_friends);
        noFriendsText.setVisibility(View.GONE);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.follow_sidrbar);
        dialogText = (TextView) findViewById(R.id.follow_dialog);
        sideBar.setTextView(dialogText);
        sideBar.initLetters();
        sideBar.setOnTouchingLetterChangedListener(new SideBarListener(this));

        //每个条目被点击的事件监听
        contactsListView.setOnItemClickListener(new ContactItemClickListener(this));

        // Sorts the still-empty list into the adapter; the cached copy loaded next then replaces
        // it.
        refreshContactList();

        //加载缓存的关注列表
        loadContactFromDb("followcontacts", "" + AccountManager.getInstance(this).getUserId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fromActivity", fromActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkChecker.getInstance().init(this).isAvailable()) {
            // Each resume fetches again from page 1 with a page size of 100000, so the whole list
            // arrives in one response; with no network only the cached copy is shown.
            pageIndex = 1;
            pageCount = 100000;
            initRequestHandler();
            ApiClient.getFollowContacts(requestHandler, this, null, 0, userId, "", "", pageIndex, pageCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 2000 is passed unchanged to this activity's caller and the
        // activity closes; any other result is ignored.
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    // 取名字拼音的首字母作为分类字母，非字母归为"#"
    private List assignSortLetters(List list) {
        String sortString;
        for (int i = 0; i < list.size(); i++) {
            LinkMan linkMan = (LinkMan) list.get(i);
            // Only the first pinyin character counts: a name whose pinyin starts with "li" gets
            // "L", and a digit or symbol gets "#". The entries are changed in place and the same
            // list is returned.
            sortString = characterParser.toPinyin(linkMan.getName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                linkMan.setSortLetters(sortString.toUpperCase());
            } else {
                linkMan.setSortLetters("#");
            }
        }
        return list;
    }

    //从本地缓存里面加载关注列表
    private void loadContactFromDb(String name, String userid) {
        // Reads the cached response stored under this name and user id. Only the first matching
        // row is parsed; any exception is printed and the cursor is still closed.
        Cursor cursor = contactsDb.query("contacts", new String[]{"content"}, "name =? and " +
                "userid=?", new String[]{name, userid}, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToNext()) {
                JSONObject obj = new JSONObject(cursor.getString(cursor.getColumnIndex("content")));
                parseContacts(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    //把关注列表缓存到本地缓存
    private void saveContact(String content, String name, String userid) {
        // The query only decides between insert and update; the writes go through the content
        // resolver at CONTACTS_URI and match on name and user id.
        Cursor cursor = contactsDb.query("contacts", new String[]{"content"}, "name =? and " +
                "userid=?", new String[]{name, userid}, null, null, null, null);
        ContentValues values = new ContentValues();
        ContentResolver cr = getContentResolver();
        // Inserts when no row exists for this name and user, otherwise updates that row.
        if (cursor == null || cursor.getCount() == 0) {
            values.put("name", name);
            values.put("userid", userid);
            values.put("content", content);
            cr.insert(AppointmentDatabase.CONTACTS_URI, values);
        } else {
            values.put("userid", userid);
            values.put("content", content);
            cr.update(AppointmentDatabase.CONTACTS_URI, values, "name =? and userid=?", new String[]{name, userid});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    //解析关注列表
    private void parseContacts(JSONObject obj) throws JSONException {
        // A null object skips parsing but still sets the empty layout from the current list.
        if (obj != null) {
            ContactsResponse rsp = new ContactsResponse();
            rsp.parse(obj);
            // On a success code the list is replaced, given its letters and sorted again;
            // otherwise the server message is shown in a dialog and the previous list stays.
            if (rsp.getCode() == Constance.SUCCESS) {
                contacts = assignSortLetters(rsp.getContacts());
                refreshContactList();
                noFriendsText.setVisibility(View.GONE);
            } else {
                String error = rsp.getMessage();
                dialogHelper.setMessage(error);
                dialogHelper.showDialog();
            }
        }

        if (contacts.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void initRequestHandler() {
        if (requestHandler == null)
            requestHandler = new ContactsRequestHandler(this, this);
    }

    // 对汉字进行排序，相应地刷新界面
    private void refreshContactList() {
        // Sorting happens before the null check, so contacts must be non-null here. An empty list
        // stops after the adapter update and leaves the catalog text unchanged.
        Collections.sort(contacts, pinyinComparator);
        contactsAdapter.updateList(contacts);
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        // The catalog header starts with the first contact's letter; a new scroll listener is set
        // on every refresh.
        catalogText.setText(((LinkMan) contacts.get(0)).getSortLetters());
        // 设置滑动监听事件
        contactsListView.setOnScrollListener(new ContactsScrollListener(this));
    }

    /**
     * Returns the character code of the sort letter at position, such as 66 for "B"; a position
     * equal to the list size maps to the last contact.
     */
    public int getSectionForPosition(int position) {
        if (position == contacts.size()) {
            return ((LinkMan) contacts.get(position - 1)).getSortLetters().charAt(0);
        }
        return ((LinkMan) contacts.get(position)).getSortLetters().charAt(0);
    }

    /**
     * Scans for the first contact whose upper-cased letter has the code section. Returns -1 when
     * no contact has that letter, such as section 'Q' with no Q names.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < contacts.size(); i++) {
            String letter = ((LinkMan) contacts.get(i)).getSortLetters().toUpperCase();
            int firstChar = letter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses and shows the server list, then caches the raw body only when its code is a success,
     * so an error reply never overwrites the cache.
     */
    static class ContactsRequestHandler extends AsyncHttpResponseHandler {
        private final FollowContactsActivity activity;

        ContactsRequestHandler(Context context, FollowContactsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String content = new String(responseBody);
            try {
                JSONObject obj = new JSONObject(content);
                activity.parseContacts(obj);
                if (obj.optInt("code") == Constance.SUCCESS) {
                    activity.saveContact(content, "followcontacts", "" + AccountManager.getInstance(activity).getUserId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.dialogHelper.setMessage("网络错误，请稍后重试");
            activity.dialogHelper.showDialog();
        }
    }
}
