/*
 * Lets the signed-in user bind a bank card: a bank picked in SelectBankActivity and a typed card
 * number are sent to HospitalApi.addBankCard. onClick routes the bank row to the picker and the
 * button to submitBankCard. onActivityResult stores the chosen bank in bankId and bankName, which
 * submitBankCard checks before posting a message to handler and starting the request. Responses go
 * to AddBankCardResponseHandler and AddBankCardHandler, both given this activity.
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
import com.talverio.frontiermedic.views.ToastUtils;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener{
    Context context;
    private TextView userNameView;
    private TextView bankTitleView;
    private EditText cardNumInput;
    private Button addButton;
    private RelativeLayout bankInfoGroup;
    /**
     * Set only by onActivityResult; until a bank is chosen, bankName stays null and submission is
     * refused.
     */
    private int bankId;
    private String bankName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_bank_card_layout);
        context = this;

        userNameView = (TextView) findViewById(R.id.card_user_name);
        bankTitleView = (TextView) findViewById(R.id.user_card_bank_title);
        cardNumInput = (EditText) findViewById(R.id.user_card_num);
        addButton = (Button) findViewById(R.id.add_band_btn);
        bankInfoGroup = (RelativeLayout)findViewById(R.id.user_card_bank_info_group);

        addButton.setOnClickListener(this);
        bankInfoGroup.setOnClickListener(this);

        AccountManager manager = AccountManager.getInstance(this);
        userNameView.setText(manager.getUserName());
    }

    /**
     * Checks run in order: a missing bank first, then the card number via
     * ImageSizes.isBankCardValid. Either failure shows a toast and returns before any message or
     * request is sent.
     */
    private void submitBankCard(){
        if(bankName == null || bankName.length() == 0){
            ToastUtils.show(context, "请选择开户行", Toast.LENGTH_SHORT);
            return;
        }

        String cardNum = cardNumInput.getText().toString();
        if(!ImageSizes.isBankCardValid(cardNum)){
            ToastUtils.show(context, "银行卡号不合法", Toast.LENGTH_SHORT);
            return;
        }
        // Message 101 is queued to the handler before the request is started.
        handler.sendEmptyMessage(101);
        HospitalApi.addBankCard(new AddBankCardResponseHandler(this, this), context, null, 0, bankId, cardNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    // If the picker omits bank_id, the id falls back to 1; request code 1 matches
                    // the startActivityForResult call in onClick.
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

    /**
     * Created during construction, so it already exists when submitBankCard runs.
     */
    Handler handler = new AddBankCardHandler(this);
}
