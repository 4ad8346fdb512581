/*
 * Starts at LaunchActivity and walks the app's screen flow. For each screen it prints the visible
 * texts, presses the guide's start button or the filter screen's skip button, then waits for the
 * next started activity and builds it from the intent's class name. The loop stops at
 * MainActivity, which is printed once on arrival and again after three seconds, so that content
 * loaded in that time appears too. Any other screen is expected to open its successor by itself,
 * and waitFor fails after ten seconds if none does.
 */
package com.dev.yqx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqx.activity.FilterSetActivity;
import com.dev.yqx.activity.GuideActivity;
import com.dev.yqx.activity.LaunchActivity;
import com.dev.yqx.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the start command (mvn test -Dtest=StartApp). It starts the app's launcher screen
 * against the backend stand-in, follows the screens it opens (taking the guide's and the interest
 * picker's way on), and prints each screen with the texts it shows.
 */
public class StartApp extends AppHarness {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup().get();
		while (true) {
			print(screen);
			if (screen instanceof GuideActivity)
				screen.findViewById(R.id.guide_btn_start).performClick();
			else if (screen instanceof FilterSetActivity)
				screen.findViewById(R.id.btn_skip).performClick();
			else if (screen instanceof MainActivity)
				break;
			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			// The intent names its activity only as a class name, so the class is loaded by
			// reflection before it can be built.
			screen = Robolectric.buildActivity(activityClass(started[0]), started[0]).setup().get();
		}
		// Three seconds of real time let MainActivity's requests answer before the final print.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		print(screen);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view is skipped along with its whole subtree.
		if (!view.isShown())
			return;
		// Buttons extend TextView, so their labels are printed too. Texts come out depth first,
		// each on its own indented line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n   ").append(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
