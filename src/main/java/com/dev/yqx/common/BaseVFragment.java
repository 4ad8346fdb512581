/*
 * Abstract fragment base that gives subclasses three helpers on top of BaseFragment: a status
 * switch that hands its error view and content view to BaseActivity.showState, a login check that
 * opens LoginActivity for a result when the cached client status is 0, and a loading dialog built
 * on first use and reused afterwards. onDestroyView drops every view, dialog and intent reference,
 * so the dialog is rebuilt the next time it is shown. Subclasses must supply initView, initData
 * and initListener.
 */
package com.dev.yqx.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.LoginActivity;

import org.pridetra.common.Callback;

/**
 * 类描述：Fragment基类
 */
@SuppressLint("NewApi")
public abstract class BaseVFragment extends BaseFragment{
    /**登录请求码*/
    protected static final int LOGIN_REQUEST_CODE = 6;

    /**显示加载*/
    protected static final int STATUS_VIEW_LOADING = 5;
    /**显示正常*/
    protected static final int STATUS_VIEW_VISIBILITY = 1;
    /**显示无网络重新加载*/
    protected static final int STATUS_VIEW_NETWORK_ERROR = 2;
    /**显示加载错误*/
    protected static final int STATUS_VIEW_LOAD_ERROR = 3;
    /**显示无数据*/
    protected static final int STATUS_VIEW_LOAD_NO_DATA = 4;
    /**显示登录事件 0 为未登陆*/
    public static final int STATUS_LOGIN_FALSE = 0;
    /**显示登录事件，1 为已登陆*/
    public static final int STATUS_LOGIN_TRUE = 1;
    /**显示完善资料事件，2 为未完善资料*/
    public static final int STATUS_SIGN_FALSE = 2;
    /**显示完善资料事件，3 为已完善资料*/
    public static final int STATUS_SIGN_TRUE = 3;

    /**
     * Holds the last login Intent built by loadStatus; it is cleared in onDestroyView.
     */
    protected Intent intent;
    /**标题栏*/
    protected TopTitleView mTitleView = null;
    /**错误捕捉*/
    protected ErrorHintView mErrorHintView = null;
    /**主view*/
    protected View mContent;
    /**
     * Null until the first showLoading() and again after onDestroyView; closeLoading() relies on
     * that null check, so calling it before any dialog exists does nothing.
     */
    private Dialog mLoadingDialog = null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
    }
    @Override
    public void onDestroyView() {
        intent = null;
        mTitleView = null;
        mErrorHintView = null;
        mContent = null;
        mLoadingDialog = null;
        super.onDestroyView();
    }
    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListener();
    /**
     * 返回登录信息
     * @return
     */
    public int loadStatus(){
    	if(CacheBean.getClient().getStatus() == STATUS_LOGIN_FALSE){
    		intent = new Intent(getActivity(), LoginActivity.class);
    		startActivityForResult(intent, LOGIN_REQUEST_CODE);
    	}
    	// startActivityForResult returns at once, so when the status was 0 this still returns 0;
    	// the new status is only known once the result for request code 6 comes back.
    	return CacheBean.getClient().getStatus();
    }

    /**
     * 显示数据加载
     * @param status
     * @param callback
     */
    public void showLoading(int status, final Callback.LoadCallback<Object> callback){
    	BaseActivity.showState(getActivity(), mErrorHintView, mContent, status, callback);
    }

	/**
	 * 显示加载
	 */
	public void showLoading(){
		if(mLoadingDialog == null){
			mLoadingDialog = new Dialog(getActivity(), R.style.LoadDialog);
			View v = getActivity().getLayoutInflater().inflate(R.layout.anim_loading, null);
			mLoadingDialog.setContentView(v);
			// Cancelable, so the back key dismisses the dialog; the same instance is kept and
			// shown again on the next call.
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.show();
		}else{
			mLoadingDialog.show();
		}
	}

	/**
	 * 关闭加载
	 */
	public void closeLoading(){
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
}
