/*
 * Shows a title and a body of text passed in the intent extras "title" and "content"; TestActivity
 * uses it to show request results. onCreate sets the layout and then runs the BaseActivity hooks
 * in the order views, data, listeners. The back key or the back image closes the screen.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;

/**
 * 请求结果界面
 */
public class TextResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvContent;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        imgBack = (ImageView)findViewById(R.id.text_img_back);
        tvTitle = (TextView)findViewById(R.id.text_tv_title);
        tvContent = (TextView)findViewById(R.id.text_tv_content);
    }

    @Override
    protected void initData() {
        // 获取传递的参数
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            tvTitle.setText(getIntent().getStringExtra("title"));
        }
        // An empty or missing extra leaves the layout's own text in place. Content is checked
        // through getExtras().getString but set through getStringExtra.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("content"))){
            tvContent.setText(getIntent().getStringExtra("content"));
        }
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
    }
}
