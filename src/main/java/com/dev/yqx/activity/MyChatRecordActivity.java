/*
 * Shows the user's chat conversations as a list of contact rows, read from the EMChatManager SDK
 * and filled in by a server lookup. initView collects every conversation, sorts them newest first
 * and joins their user names into friendIds, and getFriendsThread posts those ids through HttpUtil
 * as a MyContactRequest. Every request outcome reaches the shared handler as a message; the
 * handler picks the status view and redraws the adapter from friendsList. Pull-to-refresh,
 * scrolling to the bottom and loadCallback all re-run the fetch, and search text filters
 * friendsList locally. When the chat server is not connected after the login screen returns,
 * initLogin logs in first and builds the screen once LOGIN_HX_SUCCESS arrives.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.AESUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.MyChatRecordAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.CharacterParser;
import com.dev.yqx.utils.HttpUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class MyChatRecordActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * 查询好友
     */
    private static final int GET_FRIENDS = 1;
    /**
     * 错误
     */
    private final static int LOAD_ERROR = 2;
    /**
     * 网络错误
     */
    private final static int NETWORK_ERROR = 3;
    /**
     * 登陆成功
     */
    protected static final int LOGIN_HX_SUCCESS = 4;
    /**
     * 请求从聊天界面回来
     */
    private static final int REQUEST_CODE_MY_CHATTING = 0;
    /**
     * 列表数据
     */
    private ListView listView;
    /**
     * 聊天列表适配器
     */
    private MyChatRecordAdapter recordAdapter;
    /**
     * 头
     */
    private MyTopTitleLayout titleLayout;

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshView;

    /**
     * 最后显示的组列表项的Position
     */
    private int visibleLastIndex = 0;
    /**
     * 是否没有新数据了
     */
    private boolean isNotMoreData = false;

    /**
     * 是否正在加载数据
     */
    private boolean isLoading = false;

    /**
     * Contact rows taken from the "data" list of the user-info response; a successful non-empty
     * fetch replaces its contents, and the handler, filterData and the click path all read it.
     */
    List<Map<String, Object>> friendsList = new ArrayList<Map<String, Object>>();

    /**
     * Stays empty until initView finds at least one conversation, and an empty value makes
     * getFriendsThread skip the request and report GET_FRIENDS at once, which shows the no-data
     * view.
     */
    String friendIds = "";

    /**
     * Several paths call notifyForReceivingEvents (onCreate, initLogin, LOGIN_HX_SUCCESS), and
     * this flag limits the SDK calls to one per activity instance.
     */
    private boolean alreadyNotified = false;
    /**
     * Used only by filterData, for matching the filter text against the start of a name's
     * spelling.
     */
    private CharacterParser characterParser;
    /**
     * 页码
     */
    private int pageNo = 1;

    /**
     * 加载ui
     */
    private LoadCallback<Object> loadCallback;

    /**
     * 列表中的用户Id
     */
    String userId = "userId";

    /**
     * 列表中的用户名称
     */
    String userNm = "userName";

    /**
     * 搜索框
     */
    private ClearEditText cetSearch;

    /**
     * Receives every outcome of a fetch or a login; a case that throws is logged, and the finally
     * step still runs for every message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_FRIENDS:
                        // GET_FRIENDS is sent both after a successful request and when there were
                        // no ids to ask for, so the list size alone decides between content and
                        // the no-data view.
                        if (friendsList != null
                                && friendsList.size() > 0) {
                            showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        } else {
                            showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                        }
                        break;
                    case NETWORK_ERROR:
                        showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
                        break;
                    case LOAD_ERROR:
                        showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                        break;
                    case LOGIN_HX_SUCCESS:
                        // Same build order as onCreate: views first, because initData and
                        // initListener use listView, titleLayout and refreshView.
                        initView();
                        initData();
                        initListener();
                        notifyForReceivingEvents();
                        break;
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                // Clearing isLoading here re-arms the scroll listener's load-more check. The list
                // is redrawn from friendsList even after an error, where it may have been cleared
                // by clearData.
                isLoading = false;
                y.task().autoPost(new Runnable() {

                    @Override
                    public void run() {
                        if (recordAdapter != null) {
                            recordAdapter.refreshAdapter(friendsList);
                        }
                        refreshView.setRefreshing(false);
                    }
                });
            }
        }
    };

    /**
     * 初始化组件ui
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {

        // 设置contentView
        listView = (ListView) findViewById(R.id.chat_record_list);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.chat_record_title);
        titleLayout.setTitleText("聊天");
        mErrorHintView = (ErrorHintView) findViewById(R.id.chat_record_view_item_hint);
        // mContent and refreshView are the same view, so the status views swap out the whole
        // pull-to-refresh area.
        mContent = findViewById(R.id.chat_record_main_view);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.chat_record_main_view);
        cetSearch = (ClearEditText) findViewById(R.id.chat_record_search);
        characterParser = CharacterParser.getInstance();
        Hashtable<String, EMConversation> conversationHashtable = EMChatManager
                .getInstance().getAllConversations();
        // With no conversation table the branch does nothing, so friendIds keeps whatever the
        // previous initView built.
        if (conversationHashtable == null
                || conversationHashtable.keys() == null) {
        } else {
            List<Map<String, Object>> conversationList = new ArrayList<Map<String, Object>>();
            Enumeration<String> iterator = conversationHashtable.keys();
            while (iterator.hasMoreElements()) {
                EMConversation conversation = conversationHashtable
                        .get(iterator.nextElement());
                Map<String, Object> map = new HashMap<String, Object>();
                // Keys are a timestamp under "time" (0 for a conversation without messages) and
                // the chat user name under userNm; only these two are read below.
                map.put("time", conversation.getLastMessage() == null ? 0L : conversation.getLastMessage().getMsgTime());
                map.put(userNm, conversation.getUserName());
                conversationList.add(map);
            }
            // 按最后一条消息时间倒序排列
            int length = conversationList.size();
            // Bubble sort on "time", largest first: each pass moves the oldest remaining entry to
            // the end. Example: times [5, 9, 0] become [9, 5, 0] after the first pass, so
            // conversations without messages (time 0) sort last.
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length - i - 1; j++) {
                    Map<String, Object> conversationBefore = conversationList.get(j);
                    long timeBefore = (Long) conversationBefore.get("time");
                    Map<String, Object> conversationAfter = conversationList.get(j + 1);
                    long timeAfter = (Long) conversationAfter.get("time");
                    if (timeAfter > timeBefore) {
                        // The four calls swap two neighbours and keep the size: for [B, A],
                        // remove(j) gives [A], add(j, A) gives [A, A], remove(j + 1) gives [A],
                        // add(j + 1, B) gives [A, B].
                        conversationList.remove(j);
                        conversationList.add(j, conversationAfter);
                        conversationList.remove(j + 1);
                        conversationList.add(j + 1, conversationBefore);
                    }
                }
            }
            // Builds a "|"-terminated id string in sorted order, e.g. "u1|u2|", anew on each call
            // to initView.
            friendIds = "";
            for (int i = 0; i < length; i++) {
                friendIds =
                        friendIds + conversationList.get(i).get(userNm) + "|";
            }
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        List<Map<String, Object>> dataNearby = new ArrayList<Map<String, Object>>();
        // The adapter starts empty; rows arrive only through refreshAdapter in the handler's
        // finally step or in filterData.
        recordAdapter = new MyChatRecordAdapter(this, dataNearby);
        listView.setAdapter(recordAdapter);

        // onStarted and onLoading both reset the paging state and fetch again; success and finish
        // do nothing here because results come back through the handler instead.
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
                getFriendsThread();
            }

            @Override
            public void onLoading() {
                clearData();
                getFriendsThread();
            }
        };
        showLoading(STATUS_VIEW_LOADING, loadCallback);
    }

    /***
     * 初始化所有的事件
     */
    @Override
    protected void initListener() {
        // 设置头部
        titleLayout.getLeftImage().setOnClickListener(this);
        // 设置下拉刷新的按钮
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // 刷新监听
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reads the conversations again, so one begun meanwhile is listed.
                initView();
                // clearData must come before the fetch so pageNo restarts at 1 and isNotMoreData
                // no longer blocks later load-more.
                clearData();
                getFriendsThread();
            }
        });

        // 上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
                final int lastIndex = recordAdapter.getCount() - 1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !isNotMoreData &&
                        !isLoading) {
                    // Set before the request and cleared in the handler's finally step, so
                    // repeated idle events cannot start overlapping requests.
                    isLoading = true;
                    getFriendsThread();
                    view.setSelection(recordAdapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Adapter position of the last visible row, e.g. first 10 and 5 visible give 14.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                // 列表不在顶部时禁用下拉刷新
                View firstView = view.getChildAt(firstVisibleItem);
                // getChildAt takes a visible-child index, which matches the adapter position only
                // when firstVisibleItem is 0; pull-to-refresh is enabled only while the first row
                // sits flush with the top.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))
                    refreshView.setEnabled(true);
                else
                    refreshView.setEnabled(false);
            }
        });

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MyChatRecordActivity.this,
                                MyChattingActivity.class);
                        // The row is the one the list shows, filtered or not. The extras use empty
                        // strings where the avatar or online flag is missing.
                        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                        // The row must hold userId and userNm, since their values are read with
                        // toString().
                        intent.putExtra(
                                "userId",
                                map.get(userId).toString());
                        intent.putExtra(
                                "userNm",
                                map.get(userNm).toString());
                        intent.putExtra("sendAvatarUid",UserInfo.getInstance().getAvatarUid()==null?"":UserInfo.getInstance().getAvatarUid());
                        intent.putExtra("avatarUid",map.get("avatarUid")==null?"":map.get("avatarUid").toString());
                        intent.putExtra("onlineFlag",map.get("onlineFlag")==null?"":map.get("onlineFlag").toString());
                        // When the chat screen returns, onActivityResult only redraws the existing
                        // rows.
                        startActivityForResult(intent, REQUEST_CODE_MY_CHATTING);
                    }
                });

        //根据输入框输入值的改变来过滤搜索
        cetSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every text change, so each keystroke rebuilds the shown list from
                // friendsList.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Connected: build the screen now. Not connected: drop any stale SDK session, then log in, and
     * the screen is built later only when the login callback posts LOGIN_HX_SUCCESS.
     */
    protected void initLogin() {
        // 判断有没有登陆聊天服务器
        if (!EMChatManager.getInstance().isConnected()) {// 没有登陆聊天服务器的情况下，先登陆（跟登陆自己的服务器无关系）
            if (EMChat.getInstance().isLoggedIn()) {
                EMChatManager.getInstance().logout();
            }
            loginHXThread();
        } else {
            initView();
            initData();
            initListener();
            notifyForReceivingEvents();
        }
    }

    /**
     * 登陆聊天服务器
     */
    private void loginHXThread() {
        String userId = CacheBean.getClient().getUserId();
        // The stored IM password is Base64 text; it is decoded to bytes and then decrypted with
        // AESUtils under AppConstant.KEY_BYTES before being passed to login.
        byte[] byteImPassword = Base64.decode(CacheBean.getClient().getImPassword(), Base64.DEFAULT);
        String IMPassword = AESUtils.decrypt(byteImPassword, AppConstant.KEY_BYTES);
        //登录
        EMChatManager.getInstance().login(userId, IMPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Groups and conversations are loaded before LOGIN_HX_SUCCESS is posted, so the
                // initView it triggers finds the conversations.
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                EMChat.getInstance().setAutoLogin(true);
                Log.d("登陆聊天服务器成功");
                // Sending through handler moves the screen build onto the thread that created the
                // handler, the one the activity was constructed on.
                handler.obtainMessage(LOGIN_HX_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                // A failed login is only logged, and on this path the screen is then never built.
                Log.d(message);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(status);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_MY_CHATTING:
                // The rows already loaded are redrawn without a new server request.
                recordAdapter.notifyDataSetChanged();
                break;
            // The login screen that loadStatus opened starts the chat-server login path.
            case LOGIN_REQUEST_CODE:
                initLogin();
                break;
        }
    }

    /**
     * 获取我的朋友
     */
    private void getFriendsThread() {
        // With no conversation ids there is nothing to look up, so the empty-list outcome is
        // reported straight away.
        if (TextUtils.isEmpty(friendIds)) {
            handler.obtainMessage(GET_FRIENDS).sendToTarget();
        } else {
            MyContactRequest myContactRequest = MyContactRequest.getUsersInfo();
            myContactRequest.setUserIds(friendIds);
            HttpUtil.post(myContactRequest,
                    new DataCallback<Map<String, Object>>() {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showMessageForCenterShort(ex.getMessage());
                            // Network failures and all other errors map to different status views;
                            // the toast shows the exception message in both cases.
                            if (ex instanceof NetWorkErrorException) {
                                handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                            } else {
                                handler.obtainMessage(LOAD_ERROR).sendToTarget();
                            }
                        }

                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            if (result.containsKey("data")) {
                                List<Map<String, Object>> tempList = (List<Map<String, Object>>) result.get("data");
                                // A missing or empty "data" list leaves friendsList and pageNo as
                                // they were, so the old rows stay shown.
                                if (tempList != null && tempList.size() > 0) {
                                    friendsList.clear();
                                    friendsList.addAll(tempList);
                                    pageNo++;
                                }
                            }
                            // Example: the first fetch after clearData moves pageNo from 1 to 2
                            // and sets no flag; a second non-empty result, as from load-more,
                            // makes it 3, sets isNotMoreData and shows the no-more-data toast.
                            if (pageNo > 2) {
                                isNotMoreData = true;
                                ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                            }
                            handler.obtainMessage(GET_FRIENDS).sendToTarget();
                        }
                    });
        }
    }

    /**
     * 清除信息
     */
    private void clearData() {
        // Resets the list and every paging flag; called before each full reload so load-more
        // starts fresh.
        if (friendsList != null
                && friendsList.size() > 0) {
            friendsList.clear();
        }
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_chat_record);
        // When loadStatus() is STATUS_LOGIN_FALSE, the screen is not built here.
        if (loadStatus() != BaseVFragment.STATUS_LOGIN_FALSE) {

            initView();
            initData();
            initListener();
            notifyForReceivingEvents();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back finishes the screen and returns false instead of passing the key on to the
                // superclass.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * synchronized together with alreadyNotified makes the SDK setup below run once even if two
     * callers race.
     */
    public synchronized void notifyForReceivingEvents() {
        if (alreadyNotified) {
            return;
        }
        // 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
        EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
        EMChat.getInstance().setAppInited();
        alreadyNotified = true;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<Map<String, Object>> filterDateList = new ArrayList<Map<String, Object>>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the adapter friendsList itself rather than a copy.
            filterDateList = friendsList;
        } else {
            filterDateList.clear();
            for (Map<String, Object> sortModel : friendsList) {
                String name = sortModel.get(userNm).toString();
                // A row matches on a case-insensitive substring of the name, or when
                // characterParser.getSpelling(name) starts with the filter text exactly as typed.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSpelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        recordAdapter.refreshAdapter(filterDateList);
    }
}
