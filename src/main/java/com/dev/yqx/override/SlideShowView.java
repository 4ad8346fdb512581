/*
 * Ad carousel that fetches banner entries, shows each image as a ViewPager page with a matching
 * dot, and flips pages on a timer. Callers must call setRequest and then init, because the
 * constructors run init before any request exists and so leave the view hidden. getAdv posts the
 * request and collects image URLs and optional link URLs, then initUI builds the pages, dots and
 * adapter and starts the timer when there are at least two images. The timer thread only advances
 * currentItem, while the handler moves the pager and the dots. destroyBitmaps drops every list and
 * stops the timer.
 */
package com.dev.yqx.override;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.NoticRequest;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.y;

/**
 * Description：顶部轮播<br/>
 */
public class SlideShowView extends FrameLayout {

	// 自动轮播的首次延迟(秒)
	private final static int INIT_DELAY = 1;
	// 自动轮播的时间间隔(秒)
	private final static int PERIOD = 3;
	// 自动轮播启用开关
	private static final boolean isAutoPlay = true;

	// 自定义轮播图的资源
	private List<String> imageUrls = null;
	/**
	 * Maps an image URL to the page link opened on click; entries without a linkUrl get no key,
	 * and duplicate image URLs keep the last link.
	 */
	private Map<String, String> linkUrlMap = null;
	// 放轮播的一系列图片
	private List<ImageView> imageViewsList;
	// 放点点
	private List<View> dotViewsList;

	/**
	 * Set in initUI; it is also the lock the timer task holds while advancing currentItem.
	 */
	private ViewPager viewPager;
	// 当前轮播页
	private int currentItem = 0;
	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;
	//轮播加载图片加载
	private int initSize = 0;

	private Context context;
	/**
	 * Source of guiCode and locationId; it is set through setRequest and is null until then.
	 */
	private NoticRequest params;
	// Handler：跟踪任务处理
	private Handler handler = new Handler() {
		// Runs on the thread that built the view, so the timer's page changes are applied here;
		// the dot at currentItem gets the focus drawable and every other dot gets the blur one.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			viewPager.setCurrentItem(currentItem);
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == currentItem) {
					dotViewsList.get(currentItem).setBackgroundResource(
							R.drawable.vp_point_focus_s);
				} else {
					dotViewsList.get(i).setBackgroundResource(
							R.drawable.vp_point_blur_s);
				}
			}
		};
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// params is still null at this point, so this call only hides the view; init must run
		// again after setRequest.
		init();
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Each call creates a new executor; the first step comes after 1 second, then one every 3
		// seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				3, TimeUnit.SECONDS);
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps around: with three images the index runs 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 停止轮播图切换
	 */
	public void stopPlay() {
		// shutdown stops further steps; startPlay builds a new executor if play resumes.
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
	}

	// 广告适配器
	private class MyPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		/**
		 * Shadows the outer constant and records whether the last scroll settled or was an
		 * unsettled drag.
		 */
		private boolean isAutoPlay = true;

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = imageViewsList.get(position);
			// Image loads start only while initSize is below the image count, and each load raises
			// it by one; the view's tag holds its index into imageUrls.
			if(initSize < imageViewsList.size() && imageView.getTag() != null){
				String url = imageUrls.get(Integer.valueOf(String.valueOf(imageView.getTag())));
				y.image().displayImage(url, imageView);
				initSize++;
			}
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageView;
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging past either end never settles, so the flag is still false at idle and the
			// pager wraps: with four pages, a left drag on page 3 jumps to page 0, and a right
			// drag on page 0 jumps to page 3.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// currentItem is not changed here, so the next timed step advances from the timer's
			// own index.
			viewPager.setCurrentItem(pos);
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(
							R.drawable.vp_point_focus_s);
				} else {
					dotViewsList.get(i).setBackgroundResource(
							R.drawable.vp_point_blur_s);
				}
			}
		}

	}
	
	/**
	 * 初始化各种信息
	 */
	public void init() {
		// 初始化小点与图片缓存
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		imageUrls = new ArrayList<String>();
		linkUrlMap = new LinkedHashMap<String, String>();
		
		// Without a request the carousel stays hidden.
		if(params !=null){
			getAdv(params);
		}else{
			setVisibility(View.GONE);
			Log.e("Request does not exist");
		}
	}

	private void getAdv(NoticRequest params) {
		String guiCode = params.getGuiCode();
		String locationId = params.getLocationId();
		// The fresh ad request carries over only guiCode and locationId from the one supplied.
		NoticRequest param = NoticRequest.getAdv();
		param.setGuiCode(guiCode);
		param.setLocationId(locationId);
		HttpUtil.post(param, new Callback.DataCallback<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				List<Map<String, Object>> dataList = (List<Map<String, Object>>) result
						.get("data");
				if (dataList != null) {
					for (int index = 0; index < dataList.size(); index++) {
						Map<String, Object> mapTmp = dataList.get(index);
						// 待加载图片
						String url = FileRequest.parserImageUrl(mapTmp
								.get("uid"));
						// Only items with a non-null linkUrl become clickable; the others are
						// still shown.
						if (mapTmp.containsKey("linkUrl")
								&& mapTmp.get("linkUrl") != null)
							linkUrlMap.put(url,
									(String) mapTmp.get("linkUrl"));
						imageUrls.add(url);
					}
					// An empty data list leaves visibility unchanged; only a missing list hides
					// the view.
					if (imageUrls.size() > 0)
						y.task().autoPost(new Runnable() {
							@Override
							public void run() {
								initUI(context);
							}
						});
				} else {
					setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

		});
	}

	/***
	 * 初始化images资源
	 * @param context
	 */
	private void initUI(final Context context) {
		if (imageUrls == null || imageUrls.size() == 0)
			return;

		// The layout is attached to this view, and the dot row is emptied before one dot is added
		// per image.
		View v = View.inflate(context, R.layout.ad_vp, this);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ad_lyt_vp_dot);
		dotLayout.removeAllViews();
		// 点的个数与图片个数相等
		ImageView view = null;
		ImageView dotView = null;
		for (int i = 0; i < imageUrls.size(); i++) {
			// 初始化加载过程图片
			view = new ImageView(context);
			// The tag is the image's index, used both to load its URL and to look up its link on
			// click.
			view.setTag(i);
			view.setBackgroundResource(R.drawable.pic_load_error);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ViewWebActivity.class);
					// 获取链接
					String url = null;
					String key = imageUrls.get((int) v.getTag());
					if (linkUrlMap.containsKey(key) && linkUrlMap.get(key) != null)
						url = linkUrlMap.get(key);
					// Without a link, the click does nothing.
					if (url != null) {
						intent.putExtra("title", context.getString(R.string.view_web_tv_title));
						intent.putExtra("loadUrl", url);
						// 打开链接页面
						context.startActivity(intent);
					}
				}
			});
            imageViewsList.add(view);
			
			dotView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are in pixels.
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			dotLayout.addView(dotView, lp);
			dotViewsList.add(dotView);			
		}
		setVisibility(View.VISIBLE);

		// 初始化Adapter
		if (adapter == null)
			adapter = new MyPagerAdapter();
		viewPager = (ViewPager) v.findViewById(R.id.ad_vp);
		viewPager.setFocusable(false);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(adapter);
		// 设置并启动轮播动画
		adapter.notifyDataSetChanged();
		// A single image is shown without the timer.
		if (imageUrls.size() > 1)
			startPlay();
	}

	/**
	 * Created once and reused by later initUI calls; destroyBitmaps clears it.
	 */
	private MyPagerAdapter adapter;// 定义在外面方便于释放资源
	public void setRequest(NoticRequest params){
		this.params = params;
	}

	/**
	 * 释放资源
	 */
	public void destroyBitmaps() {
		// Detaching each drawable's callback, then dropping all lists, the adapter and the timer,
		// means init must run again before the view is reused.
		for (int i = 0; i < imageViewsList.size(); i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null)
				drawable.setCallback(null);
		}
		initSize = 0;
		imageViewsList = null;
		dotViewsList = null;
		imageUrls = null;
		linkUrlMap = null;
		adapter = null;
		stopPlay();
	}
}
