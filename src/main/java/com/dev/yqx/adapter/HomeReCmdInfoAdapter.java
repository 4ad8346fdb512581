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
import com.dev.yqx.entity.RecmdInfo;

import java.util.List;

/**
 * 主页推荐文章列表的适配器
 */
public class HomeReCmdInfoAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * recmdType codes: "R" shows ic_r and "S" shows ic_e.
	 */
	private static final String TYPE_R = "R";
	private static final String TYPE_S = "S";
	private List<RecmdInfo> dataList;
	public HomeReCmdInfoAdapter(Context context,List<RecmdInfo> data) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_home_list_push_article_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.home_list_push_article_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.home_list_push_article_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置显示内容
		RecmdInfo info = dataList.get(position);
		if (info != null) {
			// A String switch throws on null, so the type is checked for emptiness first. Unknown
			// types leave the icon unchanged.
			if (!TextUtils.isEmpty(info.getRecmdType())) {
				switch (info.getRecmdType()) {
				case TYPE_R:
					holder.iv.setImageResource(R.drawable.ic_r);
					break;

				case TYPE_S:
					holder.iv.setImageResource(R.drawable.ic_e);
					break;
				default:
					break;
				}
			}
			// The title is always written, with empty text when missing, so recycled rows don't
			// keep a stale title.
			if (!TextUtils.isEmpty(info.getTitle())) {
				holder.tv.setText(info.getTitle());
			}else {
				holder.tv.setText("");
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public ImageView iv;
		public TextView tv;
	}

}
