/*
 * Runs the change-password screen: it checks the old, new and confirm fields locally and, only
 * when every check passes, sends the change to the server. The request first fetches a random
 * prefix from the server and prepends it to both the old and the confirmed new password. Each
 * string is then AES-encrypted with AppConstant.KEY_BYTES, Base64-encoded and posted with the
 * cached client's user id. Both network callbacks report back only through `handler`, by sending
 * UPDATE_PWD_SUCCESS or UPDATE_PWD_ERROR. The handler closes the loading dialog and, on success,
 * shows a toast and finishes the activity.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dev.libs.utils.AESUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

/**
 * 我的--修改密码
 */
@SuppressLint("HandlerLeak")
public class MyModifyPwdActivity extends BaseActivity implements View.OnClickListener{

	private MyTopTitleLayout titleLayout;
	private ClearEditText cetOldPwd,cetNewPwd,cetConfirmPwd;
	private Button editPwd;
	private LinearLayout mainLayout;
	/**
	 * Set only inside the prefix request's success callback, just before it is used to build both
	 * encrypted strings.
	 */
	private String prefix;
	/**
	 * Message codes sent by the network callbacks and read by `handler`.
	 */
	private static final int UPDATE_PWD_SUCCESS = 0;
	private static final int UPDATE_PWD_ERROR = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_modify_pwd);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_pwd_title);
		cetOldPwd = (ClearEditText) findViewById(R.id.mdf_pwd_old);
		cetNewPwd = (ClearEditText) findViewById(R.id.mdf_pwd_new);
		cetConfirmPwd = (ClearEditText) findViewById(R.id.mdf_pwd_confirm);
		editPwd = (Button) findViewById(R.id.mdf_pwd_edit);
		mainLayout = (LinearLayout) findViewById(R.id.mdf_pwd_main);
	}

	@Override
	protected void initData() {
		
		titleLayout.setTitleText("修改密码");
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		editPwd.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.mdf_pwd_edit:
			// The && short-circuits, so checkSurePwd (which runs checkNewPwd first) only runs once
			// the old password is non-empty. Each check toasts its first failure and stops, so a
			// click shows at most one message.
			if (checkOldPwd() && checkSurePwd()) {
				updatePwdThread();
			}
			break;
        case R.id.mdf_pwd_main:
		   // 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查旧密码
	 * @return
	 */
	private boolean checkOldPwd() {
		
		boolean result = false;
		String pwd = cetOldPwd.getText().toString();		
		//旧密码不能为空
		if (pwd != null && !"".equals(pwd)) {
			result = true;
		}else{
			ToastUtil.showMessageForCenterShort("旧密码不能为空！");
		}
		return result;
	}
	
	/**
	 * 检查新密码
	 * @return
	 */
	private boolean checkNewPwd() {
		boolean result = false;
		String pwd = cetNewPwd.getText().toString();
		String oldpwd = cetOldPwd.getText().toString();
		if (pwd != null && !"".equals(pwd)) {//检查新密码是否为空
			// The bounds are inclusive: "abc12" (5 chars) is rejected and "abcdef" (6) passes, as
			// does any 16-char value.
			if (pwd.length()>=6 && pwd.length()<=16) {//密码必须是6-16位以内的字符
				if (pwd.equals(oldpwd)) {//新密码不能与旧密码相同
					ToastUtil.showMessageForCenterShort("新密码不能与旧密码相同");
				}else{
					result = true;
				}
			}else{
				ToastUtil.showMessageForCenterShort("密码必须是6~16位以内的字符");
			}	
		}else{
			ToastUtil.showMessageForCenterShort("新密码不能为空！");
		}
		return result;
	}
	/**
	 * 检查确认密码
	 * @return
	 */
	private boolean checkSurePwd() {
		boolean result = false;
		// The confirm value must equal the new value exactly, including case, before the form is
		// submitted.
		String pwd = cetNewPwd.getText().toString();
		String surepwd = cetConfirmPwd.getText().toString();
		if (checkNewPwd()) {
			if (surepwd == null || "".equals(surepwd)) {
				ToastUtil.showMessageForCenterShort("确认密码不能为空！");
			}else{
				if (surepwd.equals(pwd)) {
					result = true;
				}else{
					ToastUtil.showMessageForCenterShort("两次密码不一致！");
				}
			}
		}
		return result;
	}
	
	private void updatePwdThread() {
		showLoading();
		// The user can't dismiss the dialog, so only the handler's closeLoading call removes it.
		setDialogCancelable(false);
		//获取加密用的随机前缀
		HttpUtil.get(UserRequest.getRandomCode(), new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Assumes the response map has a non-null "data" entry.
				prefix = result.get("data").toString();
				// The confirm field is used because the checks have made it equal to the new
				// password. With a prefix "ab" and input "secret1", the encrypted plaintext is
				// "absecret1".
				String mdfPwd = prefix + cetConfirmPwd.getText().toString();
				String oldPwd = prefix + cetOldPwd.getText().toString();
				byte[] encryptNew = AESUtils.encrypt(mdfPwd.getBytes(), AppConstant.KEY_BYTES);
				byte[] encryptOld = AESUtils.encrypt(oldPwd.getBytes(), AppConstant.KEY_BYTES);
				UserRequest updPwd = UserRequest.updatePassword();
				updPwd.setUserId(CacheBean.getClient().getUserId());
				// The old password goes in the password field and the new one in newPswd.
				// Base64.DEFAULT wraps long output with line breaks.
				updPwd.setPassword(Base64.encodeToString(encryptOld, Base64.DEFAULT));
				updPwd.setNewPswd(Base64.encodeToString(encryptNew, Base64.DEFAULT));
				HttpUtil.post(updPwd, new org.pridetra.common.Callback.DataCallback<Map<String,Object>>() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Post failures show the exception message. Prefix failures below are only
						// logged.
						ToastUtil.showMessageForCenterShort(ex.getMessage());
						Log.e(ex.getMessage(), ex);
						handler.sendEmptyMessage(UPDATE_PWD_ERROR);					
					}

					@Override
					public void onSuccess(Map<String, Object> result) {
						handler.sendEmptyMessage(UPDATE_PWD_SUCCESS);					
					}
				});
					
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				handler.sendEmptyMessage(UPDATE_PWD_ERROR);
			}
		});
	}
	/**
	 * Built with the no-arg constructor on the UI thread, so handleMessage runs there even when
	 * the callbacks fire elsewhere.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PWD_SUCCESS:
				ToastUtil.showMessageForCenterShort("密码修改成功");
				// finish() comes before closeLoading(), but both run in the same message, so the
				// dialog is still closed.
				finish();
				closeLoading();
				break;
			case UPDATE_PWD_ERROR:
				closeLoading();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns false. Every other key goes to the base class.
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
