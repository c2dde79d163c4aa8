/*
 * Makes a blurred backdrop by drawing a view into a bitmap one eighth its size; the blur comes
 * from the ImageView enlarging those few pixels again.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Frosted-glass backgrounds: a blurred picture of a view.
 */
public class FrostedGlass {

    private static final int SCALE = 8;

    /**
     * Draws view at 1/8 of its size into imageView; stretched back to full size it shows blurred.
     */
    public static void setBackground(View view, ImageView imageView, Context context) {
        // A 1080x1920 view gives a 135x240 bitmap; Math.max keeps each side at least 1, since a
        // zero-sized bitmap can't be created, as with a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() / SCALE), Math.max(1, view.getHeight() / SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas fits the whole view into the small bitmap rather than only its
        // top-left corner.
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);
        imageView.setImageBitmap(bitmap);
    }
}
