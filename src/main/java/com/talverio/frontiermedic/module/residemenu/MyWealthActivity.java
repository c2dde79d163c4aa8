/*
 * Shows wallet totals and the user's bank cards, and lets the user add a card or withdraw.
 * onCreate binds bankCards to the adapter and list, with the add-bank row as the list's empty
 * view, so that row shows only while no card is listed. It also builds the wallet and bank request
 * callbacks. onResume queues 101 on WealthHandler each time the screen appears. A withdrawal reads
 * the first listed card and the current-money text.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.BankCardAdapter;
import com.talverio.frontiermedic.adapter.BankCardItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.appointment.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MyWealthActivity extends BaseActivity implements View.OnClickListener {
    TextView totalFastVisitText;
    TextView totalPrivateDoctorText;
    /**
     * Shared by reference with the adapter; withdraw uses element 0 as the payout card.
     */
    List bankCards = new ArrayList();
    com.loopj.android.http.AsyncHttpResponseHandler bankRequest;
    BankCardAdapter bankAdapter;
    TextView totalEcgText;
    private BankCardItemListener itemListener = new BankCardClickListener(this);
    com.loopj.android.http.AsyncHttpResponseHandler walletRequest;
    TextView currentMoneyText;
    private RelativeLayout addBankGroup;
    TextView totalMoneyText;
    private TextView withdrawButton;
    Context context;
    Handler handler = new WealthHandler(this);
    private ListView bankListView;

    /**
     * With no cards, this builds a ConfirmDialog whose add button goes through
     * AddCardDialogListener. Otherwise the current-money text is parsed as a float, so "12.50"
     * becomes 12.5f; text that is empty or not numeric makes Float.valueOf throw
     * NumberFormatException.
     */
    private void withdraw(){
        if (bankCards.size()==0){
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("您的账户还未添加银行卡");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("去添加", new AddCardDialogListener(this, dialog));
        }else {
            Intent intent = new Intent(this,WithdrawActivity.class);
            intent.putExtra("current_money",Float.valueOf(currentMoneyText.getText().toString()));
            // Only the first card is passed on, even when several are listed.
            intent.putExtra("card_name", ((BankCard) bankCards.get(0)).getCardName());
            intent.putExtra("card_num", ((BankCard) bankCards.get(0)).getCardNum());
            intent.putExtra("card_id", ((BankCard) bankCards.get(0)).getCardId());
            startActivity(intent);
        }

    }

    private void openAddBankCard(){
        Intent intent = new Intent(this,AddBankCardActivity.class);
        startActivity(intent);
    }

    /**
     * Called from onCreate, so both callbacks exist before onResume queues 101.
     */
    private void initRequests(){
        walletRequest = new WalletRequestCallback(this, this);
        bankRequest = new BankRequestCallback(this,this);
    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in onCreate reach here; other ids fall through with no
        // action.
        switch (view.getId()){
            case R.id.wealth_withdraw_btn:
                withdraw();
                return;
            case R.id.add_bank_group:
                openAddBankCard();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_wealth_layout);
        context = this;
        this.addBankGroup = (RelativeLayout) findViewById(R.id.add_bank_group);
        this.withdrawButton = (TextView) findViewById(R.id.wealth_withdraw_btn);
        this.totalMoneyText = (TextView) findViewById(R.id.total_money_amount);
        this.currentMoneyText = (TextView) findViewById(R.id.current_money_amount);
        this.totalEcgText = (TextView) findViewById(R.id.total_ecg_amount);
        this.totalFastVisitText = (TextView) findViewById(R.id.total_fast_visit_amount);
        this.totalPrivateDoctorText = (TextView) findViewById(R.id.total_private_doctor_amount);
        this.bankListView = (ListView) findViewById(R.id.my_bank_listview);
        this.bankAdapter = new BankCardAdapter(this);
        this.bankAdapter.setData(this.bankCards);
        this.bankAdapter.setOnItemClickListener(this.itemListener);
        this.bankListView.setAdapter(this.bankAdapter);
        this.bankListView.setEmptyView(this.addBankGroup);
        this.addBankGroup.setOnClickListener(this);
        this.withdrawButton.setOnClickListener(this);
        initRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is queued on every return, for example after coming back from
        // AddBankCardActivity.
        this.handler.sendEmptyMessage(101);
    }
}
