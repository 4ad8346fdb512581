/*
 * Exercises the home screen end to end against the test server from `AppHarness`: circle tabs and
 * their paged lists, the error and no-data hints, the filter popup, the ad banner, per-note
 * actions, the note web page's script bridge, the picture viewer and publishing. The private
 * helpers near the top are layered. `openHome` waits for the four circle tabs, `tab` finds a
 * circle's fragment by its `cId` argument, and `rows`, `find` and `rowOf` read that fragment's
 * list after it has loaded. Several tests call `HomeFragment.releaseInstance()` before `openHome`
 * again, so that the screen is rebuilt and reloads with the current login and filters.
 */
package com.dev.yqx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.HomePublishActivity;
import com.dev.yqx.activity.ImageViewActivity;
import com.dev.yqx.activity.LoginActivity;
import com.dev.yqx.activity.MainActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.RecmdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class HomeTest extends AppHarness {

	/**
	 * Returns only once the tab group holds four children. By then every circle fragment exists,
	 * so `tab` can find any of them.
	 */
	private static MainActivity openHome() {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.home_view_select_group)).getChildCount() == 4);
		return main;
	}

	/**
	 * Matches on the `cId` argument rather than on position. It fails with an `AssertionError`
	 * naming the id, so a missing circle reads clearly in the test output.
	 */
	private static HomeTabFragment tab(MainActivity main, String cId) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeTabFragment && cId.equals(f.getArguments().getString("cId")))
				return (HomeTabFragment) f;
		}
		throw new AssertionError("no tab " + cId);
	}

	private static ListView list(HomeTabFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.home_view_tab_list);
	}

	/** The rows of the tab's list once it has loaded: recommendations and notes. */
	private static ArrayList<Object> rows(HomeTabFragment tab, int atLeast) {
		// The wait counts one adapter entry fewer than the adapter holds, while the copy below
		// skips `getHeadersCount()` entries. For example, `atLeast` 12 needs 13 entries, and with
		// one header that gives 12 rows.
		ListView list = list(tab);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 >= atLeast);
		ArrayList<Object> rows = new ArrayList<Object>();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = adapter.getHeadersCount(); i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	/** The note in the tab's loaded rows. */
	private static CircleNotes find(HomeTabFragment tab, String noteId) {
		// Goes through `rows(tab, 1)`, so it first waits for at least one loaded row. It returns
		// null when no note matches, which is why callers wait on `!= null` or `== null`.
		for (Object row : rows(tab, 1)) {
			if (row instanceof CircleNotes && noteId.equals(((CircleNotes) row).getNoteId()))
				return (CircleNotes) row;
		}
		return null;
	}

	private static CircleNotes note(Object row) {
		// The cast throws `ClassCastException` if the row is a `RecmdInfo`, so callers use it only
		// on indexes known to hold notes.
		return (CircleNotes) row;
	}

	/** The laid-out row of the list that shows the note. */
	private static View rowOf(HomeTabFragment tab, String noteId) {
		ListView list = list(tab);
		// Walks list positions, headers included, because `row(list, i)` needs the list position
		// rather than an index into `rows`.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CircleNotes && noteId.equals(((CircleNotes) item).getNoteId()))
				return row(list, i);
		}
		throw new AssertionError("no row " + noteId);
	}

	@Test
	public void circlesAreTabsListingRecommendationsAndNotesPagedByTen() {
		// In the hot circle C01, recommendations come before notes in the rows. Clicking list
		// position 1 opens the page of note N12.
		MainActivity main = openHome();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_view_select_group);
		assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("热门", text(main, R.id.home_tv_tiltle));

		ArrayList<Object> hot = rows(tab(main, "C01"), 12);
		assertTrue(hot.get(0) instanceof RecmdInfo);
		assertTrue(hot.get(2) instanceof CircleNotes);
		list(tab(main, "C01")).performItemClick(null, 1, 0);
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("loadUrl").endsWith("noteId=N12&noteType=N"));

		HomeTabFragment music = tab(main, "C02");
		// The music circle C02 loads 10 rows first. Scrolling to the end appends the remaining 2,
		// making 12, and scrolling again only shows the no-more-data toast.
		assertEquals(10, rows(music, 10).size());
		scrollToEnd(list(music));
		assertEquals(12, rows(music, 12).size());
		assertEquals("钢琴练习第1课", note(rows(music, 12).get(11)).getNoteDesc());
		scrollToEnd(list(music));
		waitForToast(main.getString(R.string.no_more_data));

		// Pull-to-refresh drops back to the first page: 10 rows plus the one entry the wait
		// subtracts.
		pullToRefresh((SwipeRefreshLayout) music.getView().findViewById(R.id.home_view_tab_content));
		waitFor(() -> list(music).getAdapter().getCount() - 1 == 10);

		// Tapping the fourth tab renames the title, and circle C04 has no notes, so its hint shows
		// `tv_load_no_data`. Child 1 of an `ErrorHintView` is the text being checked.
		tabs.getChildAt(3).performClick();
		assertEquals("创意", text(main, R.id.home_tv_tiltle));
		ErrorHintView empty = (ErrorHintView) tab(main, "C04").getView().findViewById(R.id.home_view_tab_hint);
		waitFor(() -> empty.getVisibility() == View.VISIBLE && ((TextView) empty.getChildAt(1)).getText().toString()
				.equals(main.getString(R.string.tv_load_no_data)));
	}

	@Test
	public void deadServerShowsTheErrorHintAndRetryLoads() {
		// The server URL is swapped for a local address on port 1, so the first load ends in
		// `tv_load_error`. It is set back before the hint is tapped, so the retry reaches the test
		// server and the four tabs and the content appear.
		String url = AppConstant.REQUEST_SERVER_URL;
		AppConstant.REQUEST_SERVER_URL = "http://localhost:1";
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		ErrorHintView hint = (ErrorHintView) main.findViewById(R.id.home_main_hint);
		waitFor(() -> ((TextView) hint.getChildAt(1)).getText().toString().equals(main.getString(R.string.tv_load_error)));
		AppConstant.REQUEST_SERVER_URL = url;
		hint.performClick();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.home_view_select_group)).getChildCount() == 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_main_content).getVisibility());
	}

	private static View filterPopup(MainActivity main) {
		// The popup is read from the application shadow's latest popup window, so this must run
		// right after the filter tap.
		main.findViewById(R.id.home_tv_filter).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The option of the filter popup's category row with the label. */
	private static CheckBox option(View popup, int row, String label) {
		// Row `row` of the popup's centre area holds its options in child 1. An option is matched
		// by its checkbox label, and a missing label fails the test.
		ViewGroup center = (ViewGroup) popup.findViewById(R.id.filter_rly_center);
		ViewGroup group = (ViewGroup) ((ViewGroup) center.getChildAt(row)).getChildAt(1);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((CheckBox) group.getChildAt(i)).getText().toString().equals(label))
				return (CheckBox) group.getChildAt(i);
		}
		throw new AssertionError("no option " + label);
	}

	@Test
	public void filterReloadsTheCircleMarksItAndSurvivesARestart() {
		MainActivity main = openHome();
		rows(tab(main, "C01"), 12);
		View popup = filterPopup(main);
		// Row 1 of the popup is the review row; tapping its child 0 expands the option group at
		// child 1.
		ViewGroup reviewRow = (ViewGroup) ((ViewGroup) popup.findViewById(R.id.filter_rly_center)).getChildAt(1);
		reviewRow.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, reviewRow.getChildAt(1).getVisibility());
		// Applying with only "已点评" checked marks the filter icon, reloads C01 down to 3 rows with
		// N12 third, and stores `"review":"1"` in the client's filters.
		option(popup, 1, "未点评").setChecked(false);
		option(popup, 1, "已点评").setChecked(true);
		popup.findViewById(R.id.home_pop_ok).performClick();

		assertEquals(View.VISIBLE, main.findViewById(R.id.home_iv_filter_true).getVisibility());
		waitFor(() -> {
			ArrayList<Object> rows = rows(tab(main, "C01"), 1);
			return rows.size() == 3 && "N12".equals(note(rows.get(2)).getNoteId());
		});
		assertTrue(CacheBean.getClient().getFilters().contains("\"review\":\"1\""));

		View again = filterPopup(main);
		// Closing the popup discards an unapplied change. Within the review row, checking one
		// option unchecks the other. Reset then leaves "音乐" and "已点评" checked.
		option(again, 1, "已点评").setChecked(false);
		again.findViewById(R.id.home_pop_close).performClick();
		assertTrue(option(again, 1, "已点评").isChecked());
		option(again, 1, "已点评").setChecked(true);
		option(again, 1, "未点评").setChecked(true);
		assertFalse(option(again, 1, "已点评").isChecked());
		again.findViewById(R.id.home_pop_reset).performClick();
		assertTrue(option(again, 0, "音乐").isChecked());
		assertTrue(option(again, 1, "已点评").isChecked());
		assertFalse(option(again, 1, "未点评").isChecked());

		// Releasing the fragment and reopening the screen shows the saved filter still applies
		// after a restart: the icon is shown and C01 has 3 rows.
		HomeFragment.releaseInstance();
		MainActivity restarted = openHome();
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.home_iv_filter_true).getVisibility());
		waitFor(() -> rows(tab(restarted, "C01"), 1).size() == 3);

		View reset = filterPopup(restarted);
		// Reset followed by OK removes the review key from the filters entirely, and then applying
		// "未点评" stores `"review":"0"`.
		reset.findViewById(R.id.home_pop_reset).performClick();
		reset.findViewById(R.id.home_pop_ok).performClick();
		assertFalse(CacheBean.getClient().getFilters().contains("review"));
		View picked = filterPopup(restarted);
		option(picked, 1, "未点评").setChecked(true);
		picked.findViewById(R.id.home_pop_ok).performClick();
		assertTrue(CacheBean.getClient().getFilters().contains("\"review\":\"0\""));

		// After the filter tag is changed to T01 and the screen restarts, the stored review choice
		// is still there.
		CacheBean.getClient().setFilterTag("T01");
		HomeFragment.releaseInstance();
		openHome();
		assertTrue(CacheBean.getClient().getFilters().contains("\"review\":\"0\""));
	}

	@Test
	public void adsRotateAndATapOpensTheLink() {
		MainActivity main = openHome();
		ListView list = list(tab(main, "C01"));
		// The banner lives in a list header that is added only after the ads load, hence the wait
		// before the lookup.
		waitFor(() -> list.findViewById(R.id.ad_vp) != null);
		ViewPager banner = (ViewPager) list.findViewById(R.id.ad_vp);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
		int first = banner.getCurrentItem();
		// Waiting for the current page to change with no input shows the banner advances by
		// itself.
		waitFor(() -> banner.getCurrentItem() != first);

		// Child 0 is the first laid-out page view, which is not necessarily the current item. Its
		// tap opens `ViewWebActivity` on the ad page for `guiCode` U00101.
		View image = banner.getChildAt(0);
		image.performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ViewWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("loadUrl").contains("/adv/page?guiCode=U00101"));
	}

	@Test
	public void noteActionsNeedALoginThenLikeCollectShareAndDeleteOwnNotes() {
		MainActivity guest = openHome();
		HomeTabFragment music = tab(guest, "C02");
		rows(music, 10);
		// As a guest, the like button opens the login screen instead of liking.
		rowOf(music, "N12").findViewById(R.id.home_item_topic_about_dz).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		String userId = logIn("S");
		// The note is added straight to the server for the logged-in user under tag T06. The
		// screen is rebuilt so the next loads carry the new session.
		String mine = (String) server.notes.add(userId, "T06", "N", "我的书法").get("noteId");
		HomeFragment.releaseInstance();
		MainActivity main = openHome();
		HomeTabFragment hot = tab(main, "C01");
		waitFor(() -> find(hot, mine) != null);
		HomeTabFragment tab = tab(main, "C02");
		waitFor(() -> find(tab, "N12") != null);
		int likes = find(tab, "N12").getPrisTimes();
		// Liking adds one to `prisTimes` and sets `prisFlag` to "1". A second tap brings the count
		// back to its starting value.
		rowOf(tab, "N12").findViewById(R.id.home_item_topic_about_dz).performClick();
		waitFor(() -> find(tab, "N12").getPrisTimes() == likes + 1);
		assertEquals("1", find(tab, "N12").getPrisFlag());
		rowOf(tab, "N12").findViewById(R.id.home_item_topic_about_dz).performClick();
		waitFor(() -> find(tab, "N12").getPrisTimes() == likes);

		rowOf(tab, "N12").findViewById(R.id.home_item_topic_about_more).performClick();
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The delete button stays hidden on another user's note. Collect records the user on the
		// server, and the button text then switches to the `collect_msg_false` string.
		assertEquals(View.GONE, more.findViewById(R.id.home_more_btn_detele).getVisibility());
		more.findViewById(R.id.home_more_btn_collect).performClick();
		waitForToast(main.getString(R.string.view_web_tv_collect_msg_true));
		assertTrue(server.notes.collectors("N12").contains(userId));
		waitFor(() -> ((TextView) more.findViewById(R.id.home_more_btn_collect)).getText().toString()
				.equals(main.getString(R.string.view_web_tv_collect_msg_false)));

		more.findViewById(R.id.home_more_btn_share).performClick();
		// The share board is the latest alert dialog, and its first item ends in a success toast.
		AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(board).clickOnItem(0);
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

		rowOf(hot, mine).findViewById(R.id.home_item_topic_about_more).performClick();
		View own = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Deleting the user's own note removes it on the server and from the hot list. Loading the
		// next page afterwards must not bring it back.
		own.findViewById(R.id.home_more_btn_detele).performClick();
		waitForToast("删除成功");
		assertFalse(server.notes.notes.containsKey(mine));
		waitFor(() -> find(hot, mine) == null);
		int shown = rows(hot, 1).size();
		scrollToEnd(list(hot));
		waitFor(() -> rows(hot, 1).size() > shown);
		assertEquals(null, find(hot, mine));
	}

	@Test
	public void notePageBridgeOpensPicturesProfilesAndLoginAndTheRowRefreshesOnReturn() {
		String userId = logIn("S");
		MainActivity main = openHome();
		HomeTabFragment tab = tab(main, "C02");
		// Tapping tab 1 first is meant to put C02 in view before its row is tapped.
		rows(tab, 10);
		((ViewGroup) main.findViewById(R.id.home_view_select_group)).getChildAt(1).performClick();
		rowOf(tab, "N12").findViewById(R.id.home_item_topic_lyt_content).performClick();
		// The note page is started for a result with request code 1000. Launching it by hand with
		// that intent lets the test drive it and then feed the result back.
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1000, detail.requestCode);
		ViewWebActivity page = launch(ViewWebActivity.class, detail.intent).get();
		ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.view_web_content));
		waitFor(() -> detail.intent.getStringExtra("loadUrl").equals(web.getLastLoadedUrl()));
		// The page's cookie carries the client's session id, so the web page loads as the
		// logged-in user.
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(web.getLastLoadedUrl())
				.contains("jeesite.session.id=" + CacheBean.getClient().getSessionId()));

		// Each bridge call is checked against the next activity the page starts: `viewImg` passes
		// the image uri, `viewUserInfo` opens `MyDetailActivity` for that user, and `toLoginPage`
		// starts login for a result.
		Object bridge = web.getJavascriptInterface("AndroidScript");
		call(bridge, "viewImg", "img/seed/p1.png");
		assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("uri").endsWith("img/seed/p1.png"));
		call(bridge, "viewUserInfo", "U1000");
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(MyDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("U1000", profile.getStringExtra("userId"));
		call(bridge, "toLoginPage");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The like is added on the server only. The row shows `prisFlag` "1" only if returning
		// from the page makes the home list reload that note.
		server.notes.likes.get("N12").add(userId);
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(page.isFinishing());
		shadowOf(main).receiveResult(detail.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> "1".equals(find(tab, "N12").getPrisFlag()));
	}

	private static void call(Object bridge, String method, String... args) {
		// Looks up a method whose parameters are all `String`, one per argument; `getMethod` finds
		// public methods only. Any reflective failure becomes an `AssertionError`, including an
		// exception thrown by the bridge method itself, which arrives wrapped in
		// `InvocationTargetException`.
		try {
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
			m.setAccessible(true);
			m.invoke(bridge, (Object[]) args);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void picturesShowOneOrASwipeableSetAndTheShownOneIsSaved() {
		// Storage is marked as mounted so that saving a picture has somewhere to write.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MainActivity main = openHome();
		HomeTabFragment music = tab(main, "C02");
		rows(music, 10);
		// Note N11 has one picture, which opens in the single-image view. Saving shows a toast
		// whose text after the prefix is the saved file's path, and that file must be non-empty.
		rowOf(music, "N11").findViewById(R.id.home_item_topic_pic).performClick();
		ImageViewActivity one = next(ImageViewActivity.class);
		assertTrue(one.getIntent().getStringExtra("uri").endsWith("img/seed/p1.png"));
		assertEquals(View.VISIBLE, one.findViewById(R.id.image_content).getVisibility());
		one.findViewById(R.id.my_title_right).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
		String saved = ShadowToast.getTextOfLatestToast().substring("图片已保存到".length());
		assertTrue(new File(saved).length() > 0);

		android.widget.GridView grid = (android.widget.GridView) rowOf(music, "N12").findViewById(R.id.home_item_topic_grid);
		// Grid item 1 of N12 opens a two-picture pager positioned at index 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.home_view_item_grid_item).performClick();
		ImageViewActivity set = next(ImageViewActivity.class);
		ViewPager pager = (ViewPager) set.findViewById(R.id.image_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		// Toasts are cleared before moving to page 0 and saving, so the wait can only match the
		// toast from this save. It must name p1.png, the picture shown.
		ShadowToast.reset();
		set.findViewById(R.id.my_title_right).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("/p1.png"));
	}

	@Test
	public void publishedNoteAppearsAtTheTopOfItsCircle() {
		logIn("S");
		MainActivity main = openHome();
		// C03 is loaded first, with zero rows allowed, so the published note later arrives in an
		// existing list.
		rows(tab(main, "C03"), 0);
		main.findViewById(R.id.home_iv_publish).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1000, request.requestCode);
		HomePublishActivity publish = launch(HomePublishActivity.class, request.intent).get();
		android.widget.RadioGroup tags = (android.widget.RadioGroup) publish.findViewById(R.id.publish_rg_tags);
		waitFor(() -> tags.getChildCount() == 4);
		((android.widget.RadioButton) tags.getChildAt(2)).setChecked(true);
		publish.findViewById(R.id.my_title_right).performClick();
		// Saving with an empty description only shows a toast. With text, the publish screen
		// finishes with `RESULT_OK` and the chosen circle's `cId` C03.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) publish.findViewById(R.id.publish_et_desc)).setText("新写的书法帖");
		publish.findViewById(R.id.my_title_right).performClick();
		waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		assertEquals("C03", shadowOf(publish).getResultIntent().getStringExtra("cId"));

		// Handing that result to the main screen switches to the C03 circle and puts the new note
		// at the top.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		assertEquals("美术", text(main, R.id.home_tv_tiltle));
		waitFor(() -> {
			ArrayList<Object> rows = rows(tab(main, "C03"), 1);
			return "新写的书法帖".equals(note(rows.get(0)).getNoteDesc());
		});
		assertEquals(View.VISIBLE, tab(main, "C03").getView().findViewById(R.id.home_view_tab_content).getVisibility());

		// Another user's note with an empty description is added on the server and pulled in by
		// refreshing.
		server.notes.add(server.accounts.addUser(newMobile(), "secret1", "S"), "T06", "N", "");
		pullToRefresh((SwipeRefreshLayout) tab(main, "C03").getView().findViewById(R.id.home_view_tab_content));
		waitFor(() -> "".equals(note(rows(tab(main, "C03"), 2).get(0)).getNoteDesc()));
		ListView art = list(tab(main, "C03"));
		int first = ((HeaderViewListAdapter) art.getAdapter()).getHeadersCount();
		// The first row's view is built by reusing the second row's view. Its say view must not be
		// visible for the empty description, so the recycled view's state must be reset.
		View reused = art.getAdapter().getView(first, art.getAdapter().getView(first + 1, null, art), art);
		assertNotEquals(View.VISIBLE, reused.findViewById(R.id.home_item_topic_say).getVisibility());
	}
}
