/*
 * Shows a two-page contacts screen: a ViewPager whose pages are a teacher-contact fragment and a
 * student-contact fragment, with a ViewPagerIndicator following it under a title bar. onCreate
 * looks up the views, builds the fragment list and adapter, and wires the title's left image. Only
 * then does it attach the adapter and bind the indicator to start on page 0. Leaving through the
 * title image or the Back key just finishes the activity.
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
import com.dev.yqx.fragment.ContactStudentFragment;
import com.dev.yqx.fragment.ContactTeacherFragment;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.override.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的通讯录
 */
public class MyContactActivity extends BaseActivity implements View.OnClickListener {
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Fixed page list in tab order: index 0 is teachers and 1 is students. The adapter reads it
     * directly.
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private MyTopTitleLayout titleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_contact);

        initView();
        initData();
        initListener();

        // mAdapter is only created in initData, so this must come after that call. The indicator
        // is bound only once the pager has its adapter.
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.contact_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.contact_indicator);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.contact_main_title);
        titleLayout.setTitleText("通讯录");
    }

    @Override
    protected void initData() {
        // 添加教师通讯录Fragment
        ContactTeacherFragment teacherFragment = new ContactTeacherFragment();
        mTabContents.add(teacherFragment);

        // 添加学生通讯录Fragment
        ContactStudentFragment studentFragment = new ContactStudentFragment();
        mTabContents.add(studentFragment);

        // getItem hands back the prebuilt instances instead of creating fragments, and getCount
        // follows the list size, so a new page only needs adding to mTabContents.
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
    }

    @Override
    protected void initListener() {
        // Needs titleLayout, so initView must have run first.
        titleLayout.getLeftImage().setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and returns false instead of passing the key on to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
