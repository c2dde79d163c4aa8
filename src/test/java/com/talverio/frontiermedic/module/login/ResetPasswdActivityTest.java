/*
 * Drives the password reset end to end against the stub server. It seeds an account with an old
 * password and opens the reset screen from the login link. It then types a fresh verify code and a
 * matching new password. Once the screen finishes, it signs in twice through the login screen to
 * prove the old password is refused and the new one accepted.
 */
package com.talverio.frontiermedic.module.login;

import static com.talverio.frontiermedic.module.login.SignupActivityTest.askCode;
import static com.talverio.frontiermedic.module.login.SignupActivityTest.openFromLogin;
import static com.talverio.frontiermedic.module.login.SignupActivityTest.signInOnLogin;
import static com.talverio.frontiermedic.module.login.SignupActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswdActivityTest extends AppTest {
	@Test
	public void resetsThePasswordThenSignsIn() {
		server.addAccount("13900000011", "oldpass", 1);
		ResetPasswdActivity reset = openFromLogin(R.id.login_reset_passwd, ResetPasswdActivity.class);
		String code = askCode(reset, R.id.reset_phone, R.id.reset_btn_verify, "13900000011");
		type(reset, R.id.reset_vfcode, code);
		type(reset, R.id.reset_edit_passswd, "newpass");
		type(reset, R.id.reset_edit_repassswd, "newpass");
		reset.findViewById(R.id.reset_btn_reset).performClick();
		// The reset request is answered asynchronously, so the success toast is only read once the
		// screen has finished itself.
		idleUntil(reset::isFinishing);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());

		// signInOnLogin builds a new login screen each call, so this refused attempt leaves
		// nothing behind for the next one.
		assertFalse(signInOnLogin("13900000011", "oldpass"));
		assertEquals("手机号或密码错误, code:10001", ShadowToast.getTextOfLatestToast());
		assertTrue(signInOnLogin("13900000011", "newpass"));
	}
}
