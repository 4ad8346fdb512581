/*
 * Static holder for the framework's shared state. Core.init has to run before app(), http() or
 * ex() return anything other than null. The image and task accessors create their objects on first
 * use.
 */
package org.pridetra;

import android.app.Application;

import org.pridetra.ex.ExceptionManagerImpl;
import org.pridetra.http.HttpManagerImpl;
import org.pridetra.image.ImageManagerImpl;

/**
 * The framework's entry: the application, its debug flag and the managers it hands out.
 */
public final class y {

	private static boolean debug;
	private static Application app;
	private static HttpManager httpManager;
	private static ExceptionManager exceptionManager;
	private static ImageManager imageManager;
	private static TaskController taskController;

	private y() {
	}

	public static boolean isDebug() {
		return debug;
	}

	public static Application app() {
		return app;
	}

	public static HttpManager http() {
		return httpManager;
	}

	public static ExceptionManager ex() {
		return exceptionManager;
	}

	public static ImageManager image() {
		if (imageManager == null)
			ImageManagerImpl.registerInstance();
		return imageManager;
	}

	public static TaskController task() {
		if (taskController == null)
			taskController = new TaskController();
		return taskController;
	}

	public static class Core {

		/** Must run first, in Application.onCreate. */
		public static void init(Application app, boolean debug) {
			y.app = app;
			y.debug = debug;
			// A repeated init replaces only the application and the flag. Managers that were
			// already made are kept.
			if (httpManager == null)
				httpManager = new HttpManagerImpl();
			if (exceptionManager == null)
				exceptionManager = new ExceptionManagerImpl();
		}

		public static void setImageManager(ImageManager imageManager) {
			y.imageManager = imageManager;
		}
	}
}
