/*
 * Checks that each row of the user center starts its screen, and that every screen closes when its
 * left arrow is clicked. Each row entry lists the clicked view id, the expected activity class and
 * that screen's arrow id. Each screen is built from the intent the center started. The wallet
 * screens are built without intents.
 */
package com.talverio.frontiermedic.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserCenterActivityTest extends AppTest {
	@Test
	public void eachRowOpensItsScreenWhoseArrowClosesIt() {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Each row holds: the clicked view id, the class the started intent must name, and the
		// arrow id on that screen.
		Object[][] rows = {
				{R.id.user_info_group, UserInfoActivity.class, R.id.user_info_left_arrow},
				{R.id.favourite_group, MyFavouriteActivity.class, R.id.my_favourite_left_arrow},
				{R.id.account_group, MyAccountActivity.class, R.id.my_account_left_arrow},
				{R.id.notification_group, MyNotificitionActivity.class, R.id.my_notification_left_arrow},
				{R.id.settings_group, UserInfoActivity.class, R.id.user_info_left_arrow}};
		for (Object[] row : rows) {
			center.findViewById((Integer) row[0]).performClick();
			// Taking the next started intent also removes it from the queue, so each pass sees
			// only the intent its own click started.
			Intent intent = shadowOf(center).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// asSubclass lets the Class from the table be passed to buildActivity, and building
			// from the started intent gives the screen the same extras.
			closesByItsArrow(Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), intent).setup().get(), (Integer) row[2]);
		}
		// The center itself closes by its own arrow last, after every row has been checked.
		closesByItsArrow(center, R.id.user_center_left_arrow);
	}

	@Test
	public void walletScreensOpenWithTheirLayouts() {
		closesByItsArrow(Robolectric.buildActivity(BindBankCardActivity.class).setup().get(), R.id.bind_bank_card_left_arrow);
		closesByItsArrow(Robolectric.buildActivity(WithdrawActivity.class).setup().get(), R.id.withdraw_left_arrow);
		// The settings screen stays open after setup.
		assertTrue(!Robolectric.buildActivity(MySettingsActivity.class).setup().get().isFinishing());
	}

	/**
	 * Finishing is checked right after the click, with no idle, so the arrow must finish the
	 * screen at once.
	 */
	private static void closesByItsArrow(Activity activity, int arrow) {
		activity.findViewById(arrow).performClick();
		assertTrue(activity.isFinishing());
	}
}
