/*
 * Fills a grid of video categories from VideoTypes items, showing each category's icon. Cells are
 * recycled through a ViewHolder in the view tag. The icon URL comes from
 * FileRequest.parserImageUrl applied to the item's icon uid, and is handed with the cell's
 * ImageView to y.image().displayImage.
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
import com.dev.yqx.entity.VideoTypes;
import com.dev.yqx.http.FileRequest;

import java.util.List;

import org.pridetra.y;

public class HomeCirclesAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;

	/**存储数据的List*/
	List<VideoTypes> dataList;
	/**
	 * Keeps the caller's list reference; a null list gives zero cells.
	 */
	public HomeCirclesAdapter(Context context,List<VideoTypes> data) {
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only the photo view is looked up at inflation; it is the single view getView writes to.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_video_grid_class_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.video_item_class_item_photo);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置显示内容
		VideoTypes classItem = dataList.get(position);
		// A null item, or one with an empty icon uid, leaves the cell's image as it was inflated
		// or last bound.
		if (classItem != null) {
			//课程图片
			if (!TextUtils.isEmpty(classItem.getIconUid())) {
				y.image().displayImage(FileRequest.parserImageUrl(classItem.getIconUid()), holder.photo);
			}
			if (!TextUtils.isEmpty(classItem.getTypeNm())) {
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView count;
		public TextView desc;
		public ImageView photo;
		public TextView time;
	}

}
