/*
 * Shows server-provided circles, each as a tab and a ViewPager page, and gives each circle its own
 * filter popup. Setup reads saved filter choices from CacheBean JSON into selMap and starts
 * loading; getCircles hands its result to the handler. On success the handler builds a
 * HomeTabFragment, a tab and a popup for each circle, stored by position (cMap, cidMap, pagerList,
 * selectList) or by circle id (fMap, windowMap, rlyMap, selMap). setTabSelection keeps clickCid
 * and selPosition naming the circle and page on screen, and both tab clicks and page swipes call
 * it. The popup buttons go through onClick: confirm saves the picks and refreshes the current
 * page, close restores the saved picks, and reset checks each category's first item.
 */
package com.dev.yqx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.HomePublishActivity;
import com.dev.yqx.activity.TestActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.http.MainRequest;
import com.dev.yqx.override.MultiLineRadioGroup;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * Implements OnClickListener so one onClick switch serves the filter button, the publish icon and
 * every popup's close, reset and confirm buttons, which addPopView points at this.
 */
public class HomeFragment extends BaseVFragment implements OnClickListener {
    /**
     * Message codes for the handler: getCircles sends LOAD_SUCCESS after storing cList, or one of
     * the two error codes depending on whether the failure is a NetWorkErrorException.
     */
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    /** 初始化屏幕宽度的变量 **/
    private int screenWidth;
    /**
     * Set by initScreenWidth before loading starts; addPopView sizes each PopupWindow to the full
     * screen and its scroll area to 68% of this height.
     */
    private int screenHeight;
    /**
     * Host activity, set in onActivityCreated; addPopView inflates every popup through it.
     */
    private Activity activity;

    /** pagerList存放每一页对应的Fragment **/
    private List<Fragment> pagerList = new ArrayList<Fragment>();

    /**
     * Gets its pages from pagerList through HomePageListAdapter, which also listens for its page
     * changes.
     */
    private ViewPager viewPager;
    /** selectList用于装载顶部的圈子的对象list **/
    private List<TextView> selectList;
    /** 顶部圈子tab的容器 **/
    private LinearLayout lytSelect;
    /** 顶部的热门，筛选等 **/
    private TextView tvFilter;
    /**
     * Shows the selected circle's name; in debug builds test() also makes it open TestActivity.
     */
    private TextView tvTitle;
    /** 最上层的布局 **/
    private LinearLayout lytMain;
    View listview;
    /**
     * Indicator shown while the current circle's filter string is non-empty; setTabSelection and
     * saveFilterData update it.
     */
    private ImageView ivFilter;
    private ImageView ivPublish;

    /**
     * Null until circles load; the handler's finally block checks for that before notifying.
     */
    private HomePageListAdapter homePageListAdapter;

    /**
     * Base for the view ids made in addPopView: for category i the header gets idIndex+i, the
     * radio group idIndex+1000+i, the row idIndex+10000+i and the divider idIndex+11000+i, so the
     * ranges stay apart while a circle has fewer than 1000 categories.
     */
    int idIndex = 9876500;// id起始值

    /**
     * Shared instance for getInstance; releaseInstance clears it, so the next call builds a new
     * fragment.
     */
    private static HomeFragment instance = null;

    /** 存放筛选条件 **/
    private Map<String, Object> selMap = new HashMap<String, Object>();
    /** 存放每个圈子筛选条件 --fmap的key为cId，value为相应的cId下的筛选条件list **/
    private Map<String, Object> fMap = new HashMap<String, Object>();
    /** map,key为cid，value为pop **/
    private Map<String, PopupWindow> windowMap = new HashMap<String, PopupWindow>();
    /**
     * For each circle id, the popup container whose child rows follow the order of that circle's
     * list in fMap; saveFilterData and refreshFilter pair row i with list entry i.
     */
    private Map<String, RelativeLayout> rlyMap = new HashMap<String, RelativeLayout>();

    // 顶部选中圈子的编号
    private int selPosition = 0;

    // 筛选弹窗标题所取圈子的下标
    private int index = 0;

    /**
     * Set by the reset button and cleared by confirm or close; confirm reads it to drop the
     * circle's saved choices.
     */
    boolean isReset = false;
    // cMap中存放圈子名称
    private Map<Integer, String> cMap = new HashMap<Integer, String>();

    // cidMap中存放圈子id
    private Map<Integer, String> cidMap = new HashMap<Integer, String>();
    // 加载圈子数据的回调函数
    private LoadCallback<Object> loadCallback;

    // 存放用户点击的cid
    private String clickCid;

    /**
     * Creates the shared instance lazily; synchronized so callers on different threads get the
     * same object.
     */
    public static synchronized HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }

        return instance;
    }

    /**
     * Returns a new fragment on every call and leaves the shared instance alone.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: activity and screen size are set first because popups built after loading
        // read both, and initListener needs the views that initView finds.
        activity = getActivity();

        initScreenWidth();

        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        // tvFilter is disabled while a popup is open and re-enabled by confirm, close or the back
        // key, so it cannot be tapped again until the popup closes.
        switch (v.getId()) {
        case R.id.home_pop_reset:// 点击重置
            // Checks each category's first item in the open popup without saving anything; only
            // confirm stores choices.
            refreshFilter(null);
            isReset = true;

            break;
        case R.id.home_pop_ok:// 点击按完成
            tvFilter.setClickable(true);
            tvFilter.setEnabled(true);
            // windowMap holds null for circles without filter data; saveFilterData also needs the
            // rlyMap entry that addPopView stores together with a non-null window.
            if (windowMap.get(clickCid) != null) {
                saveFilterData();
                windowMap.get(clickCid).dismiss();
            }

            // saveFilterData has just stored the default picks for this circle. After a reset that
            // entry is dropped again and the stored JSON rewritten, so later builds find no saved
            // choice for the circle. The reset is then done, so later picks are kept.
            if (isReset && selMap.containsKey(clickCid)) {
                selMap.remove(clickCid);
                CacheBean.getClient().setFilters(JsonUtil.toJson(selMap, false));
            }
            isReset = false;
            break;
        case R.id.home_pop_close:// 点击关闭
            tvFilter.setClickable(true);
            tvFilter.setEnabled(true);
            isReset = false;
            // Drops unconfirmed picks by checking the circle's saved choices again, or each
            // category's first item when nothing is saved.
            if (selMap.containsKey(clickCid) && selMap.get(clickCid) != null) {
                refreshFilter((Map<String, String>) selMap.get(clickCid));
            } else {
                refreshFilter(null);
            }
            if (windowMap.get(clickCid) != null) {
                windowMap.get(clickCid).dismiss();
            }
            break;
        case R.id.home_tv_filter:// 点击筛选
            // clickCid follows the current tab, so this opens that circle's popup, centered over
            // lytMain.
            PopupWindow dialog = windowMap.get(clickCid);
            if (dialog != null) {
                tvFilter.setClickable(false);
                tvFilter.setEnabled(false);
                dialog.showAtLocation(lytMain, Gravity.CENTER, 0, 0);
            } else {
                ToastUtil.showMessageForCenterShort("此圈子暂无筛选数据");
            }
            break;
        case R.id.home_iv_publish:
            // Publishing is offered unless loadStatus reports no login. The request goes through
            // the host activity, so result code 1000 is delivered to the activity's
            // onActivityResult rather than to this fragment's.
            if (loadStatus() != STATUS_LOGIN_FALSE) {
                intent = new Intent(getActivity(), HomePublishActivity.class);
                getActivity().startActivityForResult(intent, 1000);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the login request code; every other result is ignored here.
        switch (requestCode) {
        case LOGIN_REQUEST_CODE:
            MyFragment.releaseInstance();
            break;
        default:
            break;
        }
    }

    @Override
    protected void initView() {
        // mErrorHintView and mContent are fields inherited from BaseVFragment. test() runs before
        // tvTitle is looked up below, so it finds the title itself.
        mErrorHintView = (ErrorHintView) getView().findViewById(R.id.home_main_hint);
        mContent = getView().findViewById(R.id.home_main_content);

        test();
        tvFilter = (TextView) getView().findViewById(R.id.home_tv_filter);
        ivFilter = (ImageView) getView().findViewById(R.id.home_iv_filter_true);
        ivPublish = (ImageView) getView().findViewById(R.id.home_iv_publish);
        tvTitle = (TextView) getView().findViewById(R.id.home_tv_tiltle);
        lytSelect = (LinearLayout) getView().findViewById(R.id.home_view_select_group);
        lytMain = (LinearLayout) getView().findViewById(R.id.home_lyt_main);
        viewPager = (ViewPager) getView().findViewById(R.id.home_view_pager);
    }

    @Override
    protected void initData() {
        // Restores selMap, a map from circle id to (category typeId to chosen value), from the
        // JSON that saveFilterData or the handler wrote; with nothing saved selMap stays empty.
        if (!TextUtils.isEmpty(CacheBean.getClient().getFilters())) {
            selMap = JsonUtil.jsonToMap(CacheBean.getClient().getFilters());
        }

        // onStarted and onLoading both clear and reload, so either one starts a new getCircles
        // request; onSuccess does nothing because results come through getCircles' own callback
        // and the handler.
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

        // Passes loadCallback to the base class with the loading state; the handler later switches
        // to the visible, no-data or error state with the same callback.
        showLoading(STATUS_VIEW_LOADING, loadCallback);
    }

    @Override
    protected void initListener() {
        // The popup buttons get this listener in addPopView instead, because their popups don't
        // exist until circles load.
        tvFilter.setOnClickListener(this);
        ivPublish.setOnClickListener(this);
    }

    /**
     * 用于保存筛选条件
     */
    private void saveFilterData() {
        // Requires clickCid to have a built popup; onClick calls this only after finding a window
        // for it.
        RelativeLayout mainLyt = rlyMap.get(clickCid);

        Map<String, String> temp = new HashMap<String, String>();
        List<Map<String, Object>> flist = (List<Map<String, Object>>) fMap.get(clickCid);
        // Row i was added for flist entry i, so the key is that category's typeId and the value is
        // the first checked item. A group with nothing checked adds no key.
        for (int i = 0; i < mainLyt.getChildCount(); i++) {
            RelativeLayout lyt = (RelativeLayout) mainLyt.getChildAt(i);
            for (int j = 0; j < lyt.getChildCount(); j++) {
                if (lyt.getChildAt(j) instanceof MultiLineRadioGroup) {
                    MultiLineRadioGroup mrg = (MultiLineRadioGroup) lyt.getChildAt(j);
                    List<String> cs = mrg.getCheckedItems();
                    if (cs != null && cs.size() > 0) {
                        temp.put(flist.get(i).get("typeId").toString(), cs.get(0));
                    }
                }
            }
        }

        // Replaces any earlier picks for this circle and writes every circle's picks to the cache
        // as JSON, so initData reads them back on the next start.
        selMap.put(clickCid, temp);

        CacheBean.getClient().setFilters(JsonUtil.toJson(selMap, false));

        String str = "";
        // Builds the filter string in flist order as typeId, chosen value, then '|'. With
        // categories a and b checked to 1 and 2 it gives a1|b2|; categories without a value are
        // skipped.
        for (int j = 0; j < flist.size(); j++) {
            String selTypeId = flist.get(j).get("typeId").toString();
            if (temp != null && temp.containsKey(flist.get(j).get("typeId"))) {
                String selSubTypeId = temp.get(selTypeId);
                if (!TextUtils.isEmpty(selSubTypeId)) {
                    str += flist.get(j).get("typeId").toString() + selSubTypeId + "|";
                }
            }
        }

        Log.d("---确定" + clickCid + "筛选条件=" + str);
        // Shows the indicator only when the built string is non-empty.
        if (!TextUtils.isEmpty(str)) {
            ivFilter.setVisibility(View.VISIBLE);
        } else {
            ivFilter.setVisibility(View.GONE);
        }

        // selPosition and clickCid both come from setTabSelection, so this page belongs to the
        // circle whose popup was confirmed, and it receives the new filter string.
        HomeTabFragment f = (HomeTabFragment) pagerList.get(selPosition);
        f.refresh(str);
    }

    /**
     * 根据选中项刷新筛选页面
     * @param indexMap 各筛选分类的选中项，为null时选中每组第一项
     */
    private void refreshFilter(Map<String, String> indexMap) {
        // Walks the rows in step with the circle's category list, as saveFilterData does. A
        // category missing from indexMap falls back to its first sub-item: with indexMap {a: 2},
        // category a checks 2 and b checks its first item.
        RelativeLayout mainLyt = rlyMap.get(clickCid);
        List<Map<String, Object>> flist = (List<Map<String, Object>>) fMap.get(clickCid);
        for (int i = 0; i < mainLyt.getChildCount(); i++) {
            RelativeLayout lyt = (RelativeLayout) mainLyt.getChildAt(i);
            List<Map<String, Object>> subList = (List<Map<String, Object>>) flist.get(i).get("subType");
            for (int j = 0; j < lyt.getChildCount(); j++) {
                if (lyt.getChildAt(j) instanceof MultiLineRadioGroup) {
                    MultiLineRadioGroup mrg = (MultiLineRadioGroup) lyt.getChildAt(j);
                    mrg.clearChecked();
                    if (indexMap != null && indexMap.containsKey(flist.get(i).get("typeId"))) {
                        String index = flist.get(i).get("typeId").toString();
                        mrg.setItemChecked(indexMap.get(index));
                    } else {
                        String index = subList.get(0).get("typeId").toString();
                        mrg.setItemChecked(index);
                    }
                }
            }
        }
    }

    /** 根据index我们可以判断当前的筛选条件有没有值，并且把相应的放在相应圈子的lytSelect上面 **/
    private void setTabSelection(int index) {
        // Called from tab clicks, from page swipes through onPageSelected, from refreshSingleNote
        // and once after loading; it moves selPosition and clickCid together so filter actions act
        // on the circle on screen.
        selPosition = index;
        // Reset buttons selected status
        clearSelection();
        clickCid = cidMap.get(index);
        // The indicator reflects the filter string the page holds now, which the handler first set
        // from saved choices or the cached tag.
        HomeTabFragment f = (HomeTabFragment) pagerList.get(selPosition);
        if (!TextUtils.isEmpty(f.getFilterStr())) {
            ivFilter.setVisibility(View.VISIBLE);
        } else {
            ivFilter.setVisibility(View.GONE);
        }

        tvTitle.setText(cMap.get(index));
        selectList.get(index).setSelected(true);
        // Smooth-scrolls to the page; if this changes the page, onPageSelected calls this method
        // again with the same index, which repeats the same updates.
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Only requests the circles; the handler builds tabs, pages and popups once the result
     * arrives.
     */
    private void loadData() {
        // ------初始化tab--------
        getCircles();
    }

    private void clearData() {
    }

    /**
     * Set by getCircles' success callback just before LOAD_SUCCESS is sent, then read by the
     * handler, tab clicks, addPopView's title and refreshSingleNote; each entry is a map holding
     * cNm, cId, cType and flilerList.
     */
    private List<Map<String, Object>> cList = null;
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            try {

                switch (msg.what) {
                case LOAD_SUCCESS:
                    // A null or empty list shows the no-data state and builds nothing.
                    if (cList != null && cList.size() > 0) {
                        showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        selectList = new ArrayList<TextView>();

                        /** tempMap存放当前圈子的数据 **/
                        Map<String, Object> tempMap = null;
                        Map<String, Object> allTagMap = new HashMap<String, Object>();// 所有标签的集合json格式

                        // Each pass fills the position-keyed maps and lists in the same order, so
                        // index x means the same circle in cMap, cidMap, pagerList and selectList.
                        for (int x = 0; x < cList.size(); x++) {
                            final int tabPosition = x;
                            tempMap = cList.get(x);
                            HomeTabFragment itemFragment = HomeTabFragment.newInstance();
                            Bundle itemBundle = new Bundle();
                            String cNm = (String) tempMap.get("cNm");
                            String cId = (String) tempMap.get("cId");
                            String cType = (String) tempMap.get("cType");
                            cMap.put(x, cNm);
                            cidMap.put(x, cId);
                            fMap.put(cId, tempMap.get("flilerList"));
                            // addPopView reads this field for the popup title, so it must be set
                            // to x before that call.
                            index = x;
                            addPopView(cId, (List<Map<String, Object>>) tempMap.get("flilerList"));
                            itemBundle.putString("cId", cId);
                            itemBundle.putString("cNm", cNm);
                            itemBundle.putString("cType", cType);

                            // 设置guiCode和locationId
                            if (x < 9) {
                                // Pads the one-based position to two digits: x = 0 gives guiCode
                                // U00101 and locationId A0010101, and x = 9 gives U00110 and
                                // A0011001.
                                itemBundle.putString("guiCode", "U0010" + (x + 1));
                                itemBundle.putString("locationId", "A0010" + (x + 1) + "01");
                            } else {
                                itemBundle.putString("guiCode", "U001" + (x + 1));
                                itemBundle.putString("locationId", "A001" + (x + 1) + "01");
                            }
                            itemFragment.setArguments(itemBundle);

                            // 直接传新的fillterStr
                            String selStr = "";
                            // Saved choices come first: each non-empty value becomes
                            // typeId+value+'|'. Otherwise a cached tag becomes 'noteTag'+tag+'|'
                            // and is kept in allTagMap to be saved below. With neither, the page
                            // gets no filter string.
                            if (selMap != null && selMap.containsKey(cId) && selMap.get(cId) != null) {
                                Map<String, String> tMap = (Map<String, String>) selMap.get(cId);
                                for (String key : tMap.keySet()) {
                                    if (!TextUtils.isEmpty(tMap.get(key))) {
                                        selStr += key + tMap.get(key) + "|";
                                    }
                                }
                                itemFragment.setFilterStr(selStr);
                            } else if (!TextUtils.isEmpty(CacheBean.getClient().getFilterTag())) {
                                selStr += "noteTag" + CacheBean.getClient().getFilterTag() + "|";
                                itemFragment.setFilterStr(selStr);
                                Map<String, String> tempMap2 = new HashMap<String, String>();
                                tempMap2.put("noteTag", CacheBean.getClient().getFilterTag());
                                allTagMap.put(cId, tempMap2);
                            }
                            pagerList.add(itemFragment);

                            // 根据cList动态添加tab
                            TextView textView = new TextView(getActivity());
                            // Width 0 with weight 1 shares lytSelect's width equally among the
                            // tabs.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            textView.setBackground(getResources().getDrawable(R.drawable.tabs_btn_selector));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(15, 15, 15, 15);
                            textView.setLayoutParams(params);
                            textView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // tabPosition is captured for each tab, so a click selects
                                    // that tab's own circle.
                                    clickCid = cList.get(tabPosition).get("cId").toString();
                                    setTabSelection(tabPosition);
                                }
                            });

                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(16);
                            textView.setText(cNm);
                            lytSelect.addView(textView);
                            selectList.add(textView);

                        }

                        // 用来下次进入的时候设置默认值。
                        if (allTagMap != null && allTagMap.size() > 0) {
                            // Stores the noteTag defaults gathered above beside the circles' saved
                            // choices, so the next start reads them all back into selMap.
                            if (selMap != null)
                                allTagMap.putAll(selMap);
                            CacheBean.getClient().setFilters(JsonUtil.toJson(allTagMap, false));
                        }

                        // The adapter gets pagerList itself, so it serves the pages added above.
                        homePageListAdapter = new HomePageListAdapter(((FragmentActivity) getActivity())
                                .getSupportFragmentManager(), pagerList);

                        // Keeps every page alive: with 5 circles the limit is 4, so swiping
                        // destroys no page.
                        viewPager.setOffscreenPageLimit(pagerList.size() - 1);

                        viewPager.setAdapter(homePageListAdapter);
                        viewPager.setOnPageChangeListener(homePageListAdapter);

                        // Selects the first circle, which also sets clickCid, the title and the
                        // indicator.
                        setTabSelection(0);
                    } else {
                        showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                    }

                    // Sets clickCid from the first circle only if it is still empty at this point.
                    if (TextUtils.isEmpty(clickCid)) {
                        if (cList != null && cList.size() > 0) {
                            clickCid = cList.get(0).get("cId").toString();
                        } else {
                            Log.d(" cList is null");
                        }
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
                // Queued through y.task() after every message, success or error; the null check
                // covers the case where no adapter was ever created.
                y.task().autoPost(new Runnable() {

                    @Override
                    public void run() {
                        if (homePageListAdapter != null) {
                            homePageListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        };
    };

    /**
     * Pager adapter over the shared page list that also acts as the pager's page listener:
     * selecting a page calls setTabSelection, and a drag that ends without settling at either end
     * wraps around to the other end.
     */
    private class HomePageListAdapter extends FragmentPagerAdapter implements OnPageChangeListener {
        private List<Fragment> pagerList;
        /**
         * Set to false when a drag starts and to true once the pager settles;
         * onPageScrollStateChanged reads it when the pager goes idle.
         */
        private boolean isAutoPlay = true;

        /**
         * Leaves pagerList null, for which getCount reports 0.
         */
        private HomePageListAdapter(FragmentManager fm) {
            super(fm);
        }

        public HomePageListAdapter(FragmentManager fm, List<Fragment> pagerList) {
            super(fm);
            this.pagerList = pagerList;
        }

        @Override
        public Fragment getItem(int position) {
            return pagerList.get(position);
        }

        @Override
        public int getCount() {
            return pagerList == null ? 0 : pagerList.size();
        }

        /**
         * isAutoPlay is false at idle only when a drag ended without a settling phase.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                this.isAutoPlay = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                this.isAutoPlay = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // With 4 pages, dragging on page 3 toward a further page ends without settling, so
                // the pager jumps to page 0; the same drag on page 0 jumps to page 3.
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !this.isAutoPlay) {
                    viewPager.setCurrentItem(0);
                } else if (viewPager.getCurrentItem() == 0 && !this.isAutoPlay) {
                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                }
                break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab strip, title and clickCid in step with swipes.
            setTabSelection(arg0);
        }
    }

    private void getCircles() {
        // Posts the circles request; both callbacks hand off to the handler instead of touching
        // views.
        MainRequest getCircles = MainRequest.getCircles();
        HttpUtil.post(getCircles, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // cList is set before the message is sent, so the handler finds it when
                // LOAD_SUCCESS runs.
                cList = (List<Map<String, Object>>) result.get("data");
                handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                // A NetWorkErrorException picks the network-error state; any other failure picks
                // the general load-error state.
                if (ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }

        });

    }

    /** 初始化获取手机屏幕实际宽度和高度 **/
    private void initScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Pixel sizes used only to size the filter popups.
        dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /** 其实是把selected状态设置为false，不让当前的tab被选中 **/
    private void clearSelection() {
        // Needs selectList, which exists only after a successful load.
        for (TextView view : selectList) {
            view.setSelected(false);
        }
    }

    /** 测试入口，仅在调试模式下点击标题可进入 **/
    private void test() {
        if (y.isDebug()) {
            // initView calls this before its own lookup of tvTitle, so the field is still null on
            // the first run.
            if (tvTitle == null) {
                tvTitle = (TextView) getView().findViewById(R.id.home_tv_tiltle);
            }
            tvTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(getActivity(), TestActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Set on each popup's focusable root view. Back key down re-enables the filter button, closes
     * the circle's popup and returns false, leaving the event unhandled; every other key event,
     * the back key's up event included, returns true and is consumed.
     */
    private OnKeyListener backlistener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    tvFilter.setClickable(true);
                    tvFilter.setEnabled(true);
                    if (windowMap.get(clickCid) != null) {
                        windowMap.get(clickCid).dismiss();
                    }
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Builds circle cid's filter popup from its category list, or stores null in windowMap when
     * the list is null so the filter button shows a toast instead. Each category becomes a row
     * that opens and closes, holding a radio group of its sub-items.
     */
    private void addPopView(String cid, List<Map<String, Object>> tempList) {
        if (tempList != null) {
            // 为每个筛选分类创建单选组并设置点击事件
            View popupView = activity.getLayoutInflater().inflate(R.layout.fragment_home_filter_popup, null, false);
            popupView.setFocusable(true);
            popupView.setFocusableInTouchMode(true);
            popupView.setOnKeyListener(backlistener);

            RelativeLayout rlyCenter = (RelativeLayout) popupView.findViewById(R.id.filter_rly_center);
            TextView tvPopTitle = (TextView) popupView.findViewById(R.id.home_pop_title);
            TextView tvPopClose = (TextView) popupView.findViewById(R.id.home_pop_close);
            ScrollView scrollView = (ScrollView) popupView.findViewById(R.id.filter_scrollview);
            ViewGroup.LayoutParams svParams = scrollView.getLayoutParams();
            // 68% of the screen height: on a 1920-pixel screen, 1920 × 0.68 = 1305.6, cast to
            // 1305.
            svParams.height = (int) (screenHeight * 0.68);

            Button btnPopReset = (Button) popupView.findViewById(R.id.home_pop_reset);
            Button btnPopOk = (Button) popupView.findViewById(R.id.home_pop_ok);

            LayoutInflater layoutInflater = null;
            LinearLayout lytTag = null;
            RelativeLayout.LayoutParams lytParams = null;
            RelativeLayout.LayoutParams groupParams = null;
            RelativeLayout.LayoutParams lineParams = null;

            TextView titleTemp = null;
            View lineView = null;

            int size = tempList.size();
            for (int i = 0; i < size; i++) {
                layoutInflater = LayoutInflater.from(activity);
                View convertView = layoutInflater.inflate(R.layout.fragment_home_filter_radio_item, null);
                titleTemp = (TextView) convertView.findViewById(R.id.home_pop_tv_tag_one);
                final MultiLineRadioGroup groupTemp = (MultiLineRadioGroup) convertView
                        .findViewById(R.id.home_pop_one_radio_group);
                lineView = convertView.findViewById(R.id.home_pop_line);
                lytTag = (LinearLayout) convertView.findViewById(R.id.home_pop_lyt_tag);

                final Map<String, Object> map = tempList.get(i);

                // Later rows are placed below the previous row through this id (row i refers to
                // idIndex+10000+i-1); row 0 gets no rule and sits at the top.
                convertView.setId(idIndex + 10000 + i);
                lytParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                lytTag.setId(idIndex + i);
                titleTemp.setTag("gone");
                titleTemp.setText(map.get("typeNm") == null ? "" : map.get("typeNm").toString());

                groupTemp.setId(idIndex + 1000 + i);
                groupParams = (RelativeLayout.LayoutParams) groupTemp.getLayoutParams();
                // The radio group sits under the header and the divider under the group.
                groupParams.addRule(RelativeLayout.BELOW, lytTag.getId());

                // Groups start closed; tapping the header opens or closes them.
                groupTemp.setVisibility(View.GONE);
                // Order for the checked item: this circle's saved choices, else the cached tag
                // under key noteTag, which matches only a category whose typeId is noteTag, else
                // each group's first item.
                if (selMap.containsKey(cid) && selMap.get(cid) != null) {
                    // 恢复筛选数据
                    initRadioGroup(map, groupTemp, (Map<String, String>) selMap.get(cid));
                } else if (!TextUtils.isEmpty(CacheBean.getClient().getFilterTag())) {
                    Map<String, String> tagMap = new HashMap<String, String>();
                    tagMap.put("noteTag", CacheBean.getClient().getFilterTag());
                    initRadioGroup(map, groupTemp, tagMap);
                } else {
                    initRadioGroup(map, groupTemp, null);
                }

                lineView.setId(idIndex + 11000 + i);
                lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                lineParams.addRule(RelativeLayout.BELOW, groupTemp.getId());

                if (i > 0) {
                    lytParams.addRule(RelativeLayout.BELOW, convertView.getId() - 1);
                }

                lytTag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout lytTag = (LinearLayout) v;
                        if (lytTag.getChildAt(0) instanceof TextView) {
                            TextView titleView = (TextView) lytTag.getChildAt(0);
                            // The title's tag holds the state: 'gone' means closed, so the click
                            // opens the group, swaps the arrow icon and recolors the title;
                            // otherwise it closes the group.
                            if ("gone".equals(titleView.getTag())) {
                                titleView.setTextColor(getResources().getColor(R.color.top_bg_all));
                                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.find_up), null);
                                titleView.setTag("visible");
                                groupTemp.setVisibility(View.VISIBLE);
                            } else {
                                titleView.setTextColor(getResources().getColor(R.color.black));
                                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.find_down), null);
                                titleView.setTag("gone");
                                groupTemp.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                rlyCenter.addView(convertView, lytParams);
            }

            tvPopClose.setOnClickListener(this);
            btnPopReset.setOnClickListener(this);
            btnPopOk.setOnClickListener(this);

            // The title uses the circle at the index field, which the handler sets to this
            // circle's position before calling here.
            tvPopTitle.setText(cList.get(index).get("cNm").toString());

            // A full-screen, focusable popup takes touches and the back key until dismissed; the
            // container and window are stored under the same cid for the onClick handlers.
            PopupWindow clsPopupWindow = new PopupWindow(popupView, screenWidth, screenHeight, true);
            clsPopupWindow.setFocusable(true);
            rlyMap.put(cid, rlyCenter);
            windowMap.put(cid, clsPopupWindow);
        } else {
            windowMap.put(cid, null);
        }

    }

    /**
     * Rebuilds the group's items from the category's subType list, each labeled with typeNm and
     * valued with typeId, with empty strings for nulls. It then checks the saved value for this
     * category's typeId if indexMap has one, else the first sub-item, so the list needs at least
     * one entry.
     */
    private void initRadioGroup(Map<String, Object> map, MultiLineRadioGroup group, Map<String, String> indexMap) {
        List<Map<String, Object>> subList = (List<Map<String, Object>>) map.get("subType");
        group.removeAllViews();
        for (int j = 0; j < subList.size(); j++) {
            Map<String, Object> temp = subList.get(j);
            String typeNm = "";
            if (temp.get("typeNm") == null) {
                typeNm = "";
            } else {
                typeNm = temp.get("typeNm").toString();
            }
            group.insert(j, typeNm, temp.get("typeId") == null ? "" : temp.get("typeId").toString());
        }

        group.setChildCount(subList.size());

        // Clears any earlier check before setting the one below.
        group.clearChecked();

        if (indexMap != null && indexMap.containsKey(map.get("typeId"))) {
            group.setItemChecked(String.valueOf(indexMap.get(map.get("typeId"))));
        } else {
            String index = subList.get(0).get("typeId").toString();
            group.setItemChecked(index);
        }
    }

    /**
     * Switches to the tab of circle cId when cList holds it, otherwise stays on the current tab,
     * then asks that page to refresh the single note at position. Needs cList, so it works only
     * after a successful load.
     */
    public void refreshSingleNote(String noteId, int position, String cId) {

        if (!TextUtils.isEmpty(cId)) {
            for (int i = 0; i < cList.size(); i++) {
                String id = (String) cList.get(i).get("cId");
                if (cId.equals(id)) {
                    setTabSelection(i);
                    break;
                }
            }
        }

        // An empty or unknown cId leaves selPosition unchanged, so the page on screen gets the
        // update.
        HomeTabFragment f = (HomeTabFragment) pagerList.get(selPosition);
        f.refreshSingleNote(noteId, position);
    }
}
