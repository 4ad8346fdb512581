/*
 * Shows one user's videos as a paged list that loads more at the list end and reloads on
 * pull-down. Page requests from getVideoList run on a callback, change the shared videoList and
 * paging flags, then send a message to the handler. The handler picks the status view, clears
 * isLoading and pushes videoList into the adapter. clearData must run before a first-page fetch so
 * that pageNo starts again at 1. Tapping a row opens the detail page with request code 1003, and
 * its result fetches that one note again and redraws just its row.
 */
package com.dev.yqx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.adapter.VideoChoiceAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.Video;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * Owns both the shown list and the paging state; the adapter only sees videoList through
 * updateData on the handler path.
 */
public class MyVideoActivity extends BaseActivity implements OnClickListener {

	private MyTopTitleLayout titleLayout;

	private ListView listView;

	private VideoChoiceAdapter adapter;

	/**
	 * The list the rows mirror; onItemClick indexes it by row position, so its order must match
	 * the adapter's data.
	 */
	List<Video> videoList = new ArrayList<Video>();

	// 布局
	private SwipeRefreshLayout refreshView; // 根布局

	/**
	 * Message codes read by the handler; the three load codes end a page fetch, while
	 * GET_SINGLENOTE_SUCCESS only redraws one row and leaves isLoading as it is.
	 */
	private static final int LOAD_SUCCESS = 1;

	private static final int LOAD_ERROR = 2;

	private static final int NETWORK_ERROR = 3;

	private static final int GET_SINGLENOTE_SUCCESS = 4;

	private int visibleLastIndex = 0; // 最后可见条目的索引

	private boolean isNotMoreData = false;// 是否下载完全部数据？ true是，false不是。

	private boolean isLoading = false;// 是否正在加载

	// 分页数据控制
	private int pageNo = 1;

	/**
	 * Sent with each request; pageNo advances only after a non-empty page, so a failed fetch asks
	 * for the same page again next time.
	 */
	private int pageSize = 10;
	/**
	 * Owner whose videos are listed, read from the "userId" extra before initData so the first
	 * request carries it.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_video);
		userId = getIntent().getStringExtra("userId");
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {

		listView = (ListView) findViewById(R.id.myvideo_list_view);
		titleLayout = (MyTopTitleLayout) findViewById(R.id.myvideo_main_title);
		mErrorHintView = (ErrorHintView) findViewById(R.id.myvideo_view_item_hint);
		mContent = findViewById(R.id.myvideo_main_view);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.myvideo_main_view);// 刷新控件
	}

	@Override
	protected void initData() {

		// 初始化标题
		titleLayout.setTitleText("TA的视频");

		// 适配器创建
		List<Video> list = new ArrayList<Video>();
		// The adapter starts with its own empty list; rows appear only after the handler passes
		// videoList to updateData.
		adapter = new VideoChoiceAdapter(this, list);
		listView.setAdapter(adapter);

		// 视频第一次加载
		loadCallback = new LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.e(cex.getMessage());
			}

			@Override
			public void onStarted() {
				// Both start hooks reset the paging state and fetch page 1, so either one gives a
				// fresh first page.
				clearData();// 先清除原有数据
				getVideoList();// 拿到所有的视频
			}

			@Override
			public void onLoading() {
				clearData();// 先清除原有数据
				getVideoList();// 拿到所有的视频
			}
		};

		// Shows the loading status and hands over loadCallback, whose start hooks do the first
		// fetch.
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	private void clearData() {
		if (videoList != null && videoList.size() > 0) {
			videoList.clear();
		}
		// Going back to page 1 and clearing isNotMoreData and isLoading lets the list end fetch
		// again after a reload.
		this.pageNo = 1;
		this.visibleLastIndex = 0;
		this.isNotMoreData = false;
		this.isLoading = false;
	}

	@Override
	protected void initListener() {

		titleLayout.getLeftImage().setOnClickListener(this);
		refreshView.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {// 刷新时

				// 1、数据初始化
				clearData();// 清除原有数据
				// The refresh is a load in flight, so the list end starts no second one.
				isLoading = true;

				// 2、从服务器中获取数据
				getVideoList();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {// list的监听

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 10 rows, lastIndex is 9, and the fetch fires once the list comes to rest
				// with row 9 visible, no end of data seen and no fetch running. With no rows,
				// lastIndex is -1, so any idle scroll may fetch.
				int lastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex >= lastIndex && !isNotMoreData
						&& !isLoading) {
					// 如果拉到最后,并且没有下载完全部的数据,并且当前不是正在加载数据
					isLoading = true;
					getVideoList();
					view.setSelection(adapter.getCount()); // 设置选中项，使listview不会跳动
				}
			}

			// visibleLastIndex is the first visible row plus the visible count minus one; for
			// example, rows 3 to 9 visible gives 3 + 7 - 1 = 9.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// getChildAt takes a child index, not an adapter position, but it is only read
				// when firstVisibleItem is 0, where the two agree. Pull-to-refresh is enabled only
				// when the top row sits at the very top, so upward scrolls inside the list stay
				// with the list.
				View firstView = view.getChildAt(firstVisibleItem);
				if (firstVisibleItem == 0 // 滑动到了第一行
						&& (firstView == null || firstView.getTop() == 0)) {// listview是否滑动到了顶端
					refreshView.setEnabled(true);// 激活下拉刷新控件
				} else {// listview不在顶端
					refreshView.setEnabled(false);// 不激活下拉刷新控件
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes videoList directly; the row id is sent as "position" and comes
				// back in onActivityResult to pick the row to redraw.
				Video video = videoList.get(position);
				String url = AppConstant.REQUEST_SERVER_URL
						+ NoteRequest.REQUEST_NOTE_DETAIL + "?noteId="
						+ video.getNoteId() + "&noteType=V";
				// 打开查看详情的WebActivitRy
				intent = new Intent(MyVideoActivity.this,
						ViewWebActivity.class);
				intent.putExtra("title",
						getString(R.string.view_web_tv_title));
				intent.putExtra("loadUrl", url);
				intent.putExtra("noteId", video.getNoteId());
				intent.putExtra("videoId", video.getVideoId());
				intent.putExtra("position", (int) id);
				startActivityForResult(intent, 1003); // 详情页的请求码是1003
			}
		});
	}

	private void getVideoList() {
		VideoRequest request = VideoRequest.getUserVideos();
		request.setUserId(userId);
		request.setPageNo(pageNo);
		request.setPageSize(pageSize);
		HttpUtil.post(request, new DataCallback<Map<String, Object>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {

				// 1、从返回的Json串中获取数据list 2、把Json的串转化成实体对象 3、判断如果获取到数据，
				if (result.containsKey("data")) {
					// With "data" present, a non-empty page is appended and pageNo moves on, while
					// an empty page marks the end and stops scroll fetches until clearData runs. A
					// response without "data" changes neither, yet still reaches the handler as a
					// success.
					List<Video> tmpList = JsonUtil.listMapToObject(
							(List<Map<String, Object>>) result
									.get("data"), Video.class);
					if (tmpList != null && tmpList.size() > 0) {
						// 4.1 数据追加到展示的列表中
						videoList.addAll(tmpList);
						// 4.2 分页参数+1
						pageNo++;
					} else {
						// 5 如果数据本次没有再次获取到内容， 那么设置数据全载完 同时也提示用户，讲数据全部加载出来
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// 6 发生消息处理 使其数据能够刷新到List上
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			// Network failures and other errors choose different status views; both still reach
			// the handler, which clears isLoading.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				if (ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:// 标题栏的返回按钮
			finish();
			break;
		}
	}
	

	
	/**
	 * 刷新单条笔记
	 * 
	 * @param noteId
	 *            （要刷新的笔记的编号）
	 * @param videoId
	 *            （该笔记对应的视频编号）
	 * @param position
	 *            （该笔记所在的位置）
	 */
	private void refreshSingleNote(String noteId, String videoId,
			final int position) {
		// Does nothing unless both ids are non-empty; the fetched note and its position go to the
		// handler, which redraws that row.
		if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(noteId)) {
			VideoRequest findRequest = VideoRequest.findVideo();
			findRequest.setNoteType("V");
			findRequest.setNoteId(noteId);
			findRequest.setVideoId(videoId);
			HttpUtil.post(findRequest, new DataCallback<Map<String, Object>>() {

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {
					Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
					Video video = JsonUtil.mapToObject(
							(Map<String, Object>) result
									.get("data"), Video.class);
					msg.obj = video;
					msg.arg1 = position; // 把position存在arg1中
					msg.sendToTarget();// 发送消息到消息队列
				}
			});
		}
	}

	private LoadCallback<Object> loadCallback;

	private Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(android.os.Message msg) {
			// A single-row update touches only that row and skips the status view, isLoading and
			// the full data push below.
			if (msg.what == GET_SINGLENOTE_SUCCESS) {
				Object obj = msg.obj;
				int position = msg.arg1;// position在sendMsg存在arg1中
				if (obj instanceof Video) {
					Video video = (Video) obj;
					if (video != null) {
						adapter.refreshSingleRow(listView, video, position); // 刷新
					}
				}
			} else {
				try {
					switch (msg.what) {
					case LOAD_SUCCESS:
						// An empty videoList after a fetch, such as a first page with no items,
						// shows the no-data view.
						if (videoList != null && videoList.size() > 0) {
							showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
						} else {
							showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
						}
						break;
					case NETWORK_ERROR:
						showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
						break;
					case LOAD_ERROR:
						showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
						break;
					}
				} catch (Exception e) {
					Log.e(e.getMessage(), e);
				} finally {
					// Runs even if showLoading throws, so a failed status change never leaves
					// isLoading set and blocking every later scroll fetch. The posted task then
					// gives the adapter the whole videoList and stops the refresh spinner.
					isLoading = false;
					y.task().autoPost(new Runnable() {

						@Override
						public void run() {
							if (adapter != null) {
								adapter.updateData(videoList);
							}
							refreshView.setRefreshing(false);
						}
					});
				}
			}
		};
	};

	/**
	 * 捕捉Back按键，返回上页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back finishes the page and returns false instead of passing the key on.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 回调的接收处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 1003: // 来自笔记详情
			// 判断响应码
			if (resultCode == Activity.RESULT_OK) {
				// 拿到响应的参数，数据集合
				if (data.getStringExtra("noteId") != null
						&& -10 != data.getIntExtra("position", -10)
						&& data.getStringExtra("videoId") != null) {
					// -10 is the default when "position" is absent; the note is fetched again only
					// when noteId, videoId and a position all came back.
					String noteId = String.valueOf(data
							.getStringExtra("noteId"));
					String videoId = String.valueOf(data
							.getStringExtra("videoId"));
					int position = data.getIntExtra("position", -10);
					refreshSingleNote(noteId, videoId, position);
				}
			}
			break;

		default:
			break;
		}
	}
}
