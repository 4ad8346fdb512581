/*
 * Feeds a list view with message notices, each a map of string keys to values, one row per map.
 * The constructor keeps the caller's list, updateData refills that list in place and notifies the
 * view, and getView fills a new or recycled row through a holder cached in the row's tag. Within a
 * row, the notice's type picks the type label and which of the two reply views shows. Its status
 * picks the new marker and may replace the content text, and clicking the reply view opens a web
 * page for the notice's note.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.NoteRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.y;

public class MyMsgNoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context ctx;

	public MyMsgNoticeAdapter(Context context, List<Map<String, Object>> noticelist) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.noticeList = noticelist;
	}

	/**
	 * The caller's list itself, not a copy, so updateData's clear and refill change the caller's
	 * list too; a null list reads as empty in getCount.
	 */
	List<Map<String, Object>> noticeList;
	/**
	 * Keys into each notice map. The status and noticType values are read through toString, so
	 * they must be present, and noticType must hold an integer string for the parse in getView.
	 */
	private String name = "fromUserNm";
	private String type = "noticType";
	private String time = "time";
	private String content = "content";
	private String status = "status";
	private String fromAvatarUid = "fromAvatarUid";
	/**
	 * 提供给外部调用的接口，刷新列表集合的数据。
	 */
	
	public void updateData(List<Map<String, Object>> tmpList) {
		// tmpList is copied first, so it may be the very list given to the constructor.
		tmpList = new ArrayList<Map<String, Object>>(tmpList);
		if (noticeList!=null) {
			noticeList.clear();
		}
		noticeList.addAll(tmpList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> notice = noticeList.get(position);
		MsgNoticeHolder holder;
		// A new row is inflated and its child views are looked up once, then kept on the row as
		// its tag, so a recycled row skips the lookups.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.fragment_my_message_notice_item, null);
			holder = new MsgNoticeHolder();
			holder.noticeHead = (CircleImageView) convertView.findViewById(R.id.msg_notice_head);
			holder.noticeName = (TextView) convertView.findViewById(R.id.msg_notice_name);
			holder.noticeNewNumber = (ImageView) convertView.findViewById(R.id.msg_notice_new_number);
			holder.noticeType = (TextView) convertView.findViewById(R.id.msg_notice_type);
			holder.noticeTime = (TextView) convertView.findViewById(R.id.msg_notice_time);
			holder.noticeContent = (TextView) convertView.findViewById(R.id.msg_notice_content);
			holder.noticeRepContent = (TextView) convertView.findViewById(R.id.msg_notice_reply_content);
			holder.tvReply = (TextView) convertView.findViewById(R.id.msg_notice_reply);
			holder.tvReplyNull = (TextView) convertView.findViewById(R.id.msg_notice_reply_null);
			holder.lytReply = (LinearLayout) convertView.findViewById(R.id.msg_notice_lyt_reply);
			convertView.setTag(holder);
		} else {
			holder = (MsgNoticeHolder) convertView.getTag();
		}
		// A non-empty avatar uid goes through FileRequest.parserImageUrl to the head view;
		// otherwise the default photo is set, so a recycled row does not keep an earlier avatar.
		if( null != notice.get(fromAvatarUid) && !TextUtils.isEmpty(notice.get(fromAvatarUid).toString())){
			y.image().displayImage(FileRequest.parserImageUrl(notice.get(fromAvatarUid).toString()), holder.noticeHead);
		}else{
			holder.noticeHead.setImageResource(R.drawable.my_photo);
		}
		// Visibility and color are reset on every bind because a recycled row may still carry the
		// hidden content or red text set for an earlier notice below.
		holder.noticeContent.setVisibility(View.VISIBLE);
		holder.noticeContent.setText(notice.get(content)==null?"":notice.get(content).toString());
		holder.noticeContent.setTextColor(inflater.getContext().getResources().getColor(R.color.black));
		// Status "0" shows the new-notice marker; any other status hides it.
		if("0".equals(notice.get(status).toString())){
			holder.noticeNewNumber.setVisibility(View.VISIBLE);
		}else{
			holder.noticeNewNumber.setVisibility(View.GONE);
		}
		// Status 9 replaces the content with a fixed handled label and wins over type 9, which
		// otherwise shows a pending label in red. For example, status 1 with type 9 gives the red
		// label, and status 9 with type 9 gives the handled label in black.
		if("9".equals(notice.get(status).toString())){
			holder.noticeContent.setText("已处理");
		}else if("9".equals(notice.get(type).toString())){
			holder.noticeContent.setText("待处理");
			holder.noticeContent.setTextColor(inflater.getContext().getResources().getColor(R.color.red));
		}
		holder.noticeName.setVisibility(View.VISIBLE);
		if(notice.containsKey("fromUserNm") && null != notice.get("fromUserNm")){
			holder.noticeName.setText(notice.get("fromUserNm").toString());
		}else{
			holder.noticeName.setText("");
		}
		
		// Types 3 and 4 show the reply view that opens the note page; types 1, 2 and 9 show the
		// other reply view instead.
		int noticType = Integer.parseInt(notice.get(type).toString()) ;
		switch (noticType) {
		case 1:
			holder.noticeType.setText(inflater.getContext().getString(R.string.my_msg_notitype_1));
			holder.tvReply.setVisibility(View.GONE);
			holder.tvReplyNull.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.noticeType.setText(inflater.getContext().getString(R.string.my_msg_notitype_2));
			holder.tvReply.setVisibility(View.GONE);
			holder.tvReplyNull.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.noticeType.setText(inflater.getContext().getString(R.string.my_msg_notitype_3));
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tvReplyNull.setVisibility(View.GONE);
			break;
		case 4:
			holder.noticeType.setText(inflater.getContext().getString(R.string.my_msg_notitype_4));
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tvReplyNull.setVisibility(View.GONE);
			break;
		case 9:
			holder.noticeType.setText(inflater.getContext().getString(R.string.my_msg_notitype_9));
			holder.tvReply.setVisibility(View.GONE);
			holder.tvReplyNull.setVisibility(View.VISIBLE);
			break;
		// Any other type, e.g. 5, shows the notice content in the type view, hides the name,
		// content and both reply views, and replaces the avatar set above with the launcher icon.
		default:
			holder.noticeType.setText("");
			holder.noticeName.setVisibility(View.GONE);
			holder.noticeType.setText(notice.get(content)==null?"":notice.get(content).toString());
			holder.noticeContent.setVisibility(View.GONE);
			holder.tvReply.setVisibility(View.GONE);
			holder.tvReplyNull.setVisibility(View.GONE);
			holder.noticeHead.setImageResource(R.drawable.ic_launcher);
			break;
		}
		holder.noticeTime.setText(notice.get(time)==null?"":notice.get(time).toString());
		
		// A new listener is set on every bind, so a recycled row opens the note of the notice it
		// now shows, not the one it showed before.
		holder.tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(inflater.getContext(),ViewWebActivity.class);
				// noteId and noteType are needed only when the reply view is clicked. They are
				// appended as they are, e.g. noteId 12 and noteType 3 give
				// "?noteId=12&noteType=3".
				String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL
						 +"?noteId="+notice.get("noteId").toString()+"&noteType="+notice.get("noteType").toString();
				intent.putExtra("title", inflater.getContext().getString(R.string.view_web_tv_title));
				intent.putExtra("loadUrl", url);
				inflater.getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}

	class MsgNoticeHolder {
		CircleImageView noticeHead;
		ImageView noticeNewNumber;
		TextView noticeName;
		TextView noticeType;
		TextView noticeTime;
		TextView noticeContent;
		TextView noticeRepContent;
		LinearLayout lytReply;
		TextView tvReply;
		TextView tvReplyNull;
	}
}
