/*
 * Lets a student pick a new title from a server-supplied list and saves it. The list request
 * starts in initData, and its callback hands the result to the handler, which builds the adapter
 * and finds the user's current title. Row taps record the chosen position. Save sends that entry's
 * id. Once the server confirms, the id and name are written to UserInfo and the screen finishes
 * with RESULT_OK.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.yqx.R;
import com.dev.yqx.adapter.MyModifyHtitleAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

/**
 * 类描述：学生头衔修改
 */
public class MyModifyHtitleActivity extends BaseActivity implements View.OnClickListener {

    private static final int UPDATE_TITLE_SUCCESS = 1;
    private static final int UPDATE_TITLE_ERROR = 2;
    MyTopTitleLayout titleLayout;  //App顶部标题栏
    ListView lvTitle;
    MyModifyHtitleAdapter adapter;
    List<Map<String,Object>> titleList = new ArrayList<Map<String,Object>>();
    /**
     * Index into titleList of the title to save; -1 means none chosen yet, and Save then only
     * shows a prompt.
     */
    private int selPosition = -1;
    String updHeadTitle = "updHeadTitle";
    /**
     * Map keys used to read each title entry's id and display name.
     */
    String titleId = "titleId";
    String titleNm = "titleNm";
    private static final int GET_TITLE_CODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_headtitle);
        initView();
        initData();
        initListener();
    }


    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout)findViewById(R.id.mdht_main_title);
        titleLayout.getRightText().setVisibility(View.VISIBLE);
        lvTitle = (ListView)findViewById(R.id.mdht_title_lv);
    }
 
    @Override
    protected void initData() {
        //设置标题
        titleLayout.setTitleText("修改头衔");
        initTitleList();
        // This only sees entries already in titleList when it runs; the handler runs it again
        // once the request callback has filled the list.
        initSelectItem(UserInfo.getInstance().getTitleId());
    }

    @Override
    protected void initListener() {
        //设置事件
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
        // Rows exist only after the handler has set the adapter, so adapter is non-null whenever
        // this listener fires.
        lvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectItem(position);
                selPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleList() {
        UserRequest getTitle = UserRequest.getTitleList();
        getTitle.setUserType("S");
        HttpUtil.post(getTitle, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // Replaces the list wholesale; the handler then builds a new adapter around it.
                titleList = (List<Map<String,Object>>) result.get("data");
                handler.obtainMessage(GET_TITLE_CODE).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_title_image://返回
                finish();
                break;
            case R.id.my_title_right://保存修改的头衔
                updateTitleThread();
                break;
            default:
                break;
        }
    }

    /**
     * 修改头衔
     */
    private void updateTitleThread (){
        if(selPosition == -1){
            ToastUtil.showMessageForCenterShort("请选择头衔");
        } else{
            // Save stays disabled until the handler gets a success or error message, which blocks
            // duplicate submissions.
            titleLayout.getRightText().setClickable(false);
            titleLayout.getRightText().setEnabled(false);
            // The cache takes the picked title only once the server has saved it.
            final Map<String, Object> picked = titleList.get(selPosition);
            UserRequest updTitle = UserRequest.updateTitle();
            updTitle.setUserId(UserInfo.getInstance().getUserId());
            updTitle.setNewTitleId(picked.get(titleId).toString());
            HttpUtil.post(updTitle, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    // Uses the same captured entry that was sent, so the cache matches the id the
                    // server received.
                    UserInfo.getInstance().setTitleId(picked.get(titleId).toString());
                    UserInfo.getInstance().setTitle(picked.get(titleNm).toString());
                    handler.obtainMessage(UPDATE_TITLE_SUCCESS).sendToTarget();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showMessageForCenterShort(ex.getMessage());
                    handler.sendEmptyMessage(UPDATE_TITLE_ERROR);
                }
            });
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_TITLE_CODE:
                    adapter = new MyModifyHtitleAdapter(titleList, MyModifyHtitleActivity.this);   //通过自定义类获得的adapter对象
                    lvTitle.setAdapter(adapter);
                    // This sets only selPosition, so tapping Save without picking a row resends
                    // the current title.
                    initSelectItem(UserInfo.getInstance().getTitleId());
                    break;
                //修改头衔成功后
                case UPDATE_TITLE_SUCCESS:
                    ToastUtil.showMessageForCenterShort("修改成功");
                    Intent intent = new Intent();
                    // The result intent carries no extras; callers read the new title from
                    // UserInfo.
                    setResult(RESULT_OK,intent);
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    finish();
                    break;
                //修改头衔异常后
                case UPDATE_TITLE_ERROR:
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 类描述：将手机返回键监听事件与程序中的返回键功能联系上
     * Override the system method when the return key [KEY_CODE_BACK] is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen the same way as the title-bar back image.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Linear search for the first entry whose id text equals the given id; with ids "11", "12",
     * "13" and id "12", selPosition becomes 1. A null or unknown id leaves selPosition unchanged.
     * Every entry must have a titleId value, or toString fails.
     */
    public void initSelectItem(String id){
        for (int i= 0;i<titleList.size();i++){
            Map<String,Object> map = titleList.get(i);
            if(map.get(titleId).toString().equals(id)){
                selPosition = i;
                break;
            }
        }
    }
}
