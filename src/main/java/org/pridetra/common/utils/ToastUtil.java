/*
 * Four public entry points choose a duration and a placement and pass them to show, which builds
 * and displays the toast inside a posted Runnable.
 */
package org.pridetra.common.utils;

import android.view.Gravity;
import android.widget.Toast;

import org.pridetra.y;

/** Toasts from any thread: each is shown on the main thread. */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void showMessageForCenterShort(String msg) {
		show(msg, Toast.LENGTH_SHORT, true);
	}

	public static void showMessageForCenterLong(String msg) {
		show(msg, Toast.LENGTH_LONG, true);
	}

	public static void showMessageForBottomShort(String msg) {
		show(msg, Toast.LENGTH_SHORT, false);
	}

	public static void showMessageForBottomLong(String msg) {
		show(msg, Toast.LENGTH_LONG, false);
	}

	/**
	 * The parameters are final so the anonymous Runnable can read them when it runs.
	 */
	private static void show(final String msg, final int duration, final boolean center) {
		y.task().autoPost(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(y.app(), msg, duration);
				// Uncentred toasts keep the system's default position, and centring uses zero
				// offsets.
				if (center)
					toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
