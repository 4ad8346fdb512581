/*
 * Feeds judge reviews into an AdapterView, one row per map, reusing rows through a MarkHolder kept
 * in each row's tag. Judges are labelled by list order, so position 0 shows 评委1 and position 1
 * shows 评委2. Each row also shows the "comment" entry. The last column follows the ruleType given
 * at construction: "H" shows the "mark" entry as whole points, and "P" shows the "passFlag" entry
 * as advance or eliminate.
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

import java.util.List;
import java.util.Map;

/**
 * (创建活动 審核評論)
 */
public class EventMarkAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;
	private List<Map<String,Object>> dataList;
	private String ruleType;
	/**
	 * ruleType stays fixed for the adapter's life and picks which map key the score column reads.
	 * The list is held by reference, so edits to it appear after notifyDataSetChanged.
	 */
	public EventMarkAdapter(Context ctx,List<Map<String, Object>> dataList,String ruleType) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.dataList = dataList;
		this.ruleType = ruleType;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MarkHolder holder = null;
		Map<String, Object> mark = dataList.get(position);
		if (convertView==null) {
			// Inflation and the four findViewById lookups happen only for new rows; recycled rows
			// get their views from the tag.
			convertView = inflater.inflate(R.layout.activity_mark_list_item, null);
			holder = new MarkHolder();
			holder.ivPhoto = (CircleImageView) convertView.findViewById(R.id.mark_list_iv_header);
			holder.tvName = (TextView) convertView.findViewById(R.id.mark_list_tv_name);
			holder.tvComment = (TextView) convertView.findViewById(R.id.mark_list_tv_comment);
			holder.tvMarkNum = (TextView) convertView.findViewById(R.id.mark_list_tv_mark_num);
			convertView.setTag(holder);
		}else {
			holder =(MarkHolder) convertView.getTag();
		}
		//设置头像
		holder.ivPhoto.setBackground(ctx.getResources().getDrawable(R.drawable.my_photo));
		//设置名字（评委显示：评委+序号）
		holder.tvName.setText("评委"+(position+1));
		//设置评论信息
		if (mark.containsKey("comment")&&mark.get("comment")!=null) {
			holder.tvComment.setText(mark.get("comment").toString());
		}else {
			// Blanking matters because a recycled row may still show the previous judge's comment.
			holder.tvComment.setText("");
		}
		//设置评分或者是否晋级（PASSFLAG）
		if (!TextUtils.isEmpty(ruleType)) {
			if ("H".equals(ruleType)) {
				if (mark.containsKey("mark")&&mark.get("mark")!=null) {
					// The value is parsed from its text form, so numbers and numeric strings both
					// work. For "87.6" the int cast drops the fraction and the row shows 87分.
					double num = Double.valueOf(mark.get("mark").toString());
					holder.tvMarkNum.setText(((int)num)+"分");
				}else {
					holder.tvMarkNum.setText("");
				}
			}else if ("P".equals(ruleType)) {
				if (mark.containsKey("passFlag")&&mark.get("passFlag")!=null) {
					// Only the exact strings "Y" and "N" get a label; any other flag blanks the
					// field.
					if ("Y".equals(mark.get("passFlag").toString())) {
						holder.tvMarkNum.setText("晋级");
					}else if ("N".equals(mark.get("passFlag").toString())) {
						holder.tvMarkNum.setText("淘汰");
					}else {
						holder.tvMarkNum.setText("");
					}
				}else {
					holder.tvMarkNum.setText("");
				}
			}
		}
		return convertView;
	}
	/**
	 * Caches one row's four child views so getView can rebind a recycled row without searching
	 * again.
	 */
	class MarkHolder{
		CircleImageView ivPhoto;
		TextView tvName;
		TextView tvComment;
		TextView tvMarkNum;
	}
}
