package com.dev.yqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.model.ActModel;
import com.dev.yqx.model.beans.ActBean;
import com.dev.yqx.model.impl.ActModelImpl;
import com.dev.yqx.override.MyTopTitleLayout;

import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;

/**
 * 参与的活动: the events the user signed up for, 10 a page; one opens its page.
 */
public class MyActActivity extends BaseActivity {

	private MyTopTitleLayout titleLayout;
	private SwipeRefreshLayout refreshView;
	private ListView listView;
	private ArrayAdapter<ActBean> adapter;
	private Callback.LoadCallback<Object> loadCallback;
	private int pageNo = 1;
	private boolean isNotMoreData = false;
	private boolean isLoading = false;
	private int visibleLastIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_act);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.act_main_title);
		titleLayout.setTitleText(getString(R.string.my_act_title));
		mErrorHintView = (ErrorHintView) findViewById(R.id.act_hint);
		mContent = findViewById(R.id.act_refresh);
		refreshView = (SwipeRefreshLayout) mContent;
		listView = (ListView) findViewById(R.id.act_list);
	}

	@Override
	protected void initData() {
		adapter = new ArrayAdapter<ActBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ActBean act = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(act.getTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(act.getEventStatusName());
				return view;
			}
		};
		listView.setAdapter(adapter);
		loadCallback = new Callback.LoadCallback<Object>() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e(cex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onStarted() {
				reload();
			}

			@Override
			public void onLoading() {
				reload();
			}
		};
		showLoading(STATUS_VIEW_LOADING, loadCallback);
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex >= adapter.getCount() - 1
						&& !isNotMoreData && !isLoading)
					loadData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActBean act = adapter.getItem(position);
				intent = new Intent(MyActActivity.this, ViewWebActivity.class);
				intent.putExtra("title", act.getTitle());
				intent.putExtra("loadUrl", AppConstant.REQUEST_SERVER_URL + "/event/detail?eventNo=" + act.getEventNo());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_title_image)
			finish();
	}

	private void reload() {
		adapter.clear();
		pageNo = 1;
		isNotMoreData = false;
		loadData();
	}

	/** 获取参与的活动, one page */
	private void loadData() {
		isLoading = true;
		ActModel act = ActModelImpl.eventSignedEvents();
		act.setPageNo(pageNo);
		act.loadData(new Callback.DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				isLoading = false;
				refreshView.setRefreshing(false);
				List<ActBean> list = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), ActBean.class);
				if (list == null || list.isEmpty()) {
					isNotMoreData = true;
					if (pageNo == 1)
						showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
					else
						ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
					return;
				}
				adapter.addAll(list);
				pageNo++;
				showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				isLoading = false;
				refreshView.setRefreshing(false);
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				showLoading(ex instanceof NetWorkErrorException ? STATUS_VIEW_NETWORK_ERROR : STATUS_VIEW_LOAD_ERROR,
						loadCallback);
			}
		});
	}
}
