/*
 * Screen for finding and adding doctors, with a list backed by one ArrayList shared by
 * LinkManAdapter and DocSearchListener. The search field's editor action drives that listener.
 * Tapping a row opens DocInfoActivity with the person's user id and "request" 1, and a row's add
 * image sends a friend request with status 1 directly. The QR entry opens the scanner screen, and
 * both navigation paths finish this activity.
 */
package com.talverio.frontiermedic.module.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.LinkManAdapter;
import com.talverio.frontiermedic.api.HttpApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.views.GrayLineEditText;

import java.util.ArrayList;

public class DocsAddActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    LinkManAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_doc);

        LinearLayout qrLayout = (LinearLayout)findViewById(R.id.group_add_doc_qr);
        qrLayout.setOnClickListener(this);

        ListView listView = (ListView)findViewById(R.id.group_add_list_view);
        // The adapter and the search listener share this one list object, so whatever the listener
        // puts here is what the list shows.
        ArrayList list = new ArrayList();
        adapter = new LinkManAdapter(this, list, false, true);
        listView.setAdapter(adapter);
        // Row add buttons report to this activity's onClick, which is why it handles
        // contacts_item_add_image.
        adapter.setOnAddClickListener(this);
        listView.setOnItemClickListener(this);

        GrayLineEditText editText = (GrayLineEditText)findViewById(R.id.group_add_doc_search_edit);
        editText.setOnEditorActionListener(new DocSearchListener(this, editText, list));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.group_add_doc_qr:
                Intent intent = new Intent(this, DocsAddQRActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.contacts_item_add_image:
                // The add view's tag is read as the target user id, so the adapter must set it as
                // an Integer.
                HttpApi.changeFriendStatus(new AddDoctorCallback(this, this), this, null, 0, (Integer)view.getTag(), 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // The item is read through the parent's adapter, which is the LinkManAdapter set in
        // onCreate.
        Adapter listAdapter = parent.getAdapter();
        LinkMan man = (LinkMan)listAdapter.getItem(pos);
        Intent intent = new Intent(this, DocInfoActivity.class);
        intent.putExtra("userId", man.getUserId());
        // request 1 makes DocInfoActivity show the add action instead of chat when the two are not
        // yet friends.
        intent.putExtra("request", 1);
        startActivity(intent);
        finish();
    }
}
