package com.dev.yqx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.fragment.FindFragment;
import com.dev.yqx.fragment.HomeFragment;
import com.dev.yqx.fragment.MessageTrendsFragment;
import com.dev.yqx.fragment.MyFragment;
import com.dev.yqx.fragment.VideoChoiceFragment;
import com.dev.yqx.fragment.VideoClassFragment;
import com.dev.yqx.fragment.VideoFragment;
import com.dev.yqx.entity.UserInfo;
import com.easemob.chat.EMChatManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import yqx.server.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in, which it starts: the app as a
 * user has it installed (its permissions granted), and helpers to wait for its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static final Backend server = Backend.get();

	@Before
	public void installApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		CacheBean.setClient(null);
		CacheBean.location = null;
		UserInfo.releaseInstance();
		HomeFragment.releaseInstance();
		FindFragment.releaseInstance();
		VideoFragment.releaseInstance();
		VideoChoiceFragment.releaseInstance();
		VideoClassFragment.releaseInstance();
		MyFragment.releaseInstance();
		MessageTrendsFragment.releaseInstance();
		com.dev.yqx.fragment.MessageNoticeFragment.releaseInstance();
		EMChatManager.getInstance().logout();
	}

	private static final java.util.concurrent.atomic.AtomicInteger mobiles = new java.util.concurrent.atomic.AtomicInteger();

	/** A mobile number that no user has yet. */
	protected static String newMobile() {
		return String.format("139%08d", mobiles.incrementAndGet());
	}

	/** Registers a user on the server and logs in as them through the login screen; the userId. */
	protected static String logIn(String userType) {
		String mobile = newMobile();
		String userId = server.accounts.addUser(mobile, "secret1", userType);
		com.dev.yqx.activity.LoginActivity login = launch(com.dev.yqx.activity.LoginActivity.class, new Intent()).get();
		((TextView) login.findViewById(R.id.login_cet_name)).setText(mobile);
		((TextView) login.findViewById(R.id.login_cet_pwd)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		return userId;
	}

	/**
	 * Runs the main thread's tasks until the condition holds, as the app's answers arrive; the
	 * main thread's clock moves on with real time, so delayed tasks run too.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the steps while the app's backend can't be reached, then points the app back at it. */
	protected static void whileServerDown(Runnable steps) {
		String url = com.dev.yqx.common.AppConstant.REQUEST_SERVER_URL;
		com.dev.yqx.common.AppConstant.REQUEST_SERVER_URL = "http://localhost:1";
		try {
			steps.run();
		} finally {
			com.dev.yqx.common.AppConstant.REQUEST_SERVER_URL = url;
		}
	}

	/** Lets the app run on for the time, its main thread's tasks included. */
	protected static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the next screen that the app starts, and starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(type.getName()))
			fail("started " + started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Pulls the list down, as a user does at its top. */
	protected static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field(layout,
				android.support.v4.widget.SwipeRefreshLayout.class, "mListener")).onRefresh();
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	protected static void scrollToEnd(android.widget.AbsListView list) {
		android.widget.AbsListView.OnScrollListener listener = (android.widget.AbsListView.OnScrollListener) field(list,
				android.widget.AbsListView.class, "mOnScrollListener");
		int count = list.getAdapter().getCount();
		listener.onScroll(list, Math.max(0, count - 2), 2, count);
		listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Object field(Object target, Class<?> type, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lays the list out on a tall screen and gives the row that shows the item at position. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
