/*
 * Edits an existing bank card using the same layout and flow as adding one. The screen is
 * prefilled from the launching intent, the toolbar title and button text are replaced, and
 * submitBankCard sends the bank id and card number through HospitalApi.changeBankCard. Picking a
 * different bank goes through SelectBankActivity with request code 1, and its result replaces
 * bankId and bankName. Validation, the handler message and the response types mirror the add flow
 * but use ChangeBankCardHandler and ChangeBankCardResponseHandler.
 */
package com.talverio.frontiermedic.module.residemenu;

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
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.talverio.frontiermedic.views.ToastUtils;

public class ChangeBankCardActivity extends BaseActivity implements View.OnClickListener{
    Context context;
    private TextView userNameView;
    private TextView bankTitleView;
    private EditText cardNumInput;
    private Button addButton;
    private RelativeLayout bankInfoGroup;
    private int bankId;
    private String bankName;
    /**
     * Starts as the number passed in and is overwritten with the typed text on each submit
     * attempt, even one that then fails validation.
     */
    private String cardNum;
    private GlobalTitleLayout titleLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_bank_card_layout);
        context = this;

        Intent i = getIntent();
        // The existing card arrives as card_id, card_name and card_num. A missing card_id gives 0,
        // and a missing card_name leaves bankName null, so submission is blocked until a bank is
        // picked.
        bankId = i.getIntExtra("card_id", 0);
        bankName = i.getStringExtra("card_name");
        cardNum = i.getStringExtra("card_num");

        userNameView = (TextView) findViewById(R.id.card_user_name);
        bankTitleView = (TextView) findViewById(R.id.user_card_bank_title);
        cardNumInput = (EditText) findViewById(R.id.user_card_num);
        addButton = (Button) findViewById(R.id.add_band_btn);
        bankInfoGroup = (RelativeLayout)findViewById(R.id.user_card_bank_info_group);
        titleLayout = (GlobalTitleLayout)findViewById(R.id.bind_bank_card_toolbar);

        addButton.setOnClickListener(this);
        bankInfoGroup.setOnClickListener(this);

        AccountManager manager = AccountManager.getInstance(this);
        userNameView.setText(manager.getUserName());
        bankTitleView.setText(bankName);
        cardNumInput.setText(cardNum);

        // Overrides the add-card wording of the shared bind_bank_card_layout so the screen reads
        // as an edit.
        titleLayout.setTitle("修改银行卡");
        addButton.setText("确认修改");
    }

    private void submitBankCard(){
        if(bankName == null || bankName.length() == 0){
            ToastUtils.show(context, "请选择开户行", Toast.LENGTH_SHORT);
            return;
        }

        cardNum = cardNumInput.getText().toString();
        if(!ImageSizes.isBankCardValid(cardNum)){
            ToastUtils.show(context, "银行卡号不合法", Toast.LENGTH_SHORT);
            return;
        }
        handler.sendEmptyMessage(101);
        // bankId is either the card_id from the intent or, after a new pick, the bank_id returned
        // by the picker.
        HospitalApi.changeBankCard(new ChangeBankCardResponseHandler(this, this), context, null, 0, bankId, cardNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    // The key differs from the intent's: the picker answers with bank_id (default
                    // 1), not card_id.
                    bankId = data.getIntExtra("bank_id", 1);
                    bankName = data.getStringExtra("bank_name");
                    bankTitleView.setText(bankName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_card_bank_info_group:
                Intent i = new Intent(this, SelectBankActivity.class);
                startActivityForResult(i, 1);
                break;
            case R.id.add_band_btn:
                submitBankCard();
                break;
            default:
                break;
        }
    }

    Handler handler = new ChangeBankCardHandler(this);
}
