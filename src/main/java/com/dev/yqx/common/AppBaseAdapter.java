/*
 * Generic base for list adapters that reuse rows through a view holder. getView inflates a row and
 * builds its holder only when the list passes no recycled view, and stores the holder as the row's
 * tag. On every call it binds the holder to the position. Subclasses supply the three hooks and
 * may override getItemViewType, whose value reaches all three.
 */
package com.dev.yqx.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over dataList whose rows are built by three hooks: inflate the view, create its
 * holder (kept as the view's tag), bind the holder to a position.
 */
public abstract class AppBaseAdapter<T, VH extends AppViewHolder> extends BaseAdapter {

	protected Context ctx;
	protected List<T> dataList;
	protected LayoutInflater inflater;

	public AppBaseAdapter(Context context, List<T> data) {
		this.ctx = context;
		this.dataList = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is read before inflation so the same value reaches the inflate, create and bind
		// steps.
		int type = getItemViewType(position);
		VH holder;
		if (convertView == null) {
			convertView = onInflateView(type, position, parent);
			holder = onCreateViewHolder(convertView, type);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder stored when it was created, so the tag is cast
			// back without a check.
			holder = (VH) convertView.getTag();
		}
		onBindViewHolder(holder, type, position);
		return convertView;
	}

	protected abstract View onInflateView(int viewType, int position, ViewGroup parent);

	protected abstract VH onCreateViewHolder(View view, int viewType);

	protected abstract void onBindViewHolder(VH holder, int viewType, int position);
}
