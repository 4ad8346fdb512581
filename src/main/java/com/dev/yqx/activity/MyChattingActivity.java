/*
 * A one-to-one chat with the user given by the userId extra, built on the chat SDK's local
 * conversation. Messages are shown as plain text lines: the other user's on the left, the local
 * user's on the right. After a send succeeds, or a message arrives from this user, the list is
 * reloaded from the conversation. The screen listens for SDK events from initListener until
 * onClear removes it.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.override.MyTopTitleLayout;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.easeui.utils.EaseCommonUtils;

import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

/**
 * 聊天: the conversation with one user (extra userId, and userNm for the title), and sending a
 * text message to them.
 */
public class MyChattingActivity extends BaseActivity implements EMEventListener {

	private MyTopTitleLayout titleLayout;
	private ListView lvMessages;
	private EditText etContent;
	private String userId;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chatting);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.chatting_main_title);
		lvMessages = (ListView) findViewById(R.id.chatting_list);
		etContent = (EditText) findViewById(R.id.chatting_et_content);
	}

	@Override
	protected void initData() {
		userId = getIntent().getStringExtra("userId");
		String userNm = getIntent().getStringExtra("userNm");
		// Falls back to the user id when no name is given.
		titleLayout.setTitleText(TextUtils.isEmpty(userNm) ? userId : userNm);
		conversation = EMChatManager.getInstance().getConversation(userId);
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				tv.setText(EaseCommonUtils.getMessageDigest(message, getContext()));
				// A message counts as incoming only when it was sent by the conversation's user
				// id.
				tv.setGravity(userId.equals(message.getFrom()) ? Gravity.LEFT : Gravity.RIGHT);
				return tv;
			}
		};
		lvMessages.setAdapter(adapter);
		// Loading the list also marks the stored messages as read.
		refreshMessages();
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		findViewById(R.id.chatting_btn_send).setOnClickListener(this);
		// Must be matched by the unregister in onClear, or the SDK keeps calling this screen after
		// it closes.
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onClear() {
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.chatting_btn_send:
			sendText();
			break;
		default:
			break;
		}
	}

	/** 发送文本消息 */
	private void sendText() {
		String text = etContent.getText().toString();
		// Blank text is not sent. Text that is not blank is sent as typed, including its leading
		// and trailing spaces.
		if (TextUtils.isEmpty(text.trim()))
			return;
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId), new EMCallBack() {
			@Override
			public void onSuccess() {
				// The SDK callback may not run on the UI thread, so the view work is handed to
				// y.task().autoPost.
				y.task().autoPost(new Runnable() {
					@Override
					public void run() {
						etContent.setText("");
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				ToastUtil.showMessageForCenterShort(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** A new message: shown when it is from this conversation's user. */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// The event's data is cast to EMMessage. Messages from other users do not change this
		// list.
		if (userId.equals(((EMMessage) event.getData()).getFrom())) {
			y.task().autoPost(new Runnable() {
				@Override
				public void run() {
					refreshMessages();
				}
			});
		}
	}

	private void refreshMessages() {
		// Marking all as read sets this conversation's unread count to zero while it is shown.
		conversation.markAllMessagesAsRead();
		adapter.clear();
		// The whole list is rebuilt from the conversation on each refresh rather than appended to.
		adapter.addAll(conversation.getAllMessages());
	}
}
