/*
 * Lets the user pick a bank from a list and hands the choice back to the calling screen. onCreate
 * binds banks to the adapter, builds the list request callback and queues 101 on
 * SelectBankHandler. The item listener calls returnBankResult, which sets the result and closes
 * the screen.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.view.Window;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.BankListAdapter;
import com.talverio.frontiermedic.adapter.BankSelectItemListener;
import com.talverio.frontiermedic.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectBankActivity extends BaseActivity {
    private ListView bankListView;
    BankListAdapter bankAdapter;
    List banks = new ArrayList();
    Handler handler = new SelectBankHandler(this);
    com.loopj.android.http.AsyncHttpResponseHandler requestHandle;
    private BankSelectItemListener itemListener = new BankSelectClickListener(this);

    /**
     * The caller gets RESULT_OK with bank_id and bank_name only if it started this screen for a
     * result. finish makes the result reach the caller.
     */
    void returnBankResult(int bankId,String bankName){
        Intent intent = new Intent();
        intent.putExtra("bank_id",bankId);
        intent.putExtra("bank_name",bankName);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void initRequest(){
        requestHandle = new BankListRequestCallback(this,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_bank_layout);
        this.bankListView = (ListView) findViewById(R.id.bank_listview);
        this.bankAdapter = new BankListAdapter(this);
        this.bankAdapter.setData(this.banks);
        this.bankAdapter.setOnItemClickListener(this.itemListener);
        this.bankListView.setAdapter(this.bankAdapter);
        // The callback is built before 101 is queued. The message is handled on a later loop pass,
        // after onCreate returns.
        initRequest();
        handler.sendEmptyMessage(101);
    }
}
