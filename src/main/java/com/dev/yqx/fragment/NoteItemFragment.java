/*
 * Shows one of two paged, pull-to-refresh lists chosen by the integer argument "resId": the user's
 * notes for my_collect_tv_common or kept videos for my_collect_tv_video, each requested with
 * pageNo and pageSize. A pull-down refresh or the base class's load callback clears state and
 * fetches page 1, while stopping the scroll on the last row fetches the next page. Every list
 * reply is posted to the handler, which picks the base class view state from the list size and
 * then calls refreshComplete to drop isLoading and stop the spinner. refreshSingleNote fetches one
 * item again so its adapter can redraw that row. pageNo, isLoading and isNotMoreData are shared by
 * all of these paths.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.adapter.NotesAdapter;
import com.dev.yqx.adapter.VideoChoiceAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.Video;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.utils.HttpUtil;
import com.umeng.socialize.UMShareAPI;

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

public class NoteItemFragment extends BaseV4Fragment implements OnClickListener {

	private SwipeRefreshLayout refreshView;
	private ListView lvContent;

	/* 上拉加载更多相关变量 */
	private int visibleLastIndex = 0;

	/**
	 * Set when a page after the first comes back without a "data" key; it blocks further scroll
	 * loads until clearData resets it.
	 */
	private boolean isNotMoreData = false;
	/**
	 * True while a page request started by scrolling or refreshing is out; refreshComplete and
	 * clearData set it back to false.
	 */
	private boolean isLoading = false;

	/**
	 * NotesAdapter is built on this very list, so rows appended here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<CircleNotes> noteList = new ArrayList<CircleNotes>();
	/**
	 * Collects every video page, but the video adapter only receives it when refreshComplete
	 * passes it over.
	 */
	private List<Video> videoList = new ArrayList<Video>();

	/**
	 * Next page to request, starting at 1; it advances only when a page brings rows, so 10 rows on
	 * page 1 make the next request ask for page 2.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Holds the string resource id read from the arguments; it picks the adapter in initData, the
	 * request in loadData and the list the handler checks.
	 */
	private int key = 0;
	private NotesAdapter notesAdapter;
	private VideoChoiceAdapter videoAdapter;
	/**
	 * Handed to the base class with every view state; both its onStarted and its onLoading clear
	 * the lists and reload from page 1.
	 */
	private LoadCallback<Object> loadCallback;

	public static NoteItemFragment newInstance() {
		NoteItemFragment newFragment = new NoteItemFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_view_item, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData and initListener use lvContent and
		// refreshView, which it looks up.
		initView();
		initData();
		initListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is also forwarded to UMShareAPI, so the sharing library can finish its own
		// flow.
		super.onActivityResult(requestCode, resultCode, data);
		// do not forget the following after callback to fragment.onActivityResult
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		mErrorHintView = (ErrorHintView) getView().findViewById(R.id.my_view_item_hint);
		mContent = getView().findViewById(R.id.my_view_lyt);
		// Looks up the same view as mContent, cast to SwipeRefreshLayout so that it can be
		// refreshed and enabled.
		refreshView = (SwipeRefreshLayout) getView().findViewById(R.id.my_view_lyt);
		lvContent = (ListView) getView().findViewById(R.id.my_view_item_content);
	}

	@Override
	protected void initData() {
		// The caller must supply the "resId" argument; any value other than the two string ids
		// leaves no adapter and no scroll handling.
		key = getArguments().getInt("resId");
		switch (key) {
		case R.string.my_collect_tv_common:
			notesAdapter = new NotesAdapter(getActivity(), noteList);
			lvContent.setAdapter(notesAdapter);
			lvContent.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// With 10 rows, lastIndex is 9, so a stop while row 9 is visible requests the
					// next page; with no rows it is -1 and any stop qualifies.
					int lastIndex = NoteItemFragment.this.notesAdapter.getCount() - 1; // 数据集最后一项的索引
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading) {
						isLoading = true;
						loadData();
						// Jumps to the position just past the current rows.
						view.setSelection(notesAdapter.getCount());
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// For rows 5 to 9 on screen, 5 + 5 - 1 = 9.
					visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
					View firstView = view.getChildAt(firstVisibleItem);// 获取第一个子条目的view
					// Pull-to-refresh is enabled only with the first row at the top, so a downward
					// swipe inside the list scrolls it instead of refreshing.
					if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
						refreshView.setEnabled(true);// 移动到第一个条目，则下拉刷新可以获取焦点
					} else {
						refreshView.setEnabled(false);// 不可下拉
					}
				}
			});
			break;
		case R.string.my_collect_tv_video:
			List<Video> vlist = new ArrayList<Video>();
			// This adapter starts from its own empty list; refreshComplete later hands it
			// videoList.
			videoAdapter = new VideoChoiceAdapter(getActivity(), vlist);
			lvContent.setAdapter(videoAdapter);
			lvContent.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row id is used as an index into videoList and is passed on as
					// "position".
					Video videos = videoList.get((int) id);
					// Builds REQUEST_SERVER_URL + REQUEST_NOTE_DETAIL + "?noteId=<id>&noteType=V",
					// with "&userId=<id>" appended for any status other than STATUS_LOGIN_FALSE.
					String url = new StringBuilder().append(AppConstant.REQUEST_SERVER_URL).append(NoteRequest.REQUEST_NOTE_DETAIL).append("?noteId=")
							.append(videos.getNoteId()).append("&noteType=V").toString();
					if (CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE) {
						url = new StringBuilder(url).append("&userId=").append(CacheBean.getClient().getUserId()).toString();
					}
					intent = new Intent(getActivity(), ViewWebActivity.class);
					intent.putExtra("title", getString(R.string.view_web_tv_title));
					intent.putExtra("loadUrl", url);
					intent.putExtra("noteId", videos.getNoteId());
					intent.putExtra("videoId", videos.getVideoId());
					intent.putExtra("noteType", "V");
					intent.putExtra("position", (int) id);
					// The activity, not the fragment, starts the page, so request 1002 returns to
					// the activity's onActivityResult; the extras noteId, videoId, noteType and
					// position match the parameters of refreshSingleNote.
					getActivity().startActivityForResult(intent, 1002);
				}
			});
			lvContent.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int lastIndex = videoAdapter.getCount() - 1; // 数据集最后一项的索引
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading) {
						isLoading = true;
						loadData();
						view.setSelection(videoAdapter.getCount());
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
					View firstView = view.getChildAt(firstVisibleItem);// 获取第一个子条目的view
					if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
						refreshView.setEnabled(true);// 移动到第一个条目，则下拉刷新可以获取焦点
					} else {
						refreshView.setEnabled(false);// 不可下拉
					}
				}
			});
			break;
		default:
			break;
		}
		loadCallback = new LoadCallback<Object>() {
			@Override
			public void onCancelled(CancelledException cex) {
				Log.e(cex.getMessage());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onLoading() {
				NoteItemFragment.this.clearData();
				NoteItemFragment.this.loadData();
			}

			@Override
			public void onStarted() {
				NoteItemFragment.this.clearData();
				NoteItemFragment.this.loadData();
			}
		};
		// Puts the base class into its loading state; the reload itself runs through loadCallback.
		this.showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	@Override
	protected void initListener() {
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				NoteItemFragment.this.clearData();
				// The refresh is a load in flight, so the list end starts no second one.
				NoteItemFragment.this.isLoading = true;
				NoteItemFragment.this.loadData();
			}
		});
	}

	/**
	 * Sends the page request for the list chosen by key; any other key sends nothing.
	 */
	private void loadData() {
		switch (key) {
		case R.string.my_collect_tv_common:
			this.getCircleNotes();
			break;
		case R.string.my_collect_tv_video:
			this.keepedVideos();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets paging to page 1 and clears both lists and the end-of-data and loading flags, so a
	 * full reload can start from any state. The video adapter still shows the old rows until
	 * refreshComplete runs; the notes adapter shows noteList itself, so it is told at once.
	 */
	private void clearData() {
		if (noteList != null && noteList.size() > 0) {
			noteList.clear();
			notesAdapter.notifyDataSetChanged();
		}
		if (videoList != null && videoList.size() > 0) {
			videoList.clear();
		}
		pageNo = 1;
		visibleLastIndex = 0;
		isNotMoreData = false;
		isLoading = false;
	}

	private void getCircleNotes() {
		// Requests one page of notes with flag "S", adding the user id only when one is cached.
		UserRequest noteRequest = UserRequest.getNotes();
		noteRequest.setFlag("S");
		noteRequest.setPageSize(pageSize);
		noteRequest.setPageNo(pageNo);
		if (!TextUtils.isEmpty(CacheBean.getClient().getUserId())) {
			noteRequest.setUserId(CacheBean.getClient().getUserId());
		}
		HttpUtil.post(noteRequest, new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				if (ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}

			@Override
			public void onSuccess(Map<String, Object> result) {
				// A reply with a "data" key but an empty list changes nothing, so neither pageNo
				// nor isNotMoreData moves.
				if (result.containsKey("data")) {
					List<CircleNotes> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), CircleNotes.class);
					if (tmpList != null && tmpList.size() > 0) {
						noteList.addAll(tmpList);
						notesAdapter.notifyDataSetChanged();
						pageNo++;
					}
				} else {
					// On page 1 a missing "data" key is no end marker: the handler shows the
					// no-data state instead.
					if (pageNo > 1) {
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// LOAD_SUCCESS is sent whether or not rows arrived. The handler chooses the content
				// or the no-data state from whether the list is empty.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}
		});
	}

	/**
	 * 刷新指定笔记
	 * @param position
	 */
	public void refreshSingleNote(String noteId, String videoId, String noteType, int position) {
		// An empty noteId, or a noteType other than "N" or "V", is ignored.
		if (!TextUtils.isEmpty(noteId)) {
			if ("N".equals(noteType)) {
				this.findNote(noteId, noteType, position);
			} else if ("V".equals(noteType)) {
				this.findVideo(noteId, videoId, noteType, position);
			}
		}
	}

	private void findNote(String noteId, String noteType, final int position) {
		NoteRequest noteRequest = NoteRequest.findNote();
		noteRequest.setNoteType(noteType);
		noteRequest.setNoteId(noteId);
		HttpUtil.post(noteRequest, new DataCallback<Map<String, Object>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
				// The single note travels to the handler in msg.obj, with the row position in
				// arg1.
				CircleNotes circleNote = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), CircleNotes.class);
				msg.obj = circleNote;
				msg.arg1 = position;
				msg.sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});
	}

	private void findVideo(String noteId, String videoId, String noteType, final int position) {
		// A video row is only fetched again when its videoId is known.
		if (!TextUtils.isEmpty(videoId)) {
			VideoRequest videoRequest = VideoRequest.findVideo();
			videoRequest.setNoteType(noteType);
			videoRequest.setNoteId(noteId);
			videoRequest.setVideoId(videoId);
			HttpUtil.post(videoRequest, new DataCallback<Map<String, Object>>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {
					Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
					Video video = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), Video.class);
					msg.obj = video;
					msg.arg1 = position;
					msg.sendToTarget();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}
			});
		}
	}

	/**
	 * Requests one page of kept videos; unlike the notes request, it sends no user id.
	 */
	private void keepedVideos() {
		VideoRequest request = VideoRequest.keepedVideos();
		request.setPageSize(pageSize);
		request.setPageNo(pageNo);
		HttpUtil.post(request, new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				if (result.containsKey("data")) {
					List<Video> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), Video.class);
					if (tmpList != null && tmpList.size() > 0) {
						// The adapter is not told here; the rows reach it when refreshComplete
						// runs after LOAD_SUCCESS.
						videoList.addAll(tmpList);
						pageNo++;
					}
				} else {
					if (pageNo > 1) {
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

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

	/**
	 * The notes adapter shows noteList itself, so a row it deletes stays deleted, and each load has
	 * told it; the video adapter receives the whole list on every call. It is null-checked because
	 * only the adapter matching key is created.
	 */
	private void refreshComplete() {
		isLoading = false;
		y.task().autoPost(new Runnable() {

			@Override
			public void run() {
				if (videoAdapter != null) {
					videoAdapter.updateData(videoList);
				}
				refreshView.setRefreshing(false);
			}
		});
	}

	/**
	 * Message codes for the handler; only the first three end in refreshComplete.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_ERROR = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int GET_SINGLENOTE_SUCCESS = 4;
	/**
	 * Built at field init, so it is bound to the looper of the thread that constructs the
	 * fragment, and network callbacks reach the list through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A single-row reply only redraws that row and returns early, so it leaves isLoading
			// and the refresh spinner untouched.
			if (msg.what == GET_SINGLENOTE_SUCCESS) {
				Object obj = msg.obj;
				int position = msg.arg1;
				// The runtime type of msg.obj picks the adapter, since findNote and findVideo
				// share one message code.
				if (obj instanceof CircleNotes) {
					CircleNotes note = (CircleNotes) obj;
					if (note != null) {
						notesAdapter.refreshSingleRow(lvContent, note, position);
					}
				} else if (obj instanceof Video) {
					Video video = (Video) obj;
					if (video != null) {
						videoAdapter.refreshSingleRow(lvContent, video, position);
					}
				}
				return;
			}
			// The view state comes from the list that key selects: rows show the content, an empty
			// list shows the no-data state.
			try {
				switch (msg.what) {
				case LOAD_SUCCESS:
					switch (key) {
					case R.string.my_collect_tv_common:
						if (noteList != null && noteList.size() > 0) {
							NoteItemFragment.this.showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
						} else {
							NoteItemFragment.this.showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
						}
						break;
					case R.string.my_collect_tv_video:
						if (videoList != null && videoList.size() > 0) {
							NoteItemFragment.this.showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
						} else {
							NoteItemFragment.this.showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
						}
						break;
					default:
						break;
					}
					break;
				case LOAD_ERROR:
					NoteItemFragment.this.showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
					break;
				case NETWORK_ERROR:
					NoteItemFragment.this.showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			} finally {
				// Runs even when showLoading throws, so isLoading is always reset and the next
				// scroll or refresh can load again.
				NoteItemFragment.this.refreshComplete();
			}
		}
	};
}
