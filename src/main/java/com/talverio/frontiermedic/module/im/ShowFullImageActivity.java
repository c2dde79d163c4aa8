/*
 * Shows a local image full screen and closes when tapped. The image's file URI arrives in the
 * "uri" extra, as IMFragment rows send it. The picture is decoded by ToolPicture.safeDecodeStream
 * with the screen's pixel size. The default_res image, which a "default_image" int extra can
 * replace, is shown when the uri is absent, its file no longer exists, or decoding throws
 * IOException.
 */
package com.talverio.frontiermedic.module.im;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.tools.ToolPicture;

import java.io.File;
import java.io.IOException;

public class ShowFullImageActivity extends BaseActivity {

    private PhotoView image;
    private int default_res = R.mipmap.default_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_show_full_image);
        super.onCreate(savedInstanceState);

        image = (PhotoView) findViewById(R.id.full_image);
        default_res = getIntent().getIntExtra("default_image", default_res);
        Uri uri = (Uri) getIntent().getParcelableExtra("uri");

        if (uri != null && new File(uri.getPath()).exists()) {
            System.err.println(uri.getPath());
            // The screen's width and height in pixels are read here and passed to the decoder as
            // its target size.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            try {
                Bitmap bitmap = ToolPicture.safeDecodeStream(ShowFullImageActivity.this, uri, screenWidth, screenHeight);
                image.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
                image.setImageResource(default_res);
            }
        } else {
            image.setImageResource(default_res);
        }
        // A tap anywhere on the image closes the screen.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
