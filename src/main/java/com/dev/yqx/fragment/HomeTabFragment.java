/*
 * Shows one home tab: a list with an ad slide show as its header, filled first with recommended
 * items and then with pages of circle notes, with pull-to-refresh and paging on scroll. initData
 * sets up the adapter over dataList, starts the ads and shows the loading status with
 * loadCallback, whose start hooks clear the list and call getAllData. getAllData then hands off to
 * getCircleNotes, which reports through handler, and handler ends each load in refreshComplete.
 * tempList, pageNo, isNotMoreData, isLoading and topCount are shared by these steps. The "cId",
 * "guiCode" and "locationId" fragment arguments are read during setup and loading.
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
import com.dev.yqx.adapter.HomeTabAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.RecmdInfo;
import com.dev.yqx.http.MainRequest;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.NoticRequest;
import com.dev.yqx.override.SlideShowView;
import com.dev.yqx.utils.HttpUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class HomeTabFragment extends BaseV4Fragment implements OnClickListener {
	private SlideShowView adView;
	private SwipeRefreshLayout refreshView;
	private ListView lvContent;
	private HomeTabAdapter tabAdapter;
	private Callback.LoadCallback<Object> loadCallback;
	/**
	 * ListView position of the last visible row, counting the header. It reaches
	 * tabAdapter.getCount()-1 while the second-to-last data row is showing, so paging starts one
	 * row early.
	 */
	private int visibleLastIndex = 0; //最后的可视项索引
	/**
	 * Set when a later page comes back without "data". It blocks scroll paging until clearData
	 * resets it.
	 */
	private boolean isNotMoreData = false;
	/**
	 * Set before a scroll-triggered page request and cleared only in refreshComplete, so idle
	 * events during a request do not start a second one.
	 */
	private boolean isLoading=false;
	private List<Object> dataList=new ArrayList<Object>();
	// The adapter shows this same list, so a row it deletes, refreshes or inserts stays on the next page.
	private List<Object> tempList=dataList;
	
	/**
	 * pageNo starts at 1 and only goes up after a non-empty page of notes.
	 */
	private int pageNo = 1, pageSize = 10;
	private String filterStr;
	
	/**
	 * Codes 1 to 3 come from getCircleNotes. Code 4 comes from refreshSingleNote.
	 */
	private static final int LOAD_SUCCESS=1;
	private static final int LOAD_ERROR=2;
	private static final int NETWORK_ERROR=3;
	private static final int GET_SINGLENOTE_SUCCESS=4;
	/**
	 * Size of the last non-empty recommended list. A note inserted with position -1 goes at this
	 * index, just after the recommended rows.
	 */
	private int topCount;
	
	/**
	 * 新建实例
	 */
	public static HomeTabFragment newInstance() {
		HomeTabFragment newFragment = new HomeTabFragment();
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_view_tab, container, false);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("requestCode:"+requestCode+"\n"
				+ "resultCode:"+resultCode+"\n"
				+ "data:"+data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default :
			break;
		}
	}

	/**
	 * Unlike setFilterStr, this also restarts from page 1. The filter affects only the
	 * circle-notes request.
	 */
	public void refresh(String filter){
		this.filterStr=filter;
		clearData();
		showLoading();
		getAllData();
	}
	
	/**
	 * Every list change requested from a network callback arrives here. It is created with the
	 * looper of the thread that builds the fragment.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==GET_SINGLENOTE_SUCCESS){
				Object data=msg.obj;
				int position=msg.arg1;
				CircleNotes notes=(CircleNotes)data;
				if(notes!=null){
					// -1 marks a newly created note, which is inserted rather than replacing an
					// existing row.
					if(position==-1){
						tabAdapter.addData(topCount, notes);
						showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
					}else{
						tabAdapter.refreshSingleRow(lvContent, notes, position);
					}
				}
			}else{
				try {
					switch (msg.what) {
						case LOAD_SUCCESS:
							// A successful load with no rows at all, from either request, shows
							// the no-data view.
							if(tempList!=null&&tempList.size()>0){
								showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
							}else{
								showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
							}
						break;
						case LOAD_ERROR:
							showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
						break;
						case NETWORK_ERROR:
							showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
						break;
						default:
						break;
					}
				} catch (Exception e) {
					Log.e(e.getMessage(),e);
				}finally{
					// Runs even if showLoading throws, so isLoading is always released and the
					// spinner stopped.
					refreshComplete();
				}
			}
		}
	};

	@Override
	protected void initView() {
		mErrorHintView=(ErrorHintView) getView().findViewById(R.id.home_view_tab_hint);
		mContent=getView().findViewById(R.id.home_view_tab_content);
		View header=LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_view_tab_center, null);
		adView=(SlideShowView) header.findViewById(R.id.home_view_tab_adv);
		refreshView=(SwipeRefreshLayout) getView().findViewById(R.id.home_view_tab_content);
		lvContent=(ListView) getView().findViewById(R.id.home_view_tab_list);
		// The header shifts every ListView position by one relative to the adapter's data.
		lvContent.addHeaderView(adView);
	}
	
	@Override
	protected void initData() {
		// The ad request is configured from the guiCode and locationId arguments.
		NoticRequest noticRequest=NoticRequest.getAdv();
		noticRequest.setGuiCode(getArguments().getString("guiCode"));
		noticRequest.setLocationId(getArguments().getString("locationId"));
		adView.setRequest(noticRequest);
		tabAdapter=new HomeTabAdapter(getActivity(), dataList);
		lvContent.setAdapter(tabAdapter);
		// Both start hooks clear the list and reload from page 1. Nothing else in initData calls
		// getAllData.
		loadCallback=new Callback.LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {}

			@Override
			public void onFinished() {}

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
		getAd();
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	@Override
	protected void initListener() {
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, 
				android.R.color.holo_green_light);
		// Pull-to-refresh drops all rows and reloads both recommended items and page 1 of notes.
		refreshView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				clearData();
				loadData();
			}
		});
		lvContent.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastIndex = tabAdapter.getCount() - 1;    //数据集最后一项的索引
                // Example: 10 rows gives lastIndex 9; when ListView position 9 is visible, which
                // is data row 8, and the list is idle, the next page is requested.
                if (scrollState ==SCROLL_STATE_IDLE && visibleLastIndex >= lastIndex&& !isNotMoreData&&!isLoading){
                	isLoading=true;
                	getCircleNotes();
                	// With the header present, position getCount() is the last data row, so the
                	// list jumps to it.
                	lvContent.setSelection(tabAdapter.getCount());
                }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex =firstVisibleItem + visibleItemCount - 1;
				// getChildAt takes a child index, not an adapter position. It is only examined
				// when firstVisibleItem is 0, where the two match.
				View firstView=view.getChildAt(firstVisibleItem);
				// Swipe refresh is enabled only when the list is scrolled fully to the top, so
				// pulling down mid-list just scrolls.
				if(firstVisibleItem==0&&(firstView==null||firstView.getTop() == 0)){
					refreshView.setEnabled(true);
				}else{
					refreshView.setEnabled(false);
				}
			}
		});
		
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the header row, so the adapter's id is used as the index into
				// dataList. Rows that are not RecmdInfo do nothing on click.
				Object obj=dataList.get((int) id);
				if(obj instanceof RecmdInfo){
					RecmdInfo r=(RecmdInfo) dataList.get((int)id);
					intent=new Intent(getActivity(),ViewWebActivity.class);
					String url;
					// With flag "L" the target is a page address, opened with the item's own
					// title. For any other flag the target is a note id. Example: flag "N", target
					// "42" gives REQUEST_SERVER_URL + REQUEST_NOTE_DETAIL +
					// "?noteId=42&noteType=N".
					if("L".equals(r.getRecmdFlag())){
						intent.putExtra("title", r.getTitle());
						intent.putExtra("loadUrl", r.getTarget());
					}else{
						url=AppConstant.REQUEST_SERVER_URL+NoteRequest.REQUEST_NOTE_DETAIL+"?noteId="+r.getTarget()+"&noteType="+r.getRecmdFlag();
						// The userId is added only when loadStatus() is not STATUS_LOGIN_FALSE.
						if(loadStatus()!=BaseVFragment.STATUS_LOGIN_FALSE){
							url+="&userId="+CacheBean.getClient().getUserId();
						}
						intent.putExtra("title", getString(R.string.view_web_tv_title));
						intent.putExtra("loadUrl", url);
					}
					startActivity(intent);
				}
			}
		});
	}
	
	private void loadData(){
		getAllData();
	}
	
	/**
	 * Because tempList is the adapter's list, clearing it empties the display. The adapter is
	 * notified only when rows were removed, but paging state is reset every time.
	 */
	private void clearData() {
		if(tempList!=null&&tempList.size()>0){
			tempList.clear();
			tabAdapter.notifyDataSetChanged();
		}
		isNotMoreData=false;
		pageNo=1;
	}
	
	/**获取首页数据*/
	private void getAllData(){
		MainRequest getRecmdInfo=MainRequest.getRecmdInfo();
		getRecmdInfo.clearParams();
		getRecmdInfo.setcId(getArguments().getString("cId"));
		HttpUtil.post(getRecmdInfo, new Callback.DataCallback<Map<String,Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Recommended items are always appended before any notes, and topCount records how
				// many there are.
				if(result.containsKey("data")){
					List<RecmdInfo> tmpList=JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), RecmdInfo.class);
					if(tmpList!=null&&tmpList.size()>0){
						topCount=tmpList.size();
						tempList.addAll(tmpList);
						tabAdapter.notifyDataSetChanged();
					}
				}
				getCircleNotes();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Notes still load after a failed recommended request, so one failure does not
				// leave the tab empty.
				getCircleNotes();
			}
			
		});
	}
	
	@SuppressWarnings("unchecked")
	private void getCircleNotes(){
		MainRequest notes=MainRequest.getCircleNotes();
		notes.setcId(getArguments().getString("cId"));
		// The filter and userId are sent only when set. The userId is skipped when it is empty.
		if(filterStr!=null){
			notes.setFilters(filterStr);
		}
		notes.setPageNo(pageNo);
		notes.setPageSize(pageSize);
		if(!TextUtils.isEmpty(CacheBean.getClient().getUserId())){
			notes.setUserId(CacheBean.getClient().getUserId());
		}
		HttpUtil.post(notes, new Callback.DataCallback<Map<String,Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				if(result.containsKey("data")){
					List<CircleNotes> tmpList=JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), CircleNotes.class);
					// An empty "data" list neither advances pageNo nor ends paging, so the next
					// scroll asks for the same page again.
					if(tmpList!=null&&tmpList.size()>0){
						tempList.addAll(tmpList);
						tabAdapter.notifyDataSetChanged();
						pageNo++;
					}
				}else{
					// Example: pages 1 and 2 loaded, pageNo is 3, and the next response lacks
					// "data": paging stops and a toast appears. On page 1 this only leads to the
					// no-data view.
					if(pageNo>1){
						isNotMoreData=true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Sent even when nothing was added, so the handler still runs refreshComplete.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Network failures and other failures get different status views.
				if(ex instanceof NetWorkErrorException){
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				}else{
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}
		});
	}
	
	private void getAd(){
		y.task().post(new Runnable() {
			
			@Override
			public void run() {
				// The old bitmaps are destroyed before init reloads the slide show, on y.task().
				adView.destroyBitmaps();
				adView.init();
			}
		});
	}
	
	private void refreshComplete(){
		// Releasing isLoading here re-enables scroll paging for the next load.
		isLoading=false;
		closeLoading();
		y.task().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Delayed by 500 ms; the adapter shows tempList itself and each load has told it.
				refreshView.setRefreshing(false);
			}
		}, 500);
	}
	
	/**
	 * position -1 inserts the note after the recommended rows; any other position refreshes that
	 * row. An empty noteId does nothing, and request errors are only logged. The note type is
	 * always "N", and the result goes through handler before the adapter is touched.
	 */
	public void refreshSingleNote(String noteId,final int position){
		if(!TextUtils.isEmpty(noteId)){
			NoteRequest noteRequest=NoteRequest.findNote();
			noteRequest.setNoteType("N");
			noteRequest.setNoteId(noteId);
			HttpUtil.post(noteRequest, new Callback.DataCallback<Map<String,Object>>() {
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}
				
				@Override
				public void onSuccess(Map<String, Object> result) {
					// The handler ignores a null note, so a failed mapping leaves the list
					// unchanged.
					CircleNotes circleNote=JsonUtil.mapToObject((Map<String, Object>) result.get("data"),CircleNotes.class);
					Message msg=handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
					msg.obj=circleNote;
					msg.arg1=position;
					msg.sendToTarget();
				}
			});
		}
	}
	

	public String getFilterStr() {
		return filterStr;
	}

	/**
	 * Only stores the filter; it takes effect on the next notes request, with no reload.
	 */
	public void setFilterStr(String filterStr) {
		this.filterStr = filterStr;
	}
}
