/*
 * Right column of a city picker listing each map's area2Nm, with a checked background on the
 * selected row's button and an unchecked one elsewhere. The starting selection is the row whose
 * area2Nm equals the user's stored area2, or area1 when area2 is empty. The caller moves the
 * selection with setSelectItem and reads it with getSelectItem.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * ClassName: MyModifyAddrRightAdapter
 * @Description: 右侧市区
 */
public class MyModifyAddrRightAdapter extends BaseAdapter {

	List<Map<String, Object>> cityData = new ArrayList<Map<String, Object>>();

	/**
	 * -1 means no row is checked.
	 */
	private int selectItem = -1;

	String area2Id = "area2Id";

	String area2Nm = "area2Nm";

	Context context;

	class HeadTitleHolder {
		TextView cityName;
		Button selImage;
	}

	public MyModifyAddrRightAdapter(List<Map<String, Object>> headTitle, Context context) {
		this.cityData = headTitle;
		this.context = context;
		// When the stored area2 is empty, the stored area1 name is matched against the area2Nm
		// column instead.
		if (TextUtils.isEmpty(UserInfo.getInstance().getArea2())) {
			initSelectItem(UserInfo.getInstance().getArea1());
		} else {
			initSelectItem(UserInfo.getInstance().getArea2());
		}
	}

	@Override
	public int getCount() {
		return cityData == null ? 0 : cityData.size();
	}

	@Override
	public Object getItem(int position) {
		return cityData.get(position);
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
			// A recycled row brings its holder in the tag set when it was inflated.
			holder = (HeadTitleHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.activity_fragment_my_modify_address_right_item, null);
			holder = new HeadTitleHolder();
			holder.cityName = (TextView) view.findViewById(R.id.md_subaddress_right);
			holder.selImage = (Button) view.findViewById(R.id.md_subaddress_select);
			view.setTag(holder);
		}

		Map<String, Object> map = cityData.get(position);
		holder.cityName.setText(map.get(area2Nm).toString());

		if (selectItem == position) {
			// Both branches set a drawable because a recycled button keeps its last background.
			holder.selImage.setBackground(context.getResources().getDrawable(R.drawable.login_read_checked));
		} else {
			holder.selImage.setBackground(context.getResources().getDrawable(R.drawable.login_read_uncheck));
		}

		return view;
	}

	/** 设置选中项 */
	public void initSelectItem(String name) {
		for (int i = 0 ; i < cityData.size(); i++) {
			Map<String, Object> map = cityData.get(i);
			// First name match wins; with no match selectItem stays -1 and no row is checked.
			if (map.get(area2Nm).toString().equals(name)) {
				selectItem = i;
				break;
			}
		}
	}

	/**
	 * Does not notify, so the caller must refresh for the checkmark to move.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

}
