/*
 * Backs a second-level list where each row shows the value stored under rightKey in its map, and
 * one row can be marked as selected. setSelectItem records the selected position. getView then
 * gives that row and its underline a highlight colour scheme, and gives every other row the plain
 * scheme.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>教师列表获取内容二级列表的适配器</p>
 */
public class FindTeacherClassRightAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> dataList = new ArrayList<>();
	/**
	 * Map key whose value becomes the row text, so one adapter can serve lists whose maps use
	 * different field names.
	 */
	private String rightKey;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1; //选中的计数器
	
	public FindTeacherClassRightAdapter(Context context,List<Map<String, Object>> dataList,String rightKey) {
		this.context = context;
		this.dataList = dataList;
		this.rightKey = rightKey;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * <p>布设每个item的样式</p>
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// No holder is used, so both child views are looked up again on every bind.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_fragment_find_teacher_class_right_item, null);
		}else {
			view = convertView;
		}
		TextView tv = (TextView) view.findViewById(R.id.ft_subclass_right);
		View v = view.findViewById(R.id.ft_subclass_right_line);
		//设置选中状态的颜色变化
		Map<String, Object> map = dataList.get(position);
		if (map != null) {
			if (map.containsKey(this.rightKey)) {
				tv.setText(map.get(this.rightKey).toString());
			}
		}
		// With selectItem 2, only position 2 gets top_bg_all text and underline on a white
		// background. Every other row gets black text, a transparent background and a main_bg_all
		// underline.
		if (position == selectItem) {
			tv.setTextColor(context.getResources().getColor(R.color.top_bg_all));
			tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.setBackgroundColor(context.getResources().getColor(R.color.top_bg_all));
		}else {
			tv.setTextColor(context.getResources().getColor(R.color.black));
			tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			v.setBackgroundColor(context.getResources().getColor(R.color.main_bg_all));
		}
		return view;
	}

	/**
	 * Only stores the position; rows change colour the next time getView runs for them, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectItem(int position) {
		this.selectItem = position;
	}
	
}
