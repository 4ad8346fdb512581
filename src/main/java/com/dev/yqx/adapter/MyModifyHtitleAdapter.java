/*
 * Title picker: each map's titleNm is listed with a button whose background shows checked on the
 * selected row and unchecked elsewhere. The starting selection is the row whose titleId matches
 * the user's stored title id. The caller moves it with setSelectItem and reads it with
 * getSelectItem.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @type MyModifyHtitleAdapter
 * @description 头衔适配器
 */
public class MyModifyHtitleAdapter extends BaseAdapter {

	/** 数据容器 */
	List<Map<String, Object>> headTitle = new ArrayList<Map<String, Object>>();

	/** 选中标记 */
	private int selectItem = -1;

	/** 头衔id */
	String titleId = "titleId";
	/** 头衔名称 */
	String titleNm = "titleNm";

	/** 上下文 */
	Context context;

	class HeadTitleHolder {
		TextView headName;
		Button headImage;
	}

	public MyModifyHtitleAdapter(List<Map<String, Object>> headTitle, Context context) {
		this.headTitle = headTitle;
		this.context = context;
		// Preselects by id, not by name as the address pickers do.
		initSelectItem(UserInfo.getInstance().getTitleId());
	}

	@Override
	public int getCount() {
		return headTitle == null ? 0 : headTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return headTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HeadTitleHolder holder;
		if (null != convertView) {
			view = convertView;
			// Reuses the holder stored in the recycled row's tag.
			holder = (HeadTitleHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.activity_fragment_my_modify_headtitle_item, null);
			holder = new HeadTitleHolder();
			holder.headName = (TextView) view.findViewById(R.id.mdht_tv_title);
			holder.headImage = (Button) view.findViewById(R.id.mdht_btn_select);
			view.setTag(holder);
		}

		Map<String, Object> map = headTitle.get(position);
		holder.headName.setText(map.get(titleNm).toString());

		if (selectItem == position) {
			// Both drawables are set because a recycled button keeps its last background.
			holder.headImage.setBackground(context.getResources().getDrawable(R.drawable.login_read_checked));
		} else {
			holder.headImage.setBackground(context.getResources().getDrawable(R.drawable.login_read_uncheck));
		}

		return view;
	}

	/** 设置选中项 */
	public void initSelectItem(String id) {
		for (int i = 0 ; i < headTitle.size(); i++) {
			Map<String, Object> map = headTitle.get(i);
			// titleId is compared through toString, so a numeric id 3 matches "3"; first match
			// wins, and with no match selectItem stays -1.
			if (map.get(titleId).toString().equals(id)) {
				selectItem = i;
				break;
			}
		}
	}

	/**
	 * Does not notify the list, so the caller must refresh it.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

}
