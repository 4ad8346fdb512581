package com.dev.yqx.utils;

import java.util.Locale;

/** 参数转换 */
public class ParamsUtil {

	/** A duration in milliseconds as "HH:mm:ss". */
	public static String millisecondsToStr(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
