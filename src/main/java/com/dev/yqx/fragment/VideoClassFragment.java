/*
 * Loads the list of video categories into a grid and opens a category screen when a cell is
 * tapped. onActivityCreated runs initView, initData and initListener in order; initData binds the
 * adapter to typesList and starts loading through showLoading and loadCallback. loadData posts the
 * types request, and its callbacks report to handler by message, which picks the load status and
 * refreshes the adapter. There is no paging: each reload clears typesList and fetches the whole
 * list again.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.activity.VideoClassActivity;
import com.dev.yqx.adapter.VideoClassAdapter;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.entity.VideoTypes;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 补充说明:视频分类
 */
public class VideoClassFragment extends BaseV4Fragment implements View.OnClickListener{

	/**
	 * About listview adapter data operate
	 * */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_ERROR = 2;
	private static final int NETWORK_ERROR = 3;
	
	/**
	 * Shared object handed out by getInstance and cleared by releaseInstance.
	 */
	private static VideoClassFragment instance;
	
	private GridView gvContent;
	
	private VideoClassAdapter classAdapter;
	private org.pridetra.common.Callback.LoadCallback<Object> loadCallback;
	
	//listview整体数据
	private List<VideoTypes> typesList = new ArrayList<VideoTypes>();
	
    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks post here
     * rather than touching views.
     */
    private Handler handler = new Handler() {
        
        @Override
        public synchronized void handleMessage(Message msg) {
            
        	try { 
        		
        		switch (msg.what) {
        		
        		case LOAD_SUCCESS:
        			
        			// An empty list after a load selects the base class no-data status instead of
        			// the success one.
        			if (typesList != null && typesList.size() > 0) {
        				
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
        		
        		// Runs after every message, even when showLoading throws, so the grid is redrawn
        		// with whatever typesList holds.
        		y.task().autoPost(new Runnable() {
        			
        			@Override
        			public void run() {
        				if (classAdapter != null) {
        					
        					classAdapter.notifyDataSetChanged();
        				}
        			}
        		});
        	}
        }
    };
	
	/**
	 * The app gets this fragment through getInstance, so callers share one object until
	 * releaseInstance; the system restores it after a restart through this constructor.
	 */
	public VideoClassFragment() {
	}
	//获取VideoClassFragment的唯一对象
	public static synchronized VideoClassFragment getInstance() {

		// Lazily creates the single shared fragment; synchronized so two callers cannot each
		// create one.
		if (instance == null) {
			
			 instance = new VideoClassFragment();
		}
		return instance;
	}
	//释放VideoClassFragment的唯一对象
	public static void releaseInstance() {

		instance = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_video_view_class, container, false);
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
		
		mErrorHintView = (ErrorHintView) getView().findViewById(R.id.video_class_hint);
		mContent = getView().findViewById(R.id.video_view_class_content);
		
		gvContent = (GridView) getView().findViewById(R.id.video_gview_content);
		
	}
	@Override
	protected void initData() {
		
		classAdapter = new VideoClassAdapter(getActivity(), typesList);
		gvContent.setAdapter(classAdapter);

		// onStarted and onLoading both clear typesList and request the full list again.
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
		//进行网络加载获取数据
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}
	@Override
	protected void initListener() {
		
		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				intent = new Intent();
				// The cell's VideoTypes goes under its simple class name as key; the cast throws
				// ClassCastException if that class is not Serializable.
				intent.putExtra(VideoTypes.class.getSimpleName(), (Serializable) typesList.get(position));
				intent.setClass(getActivity(), VideoClassActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 请求网络加载数据
	 * */
	@SuppressWarnings("unchecked")
	private void loadData() {
		
		VideoRequest getTypes = VideoRequest.getTypes();
		HttpUtil.post(getTypes, new org.pridetra.common.Callback.DataCallback<Map<String,Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				
				if (result.containsKey("data")) {
					
					// Rows are appended to typesList; a present but empty data list only shows the
					// no-more-data toast, and a response without data adds nothing.
					List<VideoTypes> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), VideoTypes.class);
					if (tmpList != null && tmpList.size() > 0) {
						
						typesList.addAll(tmpList);
					} else {
						
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Sent on every successful response so the status view updates even when nothing
				// was added.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Network failures and other errors map to separate messages for handler.
				if (ex instanceof NetWorkErrorException) {
					
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	/**
	 * 刷新列表、加载新数据
	 * */
	private void clearData() {
		
		// Clears in place rather than replacing typesList, which is the object passed to the
		// adapter.
		if (typesList != null && typesList.size() > 0) {
			
			typesList.clear();
		}
	}
}
