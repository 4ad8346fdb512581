/*
 * Robolectric tests for the note lists (the user's own and another user's), the collection tabs
 * for notes and videos, message notices with friend requests, the unread badge on the main screen
 * and the trends screen. more opens a row's menu and returns the popup that appeared, note reads a
 * list row as a CircleNotes, and tab picks a collection tab by its position. Each test seeds the
 * fake server before launching the screen, then checks both the views and the server's notes,
 * social and video data.
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.AppHarness;
import com.dev.yqx.R;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.Video;
import com.dev.yqx.fragment.MessageNoticeFragment;
import com.dev.yqx.fragment.NoteItemFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NotesAndMessagesTest extends AppHarness {

	private static PopupWindow more(ListView list, int position) {
		// Clicking the row's more button shows a popup; the application's latest popup window is
		// taken to be that menu.
		row(list, position).findViewById(R.id.home_item_topic_about_more).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static CircleNotes note(ListView list, int position) {
		return (CircleNotes) list.getAdapter().getItem(position);
	}

	@Test
	public void myNotesArePagedLikedCollectedSharedDeletedAndRefreshedFromTheirPage() {
		String me = logIn("S");
		for (int i = 1; i <= 11; i++)
			server.notes.add(me, "T06", "N", "我的第" + i + "帖");
		// The flag "M" opens the logged-in user's own notes.
		MyNotesActivity notes = launch(MyNotesActivity.class, new Intent().putExtra("flag", "M")).get();
		ListView list = (ListView) notes.findViewById(R.id.my_notes_refresh_view);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// The newest note is listed first, and the first page holds ten of the eleven notes.
		assertEquals("我的第11帖", note(list, 0).getNoteDesc());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 11);

		row(list, 0).findViewById(R.id.home_item_topic_about_dz).performClick();
		// A like shows up on the row as a count of 1 with prisFlag "1".
		waitFor(() -> note(list, 0).getPrisTimes() == 1 && "1".equals(note(list, 0).getPrisFlag()));

		PopupWindow menu = more(list, 0);
		// On the user's own note the menu offers delete; on another user's note it is hidden, as
		// the end of this test checks.
		assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.home_more_btn_detele).getVisibility());
		menu.getContentView().findViewById(R.id.home_more_btn_collect).performClick();
		waitForToast(notes.getString(R.string.view_web_tv_collect_msg_true));
		assertTrue(server.notes.collectors(note(list, 0).getNoteId()).contains(me));
		more(list, 0).getContentView().findViewById(R.id.home_more_btn_share).performClick();
		// Picks the third share target in the dialog. Its success toast is expected at once, with
		// no waiting.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("SINA 分享成功啦", ShadowToast.getTextOfLatestToast());

		String deleted = note(list, 1).getNoteId();
		more(list, 1).getContentView().findViewById(R.id.home_more_btn_detele).performClick();
		waitForToast("删除成功");
		// Deleting one of the eleven notes leaves ten rows.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertFalse(server.notes.notes.containsKey(deleted));

		row(list, 0).findViewById(R.id.home_item_topic_lyt_content).performClick();
		ShadowActivity.IntentForResult page = shadowOf(notes).getNextStartedActivityForResult();
		// The note page is opened for a result with request code 1001. While it is open, another
		// user likes the note.
		assertEquals(1001, page.requestCode);
		server.notes.like(server.accounts.addUser(newMobile(), "secret1", "S"), note(list, 0).getNoteId());
		// Returning RESULT_OK makes the list refresh that row, so it picks up the second like.
		shadowOf(notes).receiveResult(page.intent, android.app.Activity.RESULT_OK, page.intent);
		waitFor(() -> note(list, 0).getPrisTimes() == 2);

		String other = server.accounts.addUser(newMobile(), "secret1", "S");
		server.notes.add(other, "T06", "N", "TA写的帖子");
		MyDetailActivity profile = launch(MyDetailActivity.class,
				new Intent().putExtra("userId", other).putExtra("target", "nearby")).get();
		// The test waits until the profile shows the other user's id, so the profile data has
		// loaded before the notes link is tapped.
		waitFor(() -> other.equals(text(profile, R.id.mydetail_tv_id)));
		profile.findViewById(R.id.mydetail_lyt_s_note).performClick();
		MyNotesActivity theirs = next(MyNotesActivity.class);
		// Another user's notes get the 'TA的帖子' title.
		assertEquals("TA的帖子", ((TextView) theirs.findViewById(R.id.title_tv_center)).getText().toString());
		ListView theirList = (ListView) theirs.findViewById(R.id.my_notes_refresh_view);
		waitFor(() -> theirList.getAdapter().getCount() == 1);
		assertEquals(View.GONE, more(theirList, 0).getContentView().findViewById(R.id.home_more_btn_detele).getVisibility());
	}

	private static NoteItemFragment tab(MyCollectActivity collect, int index) {
		// Counts only NoteItemFragment instances, in the order the fragment manager returns them.
		// In these tests, index 0 is the notes tab and index 1 is the videos tab.
		int i = 0;
		for (Fragment f : collect.getSupportFragmentManager().getFragments()) {
			if (f instanceof NoteItemFragment && i++ == index)
				return (NoteItemFragment) f;
		}
		throw new AssertionError("no tab " + index);
	}

	@Test
	public void collectionsListNotesAndVideosAndUncollectingRemovesANote() {
		String me = logIn("S");
		for (int i = 1; i <= 10; i++)
			server.notes.collect(me, (String) server.notes.add(me, "T06", "N", "收藏" + i).get("noteId"));
		MyCollectActivity mine = launch(MyCollectActivity.class, new Intent()).get();
		ListView own = (ListView) tab(mine, 0).getView().findViewById(R.id.my_view_item_content);
		waitFor(() -> own.getAdapter().getCount() == 10);
		// The delete item in the collection's menu removes the note, leaving nine rows.
		more(own, 0).getContentView().findViewById(R.id.home_more_btn_detele).performClick();
		waitForToast("删除成功");
		waitFor(() -> own.getAdapter().getCount() == 9);
		scrollToEnd(own);
		// Scrolling past nine rows finds no further page, so a no-more-data toast appears and the
		// count stays at nine.
		waitForToast(mine.getString(R.string.no_more_data));
		assertEquals(9, own.getAdapter().getCount());
		for (int i = 0; i < 9; i++)
			server.notes.collect(me, note(own, i).getNoteId());

		server.notes.collect(me, "N12");
		Map<String, Object> video = server.videos.videos.get("VD1");
		// VD1 is a seeded video linked to a note id. Collecting that note puts the video in the
		// second tab as a Video item.
		server.notes.collect(me, (String) video.get("noteId"));
		MyCollectActivity collect = launch(MyCollectActivity.class, new Intent()).get();
		ListView notes = (ListView) tab(collect, 0).getView().findViewById(R.id.my_view_item_content);
		waitFor(() -> notes.getAdapter().getCount() == 1);
		assertEquals("N12", note(notes, 0).getNoteId());
		ListView videos = (ListView) tab(collect, 1).getView().findViewById(R.id.my_view_item_content);
		waitFor(() -> videos.getAdapter().getCount() == 1);
		assertEquals("VD1", ((Video) videos.getAdapter().getItem(0)).getVideoId());

		more(notes, 0).getContentView().findViewById(R.id.home_more_btn_collect).performClick();
		waitForToast(collect.getString(R.string.view_web_tv_collect_msg_false));
		assertFalse(server.notes.collectors("N12").contains(me));
		// After the last note is uncollected, a pull-to-refresh empties the tab and brings up its
		// hint.
		pullToRefresh((SwipeRefreshLayout) tab(collect, 0).getView().findViewById(R.id.my_view_lyt));
		ErrorHintView hint = (ErrorHintView) tab(collect, 0).getView().findViewById(R.id.my_view_item_hint);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
	}

	@Test
	public void noticesArePagedAndAFriendRequestIsAcceptedOrRefused() throws Exception {
		String me = logIn("S");
		String mine = (String) server.notes.add(me, "T06", "N", "求点评").get("noteId");
		for (int i = 0; i < 10; i++)
			server.notes.like(server.accounts.addUser(newMobile(), "secret1", "S"), mine);
		String friend = server.accounts.addUser(newMobile(), "secret1", "S");
		String stranger = server.accounts.addUser(newMobile(), "secret1", "S");
		server.social.requestFriend(friend, me);
		server.social.requestFriend(stranger, me);

		MyMessageActivity messages = launch(MyMessageActivity.class, new Intent()).get();
		assertEquals("消息通知", text(messages, R.id.my_title_text));
		ListView list = (ListView) MessageNoticeFragment.getInstance().getView().findViewById(R.id.msg_notice_main_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Notices are listed newest first. Row 0 is the stranger's request, sent last, and row 1
		// is the friend's.
		assertEquals(messages.getString(R.string.my_msg_notitype_9), ((TextView) row(list, 0).findViewById(R.id.msg_notice_type)).getText().toString());

		list.performItemClick(row(list, 1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_friend_btn_agrren).performClick();
		waitForToast("好友申请处理成功");
		assertTrue(server.social.areFriends(me, friend));
		list.performItemClick(row(list, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_friend_btn_disagrren).performClick();
		// On the server the notices run oldest first, so the stranger's request is at index 11.
		// Refusing it sets its status to "9".
		waitFor(() -> "9".equals(server.social.noticesOf(me).get(11).get("status")));
		assertFalse(server.social.areFriends(me, stranger));

		// Row 2 is a like notice; tapping it opens the note's page with the note id in the URL.
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(shadowOf(messages).getNextStartedActivity().getStringExtra("loadUrl").contains("noteId=" + mine));

		((ViewPager) messages.findViewById(R.id.my_msg_vp)).setCurrentItem(1);
		ErrorHintView trends = (ErrorHintView) com.dev.yqx.fragment.MessageTrendsFragment.getInstance().getView()
				.findViewById(R.id.msg_trends_view_item_hint);
		waitFor(() -> trends.getVisibility() == View.VISIBLE);
		android.support.v4.widget.SwipeRefreshLayout pull = (android.support.v4.widget.SwipeRefreshLayout) com.dev.yqx.fragment.MessageTrendsFragment
				.getInstance().getView().findViewById(R.id.msg_trends_main);
		// Refreshing is set to true first so the wait below can see the refresh end.
		pull.setRefreshing(true);
		pullToRefresh(pull);
		waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void aNewNoticeShowsOnTheMyTabAndOpeningMessagesClearsIt() {
		String me = logIn("S");
		String mine = (String) server.notes.add(me, "T06", "N", "新帖").get("noteId");
		// A collect by another user on my note creates one unread notice.
		server.notes.collect(server.accounts.addUser(newMobile(), "secret1", "S"), mine);
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		TextView dot = (TextView) main.findViewById(R.id.main_tv_red_dot);
		waitFor(() -> dot.getVisibility() == View.VISIBLE && "1".equals(dot.getText().toString()));
		main.findViewById(R.id.main_tab_my).performClick();
		// Running the main looper lets the work posted by the tab switch finish before the badge
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_unread_number).getVisibility());
		main.findViewById(R.id.my_ll_message).performClick();
		// Opening messages hides the red dot immediately.
		assertEquals(View.GONE, dot.getVisibility());
		MyMessageActivity messages = next(MyMessageActivity.class);
		ListView list = (ListView) MessageNoticeFragment.getInstance().getView().findViewById(R.id.msg_notice_main_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Loading the notice list marks every notice as read on the server, so none keeps status
		// "0".
		assertEquals(0, server.social.noticesOf(me).stream().filter(n -> "0".equals(n.get("status"))).count());
		MainActivity back = launch(MainActivity.class, new Intent()).get();
		// After a fresh launch and half a second of running, the dot must stay hidden.
		runFor(500);
		assertEquals(View.GONE, back.findViewById(R.id.main_tv_red_dot).getVisibility());
	}

	@Test
	public void myTrendsShowsItsRows() {
		// Without logging in or seeding data, the screen is expected to show three rows at once,
		// with no waiting.
		MyTrendsActivity trends = launch(MyTrendsActivity.class, new Intent()).get();
		ListView list = (ListView) trends.findViewById(R.id.trends_main_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("张三1", ((TextView) row(list, 0).findViewById(R.id.trends_name)).getText().toString());
	}
}
