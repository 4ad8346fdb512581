package com.dev.yqx.adapter;

import android.content.Context;

import com.dev.yqx.entity.VideoTypes;

import java.util.List;

/**
 * 视频分类网格的适配器: the same grid of category icons as HomeCirclesAdapter.
 */
public class VideoClassAdapter extends HomeCirclesAdapter {

	public VideoClassAdapter(Context context, List<VideoTypes> data) {
		super(context, data);
	}
}
