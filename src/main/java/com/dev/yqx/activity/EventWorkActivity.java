/*
 * Loads one signer's entry in an event, with its pictures or audio and the judges' comments, and
 * lets the user play the audio and open a single picture full screen. viewWorks posts an
 * EventRequest, and its callback stores the response's data in dataMap and messages the handler,
 * so initViewData renders on the main thread. Pull-to-refresh repeats the same request. Audio
 * plays through a MediaPlayer prepared in the background. While it plays, a Timer sends a message
 * every second, and the handler turns each one into an elapsed-time label using the shared times
 * and curTime fields.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.EventMarkAdapter;
import com.dev.yqx.adapter.HomeTabImgGridItemAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.EventRequest;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;
import com.dev.yqx.utils.ParamsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.image.ImageOptions;
import org.pridetra.y;

/***
 * 评幼趣作品
 */
public class EventWorkActivity extends BaseActivity implements
		View.OnClickListener {

	private MyTopTitleLayout titleLayout;
	private GridView gvImage;
	private ListView lvComment;
	private ImageView ivImage;
	private SwipeRefreshLayout refreshView;
	private TextView tvCode, tvDetail, tvAudio, tvTotal;
	/**
	 * Set by pull-to-refresh so initViewData knows to stop the refresh spinner.
	 */
	private boolean isLoading = false;
	/**
	 * Seconds counted by timer ticks for the current playback; kept across pauses and reset to 0
	 * when the count completes.
	 */
	int curTime = 0;
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private Map<Integer, String> urlMap = new HashMap<Integer, String>();
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
	private EventMarkAdapter adapter;
	/**
	 * Set as the single picture's view tag.
	 */
	private static final int SINGLE_IMAGE_TAG = 999999;
	private ImageOptions options;

	/**
	 * Both are replaced in onCreate: eventNo by the intent extra and signerId by the cached
	 * client's user id.
	 */
	String eventNo = "E2016030403";
	String signerId = "5111725544";
	int rounds = 1;

	// 取消发送的信息
	private static final int VIDEO_TIMER_SEND_CANCEL = 1;
	// 每秒发送的信息
	private static final int VIDEO_TIMER_SEND_WAIT = 2;
	private static final int GET_VIEWWORKS_SUCCESS = 0;
	private static final int GET_VIEWWORKS_ERROR = 3;

	private Timer mTimer;
	private MediaPlayer mPlayer;
	private String uri;
	/**
	 * Audio length in milliseconds, taken from the work's sizeX seconds times 1000.
	 */
	int times;
	boolean isPlaying = false;
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark);
		eventNo = getIntent().getStringExtra("eventNo");
		// eventNo and signerId must be set before viewWorks, which sends both.
		signerId = CacheBean.getClient().getUserId();
		initView();
		initData();
		initListener();
		viewWorks();
	}

	protected void initView() {
		mErrorHintView = (ErrorHintView) findViewById(R.id.mark_hint);
		mContent = findViewById(R.id.mark_main_content);
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mark_title);
		tvCode = (TextView) findViewById(R.id.mark_tv_code);
		tvDetail = (TextView) findViewById(R.id.mark_tv_detail);
		tvAudio = (TextView) findViewById(R.id.mark_tv_audio);
		tvTotal = (TextView) findViewById(R.id.mark_tv_time);
		ivImage = (ImageView) findViewById(R.id.mark_iv_image);
		gvImage = (GridView) findViewById(R.id.mark_gv_image);
		lvComment = (ListView) findViewById(R.id.mark_list);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.mark_main_content);
		options = new ImageOptions.Builder()
				.setSize(ivImage.getMeasuredWidth(),
						ivImage.getMeasuredHeight())
				.setLoadingDrawableId(R.drawable.pic_load)
				.setFailureDrawableId(R.drawable.pic_load_error).build();
		// One player is reused for every load: initViewData resets it before each new source, and
		// onDestroy releases it.
		mPlayer = new MediaPlayer();
		// The audio control shows once the stream is prepared; a stream that fails keeps it hidden.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				tvAudio.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void initData() {
		titleLayout.setTitleText(getResources().getString(
				R.string.event_work_title));
	}

	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		tvAudio.setOnClickListener(this);
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Marks a refresh in progress; initViewData clears the flag and stops the spinner.
				isLoading = true;
				viewWorks();
			}
		});
	}

	/**
	 * Renders dataMap. With exactly one work, an audio work ("A") sets up the player and hides the
	 * grid, and a picture ("P") is shown in ivImage. With several works, each audio entry resets
	 * the player, so the last one wins, and pictures are collected: one picture becomes the single
	 * image, and any other count, including none, goes to the grid. The comment list and a summary
	 * line chosen by ruleType follow.
	 */
	private void initViewData() {
		if (dataMap.containsKey("eventNo") && dataMap.get("eventNo") != null) {
			tvCode.setText("活动号:" + dataMap.get("eventNo").toString());
		}
		if (dataMap.containsKey("worksRemark")
				&& dataMap.get("worksRemark") != null) {
			tvDetail.setText(dataMap.get("worksRemark").toString());
		}
		if (dataMap.containsKey("works") && dataMap.get("works") != null) {
			List<Map<String, Object>> worksList = (List<Map<String, Object>>) dataMap
					.get("works");
			// Starts from the error image, which is replaced only when a picture is loaded.
			ivImage.setImageResource(R.drawable.pic_load_error);
			if (worksList != null && worksList.size() == 1) {
				Map<String, Object> map = worksList.get(0);
				if (map != null && map.containsKey("worksUid")) {
					String worksUid = String.valueOf(map.get("worksUid"));
					double sizeX = 0.00;
					if (map.containsKey("sizeX")) {
						sizeX = Double.valueOf((String) map.get("sizeX"));
					}
					if (map.containsKey("worksType")
							&& "A".equals(map.get("worksType").toString())) {
						tvAudio.setVisibility(View.GONE);
						// reset returns the player to idle so a new data source may be set, even
						// after an earlier load or playback.
						mPlayer.reset();
						try {
							mPlayer.setDataSource(FileRequest.parserImageUrl(map.get("worksUid")));
							// Prepared in the background; the listener shows the audio control.
							mPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						gvImage.setVisibility(View.GONE);
						// sizeX is a decimal string in seconds: "12.5" gives 12500 ms, which is
						// shown via millisecondsToStr. A missing sizeX or 0 shows the dashed
						// placeholder.
						times = (int) (sizeX * 1000);
						if (times > 0) {
							tvAudio.setText(ParamsUtil.millisecondsToStr(times));
						} else {
							tvAudio.setText("----:----:----");
						}
					} else if (map.containsKey("worksType")
							&& "P".equals(map.get("worksType").toString())) {
						uri = FileRequest.parserImageUrl(worksUid);
						String cUri = FileRequest.parserThumbImageUrl(worksUid);
						urlMap.put(0, cUri);
						ivImage.setTag(SINGLE_IMAGE_TAG);
						ivImage.setVisibility(View.VISIBLE);
						gvImage.setVisibility(View.GONE);
						y.image().displayImage(uri, ivImage, options);
						ivImage.setOnClickListener(this);
					}
				}
			} else if (worksList != null && worksList.size() > 1) {
				// Only picture entries are collected, keyed as resourceUid for the grid adapter.
				ArrayList<Map<String, Object>> resourceList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < worksList.size(); i++) {
					Map<String, Object> map = worksList.get(i);
					if (map != null && map.containsKey("worksUid")) {
						double sizeX = 0.00;
						if (map.containsKey("sizeX")) {
							sizeX = Double.valueOf((String) map.get("sizeX"));
						}
						if (map.containsKey("worksType")
								&& "A".equals(map.get("worksType").toString())) {
							tvAudio.setVisibility(View.GONE);
							mPlayer.reset();
							try {
								mPlayer.setDataSource(FileRequest.parserImageUrl(map.get("worksUid")));
								mPlayer.prepareAsync();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							times = (int) (sizeX * 1000);
							if (times > 0) {
								tvAudio.setText(ParamsUtil
										.millisecondsToStr(times));
							} else {
								tvAudio.setText("----:----:----");
							}
						} else if (map.containsKey("worksType")
								&& "P".equals(map.get("worksType").toString())) {
							Map<String, Object> worksMap = new HashMap<String, Object>();
							worksMap.put("resourceUid", map.get("worksUid"));
							resourceList.add(worksMap);
						}
					}
				}
				if (resourceList.size() == 1) {
					uri = FileRequest.parserImageUrl(resourceList.get(0).get(
							"resourceUid"));
					String cUri = FileRequest.parserThumbImageUrl(resourceList
							.get(0).get("resourceUid"));
					urlMap.put(0, cUri);
					ivImage.setTag(SINGLE_IMAGE_TAG);
					ivImage.setVisibility(View.VISIBLE);
					gvImage.setVisibility(View.GONE);
					y.image().displayImage(uri, ivImage, options);
					ivImage.setOnClickListener(this);
				} else {
					HomeTabImgGridItemAdapter gridItemAdapter = new HomeTabImgGridItemAdapter(
							this, resourceList);
					gvImage.setAdapter(gridItemAdapter);
					ivImage.setVisibility(View.GONE);
					gvImage.setVisibility(View.VISIBLE);
				}
			}
		}

		if (dataMap.containsKey("comments")
				&& dataMap.get("comments") != null) {
			Map<String, Object> commentList = (Map<String, Object>) dataMap
					.get("comments");

			if (commentList.containsKey("detail")
					&& commentList.get("detail") != null) {
				detailList = (List<Map<String, Object>>) commentList
						.get("detail");
			}

			// Rule type H shows the average mark. Rule type P shows advanced for Y or eliminated
			// for N and clears the line for any other flag. Other rule types leave the line as it
			// was.
			if (dataMap.containsKey("ruleType")
					&& dataMap.get("ruleType") != null) {
				if ("H".equals(dataMap.get("ruleType").toString())) {
					if (commentList.containsKey("avgmark")
							&& commentList.get("avgmark") != null) {
						tvTotal.setText("评分："
								+ commentList.get("avgmark").toString());
					} else {
						tvTotal.setText("");
					}
				} else if ("P".equals(dataMap.get("ruleType").toString())) {
					if (commentList.containsKey("finalPassFlag")
							&& commentList.get("finalPassFlag") != null) {
						if ("Y".equals(commentList.get("finalPassFlag")
								.toString())) {
							tvTotal.setText("评审：晋级");
						} else if ("N".equals(commentList.get("finalPassFlag")
								.toString())) {
							tvTotal.setText("评审：淘汰");
						} else {
							tvTotal.setText("");
						}
					} else {
						tvTotal.setText("");
					}
				}
			}
		}

		// An empty or missing detail list leaves the list's current adapter in place.
		if (detailList != null && detailList.size() > 0) {
			adapter = new EventMarkAdapter(this, detailList,
					(String) dataMap.get("ruleType"));
			lvComment.setAdapter(adapter);
		}

		if (isLoading) {
			refreshView.setRefreshing(false);
			isLoading = false;
		}
	}

	/** 显示指定作品的全部评论 **/
	private void viewWorks() {
		EventRequest event = EventRequest.viewWorks();
		event.setEventNo(eventNo);
		event.setSignerId(signerId);
		HttpUtil.post(event, new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// A response without data leaves dataMap with its previous contents, so the
				// handler redraws the last result.
				if (result.containsKey("data") && result.get("data") != null) {
					dataMap = (Map<String, Object>) result.get("data");
				}
				// View updates go through the handler so they run on the thread that created it,
				// the main thread here.
				handler.obtainMessage(GET_VIEWWORKS_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.obtainMessage(GET_VIEWWORKS_ERROR).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			clearData();
			finish();
			break;
		case R.id.mark_tv_audio:
			// Playback state is read from the player on each tap: when it is not playing, this
			// starts the tick timer and the player, and when it is playing, it stops both. curTime
			// is not reset on pause, so the count resumes where it left off.
			isPlaying = mPlayer.isPlaying();
			if (!isPlaying) {
				Log.d("come");
				startTimer();
				mPlayer.start();
			} else {
				Log.d("-------pause");
				stopTimer();
				mPlayer.pause();
			}
			flag = false;
			break;
		case R.id.mark_iv_image://大图查看
			if (uri != null && uri.length() > 0) {
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("uri", uri);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Runs on the main thread and receives both the load results and the once-a-second ticks sent
	 * from the timer's own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VIEWWORKS_SUCCESS:
				if (dataMap != null) {
					initViewData();
				} else {
					closeLoading();
				}
				break;
			case GET_VIEWWORKS_ERROR:
				// A load failure shows a toast and closes the screen.
				ToastUtil.showMessageForCenterShort("数据加载失败，请稍后重试");
				closeLoading();
				finish();
				break;
			case VIDEO_TIMER_SEND_WAIT:
				// Counts whole seconds played. The count stops on the tick that reaches times,
				// so times 12000 stops on the twelfth tick and 2500 on the third; an unknown
				// length (0) never stops it.
				curTime++;
				tvAudio.setText(ParamsUtil.millisecondsToStr(curTime * 1000));
				tvAudio.setBackground(getResources().getDrawable(
						R.drawable.audio_icon_play));
				if (curTime == (times + 999) / 1000) {
					curTime = 0;
					tvAudio.setBackground(getResources().getDrawable(
							R.drawable.audio_play));
					mTimer.cancel();
					mTimer = null;
				}
				// 每秒执行一次
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only one timer exists at a time. The first tick comes one second after start and then every
	 * second, and each tick posts a message because TimerTask runs on its own thread.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(VIDEO_TIMER_SEND_WAIT);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Does nothing when no timer runs. Otherwise it cancels the timer, shows the paused icon and
	 * clears the field so startTimer can create a new one.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			tvAudio.setBackground(getResources().getDrawable(
					R.drawable.audio_icon_pause));
			mTimer = null;
		}
	}

	/**
	 * Back clears the loaded data, finishes and reports the key as handled; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clearData();
			finish();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released so no further ticks are scheduled.
		stopTimer();
		mPlayer.release();
		super.onDestroy();
	}

	/**
	 * Empties the response data, the thumbnail map and the comment list before leaving.
	 */
	private void clearData() {
		dataMap.clear();
		urlMap.clear();
		detailList.clear();
	}
}
