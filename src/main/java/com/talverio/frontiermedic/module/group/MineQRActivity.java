/*
 * Shows the user's own QR code screen by handing the QR image, avatar image and name text views to
 * QrLoadCallback, the handler for the fetchMineQr request; the activity does no other work.
 */
package com.talverio.frontiermedic.module.group;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.HttpApi;

public class MineQRActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qr);
        ImageView imageView = (ImageView) findViewById(R.id.mine_qr_image);
        TextView nameText = (TextView) findViewById(R.id.mine_qr_name_text);
        ImageView img = (ImageView) findViewById(R.id.mine_qr_avatar_image);
        HttpApi.fetchMineQr(new QrLoadCallback(this,this,imageView,img,nameText) ,this,null, 0);

    }
}
