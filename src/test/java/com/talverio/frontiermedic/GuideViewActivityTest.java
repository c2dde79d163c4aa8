/*
 * Checks the guide screen: it has four pages with one indicator dot for each, the focused dot
 * follows the current page, and its button opens LoginActivity while the guide finishes.
 */
package com.talverio.frontiermedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.talverio.frontiermedic.module.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideViewActivityTest extends AppTest {
	/**
	 * Returns the resource id that the i-th dot's background was created from, which tells focused
	 * and plain dots apart.
	 */
	private static int dot(GuideViewActivity guide, int i) {
		ViewGroup dots = guide.findViewById(R.id.guide_view_group);
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void pagesThroughFourPagesThenGoesToLogin() {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.guide_pages);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) guide.findViewById(R.id.guide_view_group)).getChildCount());
		assertEquals(R.mipmap.page_indicator_focused, dot(guide, 0));

		// Jumping to the last page must move the focus from dot 0 to dot 3.
		pager.setCurrentItem(3);
		assertEquals(R.mipmap.page_indicator, dot(guide, 0));
		assertEquals(R.mipmap.page_indicator_focused, dot(guide, 3));

		guide.findViewById(R.id.guide_button).performClick();
		// The button must start LoginActivity and finish the guide, so back does not return to it.
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
