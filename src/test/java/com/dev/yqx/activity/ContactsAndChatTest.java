/*
 * Robolectric tests that drive the contact, chat, chat-record, friend-add and blacklist screens
 * against an in-process fake server (accounts and social data) and the EMChatServer singleton.
 * Each test logs in first and seeds server state. It then launches an activity, waits for its
 * asynchronous loads and checks both the views and what the server recorded. The helpers keep
 * seeding and lookups short: friend creates a named account and befriends it, name reads a list
 * row's userNm, and tab finds a fragment by class.
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.AppHarness;
import com.dev.yqx.R;
import com.dev.yqx.fragment.ContactStudentFragment;
import com.dev.yqx.fragment.ContactTeacherFragment;
import com.easemob.chat.EMChatServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsAndChatTest extends AppHarness {

	/**
	 * Creates a role "S" account with a fresh mobile number and a fixed password, and overwrites
	 * its userNm so lists show the given name. It then records a friendship between me and the new
	 * account. The id is returned so callers can check intents and friendship state against it.
	 */
	private static String friend(String me, String name) {
		String id = server.accounts.addUser(newMobile(), "secret1", "S");
		server.accounts.users.get(id).put("userNm", name);
		server.social.befriend(me, id);
		return id;
	}

	/**
	 * Adapter items are maps here. String.valueOf turns a missing userNm into the text "null", so
	 * a wrong row fails the equality check instead of throwing.
	 */
	private static String name(ListView list, int position) {
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("userNm"));
	}

	/**
	 * Walks the fragments attached to the activity and returns the first one of the requested
	 * class. If no such tab is attached, it throws AssertionError so the test fails with the class
	 * in the message.
	 */
	private static Fragment tab(MyContactActivity contacts, Class<?> type) {
		for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f))
				return f;
		}
		throw new AssertionError("no tab " + type);
	}

	@Test
	public void contactsAreSortedByPinyinSearchableAndDeletable() {
		String me = logIn("S");
		// This first launch happens before any friend is added, so the teacher tab is expected to
		// show its empty-state hint.
		Fragment empty = tab(launch(MyContactActivity.class, new Intent()).get(), ContactTeacherFragment.class);
		android.view.ViewGroup hint = (android.view.ViewGroup) empty.getView().findViewById(R.id.contact_view_item_hint);
		String noData = empty.getString(R.string.tv_load_no_data);
		// The hint's second child holds the message text. The test waits until the hint is visible
		// and that text equals the no-data string.
		waitFor(() -> hint.getVisibility() == View.VISIBLE && noData.equals(((TextView) hint.getChildAt(1)).getText().toString()));
		((TextView) empty.getView().findViewById(R.id.contact_search)).setText("王");
		assertEquals(View.VISIBLE, hint.getVisibility());

		// Befriends the existing account U1000. The assertions below expect it as the only
		// teacher, named 王老师, while the three new "S" accounts go to the student tab.
		server.social.befriend(me, "U1000");
		friend(me, "张三");
		String li = friend(me, "李四");
		friend(me, "阿明");
		// A fresh activity is launched so both tabs load the friends added above.
		MyContactActivity contacts = launch(MyContactActivity.class, new Intent()).get();
		Fragment teachers = tab(contacts, ContactTeacherFragment.class), students = tab(contacts, ContactStudentFragment.class);
		ListView teacherList = (ListView) teachers.getView().findViewById(R.id.contact_lv_link);
		waitFor(() -> teacherList.getAdapter() != null && teacherList.getAdapter().getCount() == 1);
		assertEquals("王老师", name(teacherList, 0));
		ListView list = (ListView) students.getView().findViewById(R.id.contact_lv_link);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The order 阿明, 李四, 张三 follows their pinyin initials A, L and Z, not the order of the
		// characters themselves.
		assertEquals("阿明", name(list, 0));
		assertEquals("李四", name(list, 1));
		assertEquals("张三", name(list, 2));
		assertEquals("A", ((TextView) row(list, 0).findViewById(R.id.letter)).getText().toString());
		ListView sideBar = (ListView) students.getView().findViewById(R.id.contact_sidrbar);
		// The sidebar must hold more than the 26 letters alone.
		assertTrue(sideBar.getAdapter().getCount() > 26);

		TextView search = (TextView) students.getView().findViewById(R.id.contact_search);
		search.setText("li");
		// The count is checked right after setText with no waiting, so the filter is expected to
		// apply synchronously.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", name(list, 0));
		// Tapping the filtered row opens the profile screen with the friend's id as the userId
		// extra.
		list.performItemClick(row(list, 0), 0, 0);
		Intent profile = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MyDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(li, profile.getStringExtra("userId"));
		search.setText("张");
		assertEquals("张三", name(list, 0));
		// Clearing the search brings back all three contacts.
		search.setText("");
		assertEquals(3, list.getAdapter().getCount());


		// Calls the long-click listener directly on row 1 (李四) to reveal that row's delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		View delete = row(list, 1).findViewById(R.id.link_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("李四", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_contact_tv_name)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_contact_btn_confirm).performClick();
		waitForToast("删除好友成功");
		// The friendship is checked on the server side, not only in the list.
		assertFalse(server.social.areFriends(me, li));
		waitFor(() -> list.getAdapter().getCount() == 2);
		// After the reload, row 1 now holds 张三, and its delete button must be hidden; the revealed
		// state must not carry over to whatever row takes that position.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.link_delete).getVisibility());

		// Deletes 阿明 while the list is filtered. Once the search is cleared, only 张三 remains,
		// which shows the deletion also reached the full list.
		search.setText("阿");
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		row(list, 0).findViewById(R.id.link_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_contact_btn_confirm).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		search.setText("");
		assertEquals("张三", name(list, 0));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void chatWithAFriendAndFindItInTheChatRecords() {
		String me = logIn("S");
		String friend = friend(me, "小明");
		// With an existing friend and target "nearby", the profile's add button is expected to
		// read 与TA聊天 and open a chat.
		MyDetailActivity profile = launch(MyDetailActivity.class,
				new Intent().putExtra("userId", friend).putExtra("target", "nearby")).get();
		waitFor(() -> "与TA聊天".equals(text(profile, R.id.my_detail_add_contact)));
		profile.findViewById(R.id.my_detail_add_contact).performClick();
		org.robolectric.android.controller.ActivityController<MyChattingActivity> chatting = launch(
				MyChattingActivity.class, shadowOf(profile).getNextStartedActivity());
		MyChattingActivity chat = chatting.get();
		assertEquals("小明", text(chat, R.id.my_title_text));
		((TextView) chat.findViewById(R.id.chatting_et_content)).setText("你好");
		chat.findViewById(R.id.chatting_btn_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.chatting_list);
		waitFor(() -> messages.getAdapter().getCount() == 1);
		// Simulates a message arriving from the friend while the chat is open; it shows up as a
		// second row, which is a bare TextView.
		EMChatServer.getInstance().sendText(friend, me, "你也好");
		waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals("你也好", ((TextView) row(messages, 1)).getText().toString());
		// Closing the chat through its lifecycle means the next message arrives with no chat open.
		chatting.pause().stop().destroy();

		EMChatServer.getInstance().sendText(friend, me, "在吗");
		String other = friend(me, "大伟");
		EMChatServer.getInstance().sendText(other, me, "早");
		MyChatRecordActivity records = launch(MyChatRecordActivity.class, new Intent()).get();
		ListView list = (ListView) records.findViewById(R.id.chat_record_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		// 大伟's conversation, whose message was sent last, is listed first.
		assertEquals("大伟", ((TextView) first.findViewById(R.id.chatrcd_name)).getText().toString());
		View second = row(list, 1);
		assertEquals("在吗", ((TextView) second.findViewById(R.id.chatrcd_message)).getText().toString());
		// The unread count is 1 because only 在吗 arrived after the chat was closed; 你也好 came in
		// while it was open.
		assertEquals("1", ((TextView) second.findViewById(R.id.chatrcd_unread_msg_number)).getText().toString());
		assertFalse(((TextView) second.findViewById(R.id.chatrcd_time)).getText().toString().isEmpty());

		((TextView) records.findViewById(R.id.chat_record_search)).setText("xiao");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		// The record screen opens the chat for a result and passes both the id and the display
		// name.
		Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
		assertEquals(friend, open.getStringExtra("userId"));
		assertEquals("小明", open.getStringExtra("userNm"));
	}

	@Test
	public void chatFriendsListOpensAChatAndAFriendIsAddedById() {
		String me = logIn("S");
		String friend = friend(me, "小红");
		MyChatFriendsActivity friends = launch(MyChatFriendsActivity.class, new Intent()).get();
		ListView list = (ListView) friends.findViewById(R.id.chat_friends_lv_links);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(friend, shadowOf(friends).getNextStartedActivity().getStringExtra("userId"));

		friends.findViewById(R.id.my_title_right).performClick();
		MyChatFriendsAddActivity add = next(MyChatFriendsAddActivity.class);
		// This account is not a friend; it is found by typing its raw id.
		String other = server.accounts.addUser(newMobile(), "secret1", "S");
		((TextView) add.findViewById(R.id.chat_addfd_et_user)).setText(other);
		add.findViewById(R.id.my_title_right).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.chat_addfd_ll_user).getVisibility());
		// Tapping the indicator sends a friend request. The test waits until the other user has a
		// notice from me.
		add.findViewById(R.id.chat_addfd_indicator).performClick();
		waitFor(() -> !server.social.noticesOf(other).isEmpty());
		assertEquals(me, server.social.noticesOf(other).get(0).get("fromUserId"));
	}

	@Test
	public void blacklistShowsBlockedUsersByNameAndRemovesOne() {
		String me = logIn("S");
		String blocked = server.accounts.addUser(newMobile(), "secret1", "S");
		server.accounts.users.get(blocked).put("userNm", "捣乱者");
		// The block is placed in EMChatServer's blacklist, not in the social data. The screen
		// still has to resolve the blocked user's name from the accounts.
		EMChatServer.getInstance().blackList(me).add(blocked);
		MyBlackActivity black = launch(MyBlackActivity.class, new Intent()).get();
		ListView list = (ListView) black.findViewById(R.id.attention_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("捣乱者", ((TextView) row(list, 0).findViewById(R.id.attention_tv_name)).getText().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// The long press shows a popup. Its item with this id removes the user from the blacklist
		// and shows a 删除成功 toast.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.item_popupwindows_camera).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(EMChatServer.getInstance().blackList(me).isEmpty());
	}
}
