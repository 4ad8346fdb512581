/*
 * Feeds a list view with trend rows, each a map whose title, content and time values fill the
 * three text views of a new or recycled row.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqx.R;

import java.util.List;
import java.util.Map;

public class MyMsgTrendsAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MyMsgTrendsAdapter(Context context, List<Map<String, Object>> trendslist) {
		inflater = LayoutInflater.from(context);
		this.trendsList = trendslist;
	}

	/**
	 * Held as given, not copied; a null list reads as empty in getCount.
	 */
	List<Map<String, Object>> trendsList;
	private String title = "title";
	private String time = "time";
	private String content = "content";

	@Override
	public int getCount() {
		return trendsList == null ? 0 : trendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return trendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgTrendsHolder holder;
		// The three text views are looked up once per inflated row and kept in its tag for reuse
		// when the row is recycled.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.fragment_my_message_trends_item, null);
			holder = new MsgTrendsHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_trends_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.msg_trends_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.msg_trends_time);

			convertView.setTag(holder);
		} else {
			holder = (MsgTrendsHolder) convertView.getTag();
		}
		// Each map must hold non-null title, content and time values, as each is rendered through
		// toString.
		Map<String, Object> map = trendsList.get(position);
		holder.tvTitle.setText(map.get(title).toString());
		holder.tvContent.setText(map.get(content).toString());
		holder.tvTime.setText(map.get(time).toString());

		return convertView;
	}

	class MsgTrendsHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
}
