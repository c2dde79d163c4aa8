/*
 * Shows the signed-in user's contacts sorted by the initial letter of each name's pinyin, with a
 * letter side bar for jumping through the list. onCreate builds the list and adapter around an
 * empty list, then replays the JSON cached in the contacts table under the key "docs_contacts"
 * plus the user id. Each onResume fetches the full list from the server when the network is up,
 * and ContactsCallback writes the raw reply to that cache before handing it to
 * handleContactsResponse. That method parses the reply, assigns sort letters, sorts the list and
 * gives it to the adapter. getSectionForPosition and getPositionForSection map between list
 * positions and letters for the scroll and side-bar listeners, all reading the shared linkMen
 * list.
 */
package com.talverio.frontiermedic.module.group;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.LinkManAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.CharacterParser;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.entities.group.ContactsResponse;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.api.HttpApi;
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
 * Table Name: contacts
 * 联系人列表
 */
public class DocsContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Contacts in display order; each successful response replaces the whole list and
     * refreshContactList sorts it in place, so the position and section lookups below index
     * exactly what the adapter shows.
     */
    List linkMen;
    ListView listView;
    LinkManAdapter adapter;
    AppRequestManager appRequestManager;
    LinearLayout titleLayout;
    TextView catalogText;
    int selectedIndex = -1;
    TextView noFriendsText;//未添加患者的提示文字
    private RelativeLayout emptyLayout;
    private SideBar sideBar;
    private TextView dialogText;
    private CharacterParser characterParser;
    private PinyinComparator comparator;
    private int contactType = 3;
    private int page;
    private int pageSize;
    private AsyncHttpResponseHandler requestCallback;

    /**
     * Source of the cached replies; reads go through query here, while writes in saveContact go
     * through the content resolver at AppointmentDatabase.CONTACTS_URI.
     */
    private AppointmentDatabase dbHelper;

    /**
     * 为列表中每一行元素设置首字母属性，这里用AtoZ做首字母索引
     */
    private List assignIndexLetters(List tmpList) {
        LinkMan current;
        String currentLetter;
        String name;
        for (int i = 0; i < tmpList.size(); i++) {
            current = (LinkMan) tmpList.get(i);
            name = current.getName();
            // The sort letter is the first character of the name's pinyin, upper-cased; a name
            // whose pinyin starts with "li" gets "L".
            currentLetter = characterParser.toPinyin(name).substring(0, 1).toUpperCase();
            // Only A–Z get their own section; a name starting with a digit or symbol gets "#", so
            // all such names share one section.
            if (currentLetter.matches("[A-Z]")) {
                current.setSortLetters(currentLetter.toUpperCase());
            } else {
                current.setSortLetters("#");
            }
        }
        // The LinkMan objects are changed in place and the same list is returned.
        return tmpList;
    }

    /**
     * 读取缓存
     */
    private void loadCachedContacts(String name, String userid) {
        // Rows are keyed by the (name, userid) pair, and only the first matching row is read.
        Cursor cursor = dbHelper.query("contacts", new String[]{"content"}, "name =? and userid=?", new String[]{name, userid}, null, null, null, null);
        try {
            JSONObject obj;
            // The content column holds the raw JSON body stored by saveContact, so the cached
            // reply goes through the same handling as a fresh one; a bad or missing value is
            // printed and ignored, leaving the empty list.
            if (cursor != null && cursor.moveToNext()) {
                obj = new JSONObject(cursor.getString(cursor.getColumnIndex("content")));
                handleContactsResponse(obj);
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
     * 联系人保存缓存
     */
    private void saveContact(String content, String name, String userid) {

        // This query only decides between insert and update, which keeps one row per (name,
        // userid); a null or empty cursor means no row exists yet.
        Cursor c = dbHelper.query("contacts", new String[]{"content"}, "name =? and userid=?", new String[]{name, userid}, null, null, null, null);
        ContentValues cv = new ContentValues();
        ContentResolver ctRev = getContentResolver();
        if (c == null || c.getCount() == 0) {
            cv.put("name", name);
            cv.put("userid", userid);
            cv.put("content", content);
            ctRev.insert(AppointmentDatabase.CONTACTS_URI, cv);
        } else {
            cv.put("userid", userid);
            cv.put("content", content);
            ctRev.update(AppointmentDatabase.CONTACTS_URI, cv, "name =? and userid=?", new String[]{name, userid});
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * 处理联系人列表响应结果
     */
    private void handleContactsResponse(JSONObject obj) throws JSONException {
        // A null object skips parsing, but the empty-layout toggle below still runs on the current
        // list.
        if (obj != null) {
            ContactsResponse response = new ContactsResponse();
            response.parse(obj);
            // Only a SUCCESS code replaces the list; on any other code the server message is shown
            // and the previous list, for example the cached one, stays on screen.
            if (response.getCode() == Constance.SUCCESS) {
                linkMen = assignIndexLetters(response.getContacts());
                refreshContactList();
                noFriendsText.setVisibility(View.GONE);
            } else {
                String msg = response.getMessage();
                appRequestManager.showMessage(msg);
                appRequestManager.hideLoading();
            }
        }
        // The empty background follows whatever linkMen holds after this call, not only the latest
        // reply.
        if (linkMen.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化请求回调
     */
    private void initRequestCallback() {
        // Created once and reused for every fetch made by later onResume calls.
        if (requestCallback == null) {
            requestCallback = new ContactsCallback(this, this);
        }
    }

    /**
     * 刷新联系人列表
     */
    private void refreshContactList() {
        // The list is sorted before the adapter receives it, so the adapter and the section
        // lookups see the same order.
        Collections.sort(linkMen, comparator);
        adapter.setData(linkMen);
        // An empty list leaves the header text and the scroll listener as they were.
        if (linkMen == null || linkMen.size() == 0) {
            return;
        }
        // The header starts with the first entry's letter; each refresh installs a new scroll
        // listener.
        catalogText.setText(((LinkMan) linkMen.get(0)).getSortLetters());
        listView.setOnScrollListener(new ContactsScrollListener(this));
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的汉字 的ascii值
     */
    public int getSectionForPosition(int position) {
        // A position equal to the size is moved back to the last entry; with 5 contacts, position
        // 5 reads entry 4.
        if (position == linkMen.size()) {//position past the end of the list
            position = position - 1;
        }

        // Returns the letter as its char code, for example 'A' gives 65 and '#' gives 35.
        return ((LinkMan) linkMen.get(position)).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan returns the first index with that letter, or -1 when no contact has it,
        // such as a side-bar letter with no names.
        for (int i = 0; i < linkMen.size(); i++) {
            String sortStr = ((LinkMan) linkMen.get(i)).getSortLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Views, adapter, parser and comparator must all exist before refreshContactList and the
        // cache replay below, because both touch them.
        dbHelper = AppointmentDatabase.getInstance(this);
        listView = (ListView) findViewById(R.id.contacts_list);
        linkMen = new ArrayList();
        adapter = new LinkManAdapter(this, linkMen, false, false);
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        appRequestManager = new AppRequestManager(this);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        catalogText = (TextView) findViewById(R.id.title_layout_catalog);
        emptyLayout = (RelativeLayout) findViewById(R.id.docs_contacts_bg_layout);

        noFriendsText = (TextView) findViewById(R.id.title_layout_no_friends);
        noFriendsText.setVisibility(View.GONE);

        characterParser = CharacterParser.getInstance();
        comparator = new PinyinComparator();

        //以下为联系人列表侧边栏
        sideBar = (SideBar) findViewById(R.id.group_sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.initLetters();
        sideBar.setOnTouchingLetterChangedListener(new SideBarTouchListener(this));
        //为列表绑定点击事件
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        // Runs on the still-empty list, so it only sets the adapter's data and returns.
        refreshContactList();
        // This key must match the one ContactsCallback saves under, or the cache is never found.
        loadCachedContacts("docs_contacts", "" + AccountManager.getInstance(this).getUserId());


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page 1 with a page size of 100000 asks for the list as a single page.
        page = 1;
        pageSize = 100000;
        // When offline no request is made, and the screen keeps what the cache supplied.
        if (NetworkChecker.getInstance().getStatus(this).isConnected()) {
            initRequestCallback();
            HttpApi.fetchContacts(requestCallback, this, null, 0, page, pageSize);
        }
    }

    /** Caches the friend list answer and shows it. */
    static class ContactsCallback extends AsyncHttpResponseHandler {
        private final DocsContactsActivity activity;

        ContactsCallback(DocsContactsActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the platform default charset and stored before it is
                // parsed, so whatever the server sent, including a non-success reply, becomes the
                // cache that onCreate replays next time.
                String json = new String(responseBody);
                activity.saveContact(json, "docs_contacts", "" + AccountManager.getInstance(activity).getUserId());
                activity.handleContactsResponse(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure only hides the loading indicator, and the list is left unchanged.
            activity.appRequestManager.hideLoading();
        }
    }
}
