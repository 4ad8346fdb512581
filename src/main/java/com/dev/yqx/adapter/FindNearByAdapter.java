/*
 * Shows nearby users, one row per map, each with avatar, name, a hobby or specialty line and a
 * distance. Rows are recycled through a ViewHolder in the view tag. Each bind writes every field
 * again, so values from a row's previous position do not linger. updateData swaps content by
 * refilling the list object the adapter already holds, then asks the view to redraw.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.http.FileRequest;

import java.util.List;
import java.util.Map;

import org.pridetra.y;

/**
 * (查找附近)
 */
public class FindNearByAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;
	private List<Map<String,Object>> dataList;
	public FindNearByAdapter(Context context,List<Map<String, Object>> data) {
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		dataList = data;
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
	/**
	 * Clears and refills the existing list instead of replacing the reference. Anyone else holding
	 * that list sees the new content too, and the rows take tmpList's order.
	 */
	public void updateData(List<Map<String,Object>> tmpList) {
		if (dataList != null) {
			dataList.clear();
		}
		dataList.addAll(tmpList);
		// Without this call the AdapterView keeps its old row count and stale rows.
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_fragment_find_nearby_list_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.find_nearby_list_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.find_nearby_list_item_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.find_nearby_list_item_text);
			holder.location = (TextView) convertView.findViewById(R.id.find_nearby_list_item_distance);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> dataMap = dataList.get(position);
		// A name is used only if the key exists and its text form is non-empty. Otherwise the
		// field is blanked so a recycled row drops the previous user's name.
		if (holder.name != null&&dataMap.containsKey("userNm")&&!TextUtils.isEmpty(String.valueOf(dataMap.get("userNm")))) {
			holder.name.setText(String.valueOf(dataMap.get("userNm")));
		}else {
			holder.name.setText("");
		}
		
		if (holder.desc != null) {
			// Hobbies win over specialty. The raw hobbys text (empty when missing) is written first
			// and is only replaced by a labelled "兴趣:" or "擅长:" line when one of those fields is
			// non-empty.
			holder.desc.setText(dataMap.get("hobbys") == null ? "" : String.valueOf(dataMap.get("hobbys")));
			if (dataMap.containsKey("hobbys")&&!TextUtils.isEmpty(String.valueOf(dataMap.get("hobbys")))) {
				holder.desc.setText("兴趣:"+dataMap.get("hobbys"));
			}else {
				if (dataMap.containsKey("goodat")&&!TextUtils.isEmpty(String.valueOf(dataMap.get("goodat")))) {
					holder.desc.setText("擅长:"+dataMap.get("goodat"));
				}
			}
		}else {
			holder.desc.setText("");
		}
		
		// Distance is shown exactly as stored; no unit or formatting is added here.
		if (holder.location != null&&dataMap.containsKey("distance")&&!TextUtils.isEmpty(String.valueOf(dataMap.get("distance")))) {
			holder.location.setText(String.valueOf(dataMap.get("distance")));
		}else {
			holder.location.setText("");
		}
		// The avatar URL is built from avatarUid by FileRequest.parserThumbImageUrl and passed
		// with the ImageView to y.image().displayImage. Rows without an avatarUid get the my_photo
		// drawable instead.
		if (holder.photo != null&&dataMap.containsKey("avatarUid")&&!TextUtils.isEmpty(String.valueOf(dataMap.get("avatarUid")))) {
			y.image().displayImage(FileRequest.parserThumbImageUrl(dataMap.get("avatarUid")), holder.photo);
		}else {
			holder.photo.setImageResource(R.drawable.my_photo);
		}
		return convertView;
	}
	
	/**
	 * Holds the four child views found once when the row is inflated, for reuse by getView.
	 */
	class ViewHolder{
		public ImageView photo;
		public TextView name;
		public TextView desc;
		public TextView location;
	}
}
