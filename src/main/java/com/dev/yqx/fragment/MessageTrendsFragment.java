/*
 * Shows a trends list with pull-to-refresh and an end-of-list hook, backed by trendsList. Both the
 * refresh and the end-of-list hook call getTrendData, which only picks the status view from the
 * current list and then runs refreshComplete to clear isLoading, redraw the adapter and stop the
 * spinner. Because clearData runs before each refresh and each loadCallback start, those paths end
 * on the no-data view.
 */
package com.dev.yqx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.R;
import com.dev.yqx.adapter.MyMsgTrendsAdapter;
import com.dev.yqx.common.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.y;

public class MessageTrendsFragment extends BaseV4Fragment {

    /**
     * Shared instance from getInstance, kept until releaseInstance sets it to null.
     */
    private static MessageTrendsFragment instance;

    View baseView;

    /**
     * While set, isLoading blocks the end-of-list hook; refreshComplete and clearData clear it.
     */
    private boolean isLoading = false;
    private boolean isNotMoreData = false;
    //滑动时，当前滑到的最后一项
    private int visibleLastIndex = 0;

    private ListView listView;
    private SwipeRefreshLayout refreshView;

    /**
     * Passed to the adapter in initData and emptied by clearData; refreshComplete then calls
     * notifyDataSetChanged to redraw.
     */
    List<Map<String, Object>> trendsList = new ArrayList<>();

    private MyMsgTrendsAdapter trendsAdapter;

    private Callback.LoadCallback<Object> loadCallback;

    public MessageTrendsFragment() {

    }

    public static MessageTrendsFragment getInstance() {
        if(instance == null) {
            instance = new MessageTrendsFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.fragment_my_message_trends, container, false);

        // Order matters: initView finds listView and refreshView, which initData and initListener
        // use.
        initView();
        initData();
        initListener();
        return baseView;
    }

    @Override
    protected void initView() {

        listView = (ListView) baseView.findViewById(R.id.msg_trends_main_list);
        refreshView = (SwipeRefreshLayout) baseView.findViewById(R.id.msg_trends_main);
        mErrorHintView = (ErrorHintView) baseView.findViewById(R.id.msg_trends_view_item_hint);
        mContent = baseView.findViewById(R.id.msg_trends_main);
    }

    @Override
    protected void initData() {

        trendsAdapter = new MyMsgTrendsAdapter(getActivity(), trendsList);
        listView.setAdapter(trendsAdapter);

        // Given to showLoading for status changes; its onStarted and onLoading clear the list and
        // run getTrendData.
        loadCallback = new Callback.LoadCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(throwable.getMessage());
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(e.getMessage());
            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onLoading() {
                clearData();
                getTrendData();
            }
            @Override
            public void onStarted() {
                clearData();
                getTrendData();
            }
        };

        //初始化加载
        showLoading(STATUS_VIEW_LOADING, loadCallback);
    }

    @Override
    protected void initListener() {

        refreshView.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light
        );
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not set isLoading; getTrendData finishes at once and
                // refreshComplete clears it anyway.
                clearData();
                getTrendData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: with 8 rows lastIndex is 7; if the last visible row is 7 and scrolling
                // is idle, getTrendData runs.
                int lastIndex = trendsAdapter.getCount() - 1;

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !isNotMoreData
                        && !isLoading) {

                    isLoading = true;
                    getTrendData();
                    // Moves the selection to the position just past the last current row.
                    view.setSelection(trendsAdapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Index of the last visible row: first 2 plus 6 visible minus 1 gives 7.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

                View firstView = view.getChildAt(firstVisibleItem);
                // Swipe refresh is enabled only when the first row is shown with its top at the
                // edge, so a swipe lower in the list scrolls instead.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });
    }

    //获取动态列表数据
    private void getTrendData() {

        // Sends no request. It only picks the status view from the current list: no data when
        // empty, the content otherwise. After clearData the list is always empty, so no data is
        // shown. The load is then complete, so the spinner stops.
        if(trendsList == null || trendsList.size() <= 0) {

            showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);

        } else {

            showLoading(STATUS_VIEW_VISIBILITY, loadCallback);

        }
        refreshComplete();

    }

    /**
     * Empties the list and resets the scroll index and both flags; there is no page counter to
     * reset here.
     */
    private void clearData() {

        if (trendsList != null && trendsList.size() > 0) {
            trendsList.clear();
        }
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;

    }

    /**
     * Clears isLoading at once, then posts the redraw and spinner stop through the task runner,
     * skipping the redraw if trendsAdapter is null.
     */
    private void refreshComplete() {

        isLoading = false;
        y.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if(trendsAdapter != null) {
                    trendsAdapter.notifyDataSetChanged();
                }
                refreshView.setRefreshing(false);
            }
        });
    }

}
