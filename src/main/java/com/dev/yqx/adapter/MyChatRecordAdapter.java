/*
 * Renders one chat-record row per map keyed by userId. Avatar, display name and name colour come
 * from the map. Unread count, last-message text and time are read from that user's Easemob
 * conversation at bind time, so a row reflects chat state only as of its last getView.
 * refreshAdapter refills the list given at construction and notifies the view.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.http.FileRequest;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.pridetra.y;

public class MyChatRecordAdapter extends BaseAdapter {
	private Context context;
	List<Map<String, Object>> chatRecordList;

	public MyChatRecordAdapter(Context context, List<Map<String, Object>> chatRecordList) {
		this.context = context;
		this.chatRecordList = chatRecordList;
	}

	@Override
	public int getCount() {
		return chatRecordList != null ? chatRecordList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return chatRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatRecordHolder chatHolder;
		Map<String, Object> chatRecord = chatRecordList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_chat_record_item, null);
			chatHolder = new ChatRecordHolder();
			chatHolder.name = (TextView) convertView.findViewById(R.id.chatrcd_name);
			chatHolder.unreadLabel = (TextView) convertView.findViewById(R.id.chatrcd_unread_msg_number);
			chatHolder.message = (TextView) convertView.findViewById(R.id.chatrcd_message);
			chatHolder.time = (TextView) convertView.findViewById(R.id.chatrcd_time);
			chatHolder.avatar = (CircleImageView) convertView.findViewById(R.id.chatrcd_avatar);
			chatHolder.msgState = convertView.findViewById(R.id.chatrcd_msg_state);
			chatHolder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.chatrcd_list_item_layout);

			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatRecordHolder) convertView.getTag();
		}
		// The avatar view carries the row's userId as its tag, and the next check compares against
		// that tag.
		chatHolder.avatar.setTag(chatRecord.get("userId"));

		if (chatRecord.containsKey("avatarUid") && chatRecord.get("avatarUid") != null
				&& chatHolder.avatar.getTag().equals(chatRecord.get("userId"))){
			if (chatRecord.get("userId").equals("admin") && chatHolder.avatar.getTag().equals(chatRecord.get("userId"))){
				// The "admin" row shows the app launcher icon instead of a loaded avatar.
				chatHolder.avatar.setImageResource(R.drawable.ic_launcher);

			} else {
				String avatarUid = chatRecord.get("avatarUid").toString();
				y.image().displayImage(FileRequest.parserImageUrl(avatarUid), chatHolder.avatar);
			}

		} else {
			// Rows without avatarUid get the default image, which also clears a recycled row's old
			// avatar.
			chatHolder.avatar.setImageResource(R.drawable.my_photo);
		}
		String userNm = null;
		if(chatRecord.get("userName") == null) {
			// This adapter reads the "userName" key and falls back to userId when it is absent.
			userNm = chatRecord.get("userId").toString();
		} else {
			userNm = chatRecord.get("userName").toString();
		}
		chatHolder.name.setText(userNm);

		if (chatRecord.get("userId").equals("admin")){
			// Both branches set a colour because a recycled row keeps the colour of the last user
			// it showed.
			chatHolder.name.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			chatHolder.name.setTextColor(context.getResources().getColor(R.color.black));
		}

		// The conversation is looked up by the userId string, so each map must hold a non-null
		// userId.
		EMConversation conversation = EMChatManager.getInstance().getConversation(chatRecord.get("userId").toString()); // 获取一个会话

		// 获取未读消息数
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			chatHolder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
			chatHolder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			chatHolder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		if (conversation.getMsgCount() != 0) {
			// 获取会话的最后一条消息
			EMMessage lastMessage = conversation.getLastMessage();
			// The current user's id is used to tell received location messages from ones this user
			// sent.
			String myId = CacheBean.getClient().getUserId();//当前用户Id
			// 对方发来的位置消息显示为"[名称的位置]"
			if (lastMessage.getType().equals(EMMessage.Type.LOCATION)) {
				if (!myId.equals(lastMessage.getFrom().toString())){
					// A received location shows the display name in brackets, e.g. userId "u1"
					// with no userName gives "[u1的位置]".
					chatHolder.message.setText("["+userNm+"的位置"+"]");
				} else {
					// The user's own location message is shown like any other type: its text
					// digest with emoji codes turned into image spans.
					chatHolder.message.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);
				}

			} else {
				chatHolder.message.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);

			}

			// The last message's millisecond timestamp is formatted by the chat library's date
			// utility.
			chatHolder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
		} else
			chatHolder.message.setText("");

		return convertView;
	}

	/**
	 * Same in-place refill as the other adapters: the constructor's list object is cleared and
	 * refilled.
	 */
	public void refreshAdapter(List<Map<String, Object>> list) {
		if (chatRecordList != null) {
			chatRecordList.clear();
		}
		chatRecordList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views so recycled rows skip the lookups.
	 */
	class ChatRecordHolder {
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		CircleImageView avatar;
		View msgState;
		RelativeLayout list_item_layout;
	}

}
