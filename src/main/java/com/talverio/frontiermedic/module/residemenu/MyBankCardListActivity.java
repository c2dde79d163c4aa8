/*
 * Lists bank cards through BankCardAdapter and returns the picked card to the caller as an
 * activity result. The adapter is given the shared cards list and reports taps to a
 * CardSelectCallback. onCreate wires these together, creates the load callback and posts message
 * 104 to BankCardHandler.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.view.Window;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.BankCardAdapter;
import com.talverio.frontiermedic.adapter.BankCardItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardListActivity extends BaseActivity {

    AsyncHttpResponseHandler requestHandle;

    BankCardAdapter adapter;

    private BankCardItemListener cardSelectListener = new CardSelectCallback(this);

    Context context;

    private ListView listView;

    List cards = new ArrayList();

    Handler handler = new BankCardHandler(this);

    /**
     * Puts the id, bank name and number under card_id, card_name and card_num with RESULT_OK, then
     * finishes, so the caller's onActivityResult can read them.
     */
    void returnCardResult(int cardId, String bankName, String cardNum) {
        Intent intent = new Intent();
        intent.putExtra("card_id", cardId);
        intent.putExtra("card_name", bankName);
        intent.putExtra("card_num", cardNum);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadBankCards() {
        requestHandle = new BankCardLoadCallback(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_bank_card_list_layout);
        context = this;
        listView = (ListView)findViewById(R.id.my_bank_card_listview);
        adapter = new BankCardAdapter(this);
        // The data and the select listener are set before setAdapter, so the list binds with both
        // in place.
        adapter.setData(cards);
        adapter.setCardSelectListener(cardSelectListener);
        listView.setAdapter(adapter);
        loadBankCards();
        handler.sendEmptyMessage(104);
    }
}
