/*
 * Robolectric tests for event sign-up, the user's event list, submitting a work and viewing its
 * results. Each event screen is entered through the event web page: fromPage loads the page, calls
 * the named method on its AndroidScript JavaScript bridge, and returns the intent that call
 * starts. signUp fills the smallest valid form. Server records are read from server.events.signUps
 * under the key "eventNo/userId".
 */
package com.dev.yqx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.AppHarness;
import com.dev.yqx.R;
import com.dev.yqx.model.beans.ActBean;
import com.dev.yqx.ui.activity.MyActActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class EventsTest extends AppHarness {

	/** The event's page, as the bridge call the page makes for the action. */
	private static Intent fromPage(String eventNo, String action) throws Exception {
		// The page URL points at the fake server's event detail path, with the event number as a
		// query parameter.
		ViewWebActivity page = launch(ViewWebActivity.class,
				new Intent().putExtra("loadUrl", server.url() + "/event/detail?eventNo=" + eventNo)).get();
		Object bridge = shadowOf((WebView) page.findViewById(R.id.view_web_content)).getJavascriptInterface("AndroidScript");
		// Looks up the bridge method taking one String. setAccessible lets the reflective call go
		// through even when the bridge's class is not public.
		java.lang.reflect.Method m = bridge.getClass().getMethod(action, String.class);
		m.setAccessible(true);
		// The empty-number call comes first so its rejection toast can be checked before the real
		// call starts an activity.
		m.invoke(bridge, "");
		assertEquals("活动编号不能为空", ShadowToast.getTextOfLatestToast());
		m.invoke(bridge, eventNo);
		return shadowOf(page).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void signUp(String eventNo) throws Exception {
		// Only name, sex, ID number and phone are filled. Email and age stay empty, so the form
		// accepts them as optional.
		EventApplyActivity apply = launch(EventApplyActivity.class, fromPage(eventNo, "toSignEvent")).get();
		type(apply, R.id.apply_cet_name, "小明");
		apply.findViewById(R.id.apply_cet_sex).performClick();
		// Sex is chosen through a dialog, not by typing.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mdf_sex_male).performClick();
		type(apply, R.id.apply_cet_id_num, "110101201001011234");
		type(apply, R.id.apply_cet_phone, "13900001111");
		apply.findViewById(R.id.my_title_right).performClick();
		waitForToast("报名成功");
	}

	@Test
	public void signUpChecksTheFormThenTheEventIsListedUnderMyEvents() throws Exception {
		String me = logIn("S");
		EventApplyActivity apply = launch(EventApplyActivity.class, fromPage("E101", "toSignEvent")).get();
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// A six-character name already fails the length-10 limit, so the check counts more than
		// one unit per Chinese character.
		type(apply, R.id.apply_cet_name, "一二三四五六");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("长度不能超过10", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.apply_cet_name, "小明");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.apply_cet_sex).performClick();
		// Choosing female shows 女 in the field, and the server later stores it as "F".
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mdf_sex_female).performClick();
		assertEquals("女", text(apply, R.id.apply_cet_sex));
		// Seventeen digits is rejected; the next value, seventeen digits plus X, passes.
		type(apply, R.id.apply_cet_id_num, "11010120100101123");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("身份证号格式有误", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.apply_cet_id_num, "11010120100101123X");
		type(apply, R.id.apply_cet_phone, "1390000");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.apply_cet_phone, "13900001111");
		type(apply, R.id.apply_cet_email, "not-an-email");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("Email地址格式不正确！", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.apply_cet_email, "xm@example.com");
		// An eleven-digit age is rejected, while "12" below is accepted and stored as text.
		type(apply, R.id.apply_cet_age, "12345678901");
		apply.findViewById(R.id.my_title_right).performClick();
		assertEquals("年龄格式不正确！", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.apply_cet_age, "12");
		apply.findViewById(R.id.my_title_right).performClick();
		waitForToast("报名成功");
		Map<String, Object> record = server.events.signUps.get("E101/" + me);
		assertEquals("F", record.get("sex"));
		assertEquals("12", record.get("age"));

		MyActActivity mine = launch(MyActActivity.class, new Intent()).get();
		ListView list = (ListView) mine.findViewById(R.id.act_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("E101", ((ActBean) list.getAdapter().getItem(0)).getEventNo());
	}

	@Test
	public void myEventsArePagedAndOpenTheirPage() throws Exception {
		logIn("S");
		// Eleven sign-ups exceed one page of ten, so the list first shows ten rows and loads the
		// eleventh after scrolling to the end.
		for (int i = 1; i <= 11; i++)
			signUp("E" + (100 + i));
		MyActActivity mine = launch(MyActActivity.class, new Intent()).get();
		ListView list = (ListView) mine.findViewById(R.id.act_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Position 3 opens E104, so the list runs in sign-up order from E101. The click passes a
		// null view because only the position is used.
		list.performItemClick(null, 3, 3);
		Intent page = shadowOf(mine).getNextStartedActivity();
		assertEquals(ViewWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("loadUrl").endsWith("/event/detail?eventNo=E104"));
	}

	@Test
	public void aWorkIsPickedUploadedAndRecorded() throws Exception {
		String me = logIn("S");
		signUp("E103");
		EventPartActivity part = launch(EventPartActivity.class, fromPage("E103", "toSubmitWorks")).get();
		// Submitting before picking a file is rejected with a toast.
		part.findViewById(R.id.part_btn_submit).performClick();
		assertEquals("请先选择作品", ShadowToast.getTextOfLatestToast());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 200 by 200 PNG so the screen can decode it and report its size.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		part.findViewById(R.id.part_btn_image).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(part).getNextStartedActivityForResult();
		assertEquals("image/*", pick.intent.getType());
		// Delivers the picked file's URI as the chooser's result.
		shadowOf(part).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		part.findViewById(R.id.part_btn_submit).performClick();
		waitForToast("提交成功");
		Map<String, Object> record = server.events.signUps.get("E103/" + me);
		assertEquals("P", record.get("worksType"));
		assertTrue(server.files.has((String) record.get("worksUid")));
		// sizeY records a 200-pixel dimension of the uploaded picture, stored as text.
		assertEquals("200", record.get("sizeY"));

		File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		String work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.mp3").getPath();
		// The 3000 ms duration is registered for work.mp3 in the cache directory, not for the
		// picked song.mp3. This is the path the test expects the screen to read the duration from.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(work), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		EventPartActivity audio = launch(EventPartActivity.class, fromPage("E103", "toSubmitWorks")).get();
		audio.findViewById(R.id.part_btn_audio).performClick();
		shadowOf(audio).receiveResult(shadowOf(audio).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(song)));
		audio.findViewById(R.id.part_btn_submit).performClick();
		// record is the same map the server updates, so this wait sees the type change from "P" to
		// "A".
		waitFor(() -> "A".equals(record.get("worksType")));
		EventWorkActivity works = launch(EventWorkActivity.class, fromPage("E103", "viewMyWorks")).get();
		// 3000 ms is shown as 00:00:03. The label is expected to hold the duration while staying
		// hidden on this screen.
		waitFor(() -> "00:00:03".equals(text(works, R.id.mark_tv_audio)));
		assertEquals(View.GONE, works.findViewById(R.id.mark_tv_audio).getVisibility());
	}

	@Test
	public void myWorksShowThePictureOrAudioTheCommentsAndTheResult() throws Exception {
		String me = logIn("S");
		signUp("E105");
		// Seeds an audio work directly on the server instead of uploading it.
		server.files.put("works/seed/song.mp3", new byte[] { 1, 2, 3 }, "audio/mpeg");
		server.events.signUps.get("E105/" + me).put("worksUid", "works/seed/song.mp3");
		server.events.signUps.get("E105/" + me).put("worksType", "A");
		server.events.signUps.get("E105/" + me).put("sizeX", "2.5");
		server.events.comment("E105", me, "节奏很稳", 8.5, "Y");
		server.events.comment("E105", me, "音准不错", 9.5, "Y");
		String url = server.url() + "/oss/yqxmidea/works/seed/song.mp3";
		// Registers a 3000 ms clip at the URL the screen builds from the fake server, the
		// /oss/yqxmidea/ prefix and the work's uid.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		EventWorkActivity works = launch(EventWorkActivity.class, fromPage("E105", "viewMyWorks")).get();
		// Both comments have result "Y", so the score is their average: (8.5 + 9.5) / 2 = 9.0.
		waitFor(() -> "评分：9.0".equals(text(works, R.id.mark_tv_time)));
		assertEquals("活动号:E105", text(works, R.id.mark_tv_code));
		ListView comments = (ListView) works.findViewById(R.id.mark_list);
		assertEquals(2, comments.getAdapter().getCount());
		View audio = works.findViewById(R.id.mark_tv_audio);
		waitFor(() -> audio.getVisibility() == View.VISIBLE);
		// The first tap starts playback, and the label counts up to 00:00:01.
		audio.performClick();
		waitFor(() -> "00:00:01".equals(text(works, R.id.mark_tv_audio)));
		// The second tap pauses, so 1.5 seconds later the label has not moved.
		audio.performClick();
		runFor(1500);
		assertEquals("00:00:01", text(works, R.id.mark_tv_audio));
		// The third tap resumes playback to the end. The label stops at 00:00:03 and does not go
		// past the clip's duration.
		audio.performClick();
		waitFor(() -> "00:00:03".equals(text(works, R.id.mark_tv_audio)));
		runFor(1500);
		assertEquals("00:00:03", text(works, R.id.mark_tv_audio));

		signUp("E106");
		server.events.comment("E106", me, "还需努力", 6, "N");
		server.events.comment("E106", me, "再接再厉", 7, "N");
		EventWorkActivity judged = launch(EventWorkActivity.class, fromPage("E106", "viewMyWorks")).get();
		// With both comments marked "N", the screen shows the 评审 verdict text instead of a score.
		waitFor(() -> "评审：淘汰".equals(text(judged, R.id.mark_tv_time)));
	}
}
