package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.entity.UserInfo;
import com.easemob.chat.EMChatManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppHarness {

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns the same screen so a test can chain the call.
	 */
	private static LoginActivity loginWith(LoginActivity login, String name, String pwd) {
		type(login, R.id.login_cet_name, name);
		type(login, R.id.login_cet_pwd, pwd);
		click(login, R.id.login_btn);
		return login;
	}

	private static SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("getUserInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void loginFromTheMyTabLogsInAndReturnsToIt() {
		String mobile = newMobile();
		String userId = server.accounts.addUser(mobile, "secret1", "S");
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		click(main, R.id.main_tab_my);
		// Idling the main looper lets the My tab's content attach before its rows are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(main, R.id.my_ll_collect);
		// The login screen is opened for a result, which is delivered back to MainActivity further
		// down.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		LoginActivity login = launch(LoginActivity.class, request.intent).get();

		loginWith(login, mobile, "wrong1");
		waitForToast("用户名或密码错误");
		// A wrong password leaves the status at 0. After a good login it is 1.
		assertEquals(0, CacheBean.getClient().getStatus());

		loginWith(login, mobile, "secret1");
		waitFor(login::isFinishing);
		assertEquals(1, CacheBean.getClient().getStatus());
		assertEquals(userId, UserInfo.getInstance().getUserId());
		assertEquals(userId, EMChatManager.getInstance().getCurrentUser());
		assertEquals(mobile, userPrefs().getString("userName", ""));
		assertEquals("yes", userPrefs().getString("isMemory", ""));

		// The name is cleared first, so the check below proves that handling the login result
		// filled it again.
		type(main, R.id.my_desc_tv_name, "");
		shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(UserInfo.getInstance().getUserNm(), text(main, R.id.my_desc_tv_name));
	}

	@Test
	public void loginNeedsAccountAndPassword() {
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		loginWith(login, "", "secret1");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		loginWith(login, "13900000000", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	private static RegisterActivity openRegister(LoginActivity login) {
		click(login, R.id.login_tv_rgs);
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		return launch(RegisterActivity.class, request.intent).get();
	}

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountLogsIn() {
		String mobile = newMobile();
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		RegisterActivity register = openRegister(login);
		type(register, R.id.rgs_cet_phone, mobile);
		click(register, R.id.rgs_btn_code);
		waitForToast("验证码已发送至您的手机,请注意查收");
		// The code button is hidden and its grey copy counts down, with a text that ends in "s".
		waitFor(() -> text(register, R.id.rgs_btn_code_grey).endsWith("s"));
		assertEquals(View.GONE, register.findViewById(R.id.rgs_btn_code).getVisibility());

		type(register, R.id.rgs_cet_pwd, "secret1");
		type(register, R.id.rgs_cet_pwd2, "secret1");
		// This always gives a wrong code: "111111" if the server's last code is "000000", and
		// "000000" otherwise.
		type(register, R.id.rgs_cet_code, "000000".equals(server.accounts.lastCode(mobile, "R")) ? "111111" : "000000");
		// The agreement box must be ticked, or the button stops at the agreement check before the
		// code is sent.
		click(register, R.id.rgs_btn_read);
		click(register, R.id.rgs_btn);
		waitForToast("验证码错误");

		type(register, R.id.rgs_cet_code, server.accounts.lastCode(mobile, "R"));
		click(register, R.id.rgs_btn);
		waitForToast("注册成功，自动登录");
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// Robolectric does not pass one built activity's result to another, so the registration
		// result is given to the login screen here.
		shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, new Intent());
		waitFor(login::isFinishing);
		assertEquals(1, CacheBean.getClient().getStatus());
		assertEquals(mobile, server.accounts.users.get(CacheBean.getClient().getUserId()).get("mobileNo"));
		SharedPreferences remembered = RuntimeEnvironment.getApplication().getSharedPreferences("getUserInfo", Context.MODE_PRIVATE);
		assertEquals(mobile, remembered.getString("userName", ""));
		// The saved preferences must not hold the password as plain text. The next login screen
		// still shows it, so it is kept in some other form.
		assertFalse(remembered.getAll().toString().contains("secret1"));
		LoginActivity again = launch(LoginActivity.class, new Intent()).get();
		assertEquals("secret1", text(again, R.id.login_cet_pwd));
	}

	@Test
	public void registerChecksEachFieldInTurn() {
		// Each click stops at the first failing rule, and each step fixes one field so that the
		// next rule's toast shows.
		RegisterActivity register = openRegister(launch(LoginActivity.class, new Intent()).get());
		click(register, R.id.rgs_btn_code);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		// Seven digits pass the empty check but fail the format check.
		type(register, R.id.rgs_cet_phone, "1390000");
		click(register, R.id.rgs_btn);
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.rgs_cet_phone, newMobile());
		type(register, R.id.rgs_cet_pwd, "12345");
		click(register, R.id.rgs_btn);
		assertEquals("密码必须是6~16位以内的字符", ShadowToast.getTextOfLatestToast());
		type(register, R.id.rgs_cet_pwd, "123456");
		type(register, R.id.rgs_cet_pwd2, "123457");
		click(register, R.id.rgs_btn);
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(register, R.id.rgs_cet_pwd2, "123456");
		click(register, R.id.rgs_btn);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.rgs_cet_code, "123456");
		click(register, R.id.rgs_btn);
		assertEquals("请先阅读《向艺葵协议》", ShadowToast.getTextOfLatestToast());

		click(register, R.id.rgs_tv_read);
		// Tapping the agreement text opens a screen whose loadUrl extra points at agreement.html.
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertTrue(agreement.getStringExtra("loadUrl").endsWith("/agreement.html"));
	}

	@Test
	public void forgotPasswordSetsANewOneThatAloneLogsIn() {
		String mobile = newMobile();
		server.accounts.addUser(mobile, "secret1", "S");
		LoginActivity login = launch(LoginActivity.class, new Intent()).get();
		click(login, R.id.login_fgt_pwd);
		ForgotPwdActivity forgot = next(ForgotPwdActivity.class);
		type(forgot, R.id.fgt_cet_phone, mobile);
		click(forgot, R.id.fgt_btn_code);
		waitForToast("验证码已发送至您的手机,请注意查收");
		type(forgot, R.id.fgt_cet_code, server.accounts.lastCode(mobile, "P"));
		type(forgot, R.id.fgt_cet_pwd, "newpass1");
		type(forgot, R.id.fgt_cet_surepwd, "newpass2");
		click(forgot, R.id.fgt_btn_edit);
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.fgt_cet_surepwd, "newpass1");
		// The first attempt goes to an unreachable port. The test waits until the progress dialog
		// closes, then checks that the same form can be sent again.
		whileServerDown(() -> {
			click(forgot, R.id.fgt_btn_edit);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		click(forgot, R.id.fgt_btn_edit);
		waitForToast("修改成功！");

		// After the reset only the new password logs in.
		loginWith(login, mobile, "secret1");
		waitForToast("用户名或密码错误");
		loginWith(login, mobile, "newpass1");
		waitFor(login::isFinishing);
	}

	@Test
	public void logoutEndsTheSessionEverywhereAndTheNextScreenAsksForLogin() throws Exception {
		logIn("S");
		String session = CacheBean.getClient().getSessionId();
		// The session has to exist on the server before logout and be gone after it.
		assertTrue(server.hasSession(session));
		MyModifyActivity modify = launch(MyModifyActivity.class, new Intent()).get();
		click(modify, R.id.my_modify_btn_exit);
		waitForToast("退出成功");
		assertTrue(modify.isFinishing());
		assertFalse(server.hasSession(session));
		assertEquals(0, CacheBean.getClient().getStatus());
		assertEquals("", CacheBean.getClient().getSessionId());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(UserInfo.getInstance().getUserId());

		MainActivity main = launch(MainActivity.class, new Intent()).get();
		click(main, R.id.main_tab_my);
		// Idle again so the My tab is attached. Without a login, its message row has to open
		// LoginActivity for a result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(main, R.id.my_ll_message);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
