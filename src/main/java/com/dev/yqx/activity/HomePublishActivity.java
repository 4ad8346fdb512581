/*
 * Publishes a text note tagged with one tag chosen from the server's list. initData loads the tags
 * into radio buttons. The send button in the title checks the text and the choice, then posts the
 * note. On success the screen returns RESULT_OK; on error the send button is enabled again.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

/**
 * 发布帖子: a text note with one tag. On success the result holds the new note's noteId and the
 * cId of its circle.
 */
public class HomePublishActivity extends BaseActivity {

	private MyTopTitleLayout titleLayout;
	private EditText etDesc;
	private RadioGroup rgTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.publish_main_title);
		titleLayout.setTitleText(getString(R.string.publish_title));
		titleLayout.getRightText().setText(getString(R.string.publish_send));
		titleLayout.getRightText().setVisibility(View.VISIBLE);
		etDesc = (EditText) findViewById(R.id.publish_et_desc);
		rgTags = (RadioGroup) findViewById(R.id.publish_rg_tags);
	}

	/** 获取标签 */
	@Override
	protected void initData() {
		HttpUtil.post(NoteRequest.getTags(), new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				List<Map<String, Object>> tags = (List<Map<String, Object>>) result.get("data");
				for (Map<String, Object> tag : tags) {
					RadioButton rb = new RadioButton(HomePublishActivity.this);
					// tagNm is shown as the label. tagId is kept as the button's view tag and read
					// back in sendNote.
					rb.setText(String.valueOf(tag.get("tagNm")));
					rb.setTag(String.valueOf(tag.get("tagId")));
					// The buttons are made without ids. The group gives each added button an id,
					// which is what getCheckedRadioButtonId later returns.
					rgTags.addView(rb);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
			}
		});
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.my_title_right:
			sendNote();
			break;
		default:
			break;
		}
	}

	/** 发布 */
	private void sendNote() {
		String desc = etDesc.getText().toString().trim();
		// With nothing checked the id is -1, so findViewById returns null and the check below
		// catches it.
		View tag = rgTags.findViewById(rgTags.getCheckedRadioButtonId());
		// Empty text is reported before a missing tag, so only one message shows per tap.
		if (TextUtils.isEmpty(desc)) {
			ToastUtil.showMessageForCenterShort("内容不能为空");
			return;
		}
		if (tag == null) {
			ToastUtil.showMessageForCenterShort("请选择标签");
			return;
		}
		// Disabled while the request runs so the note cannot be sent twice; onError enables it
		// again.
		titleLayout.getRightText().setEnabled(false);
		NoteRequest send = NoteRequest.sendNote();
		send.setUserId(CacheBean.getClient().getUserId());
		send.setNoteType("N");
		send.setNoteDesc(desc);
		// The tag was stored as a String when the button was made, so this cast holds.
		send.setTagId((String) tag.getTag());
		HttpUtil.post(send, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				Map<String, Object> data = (Map<String, Object>) result.get("data");
				ToastUtil.showMessageForCenterShort("发布成功");
				intent = new Intent();
				// Both values are passed on as text. A missing key becomes the text "null".
				intent.putExtra("noteId", String.valueOf(data.get("noteId")));
				intent.putExtra("cId", String.valueOf(data.get("cId")));
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				titleLayout.getRightText().setEnabled(true);
			}
		});
	}
}
