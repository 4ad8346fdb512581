/*
 * Shows the signed-in user's friend list, fetched once when the screen opens. onCreate finds the
 * views, sends the request and then sets the listeners; it does not call initData. The adapter is
 * built only when handler gets GET_FRIENDS after a successful reply, and by then friendsList has
 * been replaced by the reply's "data" list. Tapping a row opens a chat with that row's userId. The
 * title's right text opens the add-friend screen.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.yqx.R;
import com.dev.yqx.adapter.MyChatRecordAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

public class MyChatFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A successful reply replaces this list rather than adding to it, and a new adapter is then
     * built around the new list.
     */
    List<Map<String, Object>> friendsList = new ArrayList<>();
    private ListView listView;
    private MyTopTitleLayout titleLayout;
    private static final int GET_FRIENDS = 0;
    private MyChatRecordAdapter recordAdapter;

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.chat_friends_lv_links);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.chat_friends_main_title);
        titleLayout.setTitleText("好友列表");
        titleLayout.getRightText().setText("添加");
        titleLayout.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Each call makes a new adapter bound to the list friendsList holds at that moment.
        recordAdapter = new MyChatRecordAdapter(MyChatFriendsActivity.this, friendsList);
        listView.setAdapter(recordAdapter);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyChatFriendsActivity.this, MyChattingActivity.class);
                // userId here is the field holding the key string "userId", not an id value. The
                // row's value under that key is what gets sent. position indexes friendsList, the
                // list the adapter was built on.
                intent.putExtra("userId", friendsList.get(position).get(userId).toString());
                startActivity(intent);

            }
        });

    }

    private void getFriendsThread() {
        MyContactRequest request = MyContactRequest.getFriend();

        request.setUserId(UserInfo.getInstance().getUserId());
        request.setFlag("A");

        HttpUtil.post(request, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // On error only a toast appears. No adapter is set, so the list stays empty.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // Only the list reference is stored here. Binding it to the list view is left to
                // the handler, which runs on the thread that created the activity.
                friendsList = (List<Map<String, Object>>) result.get("data");
                handler.obtainMessage(GET_FRIENDS).sendToTarget();
            }
        });
    }

    /**
     * Keys for reading values out of a friend row's map.
     */
    String userNm = "userNm";
    String userId = "userId";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FRIENDS:
                    // Reuses initData to bind the freshly fetched list.
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_chat_friends);
        initView();

        // The request is sent before the listeners are set. Until the reply arrives, the list has
        // no adapter and no rows to tap.
        getFriendsThread();
        initListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_title_image:
                finish();
                break;
            case R.id.my_title_right:
                Intent intent = new Intent(this, MyChatFriendsAddActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity and returns false, instead of passing the key to the
                // default handling.
                finish();
                return false;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }
}
