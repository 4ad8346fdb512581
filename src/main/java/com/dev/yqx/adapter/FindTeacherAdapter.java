/*
 * Lists teachers, one row per map, showing avatar, name, specialty, distance and fan count.
 * getView recycles rows through a ViewHolder in the view tag. Each optional field either fills its
 * view or hides it, so a row with no distance or fans leaves no empty space for them. updateData
 * refills the held list in place and then notifies the view.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.http.FileRequest;

import java.util.List;
import java.util.Map;

import org.pridetra.y;

public class FindTeacherAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;
	private List<Map<String,Object>> dataList;
	
	public FindTeacherAdapter(Context context,List<Map<String, Object>> data) {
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
	 * The list object is kept and only its contents are replaced, so the adapter and whoever
	 * passed the list in keep sharing it. tmpList's order becomes the row order.
	 */
	public void updateData(List<Map<String,Object>> tmpList) {
		if (dataList != null) {
			dataList.clear();
		}
		dataList.addAll(tmpList);
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The map is read before the row is bound. position must be below getCount, or List.get
		// throws IndexOutOfBoundsException.
		Map<String, Object> data = dataList.get(position);
		if (convertView == null) {
			//创建布局文件
			convertView = inflater.inflate(R.layout.activity_fragment_find_teacher_list_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.find_teacher_list_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.find_teacher_list_item_tv);
			holder.goodat = (TextView) convertView.findViewById(R.id.find_teacher_list_hobby);
			holder.location = (TextView) convertView.findViewById(R.id.find_teacher_list_item_distance);
			holder.num = (TextView) convertView.findViewById(R.id.find_teacher_list_item_num);
			holder.lytIcon = (LinearLayout) convertView.findViewById(R.id.find_teacher_icon);
			convertView.setTag(holder);
		}else {
			//直接得到holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder.name != null&&data.containsKey("userNm")&&!TextUtils.isEmpty(String.valueOf(data.get("userNm")))) {
			holder.name.setText(String.valueOf(data.get("userNm")));
		}else {
			holder.name.setText("");
		}
		// Specialty text gets the 擅长: prefix, so a goodat of 钢琴 shows as 擅长:钢琴; a missing or empty
		// value blanks the field.
		if (data.containsKey("goodat")&&!TextUtils.isEmpty(String.valueOf(data.get("goodat")))) {
			String goodat = String.valueOf(data.get("goodat"));
			holder.goodat.setText("擅长:"+goodat);
		}else {
			holder.goodat.setText("");
		}
		// Distance and its icon group appear together. With no distance, the whole lytIcon group
		// is set GONE rather than clearing the text.
		if (holder.location != null&&data.containsKey("distance")&&!TextUtils.isEmpty(String.valueOf(data.get("distance")))) {
			holder.location.setText(String.valueOf(data.get("distance")));
			holder.lytIcon.setVisibility(View.VISIBLE);
		}else {
			holder.lytIcon.setVisibility(View.GONE);
		}
		// The fan count view is shown or hidden along with its data; a fansNum of 12 renders as
		// 粉丝:12.
		if (holder.num != null&&data.containsKey("fansNum")&&!TextUtils.isEmpty(String.valueOf(data.get("fansNum")))) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText("粉丝:"+data.get("fansNum"));
		}else {
			holder.num.setVisibility(View.GONE);
			holder.num.setText("");
		}
		// The avatar is a thumbnail URL built from avatarUid and handed to y.image().displayImage;
		// without an avatarUid, the my_photo drawable is used.
		if (holder.photo != null&&data.containsKey("avatarUid")&&!TextUtils.isEmpty(String.valueOf(data.get("avatarUid")))) {
			y.image().displayImage(FileRequest.parserThumbImageUrl(data.get("avatarUid")), holder.photo);
		}else {
			holder.photo.setImageResource(R.drawable.my_photo);
		}
		return convertView;
	}
	
	/**
	 * Caches the six child views found at inflation so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public ImageView photo;
		public TextView name;
		public TextView goodat;
		public TextView location;
		public TextView num;
		public LinearLayout lytIcon;
	}
}
