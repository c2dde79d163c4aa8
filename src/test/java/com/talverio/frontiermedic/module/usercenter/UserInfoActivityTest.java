/*
 * Robolectric tests of the user info screen and the ChangeUserInfoActivity editor that each text
 * row opens. Before every test a fresh UserInfoActivity is set up. openEditor clicks a row and
 * checks that the next launch is the editor, and the tests build the editor from that same intent.
 * The editor's result is then handed back to the screen by hand.
 */
package com.talverio.frontiermedic.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.residemenu.ChangeUserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTest {
	private UserInfoActivity info;

	@Before
	public void open() {
		info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private Intent openEditor(int row) {
		info.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's launch can be read
		// only once.
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(ChangeUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachRowTakesBackTheEditedText() {
		// Each row holds four values: the clickable group, the TextView showing the value, the
		// title expected in the intent's "title" extra, and the description the editor shows.
		Object[][] rows = {
				{R.id.user_info_name_group, R.id.user_info_name, "更改真实姓名", "真实的名字可以提高你的信誉度！"},
				{R.id.user_info_phone_group, R.id.user_info_phone, "更改手机号码", "常用的手机号码便于你的朋友联系你"},
				{R.id.user_info_IDCard_group, R.id.user_info_IDCard, "更改身份证号", "真实的身份证可以提高你的信誉度！"},
				{R.id.user_info_address_group, R.id.user_info_address, "更改家庭地址", "真实的家庭地址可以提高你的信誉度！"}};
		for (Object[] row : rows) {
			TextView value = (TextView) info.findViewById((Integer) row[1]);
			// Seeding "old" lets the test prove that the editor's input starts from the row's
			// current text.
			value.setText("old");
			Intent intent = openEditor((Integer) row[0]);
			assertEquals(row[2], intent.getStringExtra("title"));
			ChangeUserInfoActivity editor = Robolectric.buildActivity(ChangeUserInfoActivity.class, intent).setup().get();
			assertEquals(row[3], ((TextView) editor.findViewById(R.id.change_user_info_item_description)).getText().toString());
			EditText input = (EditText) editor.findViewById(R.id.change_user_info_item_input);
			assertEquals("old", input.getText().toString());
			input.setText("new " + row[2]);
			editor.findViewById(R.id.change_user_info_finish).performClick();

			assertTrue(editor.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
			// The editor was built apart from info, so its result does not arrive by itself.
			// receiveResult matches the intent to the launch's request code and calls info's
			// onActivityResult with the editor's result intent.
			shadowOf(info).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
			assertEquals("new " + row[2], value.getText().toString());
		}
	}

	@Test
	public void aCancelledEditLeavesTheRow() {
		((TextView) info.findViewById(R.id.user_info_name)).setText("Li Lei");
		// A cancel with a null result intent must leave the row's text as it was.
		shadowOf(info).receiveResult(openEditor(R.id.user_info_name_group), Activity.RESULT_CANCELED, null);
		assertEquals("Li Lei", ((TextView) info.findViewById(R.id.user_info_name)).getText().toString());
	}

	@Test
	public void theGenderButtonChecksAndTheRowFlipsIt() {
		RadioButton gender = (RadioButton) info.findViewById(R.id.user_info_gender);
		assertFalse(gender.isChecked());
		gender.performClick();
		assertTrue(gender.isChecked());
		// A RadioButton's own click only ever checks it, so turning it off here shows that the
		// group row toggles it.
		info.findViewById(R.id.user_info_gender_group).performClick();
		assertFalse(gender.isChecked());
	}

	@Test
	public void editorCountsLengthAndRefusesEmptyText() {
		ChangeUserInfoActivity editor = Robolectric.buildActivity(ChangeUserInfoActivity.class, openEditor(R.id.user_info_name_group)).setup().get();
		TextView amount = (TextView) editor.findViewById(R.id.change_user_info_item_description_amount);
		EditText input = (EditText) editor.findViewById(R.id.change_user_info_item_input);
		// The counter reads length/100: empty gives "0/100", and the three characters of "王小明"
		// give "3/100".
		assertEquals("0/100", amount.getText().toString());
		input.setText("王小明");
		assertEquals("3/100", amount.getText().toString());

		input.setText("");
		editor.findViewById(R.id.change_user_info_finish).performClick();
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		// Empty text is refused with a toast, and the editor stays open.
		assertFalse(editor.isFinishing());
	}
}
