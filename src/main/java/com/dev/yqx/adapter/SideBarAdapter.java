/*
 * Supplies the side index bar's letters to a list view, one centred black TextView per letter.
 * getView builds a new row only when no recycled view is passed, and otherwise just resets the
 * text.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqx.R;

import java.util.List;

/**
 * 通讯录侧边字母栏的适配器: one letter a row.
 */
public class SideBarAdapter extends BaseAdapter {

	private final List<String> letters;
	private final Context context;

	public SideBarAdapter(List<String> letters, Context context) {
		this.letters = letters;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null letter list counts as empty, so the bar shows no rows instead of failing.
		return letters == null ? 0 : letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Gravity and colour are set only when the view is created; recycled views keep them, so
		// only the text changes per position.
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(R.color.black));
		}
		tv.setText(letters.get(position));
		return tv;
	}
}
