/*
 * The app's main screen: a bar of four tabs, each showing one singleton fragment in main_content.
 * It can show an update dialog from the intent's extras. On each resume it fetches the unread
 * message count for the red dot and the my tab. It passes results of screens started from the tabs
 * back to the fragment that needs to refresh a single item.
 */
package com.dev.yqx.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.fragment.FindFragment;
import com.dev.yqx.fragment.HomeFragment;
import com.dev.yqx.fragment.MyFragment;
import com.dev.yqx.fragment.VideoFragment;
import com.dev.yqx.http.NoticRequest;
import com.dev.yqx.utils.HttpUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;

/**
 * 主页: the tab bar of the home, find, video and my tabs. It forwards the results of the screens
 * that the tabs start through it (1000 and 1004 publish or note detail, 1003 video detail).
 */
public class MainActivity extends BaseActivity {

	/** 未读消息数 */
	public int unreadNum = 0;

	/**
	 * Index i links the i-th tab button to tabs[i], and setTabSelection and onClick rely on this
	 * order.
	 */
	private final int[] tabIds = { R.id.main_tab_home, R.id.main_tab_find, R.id.main_tab_video, R.id.main_tab_my };
	private Fragment[] tabs;
	private TextView tvRedDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		tvRedDot = (TextView) findViewById(R.id.main_tv_red_dot);
	}

	@Override
	protected void initData() {
		// Built from getInstance, so these are the same fragments that onActivityResult later
		// refreshes.
		tabs = new Fragment[] { HomeFragment.getInstance(), FindFragment.getInstance(), VideoFragment.getInstance(),
				MyFragment.getInstance() };
		setTabSelection(0);
		if (getIntent().getBooleanExtra("isUpdate", false)) {
			final String downloadAddr = getIntent().getStringExtra("downloadAddr");
			new AlertDialog.Builder(this).setTitle(R.string.main_update_title)
					.setMessage(getIntent().getStringExtra("popMessage"))
					.setPositiveButton(R.string.main_update_download, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the download button is set, so the dialog has no cancel action
							// of its own.
							openUrl(downloadAddr);
						}
					}).show();
		}
	}

	@Override
	protected void initListener() {
		for (int id : tabIds)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count is refreshed after the user returns from another
		// screen.
		loadUnreadNum();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i])
				setTabSelection(i);
		}
	}

	/** Shows the tab at index and hides the others; the my tab shows the user as they are now. */
	private void setTabSelection(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// Marks only the chosen tab button as selected.
			findViewById(tabIds[i]).setSelected(i == index);
			if (i == index) {
				// A fragment is added the first time it is chosen and only shown after that, so it
				// keeps its state between tab switches.
				if (tabs[i].isAdded())
					ft.show(tabs[i]);
				else
					ft.add(R.id.main_content, tabs[i]);
			} else if (tabs[i].isAdded()) {
				ft.hide(tabs[i]);
			}
		}
		ft.commit();
		if (tabs[index] instanceof MyFragment) {
			// commit runs later, so the pending add is run now, before loadData uses the fragment.
			getFragmentManager().executePendingTransactions();
			((MyFragment) tabs[index]).loadData();
		}
	}

	/** 获取未读消息数, when logged in */
	private void loadUnreadNum() {
		// Guests get no request, so the red dot keeps its last value.
		if (CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_TRUE)
			return;
		HttpUtil.post(NoticRequest.getNoticNum(), new Callback.DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				// data must be an integer in text form; other text throws NumberFormatException
				// inside this callback.
				unreadNum = Integer.parseInt(String.valueOf(result.get("data")));
				refreshRedDot(unreadNum);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
			}
		});
	}

	/** 显示未读消息数 on the my tab, and on its 消息通知 tile once the tab's view exists */
	public void refreshRedDot(int num) {
		tvRedDot.setText(String.valueOf(num));
		tvRedDot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// tabs[3] is the my tab. Its view is null until it is first shown, and loadData then shows
		// the user's current data.
		if (tabs[3].getView() != null)
			((MyFragment) tabs[3]).refreshUnread(num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK sees every result, including cancelled ones and any request code, before
		// the checks below.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case 1000:
		case 1004:
			// position defaults to -1 when the extra is absent.
			HomeFragment.getInstance().refreshSingleNote(data.getStringExtra("noteId"),
					data.getIntExtra("position", -1), data.getStringExtra("cId"));
			break;
		case 1003:
			VideoFragment.getInstance().refreshSingleNote(data.getStringExtra("noteId"),
					data.getStringExtra("videoId"), data.getIntExtra("position", -1));
			break;
		default:
			break;
		}
	}
}
