/*
 * Tests for the Find tab and the screens it leads to: people nearby, teacher and student lists
 * with filter popups, keyword search, and the invite-friends share board. Helpers seed users on
 * the server with a name, coordinates, hobby and area ids, place a GPS location on Robolectric's
 * LocationManager, open the Find tab, and click rows in popup lists. Tests wait for list adapters
 * to fill before applying filters, then check the first row's userNm or the userId passed to the
 * screen a row opens.
 */
package com.dev.yqx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.AppBean;
import com.dev.yqx.AppHarness;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.FindNearByActivity;
import com.dev.yqx.activity.FindStudentActivity;
import com.dev.yqx.activity.FindTeacherActivity;
import com.dev.yqx.activity.LoginActivity;
import com.dev.yqx.activity.MainActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.SearchActivity;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.listener.DefinedLocationListener;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class FindTest extends AppHarness {

	/** The device is at the given point, as its location provider reports. */
	private static void deviceAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The listener singleton and the client's cached location are cleared so the next lookup
		// reads this location instead of an earlier one.
		DefinedLocationListener.releaseInstance();
		CacheBean.getClient().setLocation(null);
	}

	/** A user of the type at the point (as /a/user/editLocal would have stored it), with a name. */
	private static String user(String type, String name, double lat, double lng) {
		String id = server.accounts.addUser(newMobile(), "secret1", type);
		Map<String, Object> u = server.accounts.users.get(id);
		u.put("userNm", name);
		u.put("locLatitude", String.valueOf(lat));
		u.put("locLongitude", String.valueOf(lng));
		return id;
	}

	/** A student who dances, in area 11/1102. */
	private static String dancer(String name, double lat, double lng) {
		String id = user("S", name, lat, lng);
		Map<String, Object> d = server.accounts.users.get(id);
		// The hobby at index 4 of the server's list; the students test picks row 4 of the hobby
		// popup to match it.
		d.put("hobby", java.util.Arrays.asList(server.profiles.hobbies.get(4)));
		d.put("area1Id", "11");
		d.put("area2Id", "1102");
		return id;
	}

	private static MainActivity findTab() {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		main.findViewById(R.id.main_tab_find).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	private static String name(ListView list, int position) {
		// Rows are Maps. String.valueOf turns a missing name into the text "null" instead of
		// throwing.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("userNm"));
	}

	@Test
	public void peopleNearbyAreListedByDistanceAndPagedWithTheCurrentAddress() {
		// Ten far students, 0.001 degrees of latitude apart, plus one near the device. The near
		// one sorts first, and 11 students spill onto a second page of 10.
		for (int i = 0; i < 10; i++)
			user("S", "远处学生" + i, 39.95 + i * 0.001, 116.46);
		String near = user("S", "近处学生", 39.9088, 116.4604);
		deviceAt(39.9027, 116.4543);
		((AppBean) RuntimeEnvironment.getApplication()).getLocation(null);
		waitFor(() -> CacheBean.getClient().getLocation() != null);

		MainActivity main = findTab();
		main.findViewById(R.id.find_lyt_nearby).performClick();
		FindNearByActivity nearby = next(FindNearByActivity.class);
		assertTrue(text(nearby, R.id.find_nearby_location).startsWith("北京市朝阳区"));
		ListView students = null, teachers = null;
		View studentTab = null;
		// The two tab fragments are told apart by their flag argument; any fragment not flagged as
		// student is taken as the teacher list.
		for (Fragment f : nearby.getSupportFragmentManager().getFragments()) {
			ListView list = (ListView) f.getView().findViewById(R.id.find_nearby_list_content);
			if ("学生".equals(f.getArguments().getString("flag"))) {
				students = list;
				studentTab = f.getView();
			} else
				teachers = list;
		}
		ListView studentList = students, teacherList = teachers;
		waitFor(() -> studentList.getAdapter() != null && studentList.getAdapter().getCount() == 10);
		assertEquals("近处学生", name(studentList, 0));
		scrollToEnd(studentList);
		waitFor(() -> studentList.getAdapter().getCount() > 10);
		// After a refresh the list is back to its first page of 10. A scroll right after it must
		// not append a page: the count is still 10 after 500 ms more.
		pullToRefresh((SwipeRefreshLayout) studentTab.findViewById(R.id.find_nearby_srlyt));
		scrollToEnd(studentList);
		waitFor(() -> studentList.getAdapter().getCount() == 10);
		runFor(500);
		assertEquals(10, studentList.getAdapter().getCount());
		waitFor(() -> teacherList.getAdapter() != null && teacherList.getAdapter().getCount() >= 1);
		assertEquals("王老师", name(teacherList, 0));
		studentList.performItemClick(null, 0, 0);
		assertEquals(near, shadowOf(nearby).getNextStartedActivity().getStringExtra("userId"));
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void pick(View popup, int listId, int position) {
		ListView list = (ListView) popup.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void teachersAreFilteredByCategoryAreaAndSortResetAndOpened() {
		// A guitar teacher with type I, subtype I02 and area ids 31/3101, followed by two new
		// students. After sort row 1 is picked, this teacher comes first.
		String guitar = user("T", "吉他老师", 31.2397, 121.4998);
		Map<String, Object> g = server.accounts.users.get(guitar);
		g.put("type", "I");
		g.put("subType", "I02");
		g.put("area1Id", "31");
		g.put("area2Id", "3101");
		server.social.follow(server.accounts.addUser(newMobile(), "secret1", "S"), guitar);
		server.social.follow(server.accounts.addUser(newMobile(), "secret1", "S"), guitar);
		// Coordinates are set directly on the client; no device location is placed in this test.
		CacheBean.getClient().setLocLatitude("39.983500");
		CacheBean.getClient().setLocLongitude("116.312500");
		MainActivity main = findTab();
		main.findViewById(R.id.find_lyt_teacher).performClick();
		FindTeacherActivity teachers = next(FindTeacherActivity.class);
		ListView list = (ListView) teachers.findViewById(R.id.find_teacher_list_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("王老师", name(list, 0));

		teachers.findViewById(R.id.find_teacher_lyt_sort).performClick();
		pick(popup(), R.id.ft_sort_lv, 1);
		waitFor(() -> "吉他老师".equals(name(list, 0)));

		teachers.findViewById(R.id.find_teacher_lyt_classification).performClick();
		View categories = popup();
		// Category 0/0 leaves only 王老师.
		pick(categories, R.id.ft_class_left, 0);
		pick(categories, R.id.ft_class_right, 0);
		waitFor(() -> list.getAdapter().getCount() == 1 && "王老师".equals(name(list, 0)));

		// The title's right button clears the filters, bringing both teachers back.
		teachers.findViewById(R.id.my_title_right).performClick();
		waitFor(() -> list.getAdapter().getCount() >= 2);
		teachers.findViewById(R.id.find_teacher_lyt_near).performClick();
		View areas = popup();
		// Area 1/0 leaves only the guitar teacher.
		pick(areas, R.id.ft_class_left, 1);
		pick(areas, R.id.ft_class_right, 0);
		waitFor(() -> list.getAdapter().getCount() == 1 && "吉他老师".equals(name(list, 0)));

		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(teachers).getNextStartedActivity();
		assertEquals(MyDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(guitar, profile.getStringExtra("userId"));

		// A category chosen in two steps, with the area control clicked in between, still narrows
		// the list to the guitar teacher.
		teachers.findViewById(R.id.find_teacher_lyt_classification).performClick();
		pick(popup(), R.id.ft_class_left, 0);
		teachers.findViewById(R.id.find_teacher_lyt_near).performClick();
		teachers.findViewById(R.id.find_teacher_lyt_classification).performClick();
		pick(popup(), R.id.ft_class_right, 1);
		waitFor(() -> list.getAdapter().getCount() == 1 && "吉他老师".equals(name(list, 0)));
	}

	@Test
	public void studentsAreFoundAfterTheLocationAndFilteredByHobbyAndArea() {
		String dancer = dancer("跳舞的学生", 39.9835, 116.3125);
		deviceAt(39.9835, 116.3125);
		FindStudentActivity students = launch(FindStudentActivity.class, new Intent()).get();
		ListView list = (ListView) students.findViewById(R.id.find_student_list_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
		// The list loads after the device location has been written to the client's latitude.
		assertTrue(CacheBean.getClient().getLocLatitude().startsWith("39.98"));

		students.findViewById(R.id.find_student_lyt_classification).performClick();
		// Hobby row 4 matches the hobby given to dancers.
		pick(popup(), R.id.ft_sort_lv, 4);
		waitFor(() -> list.getAdapter().getCount() == 1 && "跳舞的学生".equals(name(list, 0)));
		students.findViewById(R.id.my_title_right).performClick();
		waitFor(() -> list.getAdapter().getCount() > 1);
		students.findViewById(R.id.find_student_lyt_near).performClick();
		View areas = popup();
		pick(areas, R.id.ft_class_left, 0);
		// Area row 0/1 matches the dancer's 11/1102.
		pick(areas, R.id.ft_class_right, 1);
		waitFor(() -> list.getAdapter().getCount() == 1 && "跳舞的学生".equals(name(list, 0)));
		list.performItemClick(null, 0, 0);
		assertEquals(dancer, shadowOf(students).getNextStartedActivity().getStringExtra("userId"));
		// A second dancer is added and the list refreshed. A click right after the refresh still
		// opens the first dancer, and the list then grows to 2.
		dancer("新来的学生", 40.5, 117.5);
		pullToRefresh((SwipeRefreshLayout) students.findViewById(R.id.find_student_order_list));
		list.performItemClick(null, 0, 0);
		assertEquals(dancer, shadowOf(students).getNextStartedActivity().getStringExtra("userId"));
		waitFor(() -> list.getAdapter().getCount() == 2);

		String islander = user("S", "香港学生", 39.9835, 116.3125);
		// Area1Id 81 is matched by left area row 2, with no city picked.
		server.accounts.users.get(islander).put("area1Id", "81");
		students.findViewById(R.id.find_student_lyt_near).performClick();
		pick(popup(), R.id.ft_class_left, 2);
		waitFor(() -> list.getAdapter().getCount() == 1 && "香港学生".equals(name(list, 0)));

		// With location permission denied and no cached longitude or location, a reset must still
		// end with the button enabled again.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(com.dev.yqx.common.AppConstant.PERMISSIONS_LOCATION);
		CacheBean.getClient().setLocLongitude(null);
		CacheBean.location = null;
		students.findViewById(R.id.my_title_right).performClick();
		waitFor(() -> students.findViewById(R.id.my_title_right).isEnabled());
	}

	@Test
	public void searchFindsVideosOrTeachersByKeywordPagesAndOpensAResult() {
		SearchActivity videos = launch(SearchActivity.class, new Intent().putExtra("searchTag", "allVideo")).get();
		TextView keyword = (TextView) videos.findViewById(R.id.search_et);
		// IME_NULL fires the editor action as an enter key would; an empty keyword is refused with
		// a toast.
		keyword.onEditorAction(EditorInfo.IME_NULL);
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		keyword.setText("课程");
		keyword.onEditorAction(EditorInfo.IME_NULL);
		ListView list = (ListView) videos.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		// The keyword matches 14 videos: 10 on the first page, 14 after scrolling.
		waitFor(() -> list.getAdapter().getCount() == 14);
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(videos).getNextStartedActivity();
		assertEquals(ViewWebActivity.class.getName(), page.getComponent().getClassName());
		// A video result opens the web page with noteType=V in its URL.
		assertTrue(page.getStringExtra("loadUrl").contains("noteType=V"));

		SearchActivity people = launch(SearchActivity.class, new Intent().putExtra("searchTag", "allStudent")).get();
		TextView who = (TextView) people.findViewById(R.id.search_et);
		who.setText("王");
		who.onEditorAction(EditorInfo.IME_NULL);
		ListView found = (ListView) people.findViewById(R.id.search_list);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		Intent profile = shadowOf(people).getNextStartedActivity();
		assertEquals(MyDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("U1000", profile.getStringExtra("userId"));
	}

	@Test
	public void invitingFriendsNeedsALoginThenSharesAndTheVersionShows() {
		MainActivity guest = findTab();
		// The version label shows even when no one is logged in.
		assertEquals("向艺葵 v1.0", text(guest, R.id.find_tv_version));
		guest.findViewById(R.id.find_lyt_friend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		logIn("S");
		// The cached fragment is dropped so the Find tab is built again for the logged-in user.
		FindFragment.releaseInstance();
		MainActivity main = findTab();
		main.findViewById(R.id.find_lyt_friend).performClick();
		AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The share board lists five targets; item 1's success toast names WEIXIN_CIRCLE.
		assertEquals(5, board.getListView().getAdapter().getCount());
		shadowOf(board).clickOnItem(1);
		assertEquals("WEIXIN_CIRCLE 分享成功啦", ShadowToast.getTextOfLatestToast());
	}
}
