/*
 * Edits one text value and returns it to the caller. The intent supplies a description label and
 * the current text, and pressing finish hands the non-empty input back under update_user_info with
 * RESULT_OK. A counter shows the length out of 100 and is updated as the user types by
 * InfoCountTextWatcher.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.views.ToastUtils;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView finishButton;
    private TextView descriptionView;
    /**
     * Package-visible so classes in this package that hold the activity can reach these views.
     */
    TextView amountView;
    EditText inputView;

    private void returnResult(String content){
        Intent i = new Intent();
        i.putExtra("update_user_info", content);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_user_info_finish:
                String content = inputView.getText().toString();
                // Empty input shows a toast and leaves the screen open without setting a result.
                if(content == null || content.length() == 0){
                    ToastUtils.show(this, "信息不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                returnResult(content);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_user_info_layout);
        finishButton = (TextView) findViewById(R.id.change_user_info_finish);
        descriptionView = (TextView) findViewById(R.id.change_user_info_item_description);
        amountView = (TextView) findViewById(R.id.change_user_info_item_description_amount);
        inputView = (EditText) findViewById(R.id.change_user_info_item_input);

        Intent i = getIntent();
        descriptionView.setText(i.getStringExtra("description"));
        // The caller must pass editinfo, since its length is read right away. For "abc" the cursor
        // goes to index 3, after the last character, and the counter reads 3/100.
        String editInfo = i.getStringExtra("editinfo");
        inputView.setText(editInfo);
        inputView.setSelection(editInfo.length());
        amountView.setText(editInfo.length()+"/100");

        finishButton.setOnClickListener(this);
        inputView.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new InfoCountTextWatcher(this);
}
