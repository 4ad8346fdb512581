/*
 * Tests for app start-up: LaunchActivity routing through the guide and filter picker or straight
 * to MainActivity, the version check against the release the server reports, login from remembered
 * credentials before the main screen opens, and reporting a crash log on the next start.
 * laterStart simulates a returning install by setting the hasApp preference before launching. The
 * release and revocation that a test sets are reset after each test, so the next one starts from
 * version 1.0 with nothing revoked.
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import com.dev.libs.utils.AESUtils;
import com.dev.yqx.AppBean;
import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.entity.UserInfo;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.pridetra.common.utils.FileUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppHarness {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The password as the login screen remembers it: encrypted with the app's key. */
	private static String sealed(String password) {
		// Must match how pwdCipher is stored: AES with AppConstant.KEY_BYTES over the password
		// bytes, then Base64 with DEFAULT flags.
		return Base64.encodeToString(AESUtils.encrypt(password.getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT);
	}

	private static MainActivity laterStart() {
		// hasApp set to yes marks the install as not new, so LaunchActivity goes straight to
		// MainActivity.
		prefs("getClientInfo").edit().putString("hasApp", "yes").commit();
		launch(LaunchActivity.class, new Intent());
		return next(MainActivity.class);
	}

	@After
	public void restoreRelease() {
		// Undoes any newer release or revoked 1.0 so it does not carry over into later tests.
		server.accounts.release("1.0", "1.0", null, null);
		server.accounts.revoke("1.0", null);
	}

	@Test
	public void firstStartGoesThroughGuideAndPickerThenLaterStartsSkipThem() {
		launch(LaunchActivity.class, new Intent());
		GuideActivity guide = next(GuideActivity.class);
		guide.findViewById(R.id.guide_btn_start).performClick();
		FilterSetActivity picker = next(FilterSetActivity.class);

		// Continuing with no filter chosen is refused. Choosing music and then continuing stores
		// filter tag T12.
		picker.findViewById(R.id.btn_main).performClick();
		assertEquals("请选一个您感兴趣的筛选条件", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_music).performClick();
		picker.findViewById(R.id.btn_main).performClick();
		assertEquals("欢迎加入向艺葵!", ShadowToast.getTextOfLatestToast());
		assertEquals("T12", CacheBean.getClient().getFilterTag());
		MainActivity main = next(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_my).getVisibility());
		assertTrue(main.findViewById(R.id.main_tab_home).isSelected());

		// A second launch in the same test skips the guide and the picker.
		launch(LaunchActivity.class, new Intent());
		next(MainActivity.class);
	}

	@Test
	public void versionCheckToastsOffersUpdatesAndReportsWithdrawnVersions() {
		// A release of 1.1 with 1.0 as its second argument only toasts. A 2.0 release with 2.0
		// there passes isUpdate and the download address to MainActivity, and shows a dialog with
		// the given note.
		server.accounts.release("1.1", "1.0", null, null);
		laterStart();
		assertEquals("有新版本啦,可以进入个人中心更新哦~!", ShadowToast.getTextOfLatestToast());

		server.accounts.release("2.0", "2.0", "http://localhost/yqx-2.0.apk", "请更新到2.0");
		MainActivity main = laterStart();
		assertTrue(main.getIntent().getBooleanExtra("isUpdate", false));
		assertEquals("http://localhost/yqx-2.0.apk", main.getIntent().getStringExtra("downloadAddr"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("请更新到2.0", shadowOf(dialog).getMessage().toString());

		// Revoking the running 1.0 shows the message passed to revoke.
		server.accounts.revoke("1.0", "此版本已停用");
		laterStart();
		assertEquals("此版本已停用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedAccountLogsInBeforeMainOpensAndAWrongOneStaysLoggedOut() {
		String mobile = newMobile();
		String userId = server.accounts.addUser(mobile, "secret1", "S");
		// isMemory set to yes, plus the user name and the sealed password, makes the start log in.
		// Status 1, the UserInfo id and the chat manager's current user all confirm it.
		prefs("getUserInfo").edit().putString("userName", mobile).putString("pwdCipher", sealed("secret1"))
				.putString("isMemory", "yes").commit();
		laterStart();
		assertEquals(1, CacheBean.getClient().getStatus());
		assertEquals(userId, UserInfo.getInstance().getUserId());
		assertEquals(userId, EMChatManager.getInstance().getCurrentUser());

		// Client and UserInfo are cleared so the second start cannot reuse the first login. With a
		// wrong password, status stays 0.
		CacheBean.setClient(null);
		UserInfo.releaseInstance();
		prefs("getUserInfo").edit().putString("pwdCipher", sealed("wrong")).commit();
		laterStart();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CacheBean.getClient().getStatus());
	}

	@Test
	public void crashIsLoggedAndReportedAtTheNextStart() throws Exception {
		// The installed default handler writes the exception message followed by -&&- to error.log
		// in the log cache directory.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		String log = new String(Files.readAllBytes(new File(FileUtil.getCacheDir("log"), "error.log").toPath()), "UTF-8");
		assertTrue(log, log.startsWith("boom-&&-"));

		// Calling onCreate again acts as the next start: it finds the log, shows a toast and posts
		// the log. The new entry is the one at index before.
		int before = server.accounts.logs.size();
		((AppBean) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals("有异常退出", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.accounts.logs.size() > before);
		assertEquals("boom", server.accounts.logs.get(before).get("logMsg"));
		assertNotEquals("", server.accounts.logs.get(before).get("logCause"));
	}
}
