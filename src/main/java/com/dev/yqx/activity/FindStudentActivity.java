/*
 * Shows a paged, filterable list of students near the user and opens a student's detail screen on
 * tap. Every load goes through loadData, which first makes sure latitude and longitude are cached:
 * from the client, from a geocoder request, or by asking the app to locate. It then posts the
 * search with the current page, hobby and area filters. Results are appended to itemList, and each
 * outcome is sent as a message to handler, which picks the status view; its finally block has
 * itemList pushed into the adapter and clears the loading and refresh states. Hobby and area
 * options are fetched once in onInit, and each filter popup is built from that data on first open.
 */
package com.dev.yqx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dev.yqx.http.GeoCoderRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.listener.DefinedLocationListener;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.GeoCoderUtil;
import com.dev.yqx.utils.HttpUtil;
import com.dev.yqx.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 找学生
 */
public class FindStudentActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Message code sent after every search response, and also after a denied location permission;
	 * handler shows the list when itemList has rows, otherwise the no-data view.
	 */
	private static final int LOAD_SUCCESS = 1;

	/**
	 * Message code for a failed search other than a network error; handler shows the load-error
	 * view.
	 */
	private static final int LOAD_ERROR = 2;

	/**
	 * Message code for a search that failed with NetWorkErrorException; handler shows the
	 * network-error view.
	 */
	private static final int NETWORK_ERROR = 3;

	/**
	 * Adapter behind lvContent. It only sees new rows when the handler's finally block passes
	 * itemList to updateData, so changes to itemList stay off screen until a handler message
	 * arrives.
	 */
	private FindTeacherAdapter tAdapter;

	// 页面头部_标题
	private MyTopTitleLayout titleLayout;

	/**
	 * Swipe container around the list; onScroll enables it only while the list sits at its very
	 * top, and the handler's finally block stops its spinner.
	 */
	private SwipeRefreshLayout refreshView;

	// 加载页面
	private ListView lvContent;

	/**
	 * Index of the last visible row, kept by onScroll and compared with the adapter's last index
	 * when scrolling stops, to decide whether to load the next page; clearData resets it to 0.
	 */
	private int visibleLastIndex = 0;

	// 判断是否没有更多数据了
	private boolean isNotMoreData = false;

	/**
	 * True while a page request is in flight, so reaching the list end does not start a second
	 * one; the handler's finally block clears it for every message, and clearData clears it too.
	 */
	private boolean isLoading = false;

	private TextView tvSearch;

	/**
	 * Hobby filter tab; its TextView child shows the chosen hobby name, and its ImageView child
	 * shows an up arrow while the popup is open and a down arrow once it closes.
	 */
	private LinearLayout lytHobby;

	/**
	 * Area filter tab, styled the same way as lytHobby, showing the chosen sub-area or area name.
	 */
	private LinearLayout lytNear;

	// 不要遮住分割线
	private View lineView;

	// 屏幕的宽和高
	private int screenWidth;
	private int screenHeight;

	/**
	 * Each popup is built on the first open of its tab and then reused; both are full-screen,
	 * focusable windows shown under lineView.
	 */
	private PopupWindow hobbyPopupWindow;
	private PopupWindow nearPopupWindow;

	// 区域分类布局
	private ListView lvNearLeft;
	/**
	 * Second-level area list; its adapter is replaced each time a first-level area is tapped, and
	 * refreshActivity clears it.
	 */
	private ListView lvNearRight;

	/**
	 * Cap on the number of rows a popup list is sized to show; longer lists scroll inside that
	 * height.
	 */
	private int maxLen = 9;

	private ListView lvHobby;

	/**
	 * The left adapter reads nearData by the area1Nm key; the right adapters read area2Nm for
	 * sub-areas and name for hobbies.
	 */
	private FindTeacherClassLeftAdapter nearLeftAdapter;
	private FindTeacherClassRightAdapter nearRightAdapter;
	private FindTeacherClassRightAdapter hobbyAdapter;

	/**
	 * Hobby options from the hobbyType request, replaced as a whole when it answers; it stays
	 * empty on failure, which keeps the hobby tab from opening.
	 */
	private List<Map<String, Object>> hobbyData = new ArrayList<Map<String, Object>>();

	/**
	 * Index into hobbyData of the chosen hobby, or -1 for no hobby filter; search sends that
	 * entry's id.
	 */
	private int hobbyPosition = -1;

	/**
	 * One map per first-level area holding its area1Nm and its area2 sub-area list (or null), in
	 * the same order as areaList; entries are appended when the area request answers.
	 */
	private List<Map<String, Object>> nearData = new ArrayList<Map<String, Object>>();

	/**
	 * Sub-area list of the first-level area whose sub-areas the right list currently shows, taken
	 * straight from nearData.
	 */
	private List<Map<String, Object>> subNearData = new ArrayList<Map<String, Object>>();

	/**
	 * -1 means no area selected; set with subNearPosition, or alone for an area without sub-areas.
	 */
	private int nearPosition = -1;

	/**
	 * Index into the committed area's area2 list, or -1 when no sub-area is chosen; it is only set
	 * together with nearPosition.
	 */
	private int subNearPosition = -1;

	/**
	 * All rows loaded so far across pages; search appends each non-empty page, and clearData
	 * empties it before a fresh first page.
	 */
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	// 更新区域和兴趣爱好点击时数组的长度
	private int nearMaxLen;
	/**
	 * Row counts used to size the popup lists, set when the category requests answer; both stay 0
	 * until then.
	 */
	private int hobMaxLen;

	/**
	 * Raw area response; search reads area1Id and area2Id from it by nearPosition, since nearData
	 * keeps only names and sub-lists.
	 */
	private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();

	/**
	 * Left row tapped most recently; a sub-area tap copies it into nearPosition, so browsing the
	 * left list alone changes no filter.
	 */
	private int pickedLeftPosition = -1;

	// 每页显示条数
	private int pageSize = 10;
	/**
	 * Next page to request; it starts at 1, rises only after a page returns rows, and clearData
	 * resets it.
	 */
	private int pageNo = 1;

	/**
	 * Passed to every showLoading call; its onStarted and onLoading reset paging and reload, its
	 * onError and onCancelled only log, and its onSuccess and onFinished do nothing.
	 */
	private LoadCallback<Object> loadCallback;

	/**
	 * The back key finishes the activity and returns false; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Filter tabs refuse to open while their option list is empty, because building a popup
	 * measures its first row. Otherwise a tab is restyled as open, its popup is built or
	 * dismissed, and the popup is then shown under lineView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到搜索界面
		case R.id.find_student_search:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra("searchTag", "allStudent");
			startActivity(intent);
			break;
		// 爱好
		case R.id.find_student_lyt_classification:
			if (hobbyData == null || hobbyData.size() == 0) {
				ToastUtil.showMessageForCenterShort("爱好数据为空");
				return;
			}
			updateStyle(lytHobby);
			getPopSort();
			hobbyPopupWindow.showAsDropDown(lineView);
			break;
		case R.id.find_student_lyt_near:
			if (nearData == null || nearData.size() == 0) {
				ToastUtil.showMessageForCenterShort("区域的数据为空");
				return;
			}
			updateStyle(lytNear);
			getPopNear();
			nearPopupWindow.showAsDropDown(lineView);
			break;
		case R.id.my_title_image:
			finish();
			break;
		case R.id.my_title_text:
			lvContent.setSelection(0);
			break;
		case R.id.my_title_right:
			refreshActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * The screen size is read before onInit, so it is already set when a popup is first built from
	 * a click.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_find_student);
		initScreenWidth();
		onInit();
	}

	/**
	 * Binds the views, starts the hobby and area requests and wires the refresh, scroll and click
	 * listeners. The first load comes from calling showLoading with the loading status and
	 * loadCallback, whose onStarted and onLoading clear paging state and call loadData.
	 */
	@Override
	protected void onInit() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.find_student_main_title);
		titleLayout.setTitleText(getString(
				R.string.find_tv_menu_student));
		titleLayout.getRightText().setText(getString(R.string.find_teacher_refresh));
		titleLayout.getRightText().setVisibility(View.VISIBLE);

		mErrorHintView = (ErrorHintView) findViewById(R.id.find_student_hint);
		// mErrorHintView and mContent come from BaseActivity; mContent is the same
		// SwipeRefreshLayout that refreshView holds.
		mContent = findViewById(R.id.find_student_order_list);

		tvSearch = (TextView) findViewById(R.id.find_student_search);

		lytHobby = (LinearLayout) findViewById(R.id.find_student_lyt_classification);
		lytNear = (LinearLayout) findViewById(R.id.find_student_lyt_near);

		refreshView = (SwipeRefreshLayout) findViewById(R.id.find_student_order_list);
		lvContent = (ListView) findViewById(R.id.find_student_list_content);

		// 分类
		lineView = findViewById(R.id.find_student_view);

		initCategories();

		// The adapter starts on an empty list; rows arrive later through updateData.
		List<Map<String, Object>> itemsData = new ArrayList<Map<String, Object>>();
		tAdapter = new FindTeacherAdapter(FindStudentActivity.this, itemsData);
		lvContent.setAdapter(tAdapter);

		loadCallback = new LoadCallback<Object>() {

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

		showLoading(STATUS_VIEW_LOADING, loadCallback);

		titleLayout.getRightText().setOnClickListener(this);
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getTitleText().setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		lytNear.setOnClickListener(this);
		lytHobby.setOnClickListener(this);

		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// 刷新事件
		refreshView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				clearData();
				// The refresh is a load in flight, so the list end starts no second one.
				isLoading = true;
				loadData();
			}
		});

		// 定义滚动条
		lvContent.setOnScrollListener(new OnScrollListener() {
			// When scrolling stops with the last row visible, more data possible and no load
			// running, the next page is requested. For example, after two non-empty pages of 10
			// rows, lastIndex is 19 and pageNo is 3, so a stop showing rows 12 to 19 requests page
			// 3.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 最后一项的索引
				int lastIndex = tAdapter.getCount() - 1;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex >= lastIndex && !isNotMoreData
						&& !isLoading) {
					// 可以加载更多
					isLoading = true;
					loadData();
					// 滑到更新的时候自动选择到最低
					view.setSelection(tAdapter.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first row 12 with 8 rows visible gives visibleLastIndex 19.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

				// When firstVisibleItem is 0, child 0 is that row; refresh is enabled only when
				// that child is missing or its top touches the list top, so a pull inside a
				// scrolled list scrolls instead of refreshing.
				View firstView = view.getChildAt(firstVisibleItem);
				if (firstVisibleItem == 0
						&& (firstView == null || firstView.getTop() == 0)) {
					refreshView.setEnabled(true);
				} else {
					refreshView.setEnabled(false);
				}
			}

		});

		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes the rows the adapter shows, which a refresh empties in itemList first.
				Intent intent = new Intent(FindStudentActivity.this,
						MyDetailActivity.class);
				// String.valueOf turns a missing userId into the text "null" instead of throwing.
				intent.putExtra(
						"userId",
						String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("userId")));
				intent.putExtra("target", "nearby");

				startActivity(intent);
			}
		});
	}

	/**
	 * Every load goes through the location step first; search runs only once coordinates are
	 * known.
	 */
	private void loadData() {
		getLocation();
	}

	/**
	 * Picks one of three paths: coordinates already cached on the client go straight to search;
	 * otherwise a cached fix with positive accuracy is turned into coordinates by a geocoder
	 * request; otherwise the app is asked to locate, with handler passed along.
	 */
	private void getLocation() {
		if (!TextUtils.isEmpty(CacheBean.getClient().getLocLongitude())
				&& !TextUtils.isEmpty(CacheBean.getClient().getLocLatitude())) {
			search();
		} else if (CacheBean.location != null
				&& CacheBean.location.getAccuracy() > 0) {
			HttpUtil.get(
					new GeoCoderRequest(GeoCoderUtil
							.initLocationRequestUrl(CacheBean.location)),
					new DataCallback<Map<String, Object>>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Map<String, Object> data) {
							// The first entry of result holds the coordinates; x becomes the
							// longitude and y the latitude, and both are cached on the client so
							// later loads take the first path.
							List<Map<String, Object>> locationList = (List<Map<String, Object>>) data
									.get("result");

							String lng = String.valueOf(locationList.get(0).get(
									"x"));
							// Keeps at most six digits after the decimal point. For example,
							// "116.4073963" becomes "116.407396" and "116.4" stays.
							lng = lng.substring(0, Math.min(lng.length(), lng.indexOf(".") + 7));

							String lat = String.valueOf(locationList.get(0).get(
									"y"));
							lat = lat.substring(0, Math.min(lat.length(), lat.indexOf(".") + 7));

							if (!TextUtils.isEmpty(lng)
									&& !TextUtils.isEmpty(lat)) {
								CacheBean.getClient().setLocLongitude(lng);
								CacheBean.getClient().setLocLatitude(lat);

								search();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.e(ex.getMessage(), ex);
							// A failed geocoder request sends 784002, which the handler answers
							// with the error or no-data view and, the first time, a location
							// prompt.
							if (handler != null) {
								handler.sendEmptyMessage(784002);
							}
						}
					});
		} else {
			// Without location permission the no-data view is shown, and LOAD_SUCCESS is sent so
			// the handler's finally block clears isLoading, re-enables the refresh text and stops
			// the spinner.
			if (!PermissionUtil.checkLocation(appBean)) {
				ToastUtil
						.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵老师版的定位权限");
				showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
				handler.sendEmptyMessage(LOAD_SUCCESS);
				return;
			}

			// 先释放定位实例，然后去定位
			DefinedLocationListener.releaseInstance();
			// The handler passed here has a 784001 case that runs getLocation again, so a message
			// with that code repeats this choice using whatever is cached by then.
			appBean.getLocation(this.handler);
		}
	}

	/**
	 * Resets paging for a fresh first page: empties itemList, sets pageNo to 1, clears the
	 * end-of-data and loading flags, and resets index so the location prompt may show again. The
	 * adapter keeps its old rows until the next handler message.
	 */
	private void clearData() {
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}

		pageNo = 1;
		visibleLastIndex = 0;
		isNotMoreData = false;
		isLoading = false;

		index = 0;
	}

	/**
	 * Width and height come from the resources' display metrics and size both popups.
	 */
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

	}

	/**
	 * Marks a tab as open: every TextView child gets the highlight color and every ImageView child
	 * the up arrow; updateTitleContent and updateTitle undo it.
	 */
	private void updateStyle(LinearLayout layout) {

		// 遍历布局中的所有控件，并设置点击效果
		for (int i = 0; i < layout.getChildCount(); i++) {

			View view = layout.getChildAt(i);

			if (view instanceof TextView) {

				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.top_bg_all));

			} else if (view instanceof ImageView) {

				((ImageView) layout.getChildAt(i))
						.setImageResource(R.drawable.find_up);
			}
		}

	}

	/**
	 * Marks a tab as closed and, when text is non-empty, shows it as the tab label; null keeps the
	 * label. It then calls showLoading with the loading status, so both a pick and a tap on the
	 * popup's own view go through loadCallback.
	 */
	private void updateTitleContent(LinearLayout layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {

			View view = layout.getChildAt(i);

			if (view instanceof TextView) {
				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));

				if (!TextUtils.isEmpty(text)) {
					tv.setText(text);
				}
			} else if (view instanceof ImageView) {
				((ImageView) layout.getChildAt(i))
						.setImageResource(R.drawable.find_down);
			}
		}

		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	/**
	 * Same restyling as updateTitleContent without calling showLoading, so refreshActivity can
	 * reset both tabs and then start a single load itself.
	 */
	private void updateTitle(LinearLayout layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {

			View view = layout.getChildAt(i);

			if (view instanceof TextView) {
				TextView tv = (TextView) layout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));

				if (!TextUtils.isEmpty(text)) {
					tv.setText(text);
				}
			} else if (view instanceof ImageView) {
				((ImageView) layout.getChildAt(i))
						.setImageResource(R.drawable.find_down);
			}
		}
	}

	/**
	 * 初始化分类条件
	 */
	@SuppressWarnings({ "unchecked" })
	private void initCategories() {

		// 初始化爱好
		FindRequest hobby = FindRequest.hobbyType();

		// hobMaxLen is the list size capped at maxLen: 14 hobbies give 9, and 4 hobbies give 4.
		HttpUtil.get(hobby, new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {

				hobbyData = (List<Map<String, Object>>) result.get("data");

				hobMaxLen = hobbyData.size() >= maxLen ? maxLen : hobbyData
						.size();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});

		UserRequest areas = UserRequest.getAreaInfo();

		HttpUtil.get(areas, new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {

				// size starts at the first area's sub-area count and grows to the largest sub-area
				// count over all areas, while each area is copied into nearData with only its name
				// and sub-list.
				areaList = (List<Map<String, Object>>) result.get("data");

				// 封装区域数据
				int size = areaList.get(0).get("area2") == null ? 0 : ((List<Map<String, Object>>) areaList.get(0).get(
						"area2")).size();

				for (int i = 0; i < areaList.size(); i++) {

					Map<String, Object> map = new HashMap<String, Object>();

					Map<String, Object> data = areaList.get(i);

					map.put("area1Nm", data.get("area1Nm"));
					map.put("area2", data.get("area2"));
					nearData.add(map);

					if (data.get("area2") != null) {
						int subSize = ((List<Map<String, Object>>) data
								.get("area2")).size();
						if (subSize > size) {
							size = subSize;
						}
					}
				}

				// With at least maxLen areas the popup shows maxLen rows; with fewer it uses the
				// largest sub-area count. For example, 12 areas give 9, while 5 areas whose
				// longest sub-list has 7 entries give 7.
				if (areaList != null) {
					nearMaxLen = areaList.size() >= maxLen ? maxLen : size;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});

	}

	/**
	 * Builds the student search from the cached coordinates, the page cursor and the chosen
	 * filters, posts it, and reports the outcome to handler.
	 */
	private void search() {

		FindRequest searchRequest = FindRequest.searchStudents();

		// Missing coordinates are sent as "0".
		String lat = "";
		if (TextUtils.isEmpty(CacheBean.getClient().getLocLatitude())) {
			lat = "0";
		} else {
			lat = CacheBean.getClient().getLocLatitude();
		}

		String longitude = "";
		if (TextUtils.isEmpty(CacheBean.getClient().getLocLongitude())) {
			longitude = "0";
		} else {
			longitude = CacheBean.getClient().getLocLongitude();
		}

		searchRequest.setLatitude(lat);
		searchRequest.setLongitude(longitude);

		searchRequest.setPageNo(pageNo);
		searchRequest.setPageSize(pageSize);

		// The hobby filter is sent only when a hobby is chosen and its entry has an id.
		if (hobbyPosition != -1 && hobbyData.get(hobbyPosition).get("id") != null) {
			searchRequest.setHobbyId(hobbyData.get(hobbyPosition).get("id")
					.toString());
		}

		// The area filter sends area1, and area2 when a second level is chosen. areaList and
		// nearData share the same order, so nearPosition indexes both.
		if (nearPosition != -1
				&& areaList.get(nearPosition).get("area1Id") != null) {
			searchRequest.setArea1(areaList.get(nearPosition).get("area1Id")
					.toString());

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) areaList
					.get(nearPosition).get("area2");
			if (subNearPosition != -1)
				searchRequest.setArea2(list.get(subNearPosition).get("area2Id")
						.toString());
		}

		HttpUtil.post(searchRequest, new DataCallback<Map<String, Object>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {

				// A page with rows is appended and moves pageNo on; a response without a data key
				// after the first page marks the end, which stops later end-of-list loads. An
				// empty data list changes neither pageNo nor isNotMoreData.
				if (result.containsKey("data")) {
					List<Map<String, Object>> tmpList = (List<Map<String, Object>>) result
							.get("data");

					if (tmpList != null && tmpList.size() > 0) {
						itemList.addAll(tmpList);
						pageNo++;
					}

				} else {

					if (pageNo > 1) {
						isNotMoreData = true;
						ToastUtil
								.showMessageForCenterShort(getString(R.string.no_more_data));
					}

				}
				// LOAD_SUCCESS is sent for every response, so the handler picks the view from
				// itemList and clears isLoading.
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
	 * nearPosition is only set from inside the popup, so the adapters exist whenever this branch
	 * runs. It highlights the committed area again and rebuilds the right list for it, since
	 * tapping other left rows may have left a different area's sub-areas showing. The popup is
	 * built on the first call and dismissed on later ones; onClick then shows it again.
	 */
	@SuppressWarnings("unchecked")
	private void getPopNear() {
		// 初始化分类条
		if (nearPosition > -1) {

			// 初始化分类条
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();

			// 二级区域数据
			subNearData = (List<Map<String, Object>>) nearData.get(nearPosition).get("area2");

			nearRightAdapter = new FindTeacherClassRightAdapter(this,
					subNearData, "area2Nm");

			lvNearRight.setAdapter(nearRightAdapter);

			nearRightAdapter.setSelectItem(subNearPosition);
			nearRightAdapter.notifyDataSetChanged();
		}

		// 判断区域是否显示,第一次点击的时候，隐藏，然后再显示，复选状态重置
		if (nearPopupWindow != null) {
			nearPopupWindow.dismiss();
		} else {
			initPopupNearWindow();
		}

	}

	/**
	 * Builds the area popup once: a full-screen focusable window with first-level areas on the
	 * left and sub-areas on the right. Back closes it without changing filters; a touch on the
	 * popup's own view closes it and restores the tab style, which also calls showLoading.
	 */
	@SuppressWarnings("deprecation")
	private void initPopupNearWindow() {

		View popupView = getLayoutInflater().inflate(
				R.layout.activity_fragment_find_teacher_class, null, false);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);

		nearPopupWindow = new PopupWindow(popupView, screenWidth, screenHeight,
				true);
		nearPopupWindow.setFocusable(true);

		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					nearPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		popupView.setOnTouchListener(new OnTouchListener() {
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

		nearLeftAdapter = new FindTeacherClassLeftAdapter(
				FindStudentActivity.this, nearData, "area1Nm");

		lvNearLeft.setAdapter(nearLeftAdapter);

		// Both lists get the height of nearMaxLen rows, each the first row's measured height plus
		// one pixel. For example, 48-pixel rows and nearMaxLen 9 give 9 × 49 = 441 pixels.
		View listItem = nearLeftAdapter.getView(0, null, lvNearLeft);
		listItem.measure(0, 0);

		LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) lvNearLeft
				.getLayoutParams();
		LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) lvNearRight
				.getLayoutParams();
		llp1.height = nearMaxLen * (listItem.getMeasuredHeight() + 1);
		llp2.height = nearMaxLen * (listItem.getMeasuredHeight() + 1);

		lvNearLeft.setLayoutParams(llp1);
		lvNearRight.setLayoutParams(llp2);

		// A left tap highlights the row and remembers it in pickedLeftPosition. If the area has
		// sub-areas they fill the right list, and only a right tap commits the choice.
		lvNearLeft.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				nearLeftAdapter.setSelectItem(position);
				pickedLeftPosition = position;
				nearLeftAdapter.notifyDataSetChanged();

				subNearData = (List<Map<String, Object>>) nearData
						.get(position).get("area2");
				nearRightAdapter = new FindTeacherClassRightAdapter(
						FindStudentActivity.this, subNearData, "area2Nm");

				lvNearRight.setAdapter(nearRightAdapter);

				if (subNearData != null) {
					lvNearRight.setVisibility(View.VISIBLE);
					lvNearRight
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									nearPosition = pickedLeftPosition;
									subNearPosition = position;

									nearRightAdapter.setSelectItem(position);
									nearRightAdapter.notifyDataSetChanged();

									// The tab shows the sub-area name, and updateTitleContent
									// starts the reload with the new filters.
									String name = subNearData.get(position)
											.get("area2Nm").toString();
									updateTitleContent(lytNear, name);

									nearPopupWindow.dismiss();

								}
							});

				} else {
					// A first-level area without sub-areas is picked alone, so search sends area1 only.
					nearPosition = position;
					subNearPosition = -1;
					String name = nearData.get(position).get("area1Nm")
							.toString();
					updateTitleContent(lytNear, name);
					nearPopupWindow.dismiss();
				}

			}
		});
	}

	/**
	 * Builds the hobby popup on first use; later calls dismiss it so onClick can show it again
	 * under lineView.
	 */
	private void getPopSort() {

		// 判断爱好弹窗是否已创建
		if (hobbyPopupWindow != null) {
			hobbyPopupWindow.dismiss();
		} else {
			initPopSort();
		}
	}

	/**
	 * Follows the same rules as the area popup, with one hobby list sized to hobMaxLen rows. A tap
	 * commits hobbyPosition, labels the tab with the hobby name and reloads through
	 * updateTitleContent.
	 */
	@SuppressWarnings("deprecation")
	protected void initPopSort() {

		View view = getLayoutInflater().inflate(
				R.layout.activity_fragment_find_teacher_sort, null, false);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		hobbyPopupWindow = new PopupWindow(view, screenWidth, screenHeight, true);
		hobbyPopupWindow.setFocusable(true);

		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hobbyPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hobbyPopupWindow != null && hobbyPopupWindow.isShowing()) {
					hobbyPopupWindow.dismiss();
					updateTitleContent(lytHobby, null);
				}

				return false;
			}
		});

		lvHobby = (ListView) view.findViewById(R.id.ft_sort_lv);
		hobbyAdapter = new FindTeacherClassRightAdapter(FindStudentActivity.this,
				hobbyData, "name");
		lvHobby.setAdapter(hobbyAdapter);

		View listItem = hobbyAdapter.getView(0, null, lvHobby);
		listItem.measure(0, 0);

		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lvHobby
				.getLayoutParams();
		// For example, 40-pixel rows and 4 hobbies give 4 × 41 = 164 pixels.
		llp.height = hobMaxLen * (listItem.getMeasuredHeight() + 1);

		lvHobby.setLayoutParams(llp);

		lvHobby.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				hobbyAdapter.setSelectItem(position);
				hobbyPosition = position;

				String name = hobbyData.get(position).get("name").toString();
				updateTitleContent(lytHobby, name);
				hobbyPopupWindow.dismiss();
			}
		});
	}

	// 重置筛选条件并重新加载
	private void refreshActivity() {
		// The refresh text stays disabled until the handler's finally block re-enables it, so
		// repeated taps cannot start overlapping reloads.
		titleLayout.getRightText().setClickable(false);
		titleLayout.getRightText().setEnabled(false);

		// 兴趣
		hobbyPosition = -1;
		// Filters go back to none: -1 for the hobby, the area and the sub-area, with default tab
		// labels and cleared highlights.
		updateTitle(lytHobby, getString(R.string.find_student_tv_tabs_title));
		if (hobbyAdapter != null) {
			hobbyAdapter.setSelectItem(hobbyPosition);
			hobbyAdapter.notifyDataSetChanged();
		}

		if (hobbyPopupWindow != null && hobbyPopupWindow.isShowing()) {
			hobbyPopupWindow.dismiss();
		}

		// 附近
		nearPosition = -1;
		subNearPosition = -1;

		updateTitle(lytNear, getString(R.string.find_teacher_tv_order_recently));
		if (nearLeftAdapter != null) {
			nearLeftAdapter.setSelectItem(nearPosition);
			nearLeftAdapter.notifyDataSetChanged();
			// The right list is emptied because no area is committed any more.
			lvNearRight.setAdapter(null);
		}

		if (nearPopupWindow != null && nearPopupWindow.isShowing()) {
			nearPopupWindow.dismiss();
		}

		// Paging is reset and a load starts directly, without going through showLoading.
		clearData();
		loadData();
	}

	/**
	 * Counts 784002 messages that arrived while itemList was empty; the location prompt runs only
	 * while it is at most 1, and clearData resets it to 0.
	 */
	int index = 0;

	/**
	 * Created with the activity on the main thread, so it is bound to that thread's looper and
	 * handles search outcomes and location messages there, one at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_SUCCESS:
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
				// A 784001 message runs the location step again with whatever is cached by then.
				case 784001:
					getLocation();
					break;
				// With rows already loaded the error view is shown, otherwise the no-data view. On
				// the first such message, a false SignalUtil.checkGpsOrAGps opens a dialog
				// offering the location settings screen; if it is true but no cached fix with
				// non-zero accuracy exists, a toast asks for the permission.
				case 784002:
					if (itemList != null && itemList.size() > 0) {
						showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
					} else {
						index++;

						showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);

						// 按照返回键退出时，窗口停留在onResume时不处理提示
						if (index <= 1) {
							// 提示需要设置
							boolean isOpen = SignalUtil.checkGpsOrAGps();
							if (!isOpen) {
								new AlertDialog.Builder(
										FindStudentActivity.this)
										.setTitle("提示信息")
										.setMessage(
												"请开启定位功能,已获取准确的位置信息为您提供服务")
										.setPositiveButton(
												"开启",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(
																Settings.ACTION_LOCATION_SOURCE_SETTINGS);
														startActivity(intent);
													}

												})
										.setNegativeButton(
												"退出",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														onResume();
													}
												}).show();
							} else if (CacheBean.location == null
									|| CacheBean.location.getAccuracy() == 0) {
								ToastUtil
										.showMessageForCenterShort("您禁用了定位权限，请去'设置-应用管理/权限管理'中开启向艺葵老师版的定位权限");
							}
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
				return;
			} finally {
				// Runs for every message: it re-enables the refresh text, clears isLoading, and
				// hands a Runnable to y.task().autoPost that gives itemList to the adapter and
				// stops the refresh spinner.
				titleLayout.getRightText().setClickable(true);
				titleLayout.getRightText().setEnabled(true);
				isLoading = false;

				y.task().autoPost(new Runnable() {
					@Override
					public void run() {
						// 非下拉加载的更新
						if (tAdapter != null && itemList != null) {
							tAdapter.updateData(itemList);
						}

						refreshView.setRefreshing(false);
					}
				});
			}
		}
	};
}
