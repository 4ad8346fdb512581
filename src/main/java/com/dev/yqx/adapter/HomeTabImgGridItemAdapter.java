/*
 * Shows a grid of thumbnails, one per map in allData, each loaded from the thumbnail URL for its
 * "resourceUid". The constructor also builds a full-size URL for every item. A tap on a cell
 * starts ImageViewActivity with that full list and the cell's index. Image options are built on
 * the first inflation, and loadImage applies them to every load.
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
public class HomeTabImgGridItemAdapter extends BaseAdapter {

	/**上下文*/
	private Context ctx;
	/**布局加载器*/
	private LayoutInflater layoutInflater;
	/**显示的图片数据*/
	private List<Map<String,Object>> allData;
	/**
	 * Created with the first inflated cell: 100x100 size, pic_load while loading, pic_load_error
	 * on failure, centre-crop.
	 */
	private ImageOptions options;
	public HomeTabImgGridItemAdapter(Context context,List<Map<String,Object>> allData)
	{
		this.layoutInflater = LayoutInflater.from(context);
		this.ctx = context;
		this.allData = allData;
		// Full-size URLs come from parserImageUrl in list order, so urls entry i pairs with
		// position i as long as allData stays unchanged.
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
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView  = layoutInflater.inflate(R.layout.fragment_home_view_item_gridview_item, null);
			viewHolder.pic = (ImageView) contentView.findViewById(R.id.home_view_item_grid_item);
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
		// Final so the anonymous listener below can capture the position.
		final int pos = position;
		// Cells show the thumbnail form of the resource, while the viewer gets the full-size URLs
		// held in urls.
		String cUri = FileRequest.parserThumbImageUrl(String.valueOf(allData.get(position).get("resourceUid")));
		loadImage(viewHolder.pic, cUri);
		// Set again on each bind so a recycled cell opens the viewer at its own current position.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ImageViewActivity.class);
				intent.putExtra("uris", urls);
				intent.putExtra("index", pos);
				ctx.startActivity(intent);
			}
		});
		viewHolder.pic.setVisibility(View.VISIBLE);
		return contentView;
	}
	
	/**
	 * Loads every grid image with the shared options built in getView.
	 */
	private void loadImage(ImageView view,String uri) {
		y.image().displayImage(uri, view,options);
	}
	
	static class ViewHolder {
		/**显示图片*/
		private ImageView pic;
	}
	/**
	 * One full-size URL per item, passed whole to the viewer as the "uris" extra alongside the
	 * tapped "index".
	 */
	private ArrayList<String> urls;
	
}
