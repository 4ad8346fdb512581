/*
 * Shows a grid of images for a home-page item, each cell loading the image named by its map's
 * "resourceUid". The constructor turns every resourceUid into a full image URL and keeps that
 * list. Tapping a cell opens ImageViewActivity with the whole list and the tapped index, so the
 * viewer can page through all the images. Image options are built on the first inflation and
 * shared by every cell.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dev.yqx.R;
import com.dev.yqx.activity.ImageViewActivity;
import com.dev.yqx.http.FileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.image.ImageOptions;
import org.pridetra.y;

/**
 * 主页（课程和活动）的Item的内容GIRDVIEW的适配器
 */
public class HomeImgGridItemAdapter extends BaseAdapter {

	/**上下文*/
	private Context ctx;
	/**布局加载器*/
	private LayoutInflater layoutInflater;
	/**显示的图片数据*/
	private List<Map<String,Object>> allData;
	/**
	 * Built lazily and then reused for every cell: 100x100 size, loading and failure placeholders,
	 * centre-crop scaling.
	 */
	private ImageOptions options;
	public HomeImgGridItemAdapter(Context context,List<Map<String,Object>> allData)
	{
		this.layoutInflater = LayoutInflater.from(context);
		this.ctx = context;
		this.allData = allData;
		// URLs are computed once here, in list order. Index i in urls matches grid position i only
		// while allData stays unchanged afterwards.
		urls = new ArrayList<>();
		for (int z = 0;z < allData.size();z++) {
			String url = FileRequest.parserImageUrl(allData.get(z).get("resourceUid"));
			urls.add(url);
		}
	}
	
	@Override
	public int getCount() {
		return allData.size();
	}

	@Override
	public Object getItem(int position) {
		return allData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder= null;
		// Copied into a final local so the anonymous click listener can capture the position.
		final int pos = position;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView  = layoutInflater.inflate(R.layout.fragment_home_view_item_gridview_item, null);
			viewHolder.pics = (ImageView) contentView.findViewById(R.id.home_view_item_grid_item);
			if (options == null) {
				options = new ImageOptions.Builder()
					.setSize(100, 100)
					.setLoadingDrawableId(R.drawable.pic_load)
					.setFailureDrawableId(R.drawable.pic_load_error)
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.build();
			}
			contentView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		String cUri = FileRequest.parserImageUrl(String.valueOf(allData.get(position).get("resourceUid")));
		// A new listener is set on every bind, so a recycled cell opens the viewer at its current
		// position, not the one it was created for.
		viewHolder.pics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ImageViewActivity.class);
				intent.putExtra("uris", urls);
				intent.putExtra("index", pos);
				ctx.startActivity(intent);
			}
		});
		y.image().displayImage(cUri, viewHolder.pics,options);
		viewHolder.pics.setVisibility(View.VISIBLE);
		return contentView;
	}
	
	static class ViewHolder {
		/**显示图片*/
		private ImageView pics;
	}
	/**
	 * Full-size URLs for the viewer, one per item in allData, sent whole as the "uris" extra.
	 */
	private ArrayList<String> urls;
}
