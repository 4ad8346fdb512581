/*
 * Shows one of four user lists, picked by the "title" extra, loaded from the server a page at a
 * time and appended to dataList. initData starts things by calling
 * showLoading(STATUS_VIEW_LOADING, loadCallback), whose onStarted and onLoading reset paging and
 * fetch a page. Pull-to-refresh and reaching the list end also call getFocusUserInfo. Each reply
 * or error posts a message to handler, which picks the status view, clears isLoading and gives
 * dataList to the adapter. isLoading, pageNo and isNotMoreData are shared by the scroll listener,
 * the refresh listener and the request callback.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.R;
import com.dev.yqx.adapter.MyAttentionAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private MyAttentionAdapter adapter;
	private SwipeRefreshLayout refreshView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private MyTopTitleLayout titleLayout;
	/**
	 * type is the flag sent with every request: "P" for both focus modes and "F" for both fans
	 * modes. It stays null if title matches none of the four.
	 */
	private String type, userId, title;
	/**
	 * The next page to request, starting at 1. It grows only when a reply carries "data".
	 */
	private int pageNo = 1;
	private int visibleLastIndex = 0; // 最后一个可见的item
	private boolean isNotMoreData = false;// 数据是否加载完毕
	private org.pridetra.common.Callback.LoadCallback<Object> loadCallback;
	/**
	 * Stops the list end from starting a second load while one is running. The handler's finally
	 * block clears it.
	 */
	private boolean isLoading = false;
	private final static int LOAD_SUCCESS = 1;
	private final static int LOAD_ERROR = 2;
	private final static int NETWORK_ERROR = 3;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// The showLoading codes are not the message codes: LOAD_ERROR (2) shows
					// STATUS_VIEW_LOAD_ERROR (3), and NETWORK_ERROR (3) STATUS_VIEW_NETWORK_ERROR (2).
					case LOAD_SUCCESS:
						if (dataList != null && dataList.size() > 0) {
							showLoading(LOAD_SUCCESS, loadCallback);
						} else {
							showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
						}
						break;
					case LOAD_ERROR:
						showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
						break;
					case NETWORK_ERROR:
						showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
						break;
				}
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			} finally {
				// Being in finally, this and the adapter refresh also run when showLoading throws,
				// so loading is never left stuck on.
				isLoading = false;
				y.task().autoPost(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.refreshAdapter(dataList);
						}
						refreshView.setRefreshing(false);
					}
				});
			}
		}

		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_attention);
		// initView must run first, because initData and initListener use the views it finds.
		initView();
		initData();
		initListener();

	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.attention_list_view);
		titleLayout = (MyTopTitleLayout) findViewById(R.id.attention_main_title);
		mErrorHintView = (ErrorHintView) findViewById(R.id.attention_view_item_hint);
		// mContent and refreshView use the same id, so the content view passed to the base class
		// is the refresh layout itself.
		mContent = findViewById(R.id.attention_main_view);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.attention_main_view);
	}

	@Override
	protected void initData() {
		Intent myIntent = getIntent();
		title = myIntent.getStringExtra("title");
		userId = myIntent.getStringExtra("userId");
		// The "my" and "TA" pairs send the same flag. They differ only in the heading and in the
		// userId extra passed in.
		if ("myfocus".equals(title)) {
			titleLayout.setTitleText("我的关注");
			type = "P";
		} else if ("myfans".equals(title)) {
			titleLayout.setTitleText("我的粉丝");
			type = "F";
		} else if ("tafocus".equals(title)) {
			titleLayout.setTitleText("TA的关注");
			type = "P";
		} else if ("tafans".equals(title)) {
			titleLayout.setTitleText("TA的粉丝");
			type = "F";
		}

		// The adapter starts empty. dataList reaches it only through refreshAdapter in the
		// handler.
		List<Map<String, Object>> list = new ArrayList<>();
		adapter = new MyAttentionAdapter(list, this);
		listView.setAdapter(adapter);

		loadCallback = new org.pridetra.common.Callback.LoadCallback<Object>() {
			@Override
			public void onSuccess(Object result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onCancelled(org.pridetra.common.Callback.CancelledException cex) {
				Log.e(cex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onStarted() {
				// Both callbacks reset paging before requesting, so each call starts again from
				// page one with an empty list.
				clearData();
				getFocusUserInfo();
			}

			@Override
			public void onLoading() {
				clearData();
				getFocusUserInfo();
			}
		};
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	/**
	 * Resets all paging state. onRefresh sets isLoading back to true right after this call.
	 */
	private void clearData() {
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		pageNo = 1;
		visibleLastIndex = 0;
		isNotMoreData = false;
		isLoading = false;
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearData();
				// The refresh is a load in flight, so the list end starts no second one.
				isLoading = true;
				getFocusUserInfo();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
				// Loads more only when scrolling stops with the last item visible. For example,
				// with 10 rows lastIndex is 9, so visibleLastIndex must reach 9.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex
						&& !isNotMoreData && !isLoading) {
					isLoading = true;
					getFocusUserInfo();
					// Scrolls to the end of the rows shown so far.
					view.setSelection(adapter.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//当前页面显示的最后一个item的索引
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// 第一个item是否是 列表的第一个视图
				View firstView = view.getChildAt(firstVisibleItem);
				// 可见列表的第一个item 是列表的第一项 and 第一个item的top 是 0
				if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
					// Allowing the swipe only at the very top keeps a downward scroll in the
					// middle of the list from triggering a refresh.
					refreshView.setEnabled(true);  // 開始下拉刷新
				} else {
					refreshView.setEnabled(false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyAttentionActivity.this, MyDetailActivity.class);
				// position indexes the rows the adapter shows, which a refresh empties in dataList
				// first. Each entry must hold a non-null "userId".
				intent.putExtra("userId", ((Map<String, Object>) parent.getItemAtPosition(position)).get("userId").toString());
				intent.putExtra("target", "nearby");
				startActivity(intent);
			}

		});

	}

	private void getFocusUserInfo() {
		// A new request is built on each call, so it reads userId, type and pageNo as they are at
		// send time. pageNo only changes in the reply.
		MyContactRequest request = MyContactRequest.findUserFocus();
		request.setUserId(userId);
		request.setFlag(type);
		request.setPageNo(String.valueOf(pageNo));
		HttpUtil.post(request, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				// Example: page 1 returns data, so pageNo becomes 2. If the page-2 reply has no
				// "data", isNotMoreData becomes true and the scroll listener loads no more. An
				// empty first page leaves the flag false, and the handler shows the no-data view.
				if (result.containsKey("data")) {
					// Appends the page. A reply without "data" keeps the list and pageNo, and after
					// the first page it marks the end and shows the toast.
					dataList.addAll((List<Map<String, Object>>) result.get("data"));
					pageNo = pageNo + 1;
				} else if (pageNo > 1) {
					isNotMoreData = true;
					ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
				}
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The error text is shown first. Then the exception type decides between the
				// network-error view and the load-error view.
				ToastUtil.showMessageForCenterShort(ex.getMessage());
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
			case R.id.my_title_image:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the activity here and returns false, instead of passing the key to
				// the default handling.
				finish();
				return false;
			default:
		}
		return super.onKeyDown(keyCode, event);
	}

}
