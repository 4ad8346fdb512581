/*
 * Shows a "我的动态" list whose entries are built locally as maps, not fetched, and handed to
 * MyTrendsAdapter. The back arrow in the title and the hardware back key both close the screen.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dev.yqx.R;
import com.dev.yqx.adapter.MyTrendsAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.override.MyTopTitleLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTrendsActivity extends BaseActivity implements View.OnClickListener {

	private MyTopTitleLayout titleLayout;
	private ListView listView;
	private MyTrendsAdapter trendsAdapter;
	// 动态列表数据
	List<Map<String, Object>> trendsList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_trends);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.trends_main_title);
		listView = (ListView) findViewById(R.id.trends_main_list);
		titleLayout.setTitleText("我的动态");
	}

	@Override
	protected void initData() {
		initTrendsList();
		trendsAdapter = new MyTrendsAdapter(MyTrendsActivity.this, trendsList);
		listView.setAdapter(trendsAdapter);
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
	}

	public void initTrendsList() {
		// Builds three entries (i = 1, 2, 3). Each gets a numbered name, the current time as a
		// Date, and the launcher icon's resource id under "image".
		for (int i = 1; i < 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Date date = new Date();
			map.put("name", "张三" + i);
			map.put("title", "发布了帖子");
			map.put("time", date);
			map.put("image", R.drawable.ic_launcher);
			map.put("content", "今天天气不错，心情也很好！哈皮");
			trendsList.add(map);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title's left image closes the screen; other clicks are ignored.
		case R.id.my_title_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns false; every other key goes to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
