package com.dev.yqx.play;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.Video;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

/**
 * 视频播放: plays the video of extra videoId from the address in its record on the server, and
 * counts the play.
 */
public class MediaPlayActivity extends BaseActivity {

	private MyTopTitleLayout titleLayout;
	private VideoView videoView;
	private String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.media_main_title);
		videoView = (VideoView) findViewById(R.id.media_video);
		videoView.setMediaController(new MediaController(this));
	}

	/** 获取视频信息 */
	@Override
	protected void initData() {
		videoId = getIntent().getStringExtra("videoId");
		VideoRequest find = VideoRequest.findVideo();
		find.setNoteType("V");
		find.setVideoId(videoId);
		HttpUtil.post(find, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				Video video = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), Video.class);
				titleLayout.setTitleText(video.getTitle());
				videoView.setVideoURI(Uri.parse(video.getVideoUrl()));
				videoView.start();
				addPlayTimes();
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
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_title_image)
			finish();
	}

	/** 增加播放次数 */
	private void addPlayTimes() {
		VideoRequest add = VideoRequest.addTime();
		add.setVideoId(videoId);
		HttpUtil.post(add, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});
	}

	@Override
	protected void onClear() {
		videoView.stopPlayback();
	}
}
