/*
 * Exercises the video side of the main screen against the test server from `AppHarness`: the
 * featured list with its banner and paging, its no-data and error hints, categories and their
 * sub-types, rebuilding the screen, and the route from a video page to the player and back. It
 * also covers a user's own video list paged from their profile. `openVideos` switches to the video
 * tab, and `rows` and `video` read list entries past the header views. The featured-video test
 * edits the server's video records and puts them back in a `finally` block, so later tests see the
 * original data.
 */
package com.dev.yqx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.AppHarness;
import com.dev.yqx.R;
import com.dev.yqx.activity.MainActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.MyVideoActivity;
import com.dev.yqx.activity.SearchActivity;
import com.dev.yqx.activity.VideoClassActivity;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.entity.Video;
import com.dev.yqx.play.MediaPlayActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class VideoTest extends AppHarness {

	/**
	 * Idling the main looper runs the work posted by the tab switch, so
	 * `VideoChoiceFragment.getInstance()` has a view before any test reads it.
	 */
	private static MainActivity openVideos() {
		MainActivity main = launch(MainActivity.class, new Intent()).get();
		main.findViewById(R.id.main_tab_video).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	private static int rows(ListView list) {
		// Counts adapter entries minus headers, or 0 while no adapter is set. For example, 11
		// entries with one header gives 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - ((android.widget.HeaderViewListAdapter) list.getAdapter()).getHeadersCount();
	}

	private static Video video(ListView list, int row) {
		// The index works out to `getHeadersCount() + row`. With one header, row 0 is position 1.
		return (Video) list.getAdapter().getItem(list.getAdapter().getCount() - rows(list) + row);
	}

	@Test
	public void featuredVideosShowTheBannerAndPageByTen() {
		MainActivity main = openVideos();
		View choice = VideoChoiceFragment.getInstance().getView();
		ListView list = (ListView) choice.findViewById(R.id.video_list_content);
		// The featured list shows 10 videos first, then 12 after scrolling to the end, then only
		// the no-more-data toast. Refreshing returns it to 10. Its banner header holds a single
		// ad.
		waitFor(() -> rows(list) == 10);
		assertEquals("视频课程12", video(list, 0).getTitle());
		waitFor(() -> list.findViewById(R.id.ad_vp) != null
				&& ((ViewPager) list.findViewById(R.id.ad_vp)).getAdapter().getCount() == 1);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 12);
		scrollToEnd(list);
		waitFor(() -> main.getString(R.string.no_more_data).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		pullToRefresh((SwipeRefreshLayout) choice.findViewById(R.id.video_view_choice));
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void featuredVideosShowTheNoDataHintWhenNoneIsFeatured() {
		// Every featured flag is switched off so the list comes back empty. The changed records
		// are remembered so the `finally` block can restore exactly those.
		java.util.List<Map<String, Object>> featured = new java.util.ArrayList<>();
		for (Map<String, Object> v : server.videos.videos.values()) {
			if (Boolean.TRUE.equals(v.get("featured"))) {
				featured.add(v);
				v.put("featured", false);
			}
		}
		try {
			MainActivity main = openVideos();
			ErrorHintView hint = (ErrorHintView) VideoChoiceFragment.getInstance().getView().findViewById(R.id.video_choice_hint);
			waitFor(() -> ((TextView) hint.getChildAt(1)).getText().toString().equals(main.getString(R.string.tv_load_no_data)));
		} finally {
			for (Map<String, Object> v : featured)
				v.put("featured", true);
		}
	}

	@Test
	public void featuredVideosShowTheErrorHintWhenTheServerIsDown() {
		// With the server down, the same hint shows `tv_load_error` instead of the no-data text.
		whileServerDown(() -> {
			MainActivity main = openVideos();
			ErrorHintView hint = (ErrorHintView) VideoChoiceFragment.getInstance().getView().findViewById(R.id.video_choice_hint);
			waitFor(() -> ((TextView) hint.getChildAt(1)).getText().toString().equals(main.getString(R.string.tv_load_error)));
		});
	}

	@Test
	public void aCategoryListsItsVideosBySubCategoryAndSearchesWithinIt() {
		MainActivity main = openVideos();
		main.findViewById(R.id.video_tv_classification).performClick();
		GridView grid = (GridView) VideoClassFragment.getInstance().getView().findViewById(R.id.video_gview_content);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The click goes to grid position 1, the second of the three categories, which opens
		// `VideoClassActivity` for it.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		VideoClassActivity category = next(VideoClassActivity.class);
		RadioGroup subTypes = (RadioGroup) category.findViewById(R.id.video_more_class_radio_group);
		assertEquals("素描", ((RadioButton) subTypes.getChildAt(0)).getText().toString());
		ListView list = (ListView) category.findViewById(R.id.video_more_class_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		((RadioButton) subTypes.getChildAt(1)).setChecked(true);
		waitFor(() -> category.findViewById(R.id.video_more_class_hint).getVisibility() == View.VISIBLE
				&& ((TextView) ((ErrorHintView) category.findViewById(R.id.video_more_class_hint)).getChildAt(1)).getText()
						.toString().equals(category.getString(R.string.tv_load_no_data)));

		// The search button carries the category P and the selected sub-type P02.
		category.findViewById(R.id.title_img_right).performClick();
		Intent search = shadowOf(category).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("P", search.getStringExtra("videoType"));
		assertEquals("P02", search.getStringExtra("videoSubType"));

		// A category built with only an id and a name shows no sub-type buttons, and still lists
		// the category's 2 videos.
		com.dev.yqx.entity.VideoTypes bare = new com.dev.yqx.entity.VideoTypes();
		bare.setTypeId("P");
		bare.setTypeNm("绘画");
		VideoClassActivity whole = launch(VideoClassActivity.class, new Intent().putExtra("VideoTypes", bare)).get();
		assertEquals(0, ((RadioGroup) whole.findViewById(R.id.video_more_class_radio_group)).getChildCount());
		ListView all = (ListView) whole.findViewById(R.id.video_more_class_list);
		waitFor(() -> all.getAdapter().getCount() == 2);
	}

	@Test
	public void theVideoTabsComeBackWhenTheSystemRebuildsTheScreen() {
		org.robolectric.android.controller.ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		main.get().findViewById(R.id.main_tab_video).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the activity is recreated, the fragment manager must again hold fragments.
		main.recreate();
		assertTrue(main.get().getSupportFragmentManager().getFragments().size() > 0);
	}

	@Test
	public void aVideoPagePlaysItCountsThePlayAndTheRowRefreshesOnReturn() throws Exception {
		MainActivity main = openVideos();
		ListView list = (ListView) VideoChoiceFragment.getInstance().getView().findViewById(R.id.video_list_content);
		waitFor(() -> rows(list) == 10);
		Video first = video(list, 0);
		int plays = first.getPlayTimes();
		// Clicking list position 1, the first video given one header, starts the video page for a
		// result with request code 1003.
		list.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1003, detail.requestCode);
		assertTrue(detail.intent.getStringExtra("loadUrl").contains("noteId=" + first.getNoteId() + "&noteType=V"));
		ViewWebActivity page = launch(ViewWebActivity.class, detail.intent).get();

		Object bridge = shadowOf((WebView) page.findViewById(R.id.view_web_content)).getJavascriptInterface("AndroidScript");
		// The bridge's `playVideo` is called directly by reflection. It opens `MediaPlayActivity`,
		// which plays the seeded file, and the server's `playTimes` for the video goes up by one.
		java.lang.reflect.Method playVideo = bridge.getClass().getMethod("playVideo", String.class);
		playVideo.setAccessible(true);
		playVideo.invoke(bridge, first.getVideoId());
		MediaPlayActivity player = next(MediaPlayActivity.class);
		VideoView videoView = (VideoView) player.findViewById(R.id.media_video);
		waitFor(() -> shadowOf(videoView).getVideoURIString() != null);
		assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/video/seed/lesson.mp4"));
		assertTrue(videoView.isPlaying());
		Map<String, Object> record = server.videos.videos.get(first.getVideoId());
		waitFor(() -> (Integer) record.get("playTimes") == plays + 1);

		// Going back and handing the page's result to the main screen must reload the row, so it
		// shows the new play count.
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(main).receiveResult(detail.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> video(list, 0).getPlayTimes() == plays + 1);
	}

	@Test
	public void aProfileOpensThatUsersVideosPaged() {
		// Only with the target "nearby" does this profile of U1000 show the teacher sections,
		// whose video entry opens `MyVideoActivity`.
		MyDetailActivity profile = launch(MyDetailActivity.class,
				new Intent().putExtra("userId", "U1000").putExtra("target", "nearby")).get();
		waitFor(() -> profile.findViewById(R.id.mydetail_lyt_t_video).getVisibility() == View.VISIBLE
				&& profile.findViewById(R.id.mydetail_lyt_teacher).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.mydetail_lyt_t_video).performClick();
		MyVideoActivity videos = next(MyVideoActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.myvideo_list_view);
		// These counts come straight from the adapter: a first page of 10, then 14 after one more
		// page, then only the no-more-data toast.
		waitFor(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 14);
		scrollToEnd(list);
		waitForToast(videos.getString(R.string.no_more_data));
		// Scrolling to the end right after a refresh must still end at 10 entries. Checking again
		// after `runFor(500)` confirms no later page was appended.
		pullToRefresh((SwipeRefreshLayout) videos.findViewById(R.id.myvideo_main_view));
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		runFor(500);
		assertEquals(10, list.getAdapter().getCount());
	}
}
