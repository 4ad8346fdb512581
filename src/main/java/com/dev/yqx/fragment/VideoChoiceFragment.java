/*
 * Shows a pull-to-refresh, page-by-page list of videos under an ad slideshow header, and opens a
 * web page for a tapped video. onActivityCreated runs initView, initData and initListener in that
 * order; initData builds the adapter over videoList and starts the first load, and getVideoList
 * appends each page to that list. Network callbacks never touch views directly: they post a
 * message to handler, which picks the load status, clears isLoading and refreshes the adapter.
 * refreshSingleNote refetches one video and has handler redraw only its row.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.adapter.VideoChoiceAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.Video;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.NoticRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.override.SlideShowView;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 补充说明:视频精选
 */
public class VideoChoiceFragment extends BaseV4Fragment implements View.OnClickListener{

	/**广告界面编码*/
	private static final String AD_GUI_CODE = "U00201";
	/**广告位置ID*/
	private static final String AD_LOCATION_ID = "A0020101";
	
	/**
	 * About listview adapter data operate
	 * */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_ERROR = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int GET_SINGLENOTE_SUCCESS = 4;
	
	/**
	 * Shared object handed out by getInstance and cleared by releaseInstance.
	 */
	private static VideoChoiceFragment instance;
	
	private SlideShowView adView;
	private SwipeRefreshLayout refreshView;
	private ListView lvContent;
	
	private VideoChoiceAdapter choiceAdapter;
	/**
	 * Passed to every showLoading call; its onStarted and onLoading callbacks restart the list
	 * from page one.
	 */
	private org.pridetra.common.Callback.LoadCallback<Object> loadCallback;
	
	//滑动到listview底部标志符
	private int visibleLastIndex = 0;
	//是否到底,没有更多数据
	private boolean isNotMoreData = false;
	//是否正在加载数据
	private boolean isLoading = false;
	
	//listview整体数据
	private List<Video> videoList = new ArrayList<Video>();
	/**
	 * Next page to request; clearData resets it to 1 and each non-empty page advances it by one.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	
    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks post here
     * instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public synchronized void handleMessage(Message msg) {
            
            // A single-row update returns before the try, so it skips the finally block and leaves
            // isLoading and the refresh spinner as they are.
            if (msg.what == GET_SINGLENOTE_SUCCESS) {//读取数据成功
                
            	Object obj = msg.obj;
            	int position = msg.arg1;
            	Video video;
            	if (obj instanceof Video && (video = (Video) obj) != null) {
            		
            		choiceAdapter.refreshSingleRow(lvContent, video, position);
            	}
                return;
            } else {
            
                try {
                    
                    switch (msg.what) {
                    
                    case LOAD_SUCCESS:
                        
                        // An empty list after a load selects the base class no-data status instead
                        // of the success one.
                        if (videoList != null && videoList.size() > 0) {
                            
                        	showLoading(LOAD_SUCCESS, loadCallback);
                        } else {
                            
                        	showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                        }
                        
                        break;
                    case LOAD_ERROR:

                    	showLoading(NETWORK_ERROR, loadCallback);
                        break;

                    case NETWORK_ERROR:
                    
                    	showLoading(LOAD_ERROR, loadCallback);
                        break;
                    }
                } catch (Exception e) {
                	Log.e(e.getMessage(), e);
                } finally {
                	
                    // Clearing isLoading here, after any outcome, lets the scroll listener request
                    // the next page again; autoPost then refreshes the adapter and stops the
                    // pull-to-refresh spinner.
                    isLoading = false;
                    y.task().autoPost(new Runnable() {
                    	
                        @Override
                        public void run() {
                        	if (choiceAdapter != null) {
                        		
                        		choiceAdapter.notifyDataSetChanged();
                        	}
                        	refreshView.setRefreshing(false);
                        }
                    });
                }
            }
        }
    };
	
	/**
	 * The app gets this fragment through getInstance, so every caller shares one object until
	 * releaseInstance; the system restores it after a restart through this constructor.
	 */
	public VideoChoiceFragment() {
	}
	//获取VideoChoiceFragment的唯一对象
	public static synchronized VideoChoiceFragment getInstance() {

		// Lazily creates the single shared fragment; synchronized so two callers cannot each
		// create one.
		if (instance == null) {
			
			 instance = new VideoChoiceFragment();
		}
		return instance;
	}
	//释放VideoChoiceFragment的唯一对象
	public static void releaseInstance() {

		instance = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_video_view_choice, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		initData();
		initListener();
	}
	@Override
	public void onClick(View v) {
		
		v.getId();
	}
	@Override
	protected void initView() {
		
		mErrorHintView = (ErrorHintView) getView().findViewById(R.id.video_choice_hint);
		mContent = getView().findViewById(R.id.video_view_choice);
		
		// The ad view is inflated from its own layout with no parent, since it is placed in the
		// list as a header rather than in this fragment's layout.
		adView = (SlideShowView) LayoutInflater.from(getContext()).inflate(R.layout.public_ad_view, null).findViewById(R.id.public_view_adv);
		
		// Same view id as mContent, here cast to the swipe container.
		refreshView = (SwipeRefreshLayout) getView().findViewById(R.id.video_view_choice);
		lvContent = (ListView) getView().findViewById(R.id.video_list_content);
		// Adding the header here, before initData calls setAdapter, keeps the order older platform
		// versions require for list headers.
		lvContent.addHeaderView(adView);
	}
	@Override
	protected void initData() {
		
		// Configures the ad request before getAd reinitialises the slideshow.
		NoticRequest noticRequest = NoticRequest.getAdv();
		noticRequest.setGuiCode(AD_GUI_CODE);
		noticRequest.setLocationId(AD_LOCATION_ID);
		adView.setRequest(noticRequest);

		choiceAdapter = new VideoChoiceAdapter(getActivity(), videoList);
		lvContent.setAdapter(choiceAdapter);
		
		loadCallback = new org.pridetra.common.Callback.LoadCallback<Object>() {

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
			public void onCancelled(org.pridetra.common.Callback.CancelledException cex) {
				Log.e(cex.getMessage());
			}

			// Each of onStarted and onLoading clears the list and paging state and then requests
			// page one.
			@Override
			public void onStarted() {
				
				//刷新列表、加载新数据
				clearData();
				loadData();
			}

			@Override
			public void onLoading() {
				
				//刷新列表、加载新数据
				clearData();
				loadData();
			}
		};
		//广告控件
		getAd();
		//进行网络加载获取数据
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}
	@Override
	protected void initListener() {
		// SwipeRefreshLayout设置加载进度条颜色（可设置一个Int数组）
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // 设置下拉刷新监听器
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //刷新列表、加载新数据
                clearData();
                // Pull-to-refresh discards loaded pages and restarts at page one; unlike the
                // scroll path it does not set isLoading.
                loadData();
            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Indexed by the row id the adapter reports rather than by position, which also
				// counts the ad header at position 0.
				Video videos = videoList.get((int)id);
				
				String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL +
						"?noteId=" + videos.getNoteId() + "&noteType=V";
				// userId is appended only for a nonzero client status; the URL ends
				// "?noteId=<id>&noteType=V", plus "&userId=<id>" when that applies.
				if (CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE) {
					
					url += "&userId=" + CacheBean.getClient().getUserId();
				}

				intent = new Intent(getActivity(), ViewWebActivity.class);
				intent.putExtra("title", getString(R.string.view_web_tv_title));
				intent.putExtra("loadUrl", url);
				//记录noteId、position，以便于API请求之用
				intent.putExtra("noteId", videos.getNoteId());
				intent.putExtra("videoId", videos.getVideoId());
				// noteId, videoId and position match the parameters that refreshSingleNote takes
				// to redraw one row.
				intent.putExtra("position", (int)id);
				// Started through the activity, so the result arrives in the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 1003);
			}
		});
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Example: with 10 videos lastIndex is 9; the header makes the list 11 rows, so
				// when rows 5 through 10 are visible visibleLastIndex is 10 and a load starts once
				// scrolling stops.
				int lastIndex = choiceAdapter.getCount() -1;//最后一项数据索引 
				if(scrollState == SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex) {
				    
					if (!isNotMoreData 
							&& !isLoading) {//没有到达尾部、并且当前没有数据在加载中
						
						// Set before loadData so further idle events at the bottom are ignored
						// until handler clears it.
						isLoading = true;
						
						loadData();
					    //listView直接显示到新加入的数据
					    view.setSelection(choiceAdapter.getCount());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Index of the last visible row, counting the header; read by
				// onScrollStateChanged.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1; 
				
				//listview双向布局下，滚动到最顶端时，刷新列表无边界无阻碍
				View firstView = view.getChildAt(firstVisibleItem);
		        // Pull-to-refresh is enabled only while the list sits at its very top, so dragging
		        // down mid-list scrolls the list instead of triggering a refresh.
		        if(firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))  
		            refreshView.setEnabled(true);  
		        else  
		        	refreshView.setEnabled(false);  
			}
		});
	}
	/**
	 * 请求网络加载数据
	 * */
	private void loadData() {
		
		getVideoList();
	}
	/**
	 * 刷新列表、加载新数据
	 * */
	private void clearData() {
		
		// Clears in place rather than replacing videoList, which is the object passed to the
		// adapter.
		if (videoList != null && videoList.size() > 0) {
			
			videoList.clear();
		}
		
		// isNotMoreData and pageNo go back to their starting values so paging begins again.
		isNotMoreData = false;
		pageNo = 1;
	}

	/**
	 * 获取视频精选列表数据
	 * */
	@SuppressWarnings("unchecked")
	private void getVideoList() {
		
		// Requests page pageNo of size pageSize; the response is handled in the callback and
		// reported to handler.
		VideoRequest list = VideoRequest.list();
		list.setVideoType("E");
		list.setPageNo(pageNo);
		list.setPageSize(pageSize);
		HttpUtil.post(list, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				
				// Example: after page 1 returned rows, pageNo is 2; a response without data then
				// sets isNotMoreData, which stops further scroll loads until clearData. On page 1
				// a missing key only leaves the list empty.
				if (result.containsKey("data")) {
					
					List<Video> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), Video.class);
					if (tmpList != null && tmpList.size() > 0) {
						
						videoList.addAll(tmpList);
						// An empty page leaves pageNo and isNotMoreData unchanged, so the same
						// page is asked for on the next scroll.
						pageNo ++;
					}
				} else if (pageNo - 1 > 0) {
					
					isNotMoreData = true;
					ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
				}
				// Sent on every successful response, with or without new rows, so the status view
				// and isLoading are updated either way.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				Log.e(ex.getMessage(), ex);
				// Both error kinds go to handler, which also clears isLoading in its finally
				// block.
				if (ex instanceof NetWorkErrorException) {
					
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	/**
	 * 广告控件
	 * */
	private void getAd() {

		// Runs on y.task(); old bitmaps are released before init rebuilds the slideshow.
		y.task().post(new Runnable() {
			
			@Override
			public void run() {
				
				adView.destroyBitmaps();
				adView.init();
			}
		});
	}
	/**
	 * 刷新数据
	 * */
	public void refreshSingleNote(String noteId, String videoId, int position) {
		
		// Returns without a request when either id is null or empty.
		if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(noteId)) return;

		VideoRequest videoRequest = VideoRequest.findVideo();
		videoRequest.setNoteType("V");
		videoRequest.setNoteId(noteId);
		videoRequest.setVideoId(videoId);
		HttpUtil.post(videoRequest, new org.pridetra.common.Callback.DataCallback<Map<String,Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				
				Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
				
				// The fetched video and the caller's position ride in the message, so handler can
				// redraw that single row.
				Video video = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), Video.class);
				msg.obj = video;
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
	}
}
