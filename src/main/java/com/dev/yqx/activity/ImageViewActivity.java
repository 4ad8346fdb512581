/*
 * Shows images passed in the launching intent, either one image in a plain ImageView or a list of
 * them as pages of zoomable PhotoViews. If a list is present, paging mode wins and the single view
 * is hidden. Every page view is created up front, and the adapter hands back those same views.
 * Each image loads twice: first as a small thumbnail, then as a larger copy kept out of Picasso's
 * memory cache. The title's right-hand text saves the current image to external storage on a
 * background pool, and onClear drops the drawables and view references.
 */
package com.dev.yqx.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.photo.FileUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看功能(图片浏览)
 */
public class ImageViewActivity extends BaseActivity {
	private ViewPager mViewPager;
	private ImageView ivContent;//单一图片
	/**
	 * uri holds a single image and uris a list; index is the current page, updated by
	 * onPageSelected and read when saving.
	 */
	private String uri = null;
	private ArrayList<String> uris = null;
	private int index = 0;
	private MyTopTitleLayout titleLayout;
	/**
	 * 当图片为多张时创建图片管理器
	 */
	private ArrayList<PhotoView> imageList;
	private ViewAdapter mViewAdapter;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		// Saving prefers the single image and otherwise uses the current page's url.
		case R.id.my_title_right:
			//保存图片
			if(uri != null){
				//这里开辟线程保存图片
				savePicture(uri);
			}else if(uris != null && uris.get(index) != null){
				savePicture(uris.get(index));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		// Views must be looked up before initData loads images into them and before initListener
		// attaches clicks.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.image_title);
		titleLayout.setTitleText(getString(R.string.image_tv_title));
		titleLayout.getRightText().setText(getString(R.string.save));
		titleLayout.getRightText().setVisibility(View.VISIBLE);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.black));
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		ivContent = (ImageView) findViewById(R.id.image_content);
	}
	@Override
	protected void initData() {
		loadData();
		
	}
	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
	}
	@Override
	protected void onClear() {
		// Detaches drawable callbacks and clears images on the single view and every page, so the
		// closed screen holds no bitmaps.
		if (ivContent.getDrawable() != null) {
			ivContent.getDrawable().setCallback(null);
		}
		ivContent.setImageDrawable(null);
		ivContent.setBackgroundDrawable(null);
		ivContent = null;
		
		if (imageList != null && imageList.size() > 0) {
			for (ImageView item : imageList) {
				if (item.getDrawable() != null) {
					item.getDrawable().setCallback(null);
				}
				item.setImageDrawable(null);
				item.setBackgroundDrawable(null);
			}
			imageList.clear();
			imageList = null;
		}
		mViewPager.removeAllViews();
		mViewPager = null;
		mViewAdapter = null;
		titleLayout = null;
	}
	
	private void loadData() {
		uri = getIntent().getStringExtra("uri");
		// A non-empty "uri" selects single-image mode, though a non-empty "uris" list below
		// switches to paging.
		if(!TextUtils.isEmpty(uri)){
			mViewPager.setVisibility(View.GONE);
			displayImage(uri, ivContent);
			ivContent.setVisibility(View.VISIBLE);
		}
		//图片集合的展示(如为单张图片直接跳过)
		uris = getIntent().getStringArrayListExtra("uris");
		index = getIntent().getIntExtra("index", 0);
		// 2.初始化PagerAdapter，并关联ViewPager
		if (uris != null && uris.size() > 0) {
			ivContent.setVisibility(View.GONE);
			imageList = new ArrayList<PhotoView>();
			// One PhotoView per url, in the same order, so a page position indexes both uris and
			// imageList.
			for(final String url : uris){
				PhotoView imageView = new PhotoView(this);
				imageView.setTag(url);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageList.add(imageView);
				mViewPager.addView(imageView);
			}
			mViewPager.setVisibility(View.VISIBLE);
			mViewAdapter = new ViewAdapter();
			// The offscreen limit equals the page count, so no page is dropped, which matches the
			// empty destroyItem.
			mViewPager.setOffscreenPageLimit(imageList.size());
			mViewPager.setAdapter(mViewAdapter);
			mViewPager.setOnPageChangeListener(mViewAdapter);
			setTabSelection(index);
		}
	}
	
	// 3.实现PagerAdapter的实现类
	private class ViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		@Override
		public int getCount() {
			return uris != null ? uris.size(): 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is returned without adding it to the container, since loadData
			// already added every page to the pager.
			return imageList.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int position) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			index = position;
			setTabSelection(position);
		}

	}
	
	/**
	 * 设置适配器选择那张图片展示
	 */
	private void setTabSelection(int index) {
		// Loads the selected page and the one after it. With five images, index 2 loads pages 2
		// and 3, and index 4 loads only itself.
		mViewPager.setCurrentItem(index, true);
		if(imageList != null && index < imageList.size()){
			displayImage(uris.get(index),imageList.get(index));
			if(uris != null && index+1 < uris.size()){
				displayImage(uris.get(index+1),imageList.get(index+1));
			}
		}
	}
	
	/**
	 * 加载图片
	 */
	private void displayImage(String uri, ImageView view){
		//先加载小图,成功后再加载不进内存缓存的大图
		Picasso.with(view.getContext())
		.load((uri.indexOf("file:") != -1) ? uri : uri + "@!style1")
		.resize(50, 50)//指定大小
		.centerInside()
		.config(Bitmap.Config.ALPHA_8)//透明图片位深低
		.placeholder(R.drawable.pic_load)
		.error(R.drawable.pic_load_error)
		.into(view, new com.squareup.picasso.Callback() {
			
			// After the thumbnail shows, the same uri is reloaded at up to 600x600 in RGB_565. The
			// NO_STORE and NO_CACHE settings keep it from reading or writing the memory cache, and
			// the thumbnail stays as the placeholder.
			@Override
			public void onSuccess() {
				Picasso.with(view.getContext())
				.load(uri)
				.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
				.resize(600, 600).centerInside()
				.config(Bitmap.Config.RGB_565).placeholder(view.getDrawable())
				.into(view);
			}
			
			@Override
			public void onError() {
				// Only a failed thumbnail load shows this message; the second load has no
				// callback.
				ToastUtil.showMessageForBottomShort("使用内存不足,可以尝试返回后指定该图片进行查看");
			}
		});
	}
	
	/**
	 * 保存网络图片到SD卡
	 */
	private void savePicture(final String url){
		// Runs on the shared cachedThreadPool, so the network read and file write stay off the UI
		// thread.
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						final String saveDirectory = Environment.getExternalStorageDirectory().getCanonicalPath() + "/xyikui/image";
						//先判断文件是否存在,不存在要创建
						File file = new File(saveDirectory);
						if(!file.exists()){
							// Creates the save directory and any missing parents on first use.
							file.mkdirs();
						}
						// The name keeps the last slash, so "x/y/b.jpg" becomes "/b.jpg", which
						// joins directly onto the directory path.
						String fileName = url.substring(url.lastIndexOf("/"));
						boolean isSave = FileUtils.savePicture(url, saveDirectory+fileName);
						if(isSave){
							ToastUtil.showMessageForBottomShort("图片已保存到" + saveDirectory + fileName);
						}else{
							ToastUtil.showMessageForBottomShort("图片保存失败，请稍后重试");
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(e.getMessage(), e);
					}
				}else{
					// Nothing is written unless external storage reports MEDIA_MOUNTED.
					ToastUtil.showMessageForBottomShort("您没有新建文件的权限");
				}
			}
		});
	}
}
