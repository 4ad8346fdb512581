/*
 * Base for support-library fragments shown inside a BaseActivity. It declares the initView,
 * initData and initListener hooks and opens the login screen the way BaseActivity.loadStatus does.
 * It hands loading UI to its host: showState gets this fragment's hint and content views, and the
 * other loading calls use the host's loading dialog.
 */
package com.dev.yqx.common;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.activity.LoginActivity;

import org.pridetra.common.Callback;

/**
 * 类描述：support Fragment基类, with the API of BaseVFragment; it lives in a BaseActivity.
 */
public abstract class BaseV4Fragment extends Fragment {
	/**登录请求码*/
	protected static final int LOGIN_REQUEST_CODE = BaseVFragment.LOGIN_REQUEST_CODE;
	/**数据加载状态, those of BaseVFragment*/
	protected static final int STATUS_VIEW_VISIBILITY = BaseVFragment.STATUS_VIEW_VISIBILITY;
	protected static final int STATUS_VIEW_NETWORK_ERROR = BaseVFragment.STATUS_VIEW_NETWORK_ERROR;
	protected static final int STATUS_VIEW_LOAD_ERROR = BaseVFragment.STATUS_VIEW_LOAD_ERROR;
	protected static final int STATUS_VIEW_LOAD_NO_DATA = BaseVFragment.STATUS_VIEW_LOAD_NO_DATA;
	protected static final int STATUS_VIEW_LOADING = BaseVFragment.STATUS_VIEW_LOADING;

	protected Intent intent;
	/**错误捕捉*/
	protected ErrorHintView mErrorHintView = null;
	/**主view*/
	protected View mContent;

	@Override
	public void onDestroyView() {
		// View references are dropped with the view; until new ones are set, showLoading(int,
		// callback) returns without calling the callback.
		intent = null;
		mErrorHintView = null;
		mContent = null;
		super.onDestroyView();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	/** 返回登录信息; when logged out it starts the login screen under LOGIN_REQUEST_CODE. */
	public int loadStatus() {
		if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
			intent = new Intent(getActivity(), LoginActivity.class);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
		return CacheBean.getClient().getStatus();
	}

	/** 显示数据加载, as BaseVFragment.showLoading(int, callback) */
	public void showLoading(int status, Callback.LoadCallback<Object> callback) {
		BaseActivity.showState(getActivity(), mErrorHintView, mContent, status, callback);
	}

	/** 显示加载 */
	public void showLoading() {
		((BaseActivity) getActivity()).showLoading();
	}

	/** 关闭加载 */
	public void closeLoading() {
		// A detached fragment has no host, so closing is skipped instead of failing.
		if (getActivity() != null)
			((BaseActivity) getActivity()).closeLoading();
	}
}
