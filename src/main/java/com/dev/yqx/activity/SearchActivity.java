/*
 * Runs a keyword search whose target depends on the "searchTag" extra: videos, teachers, or both.
 * Result rows are appended page by page into itemList, which is shared by the callbacks. Typing a
 * query and pressing Enter, pulling to refresh, or idling at the list bottom all funnel into
 * loadData. Each network callback posts a message to handler, which picks the status view and
 * always ends in refreshComplete. refreshComplete hands itemList to the adapter and clears
 * isLoading.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.SearchAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.http.FindRequest;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.override.ClearEditText;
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
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

    /**
     * 加载成功
     */
    private static final int LOAD_SUCCESS = 1;
    /**
     * 加载异常
     */
    private static final int LOAD_ERROR = 2;
    /**
     * 网络异常
     */
    private static final int NETWORK_ERROR = 3;
    /**
     * Pull-to-refresh container; initView also stores the same view as mContent.
     */
    private SwipeRefreshLayout refreshView;
    /**
     * 搜索框
     */
    private ClearEditText etSearch;
    /**
     * 加载状态回调
     */
    private LoadCallback<Object> loadCallback;
    /**
     * 内容列表
     */
    private ListView lvContent;
    /**
     * 列表适配器
     */
    private SearchAdapter searchAdapter;
    /**
     * 列表最后一个索引
     */
    private int visibleLastIndex = 0;
    /**
     * 是否没有更多数据
     */
    private boolean isNotMoreData = false;
    /**
     * 是否正在加载数据
     */
    private boolean isLoading = false;
    /**
     * 数据列表
     */
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    /**
     * 请求页视频码
     */
    private int vPageNo = 1;
    /**
     * 请求页数大小
     */
    private int vPageSize = 10;
    /**
     * 请求页老师码
     */
    private int tPageNo = 1;
    /**
     * 请求页数大小
     */
    private int tPageSize = 10;
    
    /**
     * Default video type, replaced by a non-empty "videoType" extra in initData; videoSubType
     * below takes any non-null extra, even an empty one.
     */
    String videoType = "A";
    String videoSubType = "";
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes the screen directly and returns false instead of deferring to the base
    	// handling.
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			// Hides the keyboard while etSearch's window token is still valid, before the activity
			// finishes.
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
			SearchActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //初始化视图
        initView();
        //初始化数据
        initData();
        //初始化监听器
        initListener();
    }

    @Override
    protected void initView() {
    	mTitleView = (TopTitleView) findViewById(R.id.search_title);
		mTitleView.setTitle(getString(R.string.search));
		mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
		mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
		mTitleView.setImgLeft(R.drawable.back);
    	mErrorHintView = (ErrorHintView) findViewById(R.id.search_hint);
    	mContent = findViewById(R.id.search_refresh);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.search_refresh);
        etSearch = (ClearEditText) findViewById(R.id.search_et);
        // Only the two known tags change the hint; any other tag keeps the layout's own hint.
        if("allVideo".equals(getIntent().getStringExtra("searchTag"))){
        	etSearch.setHint("视频搜索");
        } else if("allStudent".equals(getIntent().getStringExtra("searchTag"))){
        	etSearch.setHint(getString(R.string.search_hint));
        }
        lvContent = (ListView) findViewById(R.id.search_list);
    }

    @Override
    protected void initData() {
    	if(!TextUtils.isEmpty(getIntent().getStringExtra("videoType"))) {
    		videoType = getIntent().getStringExtra("videoType");
    	}
    	if(getIntent().getStringExtra("videoSubType") != null){
	    	videoSubType = getIntent().getStringExtra("videoSubType");
    	}
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	// The adapter starts on its own empty list; rows in itemList reach it only through
    	// updateData in refreshComplete.
    	searchAdapter = new SearchAdapter(this, list);
        lvContent.setAdapter(searchAdapter);
        
        // Both onStarted and onLoading reset paging and reload, so either one restarts the search
        // from the first page.
        loadCallback = new LoadCallback<Object>(){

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
				clearData();
				loadData();
			}

			@Override
			public void onLoading() {
				clearData();
				loadData();
			}
        };
    }

    @Override
    protected void initListener() {
    	mTitleView.getImgLeft().setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// A blank query is rejected with a toast, and returning true consumes the editor
            	// action.
            	if(TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                	ToastUtil.showMessageForCenterShort("输入内容不能为空");
                	return true;
                } else {
                	switch (actionId) {
					// Enter on a hardware keyboard reports IME_NULL. Other editor actions start no
					// search.
					case EditorInfo.IME_NULL:
						showLoading(STATUS_VIEW_LOADING, loadCallback);
						break;
					}
                }
                return false;
            }
        });
        
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	@SuppressWarnings("unchecked")
				Map<String, Object> data = itemList.get(position);
            	// String.valueOf turns a null value into "null", which is not empty, so a present
            	// key with a null value still takes this branch.
            	if(data.containsKey("videoId") && !TextUtils.isEmpty(String.valueOf(data.get("videoId")))) {
            		String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL;
            		url += "?noteId=" + data.get("noteId") + "&noteType=" + "V";
            		// The user id is appended to the note-detail URL for any client status other
            		// than STATUS_LOGIN_FALSE. Here intent is the inherited field, while the
            		// teacher branch uses a local one.
            		if(CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE){
            			url+="&userId=" + CacheBean.getClient().getUserId();
            		}
            		intent = new Intent(SearchActivity.this, ViewWebActivity.class);
            		intent.putExtra("title", getString(R.string.view_web_tv_title));
            		intent.putExtra("loadUrl", url);
            		startActivity(intent);
            	} else if(data.containsKey("userId") && !TextUtils.isEmpty(String.valueOf(data.get("userId")))) {
            		Intent intent = new Intent();
	            	intent.setClass(SearchActivity.this, MyDetailActivity.class);
	            	intent.putExtra("userId", String.valueOf(data.get("userId")));
	            	intent.putExtra("target", "nearby");
	        		startActivity(intent);
            	}
            }
        });
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
        		android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// clearData sets isLoading to false, so it is set back to true afterwards.
				clearData();
				// The refresh is a load in flight, so the list end starts no second one.
				isLoading = true;
				loadData();
			}
		});
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Example: with 10 adapter rows lastIndex is 9, so the next page loads once
            	// onScroll reports a last visible index of 9. With an empty adapter both values
            	// are -1, so the test still passes.
            	int lastIndex = searchAdapter.getCount() - 1;  //数据集最后一项的索引
	            // 滚动停止且已到列表底部时加载下一页
	            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading){
	            	isLoading = true;
	            	loadData();
	            	// Jumps the selection past the last current row so the list stays at its end.
	            	view.setSelection(searchAdapter.getCount());
	            }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5 with 6 visible rows gives visibleLastIndex 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	            // getChildAt counts from the first visible child, so this is the top row only in
	            // the case checked below, where firstVisibleItem is 0.
	            View firstView = view.getChildAt(firstVisibleItem);
	            // 仅在列表位于顶部时允许下拉刷新
				if(firstVisibleItem==0 && (firstView==null||firstView.getTop()==0)){
					refreshView.setEnabled(true);
				} else {
					refreshView.setEnabled(false);
				}
			}
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
    	// An empty query still goes through refreshComplete, which stops the spinner and clears
    	// isLoading.
    	if(TextUtils.isEmpty(etSearch.getText().toString().trim())) {
        	ToastUtil.showMessageForCenterShort("输入内容不能为空");
        	refreshComplete();
        } else {
	    	if("allVideo".equals(getIntent().getStringExtra("searchTag"))){
	    		searchVideo();
	    	} else if("allStudent".equals(getIntent().getStringExtra("searchTag"))){
	    		searchTeachers();
	    	} else {
	    		// With no recognised tag, both searches run and each posts its own message, so the
	    		// handler runs once per search.
	    		searchVideo();
	        	searchTeachers();
	    	}
        }
    }
    
    /**
     * 清除数据
     */
    private void clearData(){
    	// Only the backing list is emptied; the adapter keeps its old rows until the next
    	// refreshComplete.
    	if(itemList != null && itemList.size() > 0){
    		itemList.clear();
    	}
    	vPageNo = 1;
    	tPageNo = 1;
		visibleLastIndex = 0;
	    isNotMoreData = false;
	    isLoading = false;
    }
    
    private void searchVideo(){
    	VideoRequest search = VideoRequest.search();
		// The keyword is sent untrimmed; trimming is used only for the blank check.
		search.setKeyWord(etSearch.getText().toString());
    	search.setVideoType(videoType);
    	search.setVideoSubType(videoSubType);
        search.setPageNo(vPageNo);
        search.setPageSize(vPageSize);
    	HttpUtil.post(search, new DataCallback<Map<String, Object>>() {
    		
    		@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
    			// The page number advances only when a page returns rows. Example: a full first
    			// page moves vPageNo from 1 to 2.
    			if(result.containsKey("data")){
    				List<Map<String, Object>> tmpList = (List<Map<String, Object>>) result.get("data");
    				if(tmpList != null && tmpList.size() > 0){
    					for (Map<String, Object> v : tmpList) {
    						itemList.add(v);
						}
    					vPageNo++;
    				}
    			} else if (vPageNo - 1 > 0) {
    				isNotMoreData = true;
    				ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
    			}
				// Success is reported even when nothing was added, so the handler can choose
				// between the content and no-data views.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}
    		
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				if(ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
    }
    
    private void searchTeachers(){
    	FindRequest searchTeachers = FindRequest.searchTeachers();
		searchTeachers.setKeyword(etSearch.getText().toString());
		// Teacher results are ranked against the cached location of the client.
		searchTeachers.setLatitude(CacheBean.getClient().getLocLatitude());
		searchTeachers.setLongitude(CacheBean.getClient().getLocLongitude());
		searchTeachers.setPageNo(tPageNo);
		searchTeachers.setPageSize(tPageSize);
        HttpUtil.post(searchTeachers, new DataCallback<Map<String, Object>>() {
    		
    		@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
    			if(result.containsKey("data")){
    				List<Map<String, Object>> tmpList = (List<Map<String, Object>>) result.get("data");
    				if(tmpList != null && tmpList.size() > 0){
    					for (Map<String, Object> v : tmpList) {
    						itemList.add(v);
						}
    					tPageNo++;
    				}
    			} else if (tPageNo - 1 > 0) {
    				ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
    			}
				// Reports success the same way as the video search, whether or not rows were
				// added.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}
    		
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Network failures get their own status view; every other exception falls to the
				// generic load-error view.
				if(ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
    }
    
    /**
     * 加载成功
     */
    private void loadSuccess(){
    	y.task().autoPost(new Runnable(){

			@Override
			public void run() {
				// Whatever the outcome, the content is shown whenever itemList holds rows. Only an
				// empty list falls through to the outcome's own state.
				if(null != itemList && itemList.size() > 0) {
			    	showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
			    } else {
			    	showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
			    }
			}
    		
    	});
    }
    
    /**
     * 加载异常
     */
    private void dataError(){
    	y.task().autoPost(new Runnable(){

			@Override
			public void run() {
				// As in loadSuccess, existing rows keep the content visible; the error view
				// appears only when nothing has loaded.
				if(itemList != null && itemList.size() > 0) {
			    	showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
			    } else {
			    	showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
			    }
			}
    		
    	});
    }
    
    /**
     * 网络异常
     */
    private void netError(){
    	y.task().autoPost(new Runnable(){

			@Override
			public void run() {
				// Same rule for network failures: the error view is shown only while itemList is
				// empty.
				if(itemList != null && itemList.size() > 0) {
			    	showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
			    } else {
			    	showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
			    }
			}
    	});
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * messages from the network callbacks are handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
				switch (msg.what) {
				case LOAD_SUCCESS:
					loadSuccess();
					break;
				case LOAD_ERROR:
					dataError();
					break;
				case NETWORK_ERROR:
					netError();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			} finally {
				// Running this in finally means the spinner stops and isLoading clears even when
				// the chosen branch throws.
				refreshComplete();
			}
        }
    };

    /**
     * 刷新完成
     */
    private void refreshComplete(){
        // Cleared at once, not in the posted runnable, so the next scroll to the bottom can start
        // a load without waiting for the UI update.
        isLoading = false;
        y.task().autoPost(new Runnable(){

			@Override
			public void run() {
				// Pushes the accumulated itemList into the adapter, so the list shows the rows
				// that item clicks index.
				if(searchAdapter != null){
					searchAdapter.updateData(itemList);
				}
				refreshView.setRefreshing(false);
			}
        	
        });
    }
}
