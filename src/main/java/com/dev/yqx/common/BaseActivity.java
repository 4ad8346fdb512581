/*
 * Base screen for the app's activities. onCreate registers the screen with the application object
 * and sets up system services and a thread pool; onDestroy closes the loading dialog, calls the
 * onClear hook and shuts the pool down. It also offers login checks that open LoginActivity under
 * LOGIN_REQUEST_CODE, and a chat-server login that reports through a Handler. Other helpers give a
 * two-press exit and two loading UIs: a modal dialog, and the state switch in showState, which
 * BaseV4Fragment also calls with its own views.
 */
package com.dev.yqx.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.AESUtils;
import com.dev.yqx.AppBean;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.HttpException;

/**
 * 类描述：Activity基类, with the same loading states as BaseVFragment
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**登录请求码*/
	protected static final int LOGIN_REQUEST_CODE = BaseVFragment.LOGIN_REQUEST_CODE;

	/**显示加载*/
	protected static final int STATUS_VIEW_LOADING = BaseVFragment.STATUS_VIEW_LOADING;
	/**显示正常*/
	protected static final int STATUS_VIEW_VISIBILITY = BaseVFragment.STATUS_VIEW_VISIBILITY;
	/**显示无网络重新加载*/
	protected static final int STATUS_VIEW_NETWORK_ERROR = BaseVFragment.STATUS_VIEW_NETWORK_ERROR;
	/**显示加载错误*/
	protected static final int STATUS_VIEW_LOAD_ERROR = BaseVFragment.STATUS_VIEW_LOAD_ERROR;
	/**显示无数据*/
	protected static final int STATUS_VIEW_LOAD_NO_DATA = BaseVFragment.STATUS_VIEW_LOAD_NO_DATA;

	/**
	 * The application object, cast from getApplication in onCreate; it tracks open activities for
	 * killAllActivity.
	 */
	protected AppBean appBean;
	protected InputMethodManager imm;
	protected ActivityManager am;
	/**
	 * One pool per screen, created in onCreate and shut down in onDestroy; tasks already submitted
	 * still run after shutdown.
	 */
	protected ExecutorService cachedThreadPool;
	protected Intent intent;
	/**标题栏*/
	protected TopTitleView mTitleView = null;
	/**错误捕捉*/
	protected ErrorHintView mErrorHintView = null;
	/**主view*/
	protected View mContent;
	/**
	 * Built by the first showLoading call and reused afterwards.
	 */
	private Dialog mLoadingDialog = null;
	/**
	 * Remembered so that a dialog created after setDialogCancelable still gets the chosen setting.
	 */
	private boolean dialogCancelable = true;
	/** 上次按返回键的时间 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appBean = (AppBean) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		cachedThreadPool = Executors.newCachedThreadPool();
		appBean.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a showing dialog from outliving its window.
		closeLoading();
		onClear();
		cachedThreadPool.shutdown();
		super.onDestroy();
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}

	protected void onInit() {
	}

	/** 释放资源, when the screen is destroyed */
	protected void onClear() {
	}

	/** The title bar's back image closes the screen. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_img_left)
			finish();
	}

	/**
	 * 返回登录信息; when logged out it starts the login screen under LOGIN_REQUEST_CODE.
	 */
	public int loadStatus() {
		// Status is read again after login is started, so the caller gets the logged-out value;
		// the login result arrives later in onActivityResult.
		if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
			intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
		return CacheBean.getClient().getStatus();
	}

	/** True when logged in; otherwise the login screen opens. */
	public boolean checkLogin(Activity activity) {
		if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_TRUE)
			return true;
		// The given activity, not this one, receives the result under LOGIN_REQUEST_CODE.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
		return false;
	}

	/**
	 * 登录聊天服务器 with the stored (Base64 of AES) chat password; the handler gets okWhat or
	 * errWhat.
	 */
	public void loginHXThread(String userId, String imPassword, final Handler handler, final int okWhat,
			final int errWhat) {
		// An empty stored password reports failure at once, without contacting the chat server.
		if (TextUtils.isEmpty(imPassword)) {
			handler.sendEmptyMessage(errWhat);
			return;
		}
		// The stored value is Base64 text of AES ciphertext: first decode it, then decrypt it with
		// the shared key.
		String password = AESUtils.decrypt(Base64.decode(imPassword, Base64.DEFAULT), AppConstant.KEY_BYTES);
		EMChatManager.getInstance().login(userId, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Groups and conversations are loaded before the handler hears of success, so its
				// code can read them at once.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				handler.sendEmptyMessage(okWhat);
			}

			@Override
			public void onError(int code, String message) {
				Log.d(message);
				handler.sendEmptyMessage(errWhat);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 再按一次退出程序 */
	public void exitBy2Click(Object tag) {
		// Two presses within 2000 ms exit. A first press at t=0 shows the hint and stores 0; a
		// second at t=1500 gives 1500, not above 2000, and kills all activities; a second at
		// t=2500 only shows the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtil.showMessageForCenterShort(getString(R.string.exit_again));
			exitTime = System.currentTimeMillis();
		} else {
			appBean.killAllActivity();
		}
	}

	/** 用浏览器打开链接 */
	public void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 显示数据加载, as BaseVFragment.showLoading(int, callback)
	 */
	public void showLoading(int status, Callback.LoadCallback<Object> callback) {
		showState(this, mErrorHintView, mContent, status, callback);
	}

	/**
	 * Shows one of the STATUS_VIEW_* states in the hint and content views; BaseVFragment and
	 * BaseV4Fragment share it. With either view null no callback method runs, not even
	 * onFinished; a retry shows loading and calls onLoading.
	 */
	static void showState(Context context, final ErrorHintView hint, View content, int status,
			final Callback.LoadCallback<Object> callback) {
		if (hint == null || content == null)
			return;
		// One retry listener serves all three error states; it switches the hint back to loading
		// and asks the callback to load again.
		ErrorHintView.OperateListener retry = new ErrorHintView.OperateListener() {
			@Override
			public void operate() {
				hint.loadingData();
				callback.onLoading();
			}
		};
		try {
			// Both views are hidden first, so each case shows only what it needs; an unknown
			// status leaves both hidden and only calls onFinished.
			hint.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			switch (status) {
			case STATUS_VIEW_VISIBILITY:
				hint.hideLoading();
				content.setVisibility(View.VISIBLE);
				callback.onSuccess(0);
				break;
			case STATUS_VIEW_NETWORK_ERROR:
				hint.hideLoading();
				callback.onCancelled(new Callback.CancelledException(context.getString(R.string.tv_load_no_network)));
				hint.netError(retry);
				break;
			case STATUS_VIEW_LOAD_ERROR:
				hint.hideLoading();
				callback.onError(new HttpException(context.getString(R.string.tv_load_error)), true);
				hint.loadFailure(retry);
				break;
			case STATUS_VIEW_LOAD_NO_DATA:
				hint.hideLoading();
				// No data is reported through onError too, so callers tell it apart from a load
				// failure only by the message text.
				callback.onError(new HttpException(context.getString(R.string.tv_load_no_data)), true);
				hint.noData(retry);
				break;
			case STATUS_VIEW_LOADING:
				hint.loadingData();
				callback.onStarted();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// An exception from a view or from the callback itself goes to onError; onFinished
			// still runs in the finally block.
			callback.onError(e, true);
		} finally {
			callback.onFinished();
		}
	}

	/** 显示加载 */
	public void showLoading() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.LoadDialog);
			mLoadingDialog.setContentView(getLayoutInflater().inflate(R.layout.anim_loading, null));
		}
		// Set on every show, so a change made while the dialog was hidden takes effect.
		mLoadingDialog.setCancelable(dialogCancelable);
		mLoadingDialog.show();
	}

	/** Whether the back key may close the loading dialog. */
	public void setDialogCancelable(boolean cancelable) {
		dialogCancelable = cancelable;
		if (mLoadingDialog != null)
			mLoadingDialog.setCancelable(cancelable);
	}

	/** 关闭加载 */
	public void closeLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
}
