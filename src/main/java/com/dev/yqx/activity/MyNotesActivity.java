/*
 * Shows a paged list of posts for one user, filtered by a "flag" intent extra that defaults to
 * "M". The user is read from the "userId" extra, falling back to the logged-in user. pageNo is the
 * next page to fetch: loadData asks for it, a non-empty reply appends to noteList and advances it,
 * and clearData empties the list and resets it to 1. Loads are started from the status view's
 * loadCallback, by pull-to-refresh, or by scrolling idle onto the last row. Every reply goes to
 * `handler`, which switches the status view, refreshes the adapter and stops the refresh spinner.
 * A post edited on a screen returned with request code 1001 is re-fetched and redrawn in its own
 * row.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.adapter.NotesAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.utils.HttpUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 我的帖子
 */
public class MyNotesActivity extends BaseActivity {
	private String userId;
	private NotesAdapter notesAdapter;
	/**
	 * Passed to each showLoading call; its onStarted and onLoading hooks restart from page 1.
	 */
	private org.pridetra.common.Callback.LoadCallback<Object> loadCallback;
	private SwipeRefreshLayout refreshView;
	/**
	 * Written by onScroll and read in onScrollStateChanged to tell whether the last row is
	 * visible.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set once a later page comes back without "data"; it blocks scroll paging until clearData
	 * resets it.
	 */
	private boolean isNotMoreData = false;
	/**
	 * Guards only the scroll-triggered load against repeats. The handler's finally block clears it
	 * after any list result.
	 */
	private boolean isLoading = false;
	private List<CircleNotes> noteList = new ArrayList<CircleNotes>();
	/**
	 * Next page to request; it starts at 1 and is advanced only by a non-empty reply.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private ListView lvContent;
	private	String flag = "M";//不传值，先赋值flag=M
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_ERROR = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int GET_SINGLENOTE_SUCCESS = 4;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_notes);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		
		mTitleView = (TopTitleView) findViewById(R.id.my_notes_main_title);
		mTitleView.setTitle(getString(R.string.my_tv_menu_post));
		mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
		mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
		mTitleView.setImgLeft(R.drawable.back);
		mErrorHintView = (ErrorHintView) findViewById(R.id.my_notes_main_hint);
		mContent = findViewById(R.id.my_notes_lyt);
		lvContent = (ListView) findViewById(R.id.my_notes_refresh_view);
		// Uses the same view id as mContent, so the status view and the swipe layout are one view.
		refreshView = (SwipeRefreshLayout) findViewById(R.id.my_notes_lyt);
	}

	@Override
	protected void initData() {
		
		// An empty or missing extra keeps the default "M".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))){
			flag = getIntent().getStringExtra("flag");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("userId"))){
			userId = getIntent().getStringExtra("userId");
			// The title switches only when the given id differs from the logged-in user's.
			if (!userId.equals(UserInfo.getInstance().getUserId())) {
				mTitleView.setTitle("TA的帖子");
			}
		}else {
			userId = UserInfo.getInstance().getUserId();
		}
		
		notesAdapter = new NotesAdapter(this, noteList);
		lvContent.setAdapter(notesAdapter);
		loadCallback = new org.pridetra.common.Callback.LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onStarted() {
				clearData();
				loadData();
			}

			@Override
			public void onLoading() {
				clearData();
				loadData();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onCancelled(org.pridetra.common.Callback.CancelledException cex) {
				Log.e(cex.getMessage());
			}
		};
		showLoading(STATUS_VIEW_LOADING, loadCallback);
		
	}

	@Override
	protected void initListener() {
		
		mTitleView.getImgLeft().setOnClickListener(this);
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearData();
				loadData();
			}
		});
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// With 10 rows lastIndex is 9, so once visibleLastIndex reaches 9 and
						// scrolling stops, the next page is requested.
						int lastIndex = notesAdapter.getCount() - 1;
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex) {
							if (!isNotMoreData && !isLoading) {
								isLoading = true;
								loadData();
								// Selecting the index one past the last row keeps the list
								// scrolled to its end while the page loads.
								view.setSelection(notesAdapter.getCount());
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// For example, first visible row 5 with 6 rows showing gives 5 + 6 - 1 =
						// 10.
						visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
						View firstView = view.getChildAt(firstVisibleItem);
						// Pull-to-refresh is on only at the very top, so a downward drag mid-list
						// scrolls instead of refreshing.
						if ((firstVisibleItem == 0) && (firstView == null || firstView.getTop() == 0)) {
							refreshView.setEnabled(true);
						} else {
							refreshView.setEnabled(false);
						}
					}
		});
	}
	/**
	 * 从远程服务器分页获取数据
	 * 
	 * @param pNo
	 * @param pSize
	 */
	private void getNotes(final int pNo, int pSize) {

		UserRequest noteRequest = UserRequest.getNotes();
		noteRequest.setUserId(userId);
		noteRequest.setFlag(flag);
		noteRequest.setPageSize(pSize);
		noteRequest.setPageNo(pNo);
		HttpUtil.post(noteRequest, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				// An answer for another page than the one now due (a refresh came first) is dropped.
				if (pNo != pageNo)
					return;
				if (result.containsKey("data")) {
					List<CircleNotes> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), CircleNotes.class);
					// An empty list leaves pageNo unchanged and does not set isNotMoreData; only a
					// reply missing "data" marks the end.
					if (tmpList != null && tmpList.size() > 0) {
						noteList.addAll(tmpList);
						pageNo++;
					}
				} else // 没有数据
				{
					// On page 1 no toast is shown; the handler then sees an empty list and shows
					// the no-data view.
					if (pageNo > 1) {
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Sent even when nothing was added, so the status view and spinner are always
				// updated.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				// Network failures get their own status view; any other error shows the general
				// load-error view.
				if (ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	private void loadData() {
		getNotes(pageNo, pageSize);
	}
	private void clearData() {

		// Cleared in place because this same list object was handed to NotesAdapter.
		if (noteList != null && noteList.size() > 0) {
			noteList.clear();
		}
		isNotMoreData = false;
		// After the reset, replies for the old page numbers no longer match pageNo and are dropped
		// in onSuccess.
		pageNo = 1;
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// The single-row reply redraws one row and skips the status and spinner handling
			// below.
			if (msg.what==GET_SINGLENOTE_SUCCESS) {//获取单个note
				CircleNotes note = (CircleNotes) msg.obj;
				int position = msg.arg1;
				if (note!=null) {
					notesAdapter.refreshSingleRow(lvContent, note, position);
				}
			}
			else {
				try {
					switch (msg.what) {
						case LOAD_ERROR:
							showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
							break;
						case NETWORK_ERROR:
							showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
							break;
						case LOAD_SUCCESS:
							if (noteList == null || noteList.size() <= 0) {// 没有帖子
								showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
							} else {// 有帖子
								showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
							}
							break;
					}
				} catch (Exception e) {
					Log.e(e.getMessage(), e);
				} finally {
					// Runs even if switching the status view throws, so scroll paging is never
					// left locked.
					isLoading = false;
					// The posted task refreshes the whole adapter and stops the pull-to-refresh
					// spinner after any list result.
					y.task().autoPost(new Runnable() {/** 加载完后取消刷新 */
						
						@Override
						public void run() {
							if (notesAdapter != null) {
								notesAdapter.notifyDataSetChanged();
							}
							refreshView.setRefreshing(false);
						}
					});
				}
			}
		};
	};
	
	/** 刷新单个note 帖子 */
	public void refreshSingleNote(String noteId,final int position) {
		// An empty id sends no request, so the row keeps its current content.
		if (!TextUtils.isEmpty(noteId)) {
			NoteRequest noteRequest = NoteRequest.findNote();
			noteRequest.setNoteType("N");
			noteRequest.setNoteId(noteId);

			HttpUtil.post(noteRequest, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {
					// The reply's "data" map becomes one post; errors in this request are only
					// logged.
					CircleNotes circleNote = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), CircleNotes.class);
					Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
					msg.obj = circleNote;
					msg.arg1 = position;
					msg.sendToTarget();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only code 1001 with RESULT_OK, a non-null "noteId" and a position other than the -1
		// default triggers a row refresh.
		if (requestCode == 1001) {

			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("noteId") != null && (-1) != data.getIntExtra("position", -1)) {
					String noteId = String.valueOf(data.getStringExtra("noteId"));
					int position = data.getIntExtra("position", -1);// 刷新单行数据
					refreshSingleNote(noteId, position);
				}
			}
			} else {
				// Every other request code goes to the base class and then to UMShareAPI for share
				// callbacks.
				super.onActivityResult(requestCode, resultCode, data);
				// 第三方分享回调
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			}
		}

}
