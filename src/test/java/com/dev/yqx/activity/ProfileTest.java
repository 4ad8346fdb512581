/*
 * Robolectric tests that drive the profile screens against the test server reached through the
 * inherited server field: the My tab, another user's profile, the following and fans lists, the
 * edit screens for sex, name, password, phone, hobbies, title, area and position, and the avatar
 * upload. Each test logs in first, launches a screen with an Intent, clicks views by id, and then
 * checks the visible text or toasts and the user's server record read through record. Replies
 * arrive asynchronously, so the test waits for them with waitFor or waitForToast before any
 * assertion that depends on them. Screens whose failure path is tested are driven inside
 * whileServerDown.
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.ui.activity.MyActActivity;
import com.dev.yqx.utils.GeoCoderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppHarness {

	/**
	 * Writes the text straight into the view with setText, so no key events fire; the screens read
	 * the field when their submit button is clicked.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Every edit screen in this file uses the title bar's right button as its submit action, so
	 * one helper serves the name, phone, hobby, title, area and position screens.
	 */
	private static void save(Activity a) {
		a.findViewById(R.id.my_title_right).performClick();
	}

	/**
	 * Gives the server's stored fields for the user. Tests put values into this map to seed a user
	 * and read it back to check what a save stored.
	 */
	private static Map<String, Object> record(String userId) {
		return server.accounts.users.get(userId);
	}

	@Test
	public void myTabShowsTheUserAndEachTileOpensItsScreen() throws Exception {
		String userId = logIn("S");
		// The province is seeded on both the server record and the local UserInfo singleton before
		// launch, so the province label checked below has a value.
		record(userId).put("area1", "北京");
		UserInfo.getInstance().setArea1("北京");
		org.robolectric.android.controller.ActivityController<MainActivity> started = launch(MainActivity.class, new Intent());
		MainActivity main = started.get();
		main.findViewById(R.id.main_tab_my).performClick();
		// Runs the tasks posted by the tab switch, so the tab's views exist and are filled before
		// they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(UserInfo.getInstance().getUserNm(), text(main, R.id.my_desc_tv_name));
		assertEquals("北京", text(main, R.id.my_desc_tv_province));
		assertTrue(((ImageView) main.findViewById(R.id.my_desc_iv_photo)).getDrawable() != null);
		// A friend request from the seeded user U1000 is created after the tab is shown. Pausing
		// and resuming the activity makes it reload, and the unread badge then reads 1.
		server.social.requestFriend("U1000", userId);
		started.pause().resume();
		waitFor(() -> "1".equals(text(main, R.id.msg_unread_number)));
		// tiles and screens are parallel arrays: the tile at index i must start the activity at
		// index i. Both arrays need the same length and order whenever a tile is added.
		int[] tiles = { R.id.my_ll_comment, R.id.my_ll_collect, R.id.my_ll_attention, R.id.my_lyt_desc, R.id.my_ll_contact,
				R.id.my_ll_message, R.id.my_chat_record_ll, R.id.my_lyt_act, R.id.my_title_tv_modify };
		Class<?>[] screens = { MyNotesActivity.class, MyCollectActivity.class, MyAttentionActivity.class,
				MyDetailActivity.class, MyContactActivity.class, MyMessageActivity.class, MyChatRecordActivity.class,
				MyActActivity.class, MyModifyActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass checks
			// only the start caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Publishing is started for a result, so it is read from the for-result queue instead of
		// the plain one.
		main.findViewById(R.id.my_title_tv_post).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1004, publish.requestCode);
		assertEquals(HomePublishActivity.class.getName(), publish.intent.getComponent().getClassName());
	}

	/**
	 * Opens another user's detail screen with target nearby. It returns once the id label shows
	 * that user, that is, once the profile load has finished. Each call launches a new activity,
	 * which is how the test rereads counters from the server.
	 */
	private static MyDetailActivity profile(String userId) {
		MyDetailActivity profile = launch(MyDetailActivity.class,
				new Intent().putExtra("userId", userId).putExtra("target", "nearby")).get();
		waitFor(() -> userId.equals(text(profile, R.id.mydetail_tv_id)));
		return profile;
	}

	@Test
	public void aProfileShowsInfoAndPreviewsAndFollowsBefriendsAndChats() {
		String me = logIn("S");
		MyDetailActivity teacher = profile("U1000");
		assertEquals("王老师", text(teacher, R.id.my_detail_tv_name));
		waitFor(() -> text(teacher, R.id.my_detail_note_content).startsWith("钢琴练习"));
		waitFor(() -> text(teacher, R.id.mydetail_t_video_title).startsWith("视频课程"));
		// The fan count is read before following, so the reloaded profile can be checked for
		// exactly one more (3 fans before gives "4" after).
		int fans = Integer.parseInt(text(teacher, R.id.mydetail_t_fans_num));

		teacher.findViewById(R.id.my_detail_btn_attention).performClick();
		// The test waits for both the server-side follow and the toast, since the toast alone does
		// not show the follow was stored.
		waitFor(() -> server.social.follows(me, "U1000") && "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(fans + 1), text(profile("U1000"), R.id.mydetail_t_fans_num));
		// A second click on the same button unfollows.
		teacher.findViewById(R.id.my_detail_btn_attention).performClick();
		waitForToast("取消关注成功");

		// A new student with no link to the logged-in user, so the add-contact button sends a
		// friend request instead of opening a chat.
		String other = server.accounts.addUser(newMobile(), "secret1", "S");
		MyDetailActivity student = profile(other);
		assertEquals(View.VISIBLE, student.findViewById(R.id.mydetail_lyt_student).getVisibility());
		student.findViewById(R.id.my_detail_add_contact).performClick();
		waitForToast("添加好友申请成功，等待好友确认");
		// The request is stored as a notice for the receiver, with type 9 and the sender's id.
		Map<String, Object> notice = server.social.noticesOf(other).get(0);
		assertEquals(9, notice.get("noticType"));
		assertEquals(me, notice.get("fromUserId"));

		// Once the two users are friends on the server, the same button changes its label and a
		// click opens chat, passing the other user's id.
		server.social.befriend(me, other);
		MyDetailActivity friend = profile(other);
		waitFor(() -> "与TA聊天".equals(text(friend, R.id.my_detail_add_contact)));
		friend.findViewById(R.id.my_detail_add_contact).performClick();
		Intent chat = shadowOf(friend).getNextStartedActivity();
		assertEquals(MyChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("userId"));
		// Ends with a failed pull-to-refresh, to check that the spinner stops when the server
		// cannot be reached.
		refreshFails((SwipeRefreshLayout) friend.findViewById(R.id.my_detail_main_content));

		MyDetailActivity recorded = profile(withRecording("S"));
		waitFor(() -> "只有一段录音".equals(text(recorded, R.id.my_detail_note_content))
				&& recorded.findViewById(R.id.my_detail_note_content).getVisibility() == View.VISIBLE);
	}

	/** A user of the type whose latest note is a single recording. */
	private static String withRecording(String type) {
		String id = server.accounts.addUser(newMobile(), "secret1", type);
		// The note's resources list holds a single map with only a resourceUid pointing at an
		// audio file. The profile's note preview is checked against this case.
		server.notes.add(id, "T06", "N", "只有一段录音").put("resources",
				java.util.Collections.singletonList(java.util.Collections.singletonMap("resourceUid", "audio/seed/rec.mp3")));
		return id;
	}

	/** Pulls the screen down while the server can't be reached: the spinner stops. */
	private static void refreshFails(SwipeRefreshLayout pull) {
		whileServerDown(() -> {
			// The spinner is forced on before the pull, so the wait below can only pass once the
			// failure path turns it off.
			pull.setRefreshing(true);
			pullToRefresh(pull);
			waitFor(() -> !pull.isRefreshing());
		});
	}

	@Test
	public void followingAndFansListsOpenProfiles() {
		String me = logIn("S");
		String fan = server.accounts.addUser(newMobile(), "secret1", "S");
		// One fan follows the logged-in user, and the logged-in user follows U1000 plus 11 new
		// students, 12 in all.
		server.social.follow(fan, me);
		server.social.follow(me, "U1000");
		for (int i = 0; i < 11; i++)
			server.social.follow(me, server.accounts.addUser(newMobile(), "secret1", "S"));
		MyAttentionActivity following = launch(MyAttentionActivity.class,
				new Intent().putExtra("title", "myfocus").putExtra("userId", me)).get();
		assertEquals("我的关注", text(following, R.id.my_title_text));
		ListView list = (ListView) following.findViewById(R.id.attention_list_view);
		// Twelve follows with pages of 10 give 10 rows first and 12 after scrolling. A further
		// scroll finds nothing and shows the no-more-data toast.
		waitFor(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		scrollToEnd(list);
		waitForToast(following.getString(R.string.no_more_data));
		// The first row's userId is taken before the refresh, and the click after the refresh must
		// open that same user, so the refresh has to keep the list head in place.
		Object first = ((Map<?, ?>) list.getAdapter().getItem(0)).get("userId");
		pullToRefresh((SwipeRefreshLayout) following.findViewById(R.id.attention_main_view));
		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(following).getNextStartedActivity();
		assertEquals(first, profile.getStringExtra("userId"));

		MyAttentionActivity fans = launch(MyAttentionActivity.class,
				new Intent().putExtra("title", "myfans").putExtra("userId", me)).get();
		ListView fanList = (ListView) fans.findViewById(R.id.attention_list_view);
		// Only the one fan added above follows the logged-in user.
		waitFor(() -> fanList.getAdapter().getCount() == 1);
		fanList.performItemClick(null, 0, 0);
		assertEquals(fan, shadowOf(fans).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void sexNicknamePasswordAndPhoneAreSavedOrRefused() {
		String userId = logIn("S");
		MyModifyActivity modify = launch(MyModifyActivity.class, new Intent()).get();
		modify.findViewById(R.id.my_modify_updsex).performClick();
		// The sex choice is made in an AlertDialog. Picking female updates both the label and the
		// server record.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mdf_sex_female).performClick();
		waitFor(() -> "女".equals(text(modify, R.id.my_modify_old_sex)));
		assertEquals("女", record(userId).get("sex"));

		modify.findViewById(R.id.my_modify_updname).performClick();
		// The name screen is started for a result. The test launches it itself with the same
		// intent, then hands its result back with receiveResult, and that is what updates the
		// modify screen's name label.
		ShadowActivity.IntentForResult nameRequest = shadowOf(modify).getNextStartedActivityForResult();
		MyModifyNameActivity name = launch(MyModifyNameActivity.class, nameRequest.intent).get();
		// The refusal message cites a limit of 10, yet only six characters are typed, so the
		// screen measures these characters as longer than String.length does.
		type(name, R.id.mdf_cet_name, "一二三四五六");
		save(name);
		assertEquals("长度不能超过10", ShadowToast.getTextOfLatestToast());
		type(name, R.id.mdf_cet_name, "小葵");
		save(name);
		waitForToast("修改成功");
		shadowOf(modify).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("小葵", text(modify, R.id.my_modify_old_name));
		assertEquals("小葵", record(userId).get("userNm"));

		MyModifyPwdActivity pwd = launch(MyModifyPwdActivity.class, new Intent()).get();
		// Old and new passwords are equal while the confirm field is still empty. The refusal
		// proves the same-password check runs before any confirm check and before any request.
		type(pwd, R.id.mdf_pwd_old, "wrong1");
		type(pwd, R.id.mdf_pwd_new, "wrong1");
		pwd.findViewById(R.id.mdf_pwd_edit).performClick();
		assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.mdf_pwd_new, "newpass1");
		type(pwd, R.id.mdf_pwd_confirm, "newpass1");
		pwd.findViewById(R.id.mdf_pwd_edit).performClick();
		// New and confirm now match but the old password is wrong, so the server refuses. The
		// toast is awaited because the reply is asynchronous.
		waitForToast("旧密码不正确");
		type(pwd, R.id.mdf_pwd_old, "secret1");
		pwd.findViewById(R.id.mdf_pwd_edit).performClick();
		waitForToast("密码修改成功");
		assertEquals("newpass1", record(userId).get("password"));

		String mobile = newMobile();
		MyModifyPhoneActivity phone = launch(MyModifyPhoneActivity.class, new Intent()).get();
		type(phone, R.id.mdp_cet_phone, mobile);
		phone.findViewById(R.id.mdp_btn_code).performClick();
		waitForToast("验证码已发送至您的手机,请注意查收");
		// The code the server issued for this mobile with kind M is typed back in. Saving without
		// the login password is then refused on the client.
		type(phone, R.id.mdp_cet_code, server.accounts.lastCode(mobile, "M"));
		save(phone);
		assertEquals("登录密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.mdp_cet_pwd, "newpass1");
		save(phone);
		waitForToast("修改成功");
		assertEquals(mobile, record(userId).get("mobileNo"));
		// The new number must reach both the server record and the cached client object.
		assertEquals(mobile, CacheBean.getClient().getMobileNo());
	}

	@Test
	public void hobbiesTitleRegionAndPositionAreSavedOrRefused() {
		String userId = logIn("S");
		MyModifyHobbyActivity hobby = launch(MyModifyHobbyActivity.class, new Intent()).get();
		ViewGroup group = (ViewGroup) hobby.findViewById(R.id.modify_radio_group_hobby);
		// The hobby checkboxes are built from server data, so the test waits for all seven before
		// saving.
		waitFor(() -> group.getChildCount() == 7);
		save(hobby);
		// Zero picks and then six picks are both refused; at most five hobbies are allowed.
		assertEquals("请选择兴趣爱好", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 6; i++)
			((CheckBox) group.getChildAt(i)).setChecked(true);
		save(hobby);
		assertEquals("兴趣爱好最多可选择5项", ShadowToast.getTextOfLatestToast());
		// Unchecking children 2 to 5 leaves the first two checked, and the server stores their
		// names joined by a comma.
		for (int i = 2; i < 6; i++)
			((CheckBox) group.getChildAt(i)).setChecked(false);
		save(hobby);
		waitForToast("修改成功");
		assertEquals("钢琴,吉他", record(userId).get("hobbies"));

		MyModifyHtitleActivity title = launch(MyModifyHtitleActivity.class, new Intent()).get();
		ListView titles = (ListView) title.findViewById(R.id.mdht_title_lv);
		waitFor(() -> titles.getAdapter() != null && titles.getAdapter().getCount() == 3);
		save(title);
		assertEquals("请选择头衔", ShadowToast.getTextOfLatestToast());
		// Title rows are clicked with a view built by the adapter for that row, not with null as
		// the other lists here are.
		titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
		save(title);
		waitForToast("修改成功");
		assertEquals("中学生", record(userId).get("title"));
		// A saved title also sets RESULT_OK for the screen that opened this one.
		assertEquals(Activity.RESULT_OK, shadowOf(title).getResultCode());
		// A second title screen picks row 2 while the server is down. The save button is enabled
		// again after the failure, and the cached title keeps the value saved before.
		MyModifyHtitleActivity refused = launch(MyModifyHtitleActivity.class, new Intent()).get();
		ListView others = (ListView) refused.findViewById(R.id.mdht_title_lv);
		waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 3);
		others.performItemClick(others.getAdapter().getView(2, null, others), 2, 2);
		whileServerDown(() -> {
			save(refused);
			waitFor(() -> refused.findViewById(R.id.my_title_right).isEnabled());
		});
		assertEquals("中学生", UserInfo.getInstance().getTitle());

		MyModifyAddressActivity area = launch(MyModifyAddressActivity.class, new Intent()).get();
		ListView provinces = (ListView) area.findViewById(R.id.md_address_left);
		// Provinces load first; the city list fills only after a province is chosen.
		waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
		save(area);
		assertEquals("您还未选择所在地，请选择", ShadowToast.getTextOfLatestToast());
		ListView cities = (ListView) area.findViewById(R.id.md_address_right);
		provinces.performItemClick(null, 0, 0);
		cities.performItemClick(null, 1, 1);
		// Switching to another province after a city was picked clears the city choice, so saving
		// is refused again. The toast shadow is reset so the assertion sees a new toast, not the
		// identical earlier one.
		provinces.performItemClick(null, 1, 1);
		ShadowToast.reset();
		save(area);
		assertEquals("您还未选择所在地，请选择", ShadowToast.getTextOfLatestToast());
		// City row 0 under province row 1 is saved as the area1 and area2 names.
		cities.performItemClick(null, 0, 0);
		save(area);
		waitForToast("修改成功");
		assertEquals("上海", record(userId).get("area1"));
		assertEquals("浦东新区", record(userId).get("area2"));

		MyModifyPositionActivity position = launch(MyModifyPositionActivity.class, new Intent()).get();
		// With no location cached, saving is refused.
		save(position);
		assertEquals("当前位置信息为空", ShadowToast.getTextOfLatestToast());
		Location fix = new Location("gps");
		fix.setLatitude(31.2337);
		fix.setLongitude(121.4933);
		// The location is put into the static CacheBean.location, where the refresh button picks
		// it up.
		CacheBean.location = fix;
		position.findViewById(R.id.mdf_position_refresh).performClick();
		waitForToast("刷新成功");
		assertTrue(text(position, R.id.mdf_position_content).contains("浦东新区"));
		// MAP_SERVER_URL is static. It points at an unreachable port for one refresh and is
		// restored in finally, so a failure here cannot leak into later tests. The wait passes
		// once the button is enabled again after the failed lookup.
		String map = GeoCoderUtil.MAP_SERVER_URL;
		GeoCoderUtil.MAP_SERVER_URL = "http://localhost:1";
		try {
			position.findViewById(R.id.mdf_position_refresh).performClick();
			waitFor(() -> position.findViewById(R.id.mdf_position_refresh).isEnabled());
		} finally {
			GeoCoderUtil.MAP_SERVER_URL = map;
		}
		// Saving after the failed lookup still succeeds, and the latitude is stored as a string
		// with six decimals.
		save(position);
		waitForToast("定位成功");
		assertEquals("31.239700", record(userId).get("locLatitude"));
	}

	@Test
	public void aNewAvatarIsCompressedUploadedSetAndShown() throws Exception {
		String userId = logIn("S");
		// External storage is reported as mounted for the photo flow.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A 640x480 PNG written to the cache directory acts as the picked picture.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MyModifyActivity modify = launch(MyModifyActivity.class, new Intent()).get();
		// Tapping the photo row opens a popup. Its select-photo item starts an ACTION_GET_CONTENT
		// request for a result.
		modify.findViewById(R.id.my_modify_lyt_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mypublish_sel_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(modify).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The result is delivered by calling onActivityResult directly, with the same request code
		// and the file's Uri.
		modify.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("头像修改成功");
		String uid = (String) record(userId).get("avatarUid");
		// The stored uid ends in .jpg even though the source was a PNG.
		assertTrue(uid, uid.startsWith("img/") && uid.endsWith(".jpg"));
		assertTrue(server.files.has(uid));
		// The same uid must appear on the server record, in the file store and in the local
		// UserInfo.
		assertEquals(uid, UserInfo.getInstance().getAvatarUid());
		assertTrue(((ImageView) modify.findViewById(R.id.my_modify_iv_photo)).getDrawable() != null);
	}

	@Test
	public void aTeachersProfileShowsTheSameInfoAndActions() {
		String me = logIn("S");
		// The same checks as the student profile, run on MyDetailTeacherActivity, whose views use
		// the mydetail_t_ ids.
		MyDetailTeacherActivity teacher = launch(MyDetailTeacherActivity.class,
				new Intent().putExtra("userId", "U1000").putExtra("target", "nearby")).get();
		waitFor(() -> "王老师".equals(text(teacher, R.id.mydetail_t_tv_name)));
		assertEquals("老师详情", text(teacher, R.id.my_title_text));
		waitFor(() -> text(teacher, R.id.mydetail_t_video_title).startsWith("视频课程"));
		teacher.findViewById(R.id.mydetail_t_btn_attention).performClick();
		waitFor(() -> server.social.follows(me, "U1000") && "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		teacher.findViewById(R.id.mydetail_t_btn_attention).performClick();
		waitForToast("取消关注成功");
		teacher.findViewById(R.id.mydetail_t_add_contact).performClick();
		waitForToast("添加好友申请成功，等待好友确认");
		teacher.findViewById(R.id.mydetail_lyt_t_video).performClick();
		assertEquals(MyVideoActivity.class.getName(),
				shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
		refreshFails((SwipeRefreshLayout) teacher.findViewById(R.id.my_detail_teacher_main_content));

		// A teacher whose only note is one recording still shows the note text.
		MyDetailTeacherActivity recorded = launch(MyDetailTeacherActivity.class,
				new Intent().putExtra("userId", withRecording("T")).putExtra("target", "nearby")).get();
		waitFor(() -> "只有一段录音".equals(text(recorded, R.id.mydetail_t_note_content))
				&& recorded.findViewById(R.id.mydetail_t_note_content).getVisibility() == View.VISIBLE);
	}
}
