/*
 * Edits the user's display name, starting from the value passed in the launching intent. Save
 * disables the button and checks the name. It then posts the new name with the client user id. On
 * success, the handler writes the name to UserInfo, returns it to the caller under updNameValue
 * and finishes. On failure, the button is enabled again.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.CharacterParser;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

/**
 * 类描述：修改名字
 */
public class MyModifyNameActivity extends BaseActivity implements View.OnClickListener{
    private ClearEditText cetName;                  //名字输入框
    private MyTopTitleLayout titleLayout;          //App顶部标题栏
    /**
     * The raw text that was sent; the handler needs it after the response arrives, so it is kept
     * in a field.
     */
    private String updName;
    /**
     * Intent extra keys: nameValue carries the current name in, and updNameValue carries the saved
     * name back.
     */
    String updNameValue = "updNameValue";
    private static final int UPDATE_SUCCESS = 0;
    private static final int UPDATE_ERROR = 1;
    String nameValue = "nameValue";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_name);
        initView();
        initData();
        initListener();
    }


    @Override
    protected void initView() {
        cetName = (ClearEditText)findViewById(R.id.mdf_cet_name);
        titleLayout = (MyTopTitleLayout)findViewById(R.id.mdf_main_title);
        titleLayout.getRightText().setVisibility(View.VISIBLE);
    }
    @Override
    protected void initData() {
        //设置昵称
        titleLayout.setTitleText("修改名字");
        // The caller must supply the nameValue extra, because its length is read directly on the
        // next line.
        cetName.setText(getIntent().getStringExtra(nameValue));
        // Puts the cursor after the last character.
        cetName.setSelection(getIntent().getStringExtra(nameValue).length());
    }
    @Override
    protected void initListener() {
        //设置事件
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_title_image://返回
                finish();
                break;
            case R.id.my_title_right://保存修改
                updateNameThread();
                break;
            default:
                break;
        }
    }

    private boolean checkName(){
        String name = cetName.getText().toString();
        // A name of only spaces counts as empty.
        if(TextUtils.isEmpty(name.trim())){
            ToastUtil.showMessageForCenterShort("名字不能为空");
            return false;
        }
        //字符串长度
        int len = CharacterParser.getInstance().getStringLength(name);
        if(len > 10){
            ToastUtil.showMessageForCenterShort("长度不能超过10");
            return false;
        }
        return true;
    }
    
    private void updateNameThread(){
    	// Disabled before validation to block repeated taps; the else branch or the handler
    	// enables it again.
    	titleLayout.getRightText().setClickable(false);
        titleLayout.getRightText().setEnabled(false);
        if(checkName()){
            UserRequest updateName = UserRequest.updateUserName();
            // The untrimmed text is sent and cached, so surrounding spaces are kept.
            updName = cetName.getText().toString();
    	    updateName.setUserName(updName);
    	    updateName.setUserId(CacheBean.getClient().getUserId());
    	    HttpUtil.post(updateName, new org.pridetra.common.Callback.DataCallback<Map<String,Object>>() {
    	        @Override
    	        public void onSuccess(Map<String, Object> result) {
    	            handler.obtainMessage(UPDATE_SUCCESS).sendToTarget();
    	        }
    	        @Override
    	        public void onError(Throwable ex, boolean isOnCallback) {
    	            ToastUtil.showMessageForCenterShort(ex.getMessage());
    	            handler.sendEmptyMessage(UPDATE_ERROR);
    	        }
    	    });
        }else{
            titleLayout.getRightText().setClickable(true);
            titleLayout.getRightText().setEnabled(true);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS://修改名字成功
                    ToastUtil.showMessageForCenterShort("修改成功");
                    // The cache is updated only after the server accepts the new name.
                    UserInfo.getInstance().setUserNm(updName);
                    Intent intent = new Intent();
                    intent.putExtra(updNameValue, updName);
                    setResult(RESULT_OK, intent);
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    finish();
                    break;
                case UPDATE_ERROR://修改名字失败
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
}
