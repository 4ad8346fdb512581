/*
 * Shows the user's notices in a paged list with pull-to-refresh, and loads the next page when
 * scrolling stops at the end. getNotic posts a page request; its callback appends rows to
 * noticeList and sends a message code to handler, which switches the status view and, in its
 * finally block, clears isLoading and hands noticeList to the adapter. Tapping a report or topic
 * notice opens its detail page in ViewWebActivity. Tapping an unhandled friend request opens a
 * dialog whose buttons run confirmFriend, then updateNoticStatus, then mark the row with status 9,
 * with selPosition carrying the tapped row through that chain.
 */
package com.dev.yqx.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.adapter.MyMsgNoticeAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.NoticRequest;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class MessageNoticeFragment extends BaseV4Fragment implements View.OnClickListener {

    /**
     * Shared until releaseInstance clears it. getInstance is synchronized, so only one instance is
     * ever created.
     */
    private static MessageNoticeFragment instance;

    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set before initView runs.
     */
    View baseView;
    private ListView listView;
    private SwipeRefreshLayout refreshView;
    /**
     * Created once in initView and reused for each friend request; on each tap it is shown first,
     * then its window gets the friend layout.
     */
    private AlertDialog alertDialog;
    private Window window;
    /**
     * Starts with its own empty list; rows reach it only through updateData(noticeList) in the
     * handler's finally block.
     */
    private MyMsgNoticeAdapter adapter;

    private Button btnAgree;
    private Button btnDisagree;
    private TextView tvUsername;

    //滑动时，当前滑到的最后一项
    private int visibleLastIndex = 0;
    /**
     * Set when a page after the first comes back without a data key; it stops the scroll listener
     * from requesting more until clearData resets it.
     */
    private boolean isNotMoreData = false;
    /**
     * True while a page request is in flight; the scroll listener starts no new request while it
     * is set, and the handler's finally block clears it after any message.
     */
    private boolean isLoading = false;
    private LoadCallback<Object> loadCallback;

    /**
     * Message codes the HTTP callbacks send to handler; each selects one branch in handleMessage.
     */
    private static final int UPDATE_NOTIC_STATUS_SUCCESS = 5;
    private static final int CONFIRM_FRIENDS_SUCCESS = 4;
    private static final int NETWORK_ERROR = 3;
    private static final int LOAD_ERROR = 2;
    private static final int GET_NOTIC_SUCCESS = 0;


    /**
     * All rows loaded so far, page after page; item clicks and the friend request chain read rows
     * from it by selPosition.
     */
    List<Map<String, Object>> noticeList = new ArrayList<>();

    /**
     * Next page to request, starting at 1; it advances only when a page returns at least one row.
     * Example: after two non-empty pages pageNo is 3.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Row index of the last tapped item; confirmFriend and both friend request message branches
     * read this row, so they act on whichever row was tapped last.
     */
    private int selPosition;

    public MessageNoticeFragment() {

    }

    /**
     * Creates the shared fragment on first call; synchronized so concurrent first calls get the
     * same object. After releaseInstance the next call creates a new one.
     */
    public static synchronized MessageNoticeFragment getInstance() {
        if (instance == null) {
            instance = new MessageNoticeFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * HTTP callbacks report here through message codes, and each step then runs on this handler's
     * looper thread; any exception in a branch is logged rather than thrown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_NOTIC_SUCCESS://获取通知成功

                        loadSuccess();
                        break;
                    case LOAD_ERROR:

                        showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                        break;

                    case NETWORK_ERROR:

                        showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
                        break;

                    case CONFIRM_FRIENDS_SUCCESS://好友申请处理成功

                        // The friend request was answered on the server; the notice itself is now
                        // marked handled by sending its noticNo and noticType.
                        updateNoticStatus(noticeList.get(selPosition).get("noticNo").toString(), noticeList.get(selPosition).get("noticType").toString());

                        break;

                    case UPDATE_NOTIC_STATUS_SUCCESS://通知状态修改成功

                        // Status 9 marks the request handled, so the click check skips the dialog
                        // for this row from now on; the Integer 9 matches there because the check
                        // compares its string form.
                        noticeList.get(selPosition).put("status", 9);
                        adapter.notifyDataSetChanged();

                        //提示信息
                        ToastUtil.showMessageForCenterShort("好友申请处理成功");

                        break;
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                // Runs after every message, including the one that starts another request, so the
                // spinner stops and the adapter gets the current list each time.
                isLoading = false;
                y.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            adapter.updateData(noticeList);
                        }
                        refreshView.setRefreshing(false);
                    }
                });

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_message_notice, container, false);

        baseView = view;

        // Order matters: initView finds the views, initData needs listView for the adapter, and
        // initListener needs refreshView and the adapter.
        initView();
        initData();
        initListener();

        return view;
    }

    @Override
    protected void initView() {

        listView = (ListView) baseView.findViewById(R.id.msg_notice_main_list);
        mErrorHintView = (ErrorHintView) baseView.findViewById(R.id.msg_notice_view_item_hint);
        mContent = baseView.findViewById(R.id.msg_notice_main_view);
        refreshView = (SwipeRefreshLayout) baseView.findViewById(R.id.msg_notice_main_view);

        alertDialog = new AlertDialog.Builder(getActivity()).create();
        window = alertDialog.getWindow();

    }

    @Override
    protected void initData() {

        List<Map<String, Object>> nlist = new ArrayList<>();

        adapter = new MyMsgNoticeAdapter(getActivity(), nlist);
        listView.setAdapter(adapter);

        // Given to showLoading for every status change; its onStarted and onLoading clear all
        // state and request page 1 again.
        loadCallback = new LoadCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(throwable.getMessage());
            }
            @Override
            public void onCancelled(CancelledException e) {
                Log.e(e.getMessage());
            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onLoading() {
                clearData();
                getNotic();
            }
            @Override
            public void onStarted() {
                clearData();
                getNotic();
            }
        };
        // No request is sent here directly; the first getNotic call comes from loadCallback's
        // onStarted or onLoading.
        super.showLoading(STATUS_VIEW_LOADING, loadCallback);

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
                clearData();
                // The refresh is a load in flight, so the list end starts no second one.
                isLoading = true;
                getNotic();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: with 11 rows lastIndex is 10; if onScroll last saw rows 5 to 10,
                // visibleLastIndex is 10, and once scrolling is idle the next page is requested.
                int lastIndex = adapter.getCount() - 1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !isNotMoreData
                        && !isLoading) {

                    isLoading = true;
                    getNotic();

                    // Moves the selection to the position just past the last current row.
                    view.setSelection(adapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Index of the last visible row: first 5 plus 6 visible minus 1 gives 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

                View firstView = view.getChildAt(firstVisibleItem);
                // Swipe refresh is enabled only when the first row is shown with its top at the
                // edge, so a downward swipe further down the list scrolls instead of refreshing.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selPosition = position;
                Map<String, Object> map = noticeList.get(selPosition);

                // noticType picks the action; types 0 and 5 to 8 do nothing on tap.
                int noticType = Integer.parseInt(map.get("noticType").toString());

                switch (noticType) {
                    case 0://系统消息

                        break;
                    case 1://发送给我的报告类消息
                    case 2://发送给我的话题类消息
                    case 3://下属提交的报告类消息
                    case 4://下属提交的话题类消息

                        // Report and topic notices open their note detail page in a web view
                        // activity, with the title and URL passed as extras.
                        intent = new Intent(getActivity(), ViewWebActivity.class);

                        // Example result: server URL + detail path + "?noteId=12&noteType=1".
                        String url = new StringBuilder(String.valueOf(AppConstant.REQUEST_SERVER_URL)).append(NoteRequest.REQUEST_NOTE_DETAIL)
                                .append("?noteId=").append(map.get("noteId").toString())
                                .append("&noteType=").append(map.get("noteType").toString())
                                .toString();
                        intent.putExtra("title", getString(R.string.view_web_tv_title));
                        intent.putExtra("loadUrl", url);
                        startActivity(intent);
                        break;
                    case 5://公告信息

                        break;
                    case 6://通知信息

                        break;
                    case 7://评论

                        break;
                    case 8://点赞

                        break;
                    case 9://好友申请类消息

                        // Only requests not yet handled, with a status other than 9, open the
                        // dialog.
                        if (!"9".equals(map.get("status").toString())) {
                            alertDialog.show();
                            window.setContentView(R.layout.fragment_my_message_notice_friend);
                            btnAgree = (Button) window.findViewById(R.id.confirm_friend_btn_agrren);
                            btnDisagree = (Button) window.findViewById(R.id.confirm_friend_btn_disagrren);
                            tvUsername = (TextView) window.findViewById(R.id.confirm_friend_name);

                            // Falls back to the sender's id when no sender name is given.
                            String name = map.get("fromUserNm") == null ? map.get("fromUserId").toString() : map.get("fromUserNm").toString();
                            tvUsername.setText(name);

                            // Both buttons go to onClick, which maps agree to flag 1 and disagree
                            // to flag 0.
                            btnAgree.setOnClickListener(MessageNoticeFragment.this);
                            btnDisagree.setOnClickListener(MessageNoticeFragment.this);
                        }
                        break;
                }
            }
        });
    }


    //请求接口，获取通知数据
    private void getNotic() {

        // Requests page pageNo of pageSize rows for the current user; rows are appended to
        // noticeList, so clearData must run first for a reload from page 1.
        MyContactRequest notic = MyContactRequest.getNotic();
        notic.setUserId(UserInfo.getInstance().getUserId());
        notic.setPageNo(String.valueOf(pageNo));
        notic.setPageSize(String.valueOf(pageSize));

        HttpUtil.post(notic, new DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> map) {

                // An empty "data" list neither advances the page nor ends paging. Paging ends when
                // "data" is missing after the first page has loaded.
                if (map.containsKey("data")) {
                    List<Map<String, Object>> tmpList = (List<Map<String, Object>>) map.get("data");
                    if (tmpList != null && tmpList.size() > 0) {
                        noticeList.addAll(tmpList);
                        pageNo += 1;
                    }
                } else if (pageNo > 1) {
                    isNotMoreData = true;
                    ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                }

                // Sent for every successful response, even an empty one, so the handler can choose
                // between the no-data and content views.
                handler.obtainMessage(GET_NOTIC_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                ToastUtil.showMessageForCenterShort(throwable.getMessage());

                // Network failures and other failures select different error views through
                // separate message codes.
                if (throwable instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }

        });

    }


    /**
     * Resets paging to the first page and clears both flags, so the next getNotic starts a fresh
     * list; because isLoading is cleared here, onRefresh sets it again right after.
     */
    private void clearData() {
        if (noticeList != null && noticeList.size() > 0) {
            noticeList.clear();
        }
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }


    //数据加载成功
    private void loadSuccess() {
        // Picks the status view from the list, no data when it is empty and content otherwise, and
        // posts that change through the task runner.
        y.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if (noticeList == null || noticeList.size() <= 0) {
                    showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                } else {
                    showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_friend_btn_agrren:
                confirmFriend("1");
                break;
            case R.id.confirm_friend_btn_disagrren:
                confirmFriend("0");
                break;
            default:
                break;
        }
    }

    //处理朋友申请
    private void confirmFriend(String flag) {

        // Answers the request from the sender of the row at selPosition; flag is 1 to agree and 0
        // to disagree.
        MyContactRequest friend = MyContactRequest.confirmFriend();

        friend.setUserId(UserInfo.getInstance().getUserId());
        friend.setApplyUserId(noticeList.get(selPosition).get("fromUserId").toString());
        friend.setFlag(flag);

        HttpUtil.post(friend, new DataCallback<Map<String, Object>>() {

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showMessageForCenterShort(throwable.getMessage());
                // The dialog closes on failure too; the notice status stays unchanged, so the row
                // can be tapped again.
                alertDialog.cancel();
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                alertDialog.cancel();
                handler.obtainMessage(CONFIRM_FRIENDS_SUCCESS).sendToTarget();
            }
        });
    }

    //修改朋友申请消息状态
    private void updateNoticStatus(String noticNo, String noticType) {

        // Second step of the friend request chain; only a success here marks the row handled
        // locally.
        NoticRequest notic = NoticRequest.updateNotic9();

        notic.setNoticNo(noticNo);
        notic.setNoticType(noticType);

        HttpUtil.post(notic, new DataCallback<Map<String, Object>>() {

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showMessageForCenterShort(throwable.getMessage());

            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                Log.d("好友申请消息通知状态修改成功");
                handler.obtainMessage(UPDATE_NOTIC_STATUS_SUCCESS).sendToTarget();
            }
        });
    }
}
