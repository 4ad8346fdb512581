/*
 * Builds the video screen: a title bar with a search image, two text tabs and a ViewPager showing
 * the choice and classification fragments. onActivityCreated finds the views, fills the page list
 * and attaches the adapter, then registers listeners. Tab taps and page swipes both go through
 * setTabSelection, which highlights one tab and moves the pager, so the tabs and the pager stay in
 * step. The inner adapter supplies the pages and also listens for page changes, wrapping to the
 * other end after a drag that never settles. The search image opens SearchActivity.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.libs.override.TopTitleView;
import com.dev.yqx.R;
import com.dev.yqx.activity.SearchActivity;
import com.dev.yqx.common.BaseVFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Title : 视频页面.<BR>
 */
public class VideoFragment extends BaseVFragment implements View.OnClickListener {
  /**
   * These tab indices double as ViewPager positions: initData adds the choice fragment first and
   * the class fragment second, so 0 and 1 must keep that order.
   */
  private static final int VIEW_CHOICE = 0;
  private static final int VIEW_CLASS = 1;
  private TextView tvTabsChoice;
  private TextView tvTabsClass;
  private ViewPager viewPager;
  /**
   * The same list object is handed to VideoPageListAdapter, so the adapter sees whatever initData
   * puts here; initData clears and refills it each time it runs.
   */
  private List<Fragment> pagerList = new ArrayList<>();
  private VideoPageListAdapter videoPageListAdapter;
  private static VideoFragment instance = null;

  /**
   * Creates one shared instance on first use, under the class lock; releaseInstance drops it so
   * the next call builds a new one, while newInstance never touches the shared one.
   */
  public static synchronized VideoFragment getInstance() {
    if (instance == null) {
      instance = new VideoFragment();
    }
    return instance;
  }

  public static void releaseInstance() {
    instance = null;
  }

  public static VideoFragment newInstance() {
    VideoFragment fragment = new VideoFragment();
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_video, container, false);
  }

  /**
   * The three steps must run in this order: initData needs viewPager and the tab views that
   * initView finds, and initListener registers videoPageListAdapter, which initData creates.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initView();

    initData();

    initListener();
  }

  @Override protected void initView() {
    mTitleView = (TopTitleView)getView().findViewById(R.id.video_main_title);
    mTitleView.setTitle(getString(R.string.video_tv_title));
    mTitleView.getTitle().setTextColor(getResources().getColor(R.color.black));
    mTitleView.setBackgroundColor(getResources().getColor(R.color.white));
    mTitleView.setImgRight(R.drawable.video_btn_search);
    viewPager = (ViewPager)getView().findViewById(R.id.video_view_pager);
    tvTabsChoice = (TextView)getView().findViewById(R.id.video_tv_choice);
    tvTabsClass = (TextView)getView().findViewById(R.id.video_tv_classification);
  }

  @Override protected void initData() {
    pagerList.clear();
    // Each page fragment comes from its own getInstance call and gets an argument bundle whose
    // fragmentType is that class's simple name.
    VideoChoiceFragment choiceFragment = VideoChoiceFragment.getInstance();
    Bundle choiceBundle = new Bundle();
    choiceBundle.putString("fragmentType", VideoChoiceFragment.class.getSimpleName());
    choiceFragment.setArguments(choiceBundle);
    pagerList.add(choiceFragment);

    VideoClassFragment classFragment = VideoClassFragment.getInstance();
    Bundle classBundle = new Bundle();
    classBundle.putString("fragmentType", VideoClassFragment.class.getSimpleName());
    classFragment.setArguments(classBundle);
    pagerList.add(classFragment);

    videoPageListAdapter = new VideoPageListAdapter(((FragmentActivity)getActivity()).getSupportFragmentManager(), pagerList);
    // With only two pages, a limit of 2 keeps both fragments alive while the other page is shown.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(videoPageListAdapter);
    // Starts on the choice tab, which also moves the pager to page 0.
    setTabSelection(VIEW_CHOICE);
  }

  @Override protected void initListener() {
    viewPager.setOnPageChangeListener(videoPageListAdapter);
    mTitleView.getImgRight().setOnClickListener(this);
    tvTabsChoice.setOnClickListener(this);
    tvTabsClass.setOnClickListener(this);
  }

  /**
   * Only the two tab views and the title's right image register this listener in initListener; any
   * other id matches no case and does nothing.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.video_tv_choice:
        setTabSelection(VIEW_CHOICE);
        break;
      case R.id.video_tv_classification:
        setTabSelection(VIEW_CLASS);
        break;
      case R.id.title_img_right:
        intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("searchTag", "allVideo");
        startActivity(intent);
        break;
    }
  }

  /**
   * Tab taps and onPageSelected both arrive here. For index 1, both tabs are reset to unselected
   * black, the class tab is selected and turned white, and the pager then scrolls to page 1 with
   * animation. An index other than 0 or 1 leaves both tabs cleared but still moves the pager.
   */
  private void setTabSelection(int index) {
    // selPosition remembers the last selected index.
    selPosition = index;
    clearSelection();
    switch (index) {
      case VIEW_CHOICE:
        tvTabsChoice.setSelected(true);
        tvTabsChoice.setTextColor(getResources().getColor(R.color.white));
        break;
      case VIEW_CLASS:
        tvTabsClass.setSelected(true);
        tvTabsClass.setTextColor(getResources().getColor(R.color.white));
        break;
    }

    viewPager.setCurrentItem(index, true);
  }

  private void clearSelection() {
    tvTabsChoice.setSelected(false);
    tvTabsClass.setSelected(false);
    tvTabsChoice.setTextColor(getResources().getColor(R.color.black));
    tvTabsClass.setTextColor(getResources().getColor(R.color.black));
  }

  private int selPosition = VIEW_CHOICE;

  /**
   * Needs initData to have run first; until then pagerList is empty and get(0) throws
   * IndexOutOfBoundsException.
   */
  public void refreshSingleNote(String noteId, String videoId, int position) {
    // VideoChoiceFragment sits at position 0, whichever tab is selected.
    VideoChoiceFragment fragment = (VideoChoiceFragment)pagerList.get(VIEW_CHOICE);
    fragment.refreshSingleNote(noteId, videoId, position);
  }

  /**
   * Serves pages from the list it is given and also acts as the pager's page-change listener, so
   * swipes feed back into setTabSelection.
   */
  private class VideoPageListAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private List<Fragment> pagerList;
    /**
     * Starts true, so an idle state before any drag never causes a wrap; a drag sets it false and
     * a later settle sets it true again.
     */
    private boolean isAutoPlay = true;

    /**
     * Leaves pagerList null, in which case getCount reports 0 pages.
     */
    private VideoPageListAdapter(FragmentManager fm) {
      super(fm);
    }

    public VideoPageListAdapter(FragmentManager fm, List<Fragment> pagerList) {
      super(fm);
      this.pagerList = pagerList;

    }

    @Override public int getCount() {
      return pagerList == null ? 0 : pagerList.size();
    }

    @Override public Fragment getItem(int position) {
      return pagerList.get(position);
    }

    /**
     * If a drag ends idle without settling, the pager wraps around. On the last page it goes to
     * the first, and on the first page it goes to the last. With two pages, 1 goes to 0 and 0
     * goes to 1.
     */
    @Override public void onPageScrollStateChanged(int state) {
      switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING://手势滑动
          isAutoPlay = false;
          break;
        case ViewPager.SCROLL_STATE_SETTLING://界面切换
          isAutoPlay = true;
          break;
        case ViewPager.SCROLL_STATE_IDLE://滑动结束
          // The last-page test comes first, so with a single page (count 1, current 0) the pager
          // is set to 0 rather than to count - 1.
          if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
            viewPager.setCurrentItem(0);
          } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
          }
          break;
      }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab highlight in step with swipes; setTabSelection also calls setCurrentItem for
     * the page that is already current.
     */
    @Override public void onPageSelected(int position) {
      setTabSelection(position);
    }
  }
}
