/*
 * Shows a nearby page: a row of tabs, one per entry in menus, over a ViewPager of FindNearFragment
 * pages, plus a location label with a drop-down popup. onCreate finds the views, then loadData
 * refreshes the location and posts LOAD_SUCCESS to handler, so the tabs and pages are built only
 * when that message runs, after onCreate returns. Tabs and pager stay in step through
 * setTabSelection: a tab click moves the pager, and the adapter, registered as page listener,
 * selects the tab of each newly shown page.
 */
package com.dev.yqx.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dev.libs.override.TopTitleView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.fragment.FindNearFragment;

import java.util.ArrayList;
import java.util.List;

import org.pridetra.common.utils.Log;
import org.pridetra.y;

/**
 * 发现-附近
 */
public class FindNearByActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * What code of the message that builds the tabs and pages.
	 */
	private final static int LOAD_SUCCESS = 0;

	private LinearLayout lytSelect;
	/**
	 * Tab views in menus order, so index i is both tab i and page i; null until LOAD_SUCCESS has
	 * run.
	 */
	private List<TextView> selectList;
	private ViewPager viewPager;
	private List<Fragment> pagerList = new ArrayList<Fragment>();
	private LinearLayout lytLocation;
	private ImageView ivLocation;
	private TextView tvLocation;
	private FindNearByPageListAdapter pageListAdapter;

	private PopupWindow popupWindow = null;
	private String location;
	/**
	 * Each label becomes one tab and one page, and is handed to that page's fragment under the
	 * "flag" argument.
	 */
	private String[] menus = { "学生", "老师" };
	/**
	 * Created along with the activity on its thread, so its messages run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_SUCCESS: {
					selectList = new ArrayList<TextView>();
					for (int i = 0; i < menus.length; i++) {
						// x is a final copy of i so each tab's click listener keeps its own index.
						final int x = i;
						FindNearFragment nearFragment = FindNearFragment.newInstance();
						Bundle b = new Bundle();
						b.putString("flag", menus[i]);
						nearFragment.setArguments(b);
						pagerList.add(nearFragment);

						TextView tv = new TextView(FindNearByActivity.this);
						// Width 0 with weight 1 splits the row equally among the tabs.
						LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
								1.0f);
						tv.setBackground(getResources().getDrawable(R.drawable.tabs_btn_selector));
						tv.setGravity(Gravity.CENTER);
						tv.setPadding(15, 15, 15, 15);
						tv.setLayoutParams(mParam);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setTabSelection(x);
							}
						});
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16);
						tv.setText(menus[i]);
						lytSelect.addView(tv);
						selectList.add(tv);
					}
					// 初始化分页面板数据
					pageListAdapter = new FindNearByPageListAdapter(getSupportFragmentManager(), pagerList);
					// A limit equal to the page count keeps every fragment alive instead of
					// recreating pages on swipe.
					viewPager.setOffscreenPageLimit(pagerList.size());
					viewPager.setAdapter(pageListAdapter);
					viewPager.setOnPageChangeListener(pageListAdapter);
					setTabSelection(0);
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			} finally {
				// Runs whether or not the build threw; any message other than LOAD_SUCCESS reaches
				// only this step, and the null check covers an adapter that was never made.
				y.task().autoPost(new Runnable() {
					@Override
					public void run() {
						if (pageListAdapter != null) {
							pageListAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen and reports the key as unhandled; any other key goes to the
			// base class.
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A tap on the location row refreshes the label and then opens the popup under the
		// location icon.
		case R.id.find_nearby_lyt_location: {
			requestLocation();
			showPopDown(ivLocation);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_find_nearby);
		// initView must come first: loadData writes into tvLocation, and the handler fills
		// lytSelect and viewPager.
		initView();
		initData();
		initListener();

		requestLocation();
	}

	/**
	 * 实例化元素
	 */
	@Override
	protected void initView() {
		mTitleView = (TopTitleView) findViewById(R.id.find_nearby_title);
		mTitleView.setTitle(getString(R.string.find_tv_menu_nearby));
		mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
		mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
		mTitleView.setImgLeft(R.drawable.back);

		lytSelect = (LinearLayout) findViewById(R.id.find_nearby_select_group);
		viewPager = (ViewPager) findViewById(R.id.find_nearby_pager);
		lytLocation = (LinearLayout) findViewById(R.id.find_nearby_lyt_location);
		ivLocation = (ImageView) findViewById(R.id.find_nearby_iv_location);
		tvLocation = (TextView) findViewById(R.id.find_nearby_location);
	}

	/**
	 * 初次进入页面回填数据
	 */
	@Override
	protected void initData() {
		loadData();
	}

	/**
	 * 初始化载入事件
	 */
	@Override
	protected void initListener() {
		mTitleView.getImgLeft().setOnClickListener(this);
		lytLocation.setOnClickListener(this);
	}

	/**
	 * 切换到指定tab
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// index must be below selectList's size; clearing first leaves exactly one tab selected.
		clearSelection();
		selectList.get(index).setSelected(true);
		viewPager.setCurrentItem(index, true);
	}

	/**
	 * 清除tab选中状态
	 */
	private void clearSelection() {
		for (TextView textView : selectList) {
			textView.setSelected(false);
		}
	}

	/**
	 * Refreshes the location label, then queues the page build through handler.
	 */
	private void loadData() {
		requestLocation();

		initPager();
	}

	private void initPager() {
		handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
	}

	private void requestLocation() {
		// 判断是否有安全验证
		if (CacheBean.location == null && CacheBean.getClient().isTrust()) {
			appBean.getLocation(handler);
		}
		if (!TextUtils.isEmpty(CacheBean.getClient().getLocation())) {
			location = CacheBean.getClient().getLocation();
			// Labels over 12 characters are cut to 12 plus "...", so a 20-character location shows
			// as 15 characters; with no client location the label keeps its current text.
			if (location.length() > 12) {
				location = location.substring(0, 12) + "...";
			}
			tvLocation.setText(location);
		}
	}

	private void showPopDown(View v) {
		// The popup is built once, so its text reflects the location at first open and later calls
		// reuse that window.
		if (popupWindow == null) {
			View view = ((LayoutInflater) FindNearByActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.public_popupwindow, null);
			TextView content = (TextView) view.findViewById(R.id.public_popupwindow_content);
			if (TextUtils.isEmpty(CacheBean.getClient().getLocation())) {
				content.setText(getString(R.string.find_nearby_defalut_location));
			} else {
				content.setText(CacheBean.getClient().getLocation());
			}

			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location); // 获取自己在屏幕上的位置
		popupWindow.showAsDropDown(v);
	}

	private class FindNearByPageListAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private List<Fragment> pagerList;
		/**
		 * Set true while a swipe settles onto a page and false when a drag starts, so at idle it
		 * is false only after a drag that did not settle.
		 */
		private boolean isAutoPlay = true;

		private FindNearByPageListAdapter(FragmentManager fm) {
			super(fm);
		}

		public FindNearByPageListAdapter(FragmentManager fm, List<Fragment> pagerList) {
			super(fm);
			this.pagerList = pagerList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return pagerList.get(arg0);
		}

		@Override
		public int getCount() {
			return pagerList == null ? 0 : pagerList.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				// After a drag that did not settle, the last page jumps to the first and the first
				// to the last; with the two menus, such a drag on page 1 goes to page 0 and on
				// page 0 goes to page 1.
				if ((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				} else if ((viewPager.getCurrentItem() == 0) && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isAutoPlay = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab row in step with swipes; the setCurrentItem inside setTabSelection
			// targets the page already shown, so the pager stays put.
			setTabSelection(arg0);
		}
	}
}
