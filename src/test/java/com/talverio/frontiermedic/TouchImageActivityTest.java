/*
 * Opens TouchImageActivity with three picture addresses on the stub server and position 1. It then
 * checks that the pager starts at that picture, that the counter and caption show, that the time
 * label is hidden, that a double tap switches the picture to matrix scaling, and that the back
 * button finishes the activity.
 */
package com.talverio.frontiermedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.module.im.PhotoView;
import com.talverio.frontiermedic.views.MyViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TouchImageActivityTest extends AppTest {
	@Test
	public void showsTheTappedPictureFirstZoomsItAndClosesOnBack() {
		// as ECGDetailActivity opens it for its second picture
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchImageActivity.class)
				.putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(server.base + "/images/a", server.base + "/images/b", server.base + "/images/c")))
				.putExtra("position", 1).putExtra("contentShow", true).putExtra("timeShow", false).putExtra("content", "胸闷两天");
		TouchImageActivity activity = Robolectric.buildActivity(TouchImageActivity.class, intent).setup().get();
		MyViewPager pager = (MyViewPager) activity.findViewById(R.id.see_big_pic_viewpager);
		// Position 1 is the second of three pictures, so the counter reads 2/3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.see_big_pic_text)).getText().toString());
		assertEquals("胸闷两天", ((TextView) activity.findViewById(R.id.see_big_pic_content_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.see_big_pic_time_text).getVisibility());

		// The double tap below is sent to the pager's first child view.
		PhotoView photo = (PhotoView) pager.getChildAt(0);
		long t = 1000;
		// Two down/up pairs, each 50 ms long and 100 ms apart, all at (100,100) and sharing the
		// down time t, make a double tap.
		for (long at : new long[] { t, t + 50, t + 150, t + 200 }) {
			int action = at == t || at == t + 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			photo.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 100, 100, 0));
		}
		// The test takes the MATRIX scale type as the sign that the double tap zoomed the picture.
		assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());

		activity.findViewById(R.id.see_big_pic_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
