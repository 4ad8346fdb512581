package org.pridetra;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class TaskController {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Runs the task at once when called on the main thread, else posts it there. */
	public void autoPost(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			handler.post(task);
	}

	public void post(Runnable task) {
		handler.post(task);
	}

	public void postDelayed(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}
}
