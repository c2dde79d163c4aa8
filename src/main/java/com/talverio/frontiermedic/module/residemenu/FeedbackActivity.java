/*
 * Collects free-text feedback and submits it through HospitalApi.submitFeedback when the toolbar
 * finish view is tapped. Empty text is rejected with a toast. Otherwise message 102 is posted to a
 * FeedbackHandler and the request is started with a FeedbackResponseHandler, both tied to this
 * activity.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.views.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    EditText inputView;
    private TextView finishButton;
    private String feedback;
    Context context;

    /**
     * Stores the text in the feedback field before validating, so the field holds whatever was
     * last typed, even when it is empty.
     */
    private void submitFeedback(){
        feedback = inputView.getText().toString();
        if(feedback == null || feedback.length() == 0){
            ToastUtils.show(this, "反馈内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        handler.sendEmptyMessage(102);
        HospitalApi.submitFeedback(new FeedbackResponseHandler(this, this), context, null, 0, feedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_toolbar_finish:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_layout);
        context = this;

        inputView = (EditText) findViewById(R.id.feedback_input);
        finishButton = (TextView) findViewById(R.id.feedback_toolbar_finish);

        // The input view also reports clicks here, but its id matches no case, so those clicks
        // fall to default and do nothing.
        inputView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    Handler handler = new FeedbackHandler(this);
}
