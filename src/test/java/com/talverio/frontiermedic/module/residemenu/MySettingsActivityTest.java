/*
 * Covers the settings screen: logging out, the version check, and the address book it opens.
 * Logout goes through a confirm dialog, clears the stored phone and restarts at the login screen
 * as a new task. The address test adds, edits, marks as default and deletes entries through
 * dialogs and row buttons. It then reads the server's address listing directly to check what the
 * server holds.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.login.LoginActivity;
import com.talverio.frontiermedic.tools.MySharedPreferences;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MySettingsActivityTest extends AppTest {
	private static MySettingsActivity open() {
		return Robolectric.buildActivity(MySettingsActivity.class).setup().get();
	}

	@Test
	public void logsOut() {
		signIn("13900000113");
		MySettingsActivity settings = open();
		// Stores a phone first so that logout is seen to clear it.
		MySharedPreferences.saveUserPhone(settings, "13900000113");
		settings.findViewById(R.id.exit_app_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("退出登录？", ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
		dialog.findViewById(R.id.confirm_dialog_positive).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// NEW_TASK together with CLEAR_TASK drops the old screens, so back cannot return to
		// settings.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		// After logout the stored phone reads as an empty string.
		assertEquals("", MySharedPreferences.getUserPhone(settings));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void checksForANewerVersion() {
		MySettingsActivity settings = open();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.setting_check_update_version_num)).getText().toString());
		settings.findViewById(R.id.setting_check_update_group).performClick();
		// The "latest version" toast is shown only after the server's version answer arrives.
		idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static TextView row(ListView list, int position, int id) {
		// Passing null as convertView makes the adapter build a new row from its current data, so
		// each call sees the latest state.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static void confirm(String address) {
		// Fills and submits whichever address dialog opened last, for both adding and editing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.address_dialog_input)).setText(address);
		dialog.findViewById(R.id.address_dialog_btn).performClick();
	}

	@Test
	public void addsEditsDeletesAndMarksTheDefaultAddress() throws Exception {
		StubServer.Account doctor = signIn("13900000114");
		MySettingsActivity settings = open();
		settings.findViewById(R.id.setting_address_group).performClick();
		MyAddressManageActivity addresses = Robolectric.buildActivity(MyAddressManageActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		addresses.findViewById(R.id.add_new_address_btn).performClick();
		// Kept so the test can check that this dialog is closed once the server has answered.
		Dialog dialog = ShadowDialog.getLatestDialog();
		confirm("乌鲁木齐市人民医院3楼");
		ListView list = (ListView) addresses.findViewById(R.id.my_address_listview);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertTrue(!dialog.isShowing());
		assertEquals("乌鲁木齐市人民医院3楼", row(list, 0, R.id.my_address_item_content).getText().toString());

		// a tapped address is changed in place
		list.getAdapter().getView(0, null, list).performClick();
		confirm("乌鲁木齐市人民医院5楼");
		idleUntil(() -> "乌鲁木齐市人民医院5楼".equals(row(list, 0, R.id.my_address_item_content).getText().toString()));
		// The count is still 1, so the edit replaced the address instead of adding a second one.
		assertEquals(1, list.getAdapter().getCount());

		addresses.findViewById(R.id.add_new_address_btn).performClick();
		confirm("喀什地区第一人民医院");
		idleUntil(() -> list.getAdapter().getCount() == 2);
		row(list, 1, R.id.my_address_item_default).performClick();
		idleUntil(() -> "默认地址".equals(row(list, 1, R.id.my_address_item_default).getText().toString()));
		// Marking row 1 as default sets row 0 back to the "set as default" label.
		assertEquals("设为默认", row(list, 0, R.id.my_address_item_default).getText().toString());
		// Deleting the first address leaves only the one marked as default.
		row(list, 0, R.id.my_address_item_delete).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("喀什地区第一人民医院", row(list, 0, R.id.my_address_item_content).getText().toString());
		// Reads the listing straight from the server with the user's token; the "\\A" delimiter
		// makes next() return the whole response.
		try (Scanner sc = new Scanner(new URL(server.base + "/api/v1/myself/address/listing?token=" + doctor.token).openStream(), "UTF-8")) {
			JSONArray held = new JSONObject(sc.useDelimiter("\\A").next()).getJSONArray("data");
			assertEquals(1, held.length());
			assertEquals(1, held.getJSONObject(0).getInt("isdefault"));
		}
	}
}
