package org.pridetra.common.utils;

import java.io.File;

import org.pridetra.y;

public final class FileUtil {

	private FileUtil() {
	}

	/** A folder of the app's cache, made when missing. */
	public static File getCacheDir(String dirName) {
		File dir = new File(y.app().getCacheDir(), dirName);
		dir.mkdirs();
		return dir;
	}
}
