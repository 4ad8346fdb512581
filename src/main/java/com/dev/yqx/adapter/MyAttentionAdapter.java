/*
 * Binds a list of user maps to rows that show an avatar, a name, an online status and an attention
 * button that can be hidden. Each inflated row keeps its child views in a holder stored in its
 * tag, so a recycled row is only rebound. The list passed to the constructor is the one
 * refreshAdapter later empties and refills. setIsShowFocusBtn does not notify the list, so its
 * flag shows only when rows are next bound.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqx.R;
import com.dev.yqx.http.FileRequest;

import java.util.List;
import java.util.Map;

import org.pridetra.y;

/**
 * ClassName: MyAttentionAdapter
 * @Description: 我的关注表列表适配器
 */
public class MyAttentionAdapter extends BaseAdapter {
	/** 是否显示关注按钮 */
	private boolean isShowFocusBtn = false;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class MyAttentionHolder {
		/** 头像 */
		private CircleImageView civHead;
		/** 标题 */
		private TextView tvName;
		/** 状态 */
		private TextView tvStatus;
		/** 关注 */
		private TextView tvAttention;
	}

	/** 列表数据 */
	private List<Map<String, Object>> dataList;
	private Context context;

	public MyAttentionAdapter(List<Map<String, Object>> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
	 * Empties the list given at construction and copies the new rows into that same object, so the
	 * caller's original list changes too.
	 */
	public void refreshAdapter(List<Map<String, Object>> list) {
		if (dataList != null) {
			dataList.clear();
		}
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyAttentionHolder holder;
		// Inflates and builds the holder only when the list offers no recycled row.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_attention_item, null);
			holder = new MyAttentionHolder();
			holder.civHead = (CircleImageView) convertView.findViewById(R.id.attention_civ_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.attention_tv_name);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.attention_tv_status);
			holder.tvAttention = (TextView) convertView.findViewById(R.id.tv_attention);
			convertView.setTag(holder);
		} else {
			holder = (MyAttentionHolder) convertView.getTag();
		}

		Map<String, Object> map = dataList.get(position);
		// avatarUid
		if(map.get("avatarUid") != null && ! TextUtils.isEmpty(map.get("avatarUid").toString())) {
			// The avatarUid value is turned into an image URL by FileRequest and loaded
			// asynchronously into the round image view.
			String url = FileRequest.parserImageUrl(map.get("avatarUid").toString());
			y.image().displayImage(url, holder.civHead);
		} else {
			// The default image is set explicitly because a recycled row still shows the previous
			// user's avatar.
			holder.civHead.setImageResource(R.drawable.my_photo);
		}
		// 名称
		if(map.get("userNm") != null && ! TextUtils.isEmpty(map.get("userNm").toString())) {
			holder.tvName.setText(map.get("userNm").toString());
		} else {
			// Falls back to userId when userNm is missing or empty, so every row needs a non-null
			// userId in that case.
			holder.tvName.setText(map.get("userId").toString());
		}
		// 状态
		if ("1".equals(map.get("onlineFlag"))) {
			// Only the String "1" counts as online; any other value, including an Integer 1 or
			// null, shows offline.
			holder.tvStatus.setText("在线");
		} else {
			holder.tvStatus.setText("离线");
		}
		// 显示关注按钮
		if (isShowFocusBtn) {
			// Visibility is set on every bind because reused rows keep the last state.
			holder.tvAttention.setVisibility(View.VISIBLE);
		} else {
			holder.tvAttention.setVisibility(View.GONE);
		}

		return convertView;
	}

	/** 设置是否显示关注按钮 */
	public void setIsShowFocusBtn(boolean flag) {
		// Does not call notifyDataSetChanged, so the caller must refresh the list for visible rows
		// to change.
		this.isShowFocusBtn = flag;
	}
}
