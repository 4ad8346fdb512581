package com.dev.yqx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 配置存储, in the preferences file "yqx_config" */
public class SPUtil {

	private static final String FILE_NAME = "yqx_config";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else
			editor.putString(key, String.valueOf(value));
		editor.apply();
	}
}
