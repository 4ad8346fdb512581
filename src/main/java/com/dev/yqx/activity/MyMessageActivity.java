/*
 * Shows a two-page message screen, notices and trends, as fragments in a ViewPager with a
 * ViewPagerIndicator and a title bar. onCreate runs initView, initData and initListener in that
 * order. initData both builds the pager adapter and attaches it, so it relies on the views that
 * initView found. Leaving through the title image asks MyFragment's instance to reload its data
 * before finishing, while the Back key only finishes.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.fragment.MessageNoticeFragment;
import com.dev.yqx.fragment.MessageTrendsFragment;
import com.dev.yqx.fragment.MyFragment;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.override.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息（包括消息通知、消息动态）
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    public static final String MSG_ACTION = "com.yqx.msg.broadcast";

    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private MyTopTitleLayout titleLayout;

    private FragmentPagerAdapter mAdapter;
    /**
     * Page order is notices at index 0 and trends at index 1. The adapter serves these exact
     * instances.
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_message);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.my_msg_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.my_msg_indicator);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.my_msg_main_title);
        titleLayout.setTitleText("消息通知");
    }

    @Override
    protected void initData() {
        // 添加消息通知Fragment
        MessageNoticeFragment noticeFragment = MessageNoticeFragment.getInstance();
        mTabContents.add(noticeFragment);

        // 添加消息动态Fragment
        MessageTrendsFragment trendsFragment = MessageTrendsFragment.getInstance();
        mTabContents.add(trendsFragment);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }
        };
        // Runs inside initData rather than in onCreate, so mViewPager and mIndicator must already
        // be set by initView. The indicator starts on page 0.
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                // Only this exit path calls MyFragment's loadData before finishing.
                MyFragment.getInstance().loadData();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes and returns false without calling the superclass handler, so the
            // loadData call made in onClick is skipped on this path.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
