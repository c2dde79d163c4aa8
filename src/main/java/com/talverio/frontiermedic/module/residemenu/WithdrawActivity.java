/*
 * Withdraws money to a bank card: onCreate takes the available balance and the chosen card from
 * the starting Intent and shows them. The withdraw button checks AccountManager's pay-password
 * state, opening the password dialog when it is 1 and otherwise building a prompt that leads to
 * the set-password screen. withdraw checks the entered amount against the balance, then sends
 * cardId, amount and payPassword to HospitalApi.withdraw, with WithdrawCallback taking the reply.
 * A card picked in MyBankCardListActivity comes back under request code 103 and replaces the shown
 * card.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.dialog.PasswordDialog;
import com.talverio.frontiermedic.dialog.PasswordDialogListener;
import com.talverio.frontiermedic.dialog.SetPasswordDialogListener;
import com.talverio.frontiermedic.module.appointment.ConfirmDialog;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.views.ToastUtils;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener
{
    Context activityContext;

    /**
     * Receives message 101 whenever withdraw rejects an amount.
     */
    Handler messageHandler = new WithdrawMessageHandler(this);

    private PasswordDialogListener passwordDialogListener = new PasswordDialogListenerImpl(this);

    /**
     * Balance from the "current_money" extra; when that extra is missing it is 0, and every
     * positive amount is rejected as too large.
     */
    private float currentMoney;

    private TextView bankCardNameText;
    private TextView bankCardNumText;
    private TextView availableMoneyText;
    private EditText amountInput;
    private Button withdrawButton;
    private RelativeLayout cardGroup;
    /**
     * 0 when neither the Intent nor a card result supplies an id.
     */
    private int cardId;
    private String cardName;
    private String cardNum;
    String payPassword;
    /**
     * Last parsed amount; overwritten by each withdraw call.
     */
    private float amount;
    PasswordDialog passwordDialog;

    private SetPasswordDialogListener setPasswordDialogListener = new SetPasswordDialogListenerImpl(
            this);


    /**
     * Dialog input goes to passwordDialogListener; the dialog itself is kept in passwordDialog.
     */
    private void showPasswordDialog(Context context)
    {
        passwordDialog = new PasswordDialog(context, R.style.TranslucentDialog,
                "请输入提现密码", "提现");
        passwordDialog.setListener(passwordDialogListener);
        passwordDialog.show();
    }

    /**
     * Builds a confirm dialog whose positive button goes to GoToSetPasswordListener; the cancel
     * button has no listener.
     */
    private void showSetPasswordDialog(Context context)
    {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage("您还未设置提现密码\n为了您的财产安全，请先设置提现密码");
        confirmDialog.setNegativeButton("取消", null);
        confirmDialog.setPositiveButton("前往设置", new GoToSetPasswordListener(this));
    }

    /**
     * The amount must be above 0 and not above currentMoney. With 50.0 available, 50.0 is accepted
     * and 50.01 is rejected. Rejections also post message 101. payPassword is sent as it currently
     * stands. An empty or non-numeric amount counts as 0.
     */
    final void withdraw()
    {
        try
        {
            amount = Float.valueOf(amountInput.getText().toString());
        }
        catch (NumberFormatException e)
        {
            amount = 0;
        }
        if (amount <= 0)
        {
            ToastUtils.show(activityContext, "取现金额不能小于0", Toast.LENGTH_SHORT);
            messageHandler.sendEmptyMessage(101);
        }
        else if (amount > currentMoney)
        {
            ToastUtils.show(activityContext, "取现金额不能大于当前剩余金额", Toast.LENGTH_SHORT);
            messageHandler.sendEmptyMessage(101);
        }
        else
            HospitalApi.withdraw(new WithdrawCallback(this, this), activityContext, null,
                    0, cardId, amount, payPassword);
    }

    final void openSetPayPassword()
    {
        Intent intent = new Intent(this, MyChangePayPasswordActivity.class);
        intent.putExtra("title", "设置提现密码");
        startActivity(intent);
        // This screen is finished after the password screen starts, so going back from there does
        // not return here.
        finish();
    }

    private void chooseBankCard()
    {
        Intent intent = new Intent(this, MyBankCardListActivity.class);
        // The chosen card comes back under 103 in onActivityResult.
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
            switch (requestCode)
            {
                case 103:
                    // Missing extras give id 0 and null texts, which leave both card labels empty.
                    cardId = data.getIntExtra("card_id", 0);
                    cardName = data.getStringExtra("card_name");
                    cardNum = data.getStringExtra("card_num");

                    bankCardNameText.setText(cardName);
                    bankCardNumText.setText(cardNum);
                    break;
                default:
                    break;
            }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.withdraw_card_group:
                chooseBankCard();
                break;
            case R.id.withdraw_btn:
                // State 1 opens password entry; any other value leads to the set-password prompt
                // instead.
                if (AccountManager.getInstance(activityContext).getPayPasswordState() == 1)
                    showPasswordDialog(activityContext);
                else
                    showSetPasswordDialog(activityContext);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.withdraw_layout);
        activityContext = this;

        Intent intent = getIntent();
        currentMoney = intent.getFloatExtra("current_money", 0);
        cardId = intent.getIntExtra("card_id", 0);
        cardName = intent.getStringExtra("card_name");
        cardNum = intent.getStringExtra("card_num");

        bankCardNameText = (TextView) findViewById(R.id.withdraw_my_bank_card_name);
        bankCardNumText = (TextView) findViewById(R.id.withdraw_my_bank_card_num);
        availableMoneyText = (TextView) findViewById(R.id.avai_money_amounts);
        amountInput = (EditText) findViewById(R.id.withdraw_money_amount);
        withdrawButton = (Button) findViewById(R.id.withdraw_btn);
        cardGroup = (RelativeLayout) findViewById(R.id.withdraw_card_group);

        bankCardNameText.setText(cardName);
        bankCardNumText.setText(cardNum);
        // String.valueOf on a float, so a balance of 120 shows as "120.0" and 120.5 shows as
        // "120.5".
        availableMoneyText.setText(String.valueOf(currentMoney));

        withdrawButton.setOnClickListener(this);
        cardGroup.setEnabled(false);
    }
}
