/*
 * Shows a paged list of nearby users, asking for students or teachers according to the "flag"
 * argument. A pull-to-refresh, the loadCallback hooks and a scroll to the bottom all drive
 * requests: the first two reset paging first, and the last fetches the next page. Each server
 * answer is appended to userList and reported to the handler, which picks the status view, clears
 * isLoading and hands userList to the adapter. pageNo, isLoading, isNotMoreData and
 * visibleLastIndex are shared between the scroll listener, clearData and the request callback. The
 * fragment must be given arguments holding "flag" before any load runs.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.adapter.FindNearByAdapter;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.http.FindRequest;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class FindNearFragment extends BaseV4Fragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshView; //下拉刷新
    private ListView lvContent;//内容
    private FindNearByAdapter findNearByAdapter;

    /**
     * Written by onScroll and read when scrolling stops, to tell whether the last row is on
     * screen.
     */
    private int visibleLastIndex = 0;//最后的可视项索引
    /**
     * Becomes true when a page after the first comes back without a "data" key; from then on,
     * scroll loads stop until clearData resets it.
     */
    private boolean isNotMoreData = false;
    /**
     * Guards against a second scroll-triggered load while one is pending; cleared in the handler's
     * finally block and by clearData.
     */
    private boolean isLoading = false;

    /**
     * Holds every page received so far; the adapter is handed this list after each result.
     */
    private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    /**
     * The page to request next; it starts at 1 and only advances after a non-empty page arrives.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Overwritten from the "flag" argument on every load, so this starting value is only used
     * until the first load.
     */
    private String flag = "学生";// 学生:"学生", 老师:"老师"

    private final static int LOAD_SUCCESS = 1;
    private final static int LOAD_ERROR = 2;
    private final static int NETWORK_ERROR = 3;

    /**
     * Passed to showLoading; its onStarted and onLoading both reset paging and request page 1.
     */
    private org.pridetra.common.Callback.LoadCallback<Object> loadCallback;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_SUCCESS://加载数据成功
                        // An empty result on the first page shows the no-data view rather than an
                        // empty list.
                        if (userList == null || userList.size() <= 0) {//无数据,显示无数据界面
                            showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                        } else {
                            //有数据显示成功界面
                            showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        }
                        break;

                    case LOAD_ERROR://默认错误显示, 原因是链接不上服务器,或者连接超时
                        showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                        break;

                    case NETWORK_ERROR://如果发生网络错误,就显示网络连接错误
                        showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                // In finally, so the loading guard is released and the refresh spinner stopped
                // even if showing a status view throws.
                isLoading = false;
                y.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is refreshed from userList after every message, including
                        // error messages, so rows already loaded stay visible.
                        if (findNearByAdapter != null) findNearByAdapter.updateData(userList);
                        refreshView.setRefreshing(false);
                    }
                });
            }
        }
    };

    public static FindNearFragment newInstance() {
        FindNearFragment newFragment = new FindNearFragment();
        return newFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.activity_fragment_find_nearby_view_item, container, false);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();

        initData();

        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void initView() {
        mErrorHintView = (ErrorHintView) getView().findViewById(R.id.find_nearby_view_item_hint);
        // The swipe layout doubles as the base class's content view and as the refresh control.
        mContent = getView().findViewById(R.id.find_nearby_srlyt);

        //下拉刷新
        refreshView = (SwipeRefreshLayout) getView().findViewById(R.id.find_nearby_srlyt);
        //列表
        lvContent = (ListView) getView().findViewById(R.id.find_nearby_list_content);

    }

    @Override
    protected void initData() {
        //设置适配器
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // The adapter starts with its own empty list; real rows only reach it through updateData
        // in the handler.
        findNearByAdapter = new FindNearByAdapter(getActivity(), data);
        lvContent.setAdapter(findNearByAdapter);

        loadCallback = new org.pridetra.common.Callback.LoadCallback<Object>() {
            @Override
            public void onStarted() {
                //加载数据
                clearData();
                loadData();
            }

            @Override
            public void onLoading() {
                //加载数据
                clearData();
                loadData();
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(org.pridetra.common.Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }

            @Override
            public void onFinished() {
            }
        };
        // Shows the loading state before any request and hands over loadCallback for the base
        // class's status views.
        showLoading(STATUS_VIEW_LOADING, loadCallback);

    }

    @Override
    protected void initListener() {
        //-----------------刷新---------------------
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A pull resets to page 1 before loading; an older page still in flight is then dropped by
        // the page check in search.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                clearData();
                loadData();
            }
        });

        //列表滚动监听
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastIndex = findNearByAdapter.getCount() - 1;    //数据集最后一项的索引

                // Loads only when scrolling has stopped with the last row showing. For example,
                // with 10 rows lastIndex is 9, and visible rows 4 to 9 give visibleLastIndex 9,
                // which triggers page 2.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !isNotMoreData
                        && !isLoading) {
                    isLoading = true;
                    loadData();
                    // Jumps the list to its end so the new rows appear below the current last row.
                    view.setSelection(findNearByAdapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 5 with 6 rows on screen gives 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;//最后一项可视索引

                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only while the list sits at its first row with that
                // row's top at 0, or when the child lookup returns null, so an upward scroll in
                // mid-list is not taken as a refresh.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });

        //------------------列表点击-------------------
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * Implementers can call getItemAtPosition(position) if they need
             * to access the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyDetailActivity.class);
                // The row id is used as an index into userList, and the user's id is sent as a
                // string with "nearby" as the origin marker.
                intent.putExtra("userId", userList.get((int) id).get("userId").toString());
                intent.putExtra("target", "nearby");
                startActivity(intent);
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Reads the list type from the fragment arguments on each load, so a load needs those
        // arguments to be set.
        flag = getArguments().getString("flag");
        search();
    }

    /**
     * 清空数据
     */
    private void clearData() {
        //移除原有数据
        if (userList != null && userList.size() > 0) userList.clear();

        //重置页面
        pageNo = 1;
        // Resetting these with pageNo means a pending answer for a later page no longer matches
        // and is ignored.
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    /**
     * 发送获取列表请求
     */
    private void search() {
        FindRequest request = null;
        // "学生" asks for nearby students and "老师" for nearby teachers; the request is then filled
        // in the same way for both.
        if ("学生".equals(flag)) {
            request = FindRequest.neighbors();
        } else if ("老师".equals(flag)) {
            request = FindRequest.nbteachers();
        }
        // The position comes from the cached client, so results depend on the last location stored
        // there.
        request.setLatitude(CacheBean.getClient().getLocLatitude());
        request.setLongitude(CacheBean.getClient().getLocLongitude());
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);
        // A final copy of the page number, captured for the asynchronous callback to compare
        // against the current pageNo.
        final int requested = pageNo;

        HttpUtil.post(request, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // An answer for another page than the one now due (a refresh or a later page came
                // first) is dropped, so no page is added twice or out of turn.
                if (requested != pageNo)
                    return;
                if (result.containsKey("data")) {
                    //获取分页列表
                    List<Map<String, Object>> tmpList = (List<Map<String, Object>>) result.get("data");
                    // An empty or null page adds nothing and leaves pageNo unchanged, so the same
                    // page is asked for again on the next scroll.
                    if (tmpList != null && tmpList.size() > 0) {
                        userList.addAll(tmpList);
                        pageNo++;
                    }
                } else {
                    //无数据
                    if (pageNo > 1) {
                        isNotMoreData = true;
                        ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                    }
                }

                //获取数据成功通知
                handler.obtainMessage(LOAD_SUCCESS).sendToTarget();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                //原因是链接不上服务器,或者连接超时
                if (ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }

            }
        });

    }
}
