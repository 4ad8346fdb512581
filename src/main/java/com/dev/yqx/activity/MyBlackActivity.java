/*
 * Shows the current chat account's blacklist and lets the user remove entries. Loading runs off
 * the main thread: blacklisted user names are fetched from the chat server, joined with '|' and
 * sent in the app's user-info request, whose rows land in dataList. A Handler on the main thread
 * then picks the status view and passes dataList to the adapter. The initial load, pull-to-refresh
 * and reaching the end of the list all call getBlackUserInfo, the first two after clearData resets
 * paging state. Long-pressing a row records its position and opens a popup whose remove button
 * makes sure a chat connection exists and then deletes that user from the blacklist in the
 * background.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.MyAttentionAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class MyBlackActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message codes for handler: the first three report the outcome of a list load, and the last
     * two report the outcome of the chat-server login that comes before a removal.
     */
    private final static int LOAD_SUCCESS = 0x1;
    private final static int LOAD_ERROR = 0x2;
    private final static int NETWORK_ERROR = 0x3;
    private final static int LOGIN_HX_SUCCESS = 0x4;
    private final static int LOGIN_HX_ERROR= 0x5;

    private MyTopTitleLayout titleLayout;
    private ListView listView;
    /**
     * Rows of user info from the last non-empty response. Background callbacks write it and the
     * handler reads it; the adapter is given it through refreshAdapter after each handled message.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();
    private MyAttentionAdapter adapter;
    private Callback.LoadCallback<Object> loadCallback;
    private SwipeRefreshLayout refreshView;//下拉刷新控件
    /**
     * '|'-joined chat user names built by getBlackUserInfo, e.g. names a and b give "a|b|". If it
     * is empty, the user-info request is skipped.
     */
    String friendIds= "";
    /**
     * Starts at 1 and goes up once per non-empty response; once it passes 2, isNotMoreData blocks
     * further end-of-list loads.
     */
    private int pageNo=1;
    private PopupWindow pop = null;
    private LinearLayout ll_popup,lytMain;
    /**
     * Row index saved on long press and read later by the LOGIN_HX_SUCCESS branch to choose the
     * row to remove.
     */
    private int delPosition;
    /**
     * Last visible row index, written in onScroll and compared in onScrollStateChanged against the
     * adapter's last index.
     */
    private int visibleLastIndex = 0;
    private boolean isNotMoreData = false;
    /**
     * Set before an end-of-list load and cleared in the handler's finally block while isRefresh
     * holds, so repeated idle scroll events don't start overlapping loads.
     */
    private boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_attention);
        onInit();
    }

    @Override
    protected void onInit() {
        listView = (ListView) findViewById(R.id.attention_list_view);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.attention_main_title);
        mErrorHintView = (ErrorHintView) findViewById(R.id.attention_view_item_hint);
        mContent= findViewById(R.id.attention_main_view);
        // The same view id serves as the content view for BaseActivity's status switching and as
        // the pull-to-refresh container.
        refreshView = (SwipeRefreshLayout) findViewById(R.id.attention_main_view);
        lytMain = (LinearLayout) findViewById(R.id.attention_lyt_main);
        titleLayout.setTitleText("黑名单");
        List<Map<String,Object>> list = new ArrayList<>();
        adapter = new MyAttentionAdapter(list, this);
        listView.setAdapter(adapter);
        initWindow();
        loadCallback = new Callback.LoadCallback<Object>() {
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
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }

            // Both hooks reset paging before fetching, so a reload starts from page 1 with no
            // stale guards set.
            @Override
            public void onStarted() {
                //请求视图加载数据
                clearData();
                getBlackUserInfo();
            }

            @Override
            public void onLoading() {
                //刷新视图加载数据
                clearData();
                getBlackUserInfo();
            }
        };
        showLoading(STATUS_VIEW_LOADING, loadCallback);
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getTitleText().setOnClickListener(this);
        //设置刷新要显示的图标
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh resets paging and refetches; the spinner is stopped by the runnable the
        // handler posts when isRefresh is still true.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearData();
                getBlackUserInfo();
            }
        });
        //实现上拉加载更多功能
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastIndex = adapter.getCount() - 1; //数据集最后一项的索引
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex && !isNotMoreData
                        && !isLoading){
                    isLoading = true;//正在加载，加载函数控制是否继续加载更多的交量
                    //加载更多
                    getBlackUserInfo();
                    view.setSelection(adapter.getCount());//保持当前滚动的位置
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with the first visible row at 3 and 5 rows visible, this gives 7.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only while the first row sits at the top, so a
                // downward swipe in mid-list scrolls the list instead of refreshing.
                if (firstVisibleItem == 0
                        && (firstView == null || firstView.getTop() == 0)) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });
        //为列表添加点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MyBlackActivity.this, MyDetailActivity.class);
                // Row data comes from the adapter, which the handler refills from dataList; a
                // refresh empties dataList first.
                intent.putExtra("userId",((Map<String, Object>) parent.getItemAtPosition(position)).get("userId").toString());
                // The detail screen receives the row's userId and the fixed target value "nearby".
                intent.putExtra("target","nearby");
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delPosition = position;//当前点击位置
                // The popup is anchored to the bottom of lytMain; its remove button later acts on
                // delPosition.
                pop.showAtLocation(lytMain, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
    }

    /**
     * Resets all paging and guard state. dataList is emptied here, but the adapter keeps showing
     * the old rows until the handler next calls refreshAdapter.
     */
    private void clearData(){
        if(dataList != null && dataList.size() >0){
            dataList.clear();
        }
        friendIds= "";
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    /**
     * Runs a two-step fetch on a new thread, blacklist names first and then their user info, and
     * reports the outcome to handler as a message.
     */
    private void getBlackUserInfo(){
        // The blacklist is fetched from the chat server off the main thread.
        new Thread(new Runnable() {
            public void run() {
                //获取黑名单的人 userid ，到服务器上获取用户信息
                try {
                    List<String> list= EMContactManager.getInstance().getBlackListUsernamesFromServer();
                    // Rebuilt after every successful server call, with each name followed by '|'.
                    friendIds= "";
                    if(list != null && list.size() >0){
                        for (int i = 0; i < list.size(); i++) {
                            friendIds += list.get(i)+"|";
                        }
                    }
                    Log.d("TEST friendIds = "+friendIds);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                // With no names there is nothing to look up, so LOAD_SUCCESS goes straight to the
                // handler, which shows the no-data view if dataList is empty.
                if(TextUtils.isEmpty(friendIds)){
                    handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                }else{
                    MyContactRequest contact = MyContactRequest.getUsersInfo();
                    contact.setUserIds(friendIds);
                    HttpUtil.post(contact, new Callback.DataCallback<Map<String, Object>>() {
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showMessageForCenterShort(ex.getMessage());
                            // NetWorkErrorException is kept apart from other failures so the
                            // handler can choose a different status view.
                            if (ex instanceof NetWorkErrorException) {
                                handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                            } else {
                                handler.obtainMessage(LOAD_ERROR).sendToTarget();
                            }
                        }

                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            if(result.containsKey("data")){
                                List<Map<String,Object>> tempList = (List<Map<String,Object>>) result.get("data");
                                if(tempList != null && tempList.size() >0){
                                    // Each non-empty response replaces dataList as a whole instead
                                    // of appending to it.
                                    dataList.clear();//先清空
                                    dataList.addAll(tempList);
                                    pageNo++;
                                }
                            }
                            // Starting from 1, the first non-empty response makes pageNo 2 and a
                            // second makes it 3, which sets isNotMoreData and shows the
                            // no-more-data toast.
                            if(pageNo >2){
                                isNotMoreData=true;
                                ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                            }
                            handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the long-press popup once. The first button becomes "移出黑名单", the second becomes "取消",
     * the layout's own cancel section is hidden, and tapping the outer parent layout dismisses the
     * popup.
     */
    private void initWindow(){
        pop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows,null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.FILL_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // Giving the popup a background drawable, together with setOutsideTouchable, lets touches
        // outside it dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        bt1.setText("移出黑名单");
        bt1.setOnClickListener(this);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("取消");
        bt2.setOnClickListener(this);
        LinearLayout cancelLayout= (LinearLayout) view.findViewById(R.id.item_lyt_cancel);
        cancelLayout.setVisibility(View.GONE);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_title_image:
                finish();
                break;
            case R.id.my_title_text:
                listView.setSelection(0);
                break;
            case R.id.item_popupwindows_camera://移除黑名单
                // Removal needs a connected chat session. When disconnected, any existing login is
                // dropped and loginHXThread is started with handler and both login codes. When
                // already connected, LOGIN_HX_SUCCESS is sent at once.
                if (checkLogin(this)) {
                    // 如果没连接聊天服务器，先登陆
                    if (!EMChatManager.getInstance().isConnected()){
                        // 已登录但未连接时，先退出聊天服务器
                        if (EMChat.getInstance().isLoggedIn())
                            EMChatManager.getInstance().logout(); // 退出聊天服务器
                        String userId = CacheBean.getClient().getUserId();
                        String imPassword = CacheBean.getClient().getImPassword();
                        loginHXThread(userId,imPassword,handler,LOGIN_HX_SUCCESS,LOGIN_HX_ERROR);
                    }else{
                        handler.obtainMessage(LOGIN_HX_SUCCESS).sendToTarget();
                    }
                    // The popup closes right away; the deletion itself finishes later through
                    // handler.
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
                break;
            case R.id.item_popupwindows_Photo://取消
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
        }
    }
    /**
     * 主要用于处理http相关的信息
     * Handle
     *
     */
    private Handler handler = new Handler() {
        // Reset to true for every message. Branches that end in an error toast set it to false, so
        // the finally block leaves the list and spinner alone. The background deletion runnables
        // also write it after handleMessage has returned.
        boolean isRefresh=true;
        @Override
        public void handleMessage(Message msg) {
            try {
                isRefresh=true;
                switch (msg.what) {
                    // Chooses the content view or the no-data view from the size of dataList.
                    case LOAD_SUCCESS:
                        //数据加载成功
                        if (dataList != null && dataList.size() > 0) {
                            showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        } else {
                            showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                        }
                        break;
                    case NETWORK_ERROR:
                        //网络异常
                        showLoading(LOAD_ERROR, loadCallback);
                        break;
                    case LOAD_ERROR:
                        //请求失败
                        showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                        break;
                    case LOGIN_HX_SUCCESS:
                        // delPosition indexes dataList directly. The row map itself is kept, so
                        // the later removal takes out that exact object even if indices shift.
                        final Map<String, Object> delRow = dataList.get(delPosition);
                        final String delUid = delRow.get("userId").toString();
                        if(!TextUtils.isEmpty(delUid)){
                           // cachedThreadPool comes from BaseActivity; when it is null, a plain
                           // thread runs the same work.
                           if(cachedThreadPool != null){
                               cachedThreadPool.execute(new Runnable() {
                                   @Override
                                   public void run() {
                                       try {
                                           // On success the row is removed locally and
                                           // LOAD_SUCCESS is sent again, and handling that message
                                           // refreshes the adapter. On failure there is only a
                                           // toast.
                                           EMContactManager.getInstance().deleteUserFromBlackList(delUid);
                                           dataList.remove(delRow);
                                           ToastUtil.showMessageForCenterShort("删除成功");
                                           handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                                       } catch (EaseMobException e) {
                                           e.printStackTrace();
                                           ToastUtil.showMessageForCenterShort("操作失败，请稍后重试");
                                           isRefresh=false;
                                       }
                                   }
                               });
                           }else{
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            EMContactManager.getInstance().deleteUserFromBlackList(delUid);
                                            dataList.remove(delRow);
                                            ToastUtil.showMessageForCenterShort("删除成功");
                                            handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                                        } catch (EaseMobException e) {
                                            e.printStackTrace();
                                            ToastUtil.showMessageForCenterShort("操作失败，请稍后重试");
                                            isRefresh=false;
                                        }
                                    }
                                }).start();
                            }
                        }else{
                            ToastUtil.showMessageForCenterShort("获取数据失败，请稍后重试");
                            isRefresh=false;
                        }
                        break;
                    case LOGIN_HX_ERROR:
                        ToastUtil.showMessageForCenterShort("服务器异常，请稍后重试-[1001]");
                        isRefresh=false;
                        break;
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                Log.d("TEST isRefresh=" + isRefresh);
                // Runs for every message whose branch left isRefresh true: it clears isLoading and
                // posts, through y.task().autoPost, the adapter refresh and the spinner stop.
                if (isRefresh) {
                    isLoading = false;//停止真正的数据加载
                    y.task().autoPost(new Runnable() {
                        @Override
                        public void run() {
                            //局部数据刷新
                            if (adapter != null) {
                                adapter.refreshAdapter(dataList);
                            }
                            refreshView.setRefreshing(false);
                        }
                    });
                }
            }
        }

    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false; every other key is passed to the
        // superclass.
        boolean isExit = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                isExit = super.onKeyDown(keyCode, event);
                break;
        }
        return isExit;
    }
}
