/*
 * Tests for the in-app web page screen and the debug test screen. The first test drives
 * ViewWebActivity: the title cut, the session cookie, the AndroidScript JavaScript bridge called
 * through reflection, link handling in its WebViewClient, the error popup and back navigation
 * through WebView history. The second opens TestActivity with a title tap made while y.Core.init
 * was given true. It then sends a request, dumps the client, previews a picked picture and changes
 * the request server URL, which the @After method puts back.
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.fragment.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.pridetra.y;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebAndTestScreensTest extends AppHarness {

	/**
	 * Finds the object registered under AndroidScript and calls its method of that name with one
	 * String, as page script would. setAccessible keeps reflection from throwing
	 * IllegalAccessException if the bridge class is not public.
	 */
	private static void bridge(ShadowWebView web, String method, String arg) throws Exception {
		Object bridge = web.getJavascriptInterface("AndroidScript");
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	@Test
	public void pageOpensWithTheSessionShowsServerErrorsAndGoesBackThroughItsHistory() throws Exception {
		logIn("S");
		String url = server.url() + "/note/detail?noteId=N12&noteType=N";
		ViewWebActivity page = launch(ViewWebActivity.class,
				new Intent().putExtra("title", "钢琴练习第十二课的详情页面").putExtra("loadUrl", url)).get();
		// A long title is cut to its first ten characters plus "...".
		assertEquals("钢琴练习第十二课的详...", ((TextView) page.findViewById(R.id.title_tv_center)).getText().toString());
		WebView webView = (WebView) page.findViewById(R.id.view_web_content);
		ShadowWebView web = shadowOf(webView);
		waitFor(() -> url.equals(web.getLastLoadedUrl()));
		// The logged-in client's session id is set as the jeesite.session.id cookie for the page's
		// URL.
		assertTrue(CookieManager.getInstance().getCookie(url)
				.contains("jeesite.session.id=" + CacheBean.getClient().getSessionId()));

		bridge(web, "showMsg", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		bridge(web, "openBrowser", "http://localhost/outside");
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

		String missing = server.url() + "/note/detail?noteId=N999&noteType=N";
		// A URL on the test server loads inside the WebView. An outside host instead starts an
		// activity with that Uri, and the last loaded URL stays the same.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, missing);
		waitFor(() -> missing.equals(web.getLastLoadedUrl()));
		String outside = "http://example.org/elsewhere";
		web.getWebViewClient().shouldOverrideUrlLoading(webView, outside);
		assertEquals(Uri.parse(outside), shadowOf(page).getNextStartedActivity().getData());
		assertEquals(missing, web.getLastLoadedUrl());
		String body;
		// The missing note's body is fetched directly, then passed to popupMsg from a separate
		// thread, as a bridge call would arrive. The dialog is awaited because the screen has to
		// post it to the UI thread.
		try (InputStream in = new URL(missing).openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Thread javaBridge = new Thread(() -> {
			try {
				bridge(web, "popupMsg", body);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		javaBridge.start();
		javaBridge.join();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("帖子不存在", ((TextView) dialog.findViewById(R.id.public_pop_msg)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.view_web_hint).getVisibility());
		dialog.findViewById(R.id.public_pop_ok).performClick();
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		web.pushEntryToHistory(url);
		web.pushEntryToHistory(missing);
		// The first back press calls goBack once and keeps the page open. The second finishes it
		// with RESULT_OK.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	/**
	 * Holds REQUEST_SERVER_URL from before the debug test changes it. It is null when that test
	 * did not run, so restoreServer then does nothing.
	 */
	private String savedUrl;

	@After
	public void restoreServer() {
		if (savedUrl != null)
			AppConstant.REQUEST_SERVER_URL = savedUrl;
	}

	@Test
	public void debugTestScreenSetsTheServerSendsRequestsDumpsTheClientAndCompressesAPicture() throws Exception {
		savedUrl = AppConstant.REQUEST_SERVER_URL;
		// The title tap opens TestActivity only after this init call. The finally block passes
		// false again so other tests are not affected.
		y.Core.init(RuntimeEnvironment.getApplication(), true);
		try {
			MainActivity main = launch(MainActivity.class, new Intent()).get();
			main.findViewById(R.id.home_tv_tiltle).performClick();
		} finally {
			y.Core.init(RuntimeEnvironment.getApplication(), false);
		}
		TestActivity test = next(TestActivity.class);

		((TextView) test.findViewById(R.id.test_et_request_test)).setText(server.url() + "/main/getCircles");
		test.findViewById(R.id.test_btn_test).performClick();
		TextResultActivity dump = next(TextResultActivity.class);
		String content = text(dump, R.id.text_tv_content);
		assertTrue(content, content.contains("/main/getCircles") && content.contains("/******响应信息******/")
				&& content.contains("热门"));
		dump.findViewById(R.id.text_img_back).performClick();
		assertTrue(dump.isFinishing());

		test.findViewById(R.id.test_img_menu).performClick();
		// The menu icon dumps the client object as JSON containing a status key.
		assertTrue(text(next(TextResultActivity.class), R.id.text_tv_content).contains("\"status\""));

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		test.findViewById(R.id.test_img).performClick();
		Intent pick = shadowOf(test).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked picture is shown and written as tmp_image.png; the test accepts either the
		// external or the internal cache directory.
		test.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertNotNull(((ImageView) test.findViewById(R.id.test_img)).getDrawable());
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "tmp_image.png").exists()
				|| new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmp_image.png").exists());

		((TextView) test.findViewById(R.id.test_et_request)).setText("http://localhost:1");
		// Saving sets the static URL at once. After it is reset by hand, the next LaunchActivity
		// start brings back the saved value, so the setting is persisted.
		test.findViewById(R.id.test_btn_ok).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("http://localhost:1", AppConstant.REQUEST_SERVER_URL);
		AppConstant.REQUEST_SERVER_URL = savedUrl;
		RuntimeEnvironment.getApplication().getSharedPreferences("getClientInfo", Context.MODE_PRIVATE).edit()
				.putString("hasApp", "yes").commit();
		launch(LaunchActivity.class, new Intent());
		assertEquals("http://localhost:1", AppConstant.REQUEST_SERVER_URL);
	}
}
