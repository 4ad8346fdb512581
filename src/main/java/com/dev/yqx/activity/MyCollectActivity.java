/*
 * Shows the user's collections as swipeable pages with one tab button per entry in menus. onCreate
 * builds the views and initData sets loadCallback; when that callback starts or loads, loadData
 * posts LOAD_SUCCESS, and the handler then creates a NoteItemFragment and a TextView tab for each
 * menu entry and attaches the ViewPager. setTabSelection keeps the tab highlight, selPosition and
 * the pager in step, and page swipes feed back into it through PageListAdapter. Results from
 * request code 1002 refresh a single note in the selected page's fragment, and all other results
 * go on to UMShareAPI for share callbacks.
 */
package com.dev.yqx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.fragment.NoteItemFragment;

import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity {
    /**
     * 加载成功
     */
    private static final int LOAD_SUCCESS = 1;
    /**
     * 错误
     */
    private final static int LOAD_ERROR = 2;
    /**
     * 网络错误
     */
    private final static int NETWORK_ERROR = 3;
    /**
     * 加载ui
     */
    private LoadCallback<Object> loadCallback;
    /**
     * 显示片段的页面
     */
    private ViewPager viewPager;
    /**
     * 页面数据
     */
    private List<Fragment> pagerList = new ArrayList<>();
    /**
     * 选择盒子
     */
    private LinearLayout lytSelect;
    /**
     * 选择按钮
     */
    private List<TextView> selectList;
    /**
     * 选择的位置
     */
    private int selPosition = 0;
    /**
     * 菜单
     */
    private int[] menus = {R.string.my_collect_tv_common, R.string.my_collect_tv_video};

    /**
     * 适配器
     */
    private PageListAdapter pageListAdapter;

    /**
     * Back finishes the activity and returns false; every other key goes to the superclass.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_collect);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化组件ui
     */
    @Override
    protected void initView() {

        // 设置contentView
        mTitleView = (TopTitleView) findViewById(R.id.my_collect_title);
        mTitleView.setTitle(getString(R.string.my_tv_menu_collect));
        // The title gets white text, the shared top background colour and a back icon on its left
        // image.
        mTitleView.getTitle().setTextColor(
                getResources().getColor(R.color.white));
        mTitleView.setBackgroundColor(getResources().getColor(
                R.color.top_bg_all));
        mTitleView.setImgLeft(R.drawable.back);

        mErrorHintView = (ErrorHintView) findViewById(R.id.my_collect_main_hint);
        // mContent and viewPager are the same view, so the status views cover the pager.
        mContent = findViewById(R.id.my_collect_view_pager);

        viewPager = (ViewPager) findViewById(R.id.my_collect_view_pager);
        lytSelect = (LinearLayout) findViewById(R.id.my_collect_view_select_group);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        // onStarted and onLoading both run clearData, which does nothing, then loadData; success
        // and finish are left empty because the pages are built in the handler.
        loadCallback = new LoadCallback<Object>() {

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
        showLoading(STATUS_VIEW_LOADING, loadCallback);
    }

    /***
     * 初始化所有的事件
     */
    @Override
    protected void initListener() {

        mTitleView.getImgLeft().setOnClickListener(this);
    }


    /**
     * LOAD_SUCCESS builds the tabs and pages; the two error messages only switch the status view,
     * and any exception in a case is logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_SUCCESS:
                        showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        selectList = new ArrayList<>();
                        // Index i in menus, pagerList and selectList refers to the same tab, which
                        // setTabSelection and the 1002 result path rely on.
                        for (int i = 0; i < menus.length; i++) {
                            // Final copy of i for the click listener, so each tab selects its own
                            // index.
                            final int x = i;
                            NoteItemFragment itemFragment = NoteItemFragment.newInstance();
                            Bundle itemBundle = new Bundle();
                            // Each fragment receives its menu string resource id under "resId".
                            itemBundle.putInt("resId",menus[i]);
                            itemFragment.setArguments(itemBundle);
                            pagerList.add(itemFragment);
                            TextView textView = new TextView(MyCollectActivity.this);
                            // Width 0 with weight 1 makes all tabs share the row equally.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            textView.setBackground(getResources().getDrawable(R.drawable.tabs_btn_selector));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(15, 15, 15, 15);
                            textView.setLayoutParams(params);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setTabSelection(x);
                                }
                            });
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(16);
                            textView.setText(getString(menus[i]));
                            lytSelect.addView(textView);
                            selectList.add(textView);
                        }
                        pageListAdapter=new PageListAdapter(getSupportFragmentManager());
                        // With the two menu entries the limit is 1, which keeps both fragments
                        // alive while the other page is shown.
                        viewPager.setOffscreenPageLimit(pagerList.size() - 1);
                        viewPager.setAdapter(pageListAdapter);
                        // The adapter also serves as the page listener, so swipes update the tab
                        // highlight through onPageSelected.
                        viewPager.setOnPageChangeListener(pageListAdapter);
                        // Called after the adapter is set so setCurrentItem has pages to move to.
                        setTabSelection(0);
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
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Posts success at once: the handler builds the pages from menus without fetching
        // anything.
        handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
    }

    /**
     * 清除信息
     */
    private void clearData() {


    }

    /**
     * 页面选择
     *
     * @param index
     */
    private void setTabSelection(final int index) {
        // selPosition is what the 1002 result path reads to find the fragment to refresh.
        selPosition = index;
        clearSelection();
        // Requires selectList to exist, so this works only after LOAD_SUCCESS has built the tabs.
        selectList.get(index).setSelected(true);
        // onPageSelected calls back into this method, and the loop stops because ViewPager does
        // not report selecting the page that is already current.
        viewPager.setCurrentItem(index,true);
    }

    /**
     * 清除选择
     */
    private void clearSelection() {
        for (TextView tabView : selectList) {
            tabView.setSelected(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    // All three extras must be present with a position other than -1; videoId is
                    // optional and stays null when absent.
                    if (data.getStringExtra("noteId") != null && -1 != data.getIntExtra("position", -1) && data.getStringExtra("noteType") != null) {
                        String noteId = String.valueOf(data.getStringExtra("noteId"));
                        String noteType = String.valueOf(data.getStringExtra("noteType"));
                        String videoId=null;
                        if(data.getStringExtra("videoId")!=null){
                            videoId=String.valueOf(data.getStringExtra("videoId"));
                        }
                        int position = data.getIntExtra("position", -1);
                        // The fragment is taken from the tab selected now, on the assumption that
                        // the result belongs to that page.
                        NoteItemFragment f = (NoteItemFragment) pagerList.get(selPosition);
                        f.refreshSingleNote( noteId,videoId, noteType,position);

                    }
                }
                break;
            default:
                // 第三方分享回调
                super.onActivityResult(requestCode, resultCode, data);
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private class PageListAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        /**
         * 是否是自动轮换
         */
        private boolean isAutoPlay = true;

        public PageListAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {

            return pagerList.get(i);
        }

        @Override
        public int getCount() {
            // Returns 0 while pagerList is null, so the pager treats that as having no pages.
            return pagerList == null ? 0 : pagerList.size();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE: // viewPager 不滑动

                    // isAutoPlay is still false
                    // only after a drag that never settled, such as pulling past an end. In that
                    // case the last page wraps to the first and the first wraps to the last.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        // Wraps from the first page to the last, the mirror of the case above.
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1);
                    }

                    break;
                case ViewPager.SCROLL_STATE_DRAGGING: // 用户拖动中

                    isAutoPlay = false;

                    break;
                case ViewPager.SCROLL_STATE_SETTLING: // 松手后自动滑动到位

                    isAutoPlay = true;

                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
           // A swipe moves the tab highlight and selPosition to the page now shown.
           setTabSelection(position);

        }
    }
}
