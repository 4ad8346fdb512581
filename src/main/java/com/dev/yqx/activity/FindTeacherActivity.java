/*
 * Shows a paged list of teachers from a search request, filtered by category, area and sort order
 * picked in three full-screen drop-down popups. onCreate reads the screen size, binds views,
 * starts the category and area requests, builds the sort options and calls showLoading with
 * loadCallback, whose onStarted and onLoading reset paging and run search. Each search result is
 * added to itemList and posts a message to handler, which picks the status view, clears isLoading
 * and pushes itemList into the list adapter. Committing a choice in a popup calls
 * updateTitleContent, which calls showLoading again to reload with the new filters. The refresh
 * text resets every filter and searches again.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.FindTeacherAdapter;
import com.dev.yqx.adapter.FindTeacherClassLeftAdapter;
import com.dev.yqx.adapter.FindTeacherClassRightAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.FindRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 查找老师
 */
public class FindTeacherActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that search's callbacks send to handler, one per status view: a finished load,
	 * a general failure, and a NetWorkErrorException failure.
	 */
	private static final int LOAD_ERROR = 2;
	private static final int LOAD_SUCCESS = 1;
	private static final int NETWORK_ERROR = 3;

	private MyTopTitleLayout titleLayout;

	private SwipeRefreshLayout refreshView;
	private ListView lvContent;
	private FindTeacherAdapter tAdapter;

	/**
	 * Index of the last row on screen, updated in onScroll and compared with the adapter's last
	 * index to detect the bottom of the list.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set when a later page comes back without a "data" key; stops paging at the list end until
	 * clearData resets it.
	 */
	private boolean isNotMoreData = false;
	/**
	 * True while a page request is in flight, so scrolling to the bottom does not start a second
	 * one; handler's finally and clearData set it back to false.
	 */
	private boolean isLoading = false;

	/**
	 * Upper bound on the rows a popup list is sized to show; the class, near and sort popups all
	 * compare against it.
	 */
	private int maxLen = 9;

	// 找老师－分类
	private TextView tvSearch;
	private LinearLayout lytClassification;
	private View lineView;
	private ListView lvLeft;
	private ListView lvRight;
	/**
	 * One map per category holding typeNm and subType, in the same order as categoriesList; it
	 * backs the left list of the class popup.
	 */
	private List<Map<String, Object>> classData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> subTypeData = new ArrayList<Map<String, Object>>();
	private PopupWindow clsPopupWindow;
	private FindTeacherClassLeftAdapter clsLeftAdapter;
	private FindTeacherClassRightAdapter clsRightAdapter;
	/**
	 * Row count used for both class popup list heights, set in initCategories: 9 when there are at
	 * least 9 categories, otherwise the largest subType count.
	 */
	private int clsMaxLen;
	/**
	 * Committed category and subtype indexes; -1 means no category filter, and search sends a type
	 * only when both are set.
	 */
	private int clsPosition = -1;
	private int subClsPosition = -1;

	// 找老师－附近
	private LinearLayout lytNear;
	private ListView lvNearLeft;
	private ListView lvNearRight;
	private List<Map<String, Object>> nearData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> subNearData = new ArrayList<Map<String, Object>>();
	private PopupWindow nearPopupWindow;
	private FindTeacherClassLeftAdapter nearLeftAdapter;
	private FindTeacherClassRightAdapter nearRightAdapter;
	private int nearMaxLen;
	/**
	 * Committed area indexes into areaList and its area2 list; -1 for nearPosition means no area
	 * filter, and -1 for subNearPosition sends area1 alone.
	 */
	private int nearPosition = -1;
	private int subNearPosition = -1;

	// 找老师－排序
	private LinearLayout lytSort;
	private ListView lvSort;
	private List<Map<String, Object>> sortData = new ArrayList<Map<String, Object>>();
	private PopupWindow sortPopupWindow;
	private FindTeacherClassRightAdapter sortAdapter;
	/**
	 * Index of the chosen sort row, or -1 for none; sortMap turns that row's label into the flag
	 * sent with the request.
	 */
	private int sortPosition = -1;
	private Map<String, String> sortMap = new HashMap<String, String>();

	// 当前屏幕宽度，pop窗口弹出时用
	private int screenWidth;
	private int screenHeight;

	// callback
	private Callback.LoadCallback<Object> loadCallback;

	/**
	 * Teacher rows from every page loaded since the last clearData; handler hands this list to the
	 * adapter.
	 */
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	/**
	 * Raw server lists; their indices match classData and nearData, so search can read ids by the
	 * committed positions.
	 */
	private List<Map<String, Object>> categoriesList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();

	/**
	 * Left row last tapped in either two-level popup; it becomes clsPosition or nearPosition only
	 * when a right-hand row is tapped.
	 */
	private int pickedLeftPosition = -1;

	/**
	 * Next 1-based page to request; it advances only after a page that returned rows.
	 */
	private int pageNo = 1;
	private int pageSize = 10;


	/**
	 * Back closes the activity and reports the key as unhandled (false); every other key goes to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Search opens SearchActivity. Each filter tab opens its popup only once its option list
		// holds data. The title image closes the activity, and the right title text resets the
		// filters.
		switch (v.getId()) {
			case R.id.find_teacher_search:
				intent = new Intent(FindTeacherActivity.this, SearchActivity.class);
				intent.putExtra("searchTag", "allStudent");
				startActivity(intent);
				break;
			case R.id.find_teacher_lyt_classification:
				// Category data arrives from an async request, so until it lands the tab only
				// shows a toast.
				if (classData != null && classData.size() != 0) {
					updateStyle(lytClassification);
					getPopClass();
					clsPopupWindow.showAsDropDown(lineView);
				} else {
					ToastUtil.showMessageForCenterShort("分类数据为空");
				}
				break;
			case R.id.find_teacher_lyt_near:
				if (nearData != null && nearData.size() != 0) {
					updateStyle(lytNear);
					getPopNear();
					nearPopupWindow.showAsDropDown(lineView);
				} else {
					ToastUtil.showMessageForCenterShort("附近的数据为空");
				}
				break;
			case R.id.find_teacher_lyt_sort:
				if (sortData != null && sortData.size() != 0) {
					updateStyle(lytSort);
					getPopSort();
					sortPopupWindow.showAsDropDown(lineView);
				} else {
					ToastUtil.showMessageForCenterShort("排序数据为空");
				}
				break;
			case R.id.my_title_image:
				finish();
				break;
			case R.id.my_title_right:
				refreshActivity();
				break;
			default:
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_find_teacher);

		// Screen size is read first because the popups are sized from it. initView runs before
		// initData because initData sets the adapter on lvContent.
		initScreenWidth();
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.find_teacher_main_title);
		titleLayout.setTitleText(getString(R.string.find_tv_menu_teacher));
		titleLayout.getRightText().setText(getString(R.string.find_teacher_refresh));
		titleLayout.getRightText().setVisibility(View.VISIBLE);

		mErrorHintView = (ErrorHintView) findViewById(R.id.find_teacher_hint);
		// mContent and the SwipeRefreshLayout below share one view id.
		mContent = findViewById(R.id.find_teacher_order_list);

		tvSearch = (TextView) findViewById(R.id.find_teacher_search);
		lytClassification = (LinearLayout) findViewById(R.id.find_teacher_lyt_classification);
		lytNear = (LinearLayout) findViewById(R.id.find_teacher_lyt_near);
		lytSort = (LinearLayout) findViewById(R.id.find_teacher_lyt_sort);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.find_teacher_order_list);

		lvContent = (ListView) findViewById(R.id.find_teacher_list_content);

		lineView = findViewById(R.id.find_teacher_view);
	}

	@Override
	protected void initData() {
		// The adapter starts empty; handler later replaces its data through updateData.
		List<Map<String, Object>> list = new ArrayList<>();
		tAdapter = new FindTeacherAdapter(this, list);
		lvContent.setAdapter(tAdapter);

		initCategories();

		loadCallback = new Callback.LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				Log.e(cancelledException.getMessage());
			}

			// Both start hooks restart at page 1 with a cleared itemList before searching.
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

		// First load of the teacher list, using no filters.
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	@Override
	protected void initListener() {
		titleLayout.getRightText().setOnClickListener(this);
		titleLayout.getLeftImage().setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		lytClassification.setOnClickListener(this);
		lytNear.setOnClickListener(this);
		lytSort.setOnClickListener(this);

		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearData();
				// The refresh is a load in flight, so the list end starts no second one.
				isLoading = true;
				loadData();
			}
		});
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging trigger: with 23 rows lastIndex is 22, so once the list comes to rest
				// showing row 22, the next page loads, unless the end was reached or a load is
				// running.
				int lastIndex = tAdapter.getCount() - 1; // 数据集最后一项的索引
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading) {
					isLoading = true;
					loadData();
					// Moves the selection to the end of the list right after the next page request
					// starts.
					view.setSelection(tAdapter.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first visible row 10 with 5 rows on screen gives index 14.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// 只有列表在顶部时才允许下拉刷新
				View firstView = view.getChildAt(firstVisibleItem);
				if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
					refreshView.setEnabled(true);
				} else {
					refreshView.setEnabled(false);
				}
			}
		});


		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FindTeacherActivity.this, MyDetailActivity.class);
				// The clicked row's userId goes to the detail screen as a string, with target set
				// to "nearby".
				intent.putExtra("userId", String.valueOf(itemList.get((int) id).get("userId")));
				intent.putExtra("target", "nearby");
				startActivity(intent);
			}
		});
	}

	/**
	 * Every list load goes through search.
	 */
	private void loadData() {
		search();
	}

	/**
	 * Resets paging to page 1 without touching the adapter; the screen changes only when handler
	 * posts itemList.
	 */
	private void clearData() {
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}
		pageNo = 1;
		visibleLastIndex = 0;
		isNotMoreData = false;
		isLoading = false;
	}

	/**
	 * Created on the thread that builds the activity, so the status-view and adapter updates run
	 * on that thread's looper, whichever thread the HTTP callback used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case LOAD_SUCCESS:
						// A load that leaves itemList empty shows the no-data state instead of the
						// list.
						if (itemList != null && itemList.size() > 0) {
							showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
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
				// The finally block re-enables the refresh text that refreshActivity disabled,
				// lets paging resume, and posts the adapter update and the end of the swipe
				// spinner, whether or not the status view call threw.
				titleLayout.getRightText().setClickable(true);
				titleLayout.getRightText().setEnabled(true);
				isLoading = false;
				y.task().autoPost(new Runnable() {
					@Override
					public void run() {
						if (tAdapter != null) {
							tAdapter.updateData(itemList);
						}
						refreshView.setRefreshing(false);
					}
				});
			}
		}
	};

	/**
	 * 初始化屏幕宽度
	 */
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics object built on the line above is replaced at once by the resource metrics.
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 更新为选中样式
	 * @param layout  对象的LinearLayout
	 */
	private void updateStyle(LinearLayout layout) {
		// Marks a tab as open: each TextView child turns to the highlight color and each ImageView
		// child shows the up arrow.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.top_bg_all));
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) layout.getChildAt(i);
				iv.setImageResource(R.drawable.find_up);
			}
		}
	}

	/**
	 * 更新标题(内容)并重新加载
	 * @param layout  对象的LinearLayout
	 */
	private void updateTitleContent(LinearLayout layout, String text) {
		// Restores a tab's closed look with the down arrow. A null or empty text keeps the current
		// label. The showLoading call then reloads the list with the committed filters, so even
		// closing a popup by touch triggers a reload.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));
				if (!TextUtils.isEmpty(text)) {
					tv.setText(text);
				}
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) layout.getChildAt(i);
				iv.setImageResource(R.drawable.find_down);
			}
		}
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	/**
	 * 更新对象的标题
	 * @param layout  对象的LinearLayout
	 */
	private void updateTitle(LinearLayout layout, String text) {
		// Same restyling as updateTitleContent but without a reload; refreshActivity uses it for
		// all three tabs and then searches once itself.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));
				if (!TextUtils.isEmpty(text)) {
					tv.setText(text);
				}
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) layout.getChildAt(i);
				iv.setImageResource(R.drawable.find_down);
			}
		}
	}

	/**
	 * 初始化分类
	 */
	private void initCategories() {
		// Starts two independent async requests, one for categories and one for areas; each fills
		// its popup data and row count when its reply arrives, in no fixed order. The sort options
		// are built locally.
		FindRequest categories = FindRequest.getTeacherCategories();
		HttpUtil.get(categories, new Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				categoriesList = (List<Map<String, Object>>) result.get("data");
				int size = 0;
				if (categoriesList != null) {
					// The maximum starts from the first category's subType count, or 0 when there
					// is no first category or it has no subType list.
					if (categoriesList.size() > 0 && categoriesList.get(0).get("subType") != null)
						size = ((List<Map<String, Object>>) categoriesList.get(0).get("subType")).size();
					for (int i = 0; i < categoriesList.size(); i++) {
						Map<String, Object> map = new HashMap<>();
						Map<String, Object> data = categoriesList.get(i);
						map.put("typeNm", data.get("typeNm"));
						map.put("subType", data.get("subType"));
						classData.add(map);
						if (data.get("subType") != null) {
							int subSize = ((List<Map<String, Object>>) data.get("subType")).size();
							// Keeps the largest subType count seen: lists of 3, 7 and 2 leave size
							// at 7.
							size = subSize > size ? subSize : size;
						}
					}
					// Five categories with a largest subType of 7 give 7 rows; twelve categories
					// give 9, whatever the subtype sizes.
					clsMaxLen = categoriesList.size() >= maxLen ? maxLen : size;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}

		});

		UserRequest areas = UserRequest.getAreaInfo();
		HttpUtil.get(areas, new Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Replaces the field with the server list, so search reads area ids from the same
				// order nearData was built in.
				areaList = (List<Map<String, Object>>) result.get("data");
				if (areaList == null) {
					return;
				}
				// The maximum starts from the first area's area2 size, or 0 when it has none.
				int size = areaList.get(0).get("area2") == null ? 0 : ((List<Map<String, Object>>) areaList.get(0).get("area2")).size();
				for (int i = 0; i < areaList.size(); i++) {
					Map<String, Object> map = new HashMap<>();
					Map<String, Object> data = areaList.get(i);
					map.put("area1Nm", data.get("area1Nm"));
					map.put("area2", data.get("area2"));
					nearData.add(map);
					if (data.get("area2") != null) {
						int subSize = ((List<Map<String, Object>>) data.get("area2")).size();
						size = subSize > size ? subSize : size;
					}
				}
				if (areaList != null) {
					// Same sizing rule as categories: at least 9 areas gives 9, otherwise the
					// largest area2 count.
					nearMaxLen = areaList.size() >= maxLen ? maxLen : size;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}

		});

		// 初始化排序
		Map<String, Object> sortmap = new HashMap<>();
		// Each sort row shows its label, and sortMap maps that label to the one-letter order flag
		// the search request carries.
		sortmap.put("sort", "距离最近");
		sortMap.put("距离最近", "D");
		sortData.add(sortmap);
		Map<String, Object> sortmap1 = new HashMap<>();
		sortmap1.put("sort", "人气最高");
		sortMap.put("人气最高", "F");
		sortData.add(sortmap1);
	}

	/**
	 * 找老师查询
	 */
	private void search() {
		// Builds the request from the cached location, the paging fields and each committed
		// filter, then posts it; each filter is added only when its position is set.
		FindRequest searchRequest = FindRequest.searchTeachers();
		searchRequest.setLatitude(CacheBean.getClient().getLocLatitude());
		searchRequest.setLongitude(CacheBean.getClient().getLocLongitude());
		searchRequest.setPageNo(pageNo);
		searchRequest.setPageSize(pageSize);
		// The category filter is sent only when both levels were chosen and the category has a
		// typeId.
		if (clsPosition != -1 && subClsPosition != -1 &&
				categoriesList.get(clsPosition).get("typeId") != null) {
			searchRequest.setType(categoriesList.get(clsPosition).get("typeId").toString());
			List<Map<String, Object>> list = (List<Map<String, Object>>) categoriesList.get(clsPosition).get("subType");
			searchRequest.setSubType(list.get(subClsPosition).get("subTypeId").toString());
		}
		if (nearPosition != -1 &&
				areaList.get(nearPosition).get("area1Id") != null) {
			searchRequest.setArea1((areaList.get(nearPosition).get("area1Id").toString()));
			List<Map<String, Object>> list = (List<Map<String, Object>>) areaList.get(nearPosition).get("area2");
			if (subNearPosition != -1)
				searchRequest.setArea2(list.get(subNearPosition).get("area2Id").toString());
		}
		// The label of the chosen sort row is the key into sortMap for the order flag.
		if (sortPosition != -1 && sortData.get(sortPosition).get("sort") != null) {
			String name = sortData.get(sortPosition).get("sort").toString();
			searchRequest.setOrderFlag(sortMap.get(name).toString());
		}
		HttpUtil.post(searchRequest, new Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// A non-empty page is appended and advances pageNo. An empty or null list changes
				// nothing. A reply with no "data" key after page 1 marks the end and shows a
				// toast.
				if (result.containsKey("data")) {
					List<Map<String, Object>> tmpList = (List<Map<String, Object>>) result.get("data");
					if (tmpList != null && tmpList.size() > 0) {
						itemList.addAll(tmpList);
						pageNo++;
					}
				} else {
					if (pageNo > 1) {
						isNotMoreData = true;
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					}
				}
				// Sent even when no rows were added, so handler still clears isLoading and stops
				// the spinner.
				handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				// Network failures get their own status view, and any other error shows the
				// general load-error view.
				if (ex instanceof NetWorkErrorException) {
					handler.obtainMessage(NETWORK_ERROR).sendToTarget();
				} else {
					handler.obtainMessage(LOAD_ERROR).sendToTarget();
				}
			}

		});
	}

	/**
	 * 获取分类view
	 */
	private void getPopClass() {
		// Restores the committed selection before showing the popup, rebuilding the right list for
		// the committed category. clsPosition only becomes non-negative through a click inside
		// this popup, so both adapters already exist here.
		if (clsPosition > -1) {
			clsLeftAdapter.setSelectItem(clsPosition);
			clsLeftAdapter.notifyDataSetChanged();
			subTypeData = (List<Map<String, Object>>) classData.get(clsPosition).get("subType");
			clsRightAdapter = new FindTeacherClassRightAdapter(FindTeacherActivity.this, subTypeData,
					"subTypeNm");
			lvRight.setAdapter(clsRightAdapter);
			clsRightAdapter.setSelectItem(subClsPosition);
			clsRightAdapter.notifyDataSetChanged();
		}
		// An existing popup is dismissed here and shown again by onClick right after. The first
		// call builds it instead.
		if (clsPopupWindow != null) {
			clsPopupWindow.dismiss();
		} else {
			initPopupClassView();
		}
	}

	/**
	 * 初始化分类POP控件
	 */
	private void initPopupClassView() {
		// Builds the class popup once, with two lists side by side and full-screen size, and
		// reuses it on later opens.
		final View popupView = getLayoutInflater().inflate(
				R.layout.activity_fragment_find_teacher_class, null, false);
		popupView.setFocusable(true); // 这个很重要
		popupView.setFocusableInTouchMode(true);

		// PopWindow填充整个屏幕
		clsPopupWindow = new PopupWindow(popupView, screenWidth, screenHeight, true);
		// 设置可以获取焦点
		clsPopupWindow.setFocusable(true);

		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clsPopupWindow.dismiss();
					result = true;
				}
				return result;
			}
		});

		// Returns false, so the touch still reaches the views beneath. Any touch the root view
		// receives while the popup shows closes it and restores the tab, which also reloads the
		// list.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clsPopupWindow != null && clsPopupWindow.isShowing()) {
					clsPopupWindow.dismiss();
					updateTitleContent(lytClassification, null);
				}
				return false;
			}
		});

		lvLeft = (ListView) popupView.findViewById(R.id.ft_class_left);
		lvRight = (ListView) popupView.findViewById(R.id.ft_class_right);
		clsLeftAdapter = new FindTeacherClassLeftAdapter(FindTeacherActivity.this, classData, "typeNm");
		lvLeft.setAdapter(clsLeftAdapter);

		// Row 0 is measured to size both lists: with a 48 px row and clsMaxLen 6 each list gets 6
		// × (48 + 1) = 294 px.
		View listItem = clsLeftAdapter.getView(0, null, lvLeft);
		listItem.measure(0, 0);
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) lvLeft.getLayoutParams();
		LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) lvRight.getLayoutParams();
		llParams.height = clsMaxLen * (listItem.getMeasuredHeight() + 1);
		llParams1.height = clsMaxLen * (listItem.getMeasuredHeight() + 1);
		lvLeft.setLayoutParams(llParams);
		lvRight.setLayoutParams(llParams1);

		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clsLeftAdapter.setSelectItem(position);
				// Saved because the nested right-list listener receives its own position, not the
				// left one.
				pickedLeftPosition = position;
				clsLeftAdapter.notifyDataSetChanged();
				subTypeData = (List<Map<String, Object>>) classData.get(position).get("subType");
				clsRightAdapter = new FindTeacherClassRightAdapter(FindTeacherActivity.this, subTypeData,
						"subTypeNm");
				lvRight.setAdapter(clsRightAdapter);
				// The right list gets a click listener only when the tapped category has a subType
				// list.
				if (subTypeData != null) {
					lvRight.setVisibility(View.VISIBLE);
					lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Only a subtype tap commits the category filter, pairing the
							// remembered left row with this right row.
							clsPosition = pickedLeftPosition;
							subClsPosition = position;

							clsRightAdapter.setSelectItem(position);
							clsRightAdapter.notifyDataSetChanged();

							String name = subTypeData.get(position).get("subTypeNm").toString();
							updateTitleContent(lytClassification, name);
							clsPopupWindow.dismiss();
						}
					});
				} else {
					// A category without subtypes only relabels the tab and reloads; clsPosition
					// and subClsPosition keep their earlier values, so search uses whatever
					// category filter was last committed.
					String type = classData.get(position).get("typeNm").toString();
					updateTitleContent(lytClassification, type);
					clsPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 获取附近的内容
	 */
	private void getPopNear() {
		// Mirrors getPopClass for areas: restores the committed area and sub-area selection, then
		// dismisses or builds the popup.
		if (nearPosition > -1) {
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();
			subNearData = (List<Map<String, Object>>) nearData.get(nearPosition).get("area2");
			nearRightAdapter = new FindTeacherClassRightAdapter(FindTeacherActivity.this, subNearData,
					"area2Nm");
			lvNearRight.setAdapter(nearRightAdapter);
			nearRightAdapter.setSelectItem(subNearPosition);
			nearRightAdapter.notifyDataSetChanged();
		}
		if (nearPopupWindow != null) {
			nearPopupWindow.dismiss();
		} else {
			initPopupNearWindow();
		}
	}

	/**
	 * 初始化附近POP选择界面
	 */
	private void initPopupNearWindow() {
		// Same build as the class popup, reusing its layout, but its left rows are areas and its
		// right rows are area2 entries.
		final View popupView = getLayoutInflater().inflate(
				R.layout.activity_fragment_find_teacher_class, null, false);
		popupView.setFocusable(true); // 这个很重要
		popupView.setFocusableInTouchMode(true);

		nearPopupWindow = new PopupWindow(popupView, screenWidth, screenHeight, true);
		nearPopupWindow.setFocusable(true);

		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					nearPopupWindow.dismiss();
					result = true;
				}
				return result;
			}
		});

		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (nearPopupWindow != null && nearPopupWindow.isShowing()) {
					nearPopupWindow.dismiss();
					updateTitleContent(lytNear, null);
				}
				return false;
			}
		});

		lvNearLeft = (ListView) popupView.findViewById(R.id.ft_class_left);
		lvNearRight = (ListView) popupView.findViewById(R.id.ft_class_right);
		nearLeftAdapter = new FindTeacherClassLeftAdapter(FindTeacherActivity.this, nearData, "area1Nm");
		lvNearLeft.setAdapter(nearLeftAdapter);

		// Sized like the class popup, using nearMaxLen rows of (row height + 1) px for both lists.
		View listItem = nearLeftAdapter.getView(0, null, lvNearLeft);
		listItem.measure(0, 0);
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) lvNearLeft.getLayoutParams();
		LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) lvNearRight.getLayoutParams();
		llParams.height = nearMaxLen * (listItem.getMeasuredHeight() + 1);
		llParams1.height = nearMaxLen * (listItem.getMeasuredHeight() + 1);
		lvNearLeft.setLayoutParams(llParams);
		lvNearRight.setLayoutParams(llParams1);

		lvNearLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nearLeftAdapter.setSelectItem(position);
				pickedLeftPosition = position;
				nearLeftAdapter.notifyDataSetChanged();

				subNearData = (List<Map<String, Object>>) nearData.get(position).get("area2");
				nearRightAdapter = new FindTeacherClassRightAdapter(FindTeacherActivity.this, subNearData,
						"area2Nm");
				lvNearRight.setAdapter(nearRightAdapter);
				if (subNearData != null) {
					lvNearRight.setVisibility(View.VISIBLE);
					lvNearRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The area filter is committed only on a second-level click, using the
							// left row remembered in pickedLeftPosition.
							nearPosition = pickedLeftPosition;
							subNearPosition = position;

							nearRightAdapter.setSelectItem(position);
							nearRightAdapter.notifyDataSetChanged();

							String name = subNearData.get(position).get("area2Nm").toString();
							updateTitleContent(lytNear, name);
							nearPopupWindow.dismiss();
						}
					});
				} else {
					// An area with no area2 list is picked alone, so search sends area1 only.
					nearPosition = position;
					subNearPosition = -1;
					String name = nearData.get(position).get("area1Nm").toString();
					updateTitleContent(lytNear, name);
					nearPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 获取排序
	 */
	private void getPopSort() {
		// The sort popup keeps its adapter's selection itself, so there is nothing to restore
		// before showing it.
		if (sortPopupWindow != null) {
			sortPopupWindow.dismiss();
		} else {
			initPopSort();
		}
	}

	/**
	 * 初始化POP排序内容
	 */
	protected void initPopSort() {
		// Builds a single-list sort popup at full-screen size, with the same back-key and
		// outside-touch handling as the other popups.
		final View view = getLayoutInflater().inflate(
				R.layout.activity_fragment_find_teacher_sort, null, false);
		view.setFocusable(true); // 这个很重要
		view.setFocusableInTouchMode(true);

		sortPopupWindow = new PopupWindow(view, screenWidth, screenHeight, true);
		sortPopupWindow.setFocusable(true);

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sortPopupWindow.dismiss();
					result = true;
				}
				return result;
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
					sortPopupWindow.dismiss();
					updateTitleContent(lytSort, null);
				}
				return false;
			}
		});

		lvSort = (ListView) view.findViewById(R.id.ft_sort_lv);
		sortAdapter = new FindTeacherClassRightAdapter(FindTeacherActivity.this, sortData, "sort");
		lvSort.setAdapter(sortAdapter);

		View listItem = sortAdapter.getView(0, null, lvSort);
		listItem.measure(0, 0);
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) lvSort.getLayoutParams();
		int every = listItem.getMeasuredHeight() + 5;
		// With the two sort options and a 40 px row, every is 45 and the list is 2 × 45 + 50 = 140
		// px tall. Nine or more options would cap it at 9 × every.
		llParams.height = sortData.size() >= maxLen ? maxLen * every : sortData.size() * every + 50;
		lvSort.setLayoutParams(llParams);

		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sortAdapter.setSelectItem(position);
				// The sort choice is committed at once; updateTitleContent then reloads with its
				// flag.
				sortPosition = position;

				String name = sortData.get(position).get("sort").toString();
				updateTitleContent(lytSort, name);
				sortPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 刷新内容
	 */
	private void refreshActivity() {
		// Disabled until handler's finally block re-enables it, so repeated taps cannot stack
		// reloads.
		titleLayout.getRightText().setClickable(false);
		titleLayout.getRightText().setEnabled(false);

		clsPosition = -1;// 找老师－分类
		subClsPosition = -1;
		updateTitle(lytClassification, getString(R.string.find_teacher_tv_tabs_title));
		// lvRight is created together with clsLeftAdapter, so clearing its adapter is only
		// attempted once the popup exists.
		if (clsLeftAdapter != null) {
			clsLeftAdapter.setSelectItem(clsPosition);
			clsLeftAdapter.notifyDataSetChanged();
			lvRight.setAdapter(null);
		}
		if (clsPopupWindow != null && clsPopupWindow.isShowing()) {
			clsPopupWindow.dismiss();
		}

		nearPosition = -1;// 找老师－附近
		subNearPosition = -1;
		updateTitle(lytNear, getString(R.string.find_teacher_tv_order_recently));
		if (nearLeftAdapter != null) {
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();
			lvNearRight.setAdapter(null);
		}
		if (nearPopupWindow != null && nearPopupWindow.isShowing()) {
			nearPopupWindow.dismiss();
		}

		sortPosition = -1;// 找老师－排序
		updateTitle(lytSort, getString(R.string.find_teacher_tv_order_synthesis));
		if (sortAdapter != null) {
			sortAdapter.setSelectItem(sortPosition);
			sortAdapter.notifyDataSetChanged();
		}
		if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
			sortPopupWindow.dismiss();
		}

		// Reloads directly from page 1 without showLoading, so the current status view stays until
		// handler receives the result.
		clearData();
		search();
	}
}
