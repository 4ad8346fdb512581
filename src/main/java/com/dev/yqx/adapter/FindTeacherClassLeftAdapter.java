package com.dev.yqx.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * <p>教师列表获取内容一级列表的适配器</p>: its rows are those of the second level.
 */
public class FindTeacherClassLeftAdapter extends FindTeacherClassRightAdapter {

	public FindTeacherClassLeftAdapter(Context context, List<Map<String, Object>> dataList, String leftKey) {
		super(context, dataList, leftKey);
	}
}
