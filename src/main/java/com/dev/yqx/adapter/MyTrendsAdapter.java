/*
 * Feeds a list view with a user's trend rows, each a map read by fixed keys: name, title, time and
 * content fill text views, and image picks a drawable for the picture view. Rows are recycled
 * through a holder kept in the view's tag.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqx.R;

import java.util.List;
import java.util.Map;

public class MyTrendsAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MyTrendsAdapter(Context context, List<Map<String, Object>> trendslist) {
		inflater = LayoutInflater.from(context);
		this.trendsList = trendslist;
	}

	/**
	 * Held as given, not copied; a null list reads as empty in getCount.
	 */
	List<Map<String, Object>> trendsList;

	@Override
	public int getCount() {
		return null != trendsList ? trendsList.size() : 0;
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
		MyTrendsHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder from its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.fragment_my_trends_item, null);
			holder = new MyTrendsHolder();

			holder.headImage = (CircleImageView) convertView.findViewById(R.id.trends_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.trends_name);
			holder.titleText = (TextView) convertView.findViewById(R.id.trends_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.trends_time);

			holder.image = (ImageView) convertView.findViewById(R.id.trends_image);
			holder.content = (TextView) convertView.findViewById(R.id.trends_content);

			convertView.setTag(holder);
		} else {
			holder = (MyTrendsHolder) convertView.getTag();
		}
		Map<String, Object> map = trendsList.get(position);
		// Each key must map to a non-null value, since every value is turned into text through
		// toString.
		holder.nameText.setText(map.get("name").toString());
		holder.titleText.setText(map.get("title").toString());
		holder.timeText.setText(map.get("time").toString());

		// The image value must be the decimal text of a drawable resource id; for example, "123"
		// and the integer 123 both give resource 123, and other text throws NumberFormatException.
		holder.image.setImageResource(Integer.valueOf(map.get("image").toString()));
		holder.content.setText(map.get("content").toString());
		return convertView;
	}

	class MyTrendsHolder {
		CircleImageView headImage;
		TextView nameText;
		TextView titleText;
		TextView timeText;
		ImageView image;
		TextView content;
	}
}
