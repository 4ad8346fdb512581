/*
 * Left column of a province picker: each map's area1Nm is listed, and the selected row gets a
 * white background while the rest get the page background colour. The selection starts at the row
 * whose name matches the user's stored area1 and is matched again on each refreshAdapter. The
 * caller moves it with setSelectItem and reads it back with getSelectItem.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @type MyModifyAddrLeftAdapter
 * @description 设置左侧
 */
public class MyModifyAddrLeftAdapter extends BaseAdapter {

	/** 数据源 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/** 选中标记 */
	private int selectItem = 0;
	/** 省份键 */
	String area1Id = "area1Id";
	/** 省份名称键 */
	String area1Nm = "area1Nm";
	/** 上下文 */
	private Context context;

	public MyModifyAddrLeftAdapter(Context context, List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
		// Preselects the user's current province by name; with no match the first row stays
		// selected.
		initSelectItem(UserInfo.getInstance().getArea1());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null != convertView) {
			view = convertView;
		} else {
			// No holder is kept, so the text view is looked up on every bind.
			view = LayoutInflater.from(context).inflate(R.layout.activity_fragment_my_modify_address_left_item, null);
		}

		TextView tv = (TextView) view.findViewById(R.id.md_subaddress_left);
		Map<String, Object> map = dataList.get(position);
		// An empty name shows as blank text; area1Nm must be non-null for toString.
		if (!TextUtils.isEmpty(map.get(area1Nm).toString())) {
			tv.setText(map.get(area1Nm).toString());
		} else {
			tv.setText("");
		}

		if (position == selectItem) {
			// Both colours are set because a recycled row keeps its last background.
			tv.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			tv.setBackgroundColor(context.getResources().getColor(R.color.main_bg_all));
		}

		return view;
	}

	/** 设置选中项 */
	public void initSelectItem(String name) {
		// Compares names, so the first row whose area1Nm equals the name wins; with no match
		// selectItem keeps its previous value.
		for (int i = 0 ; i < dataList.size(); i++) {
			Map<String, Object> map = dataList.get(i);
			if (map.get(area1Nm).toString().equals(name)) {
				selectItem = i;
				break;
			}
		}
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * 刷新数据
	 *
	 * @param list
	 */
	public void refreshAdapter(List<Map<String, Object>> list) {
		// Replaces the list reference instead of copying into the old list, then matches the
		// stored province again.
		this.dataList = list;
		initSelectItem(UserInfo.getInstance().getArea1());
		notifyDataSetChanged();
	}

	public int getSelectItem() {
		return selectItem;
	}
}
