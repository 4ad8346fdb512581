/*
 * Lets the user change the account's mobile number: the send button requests a verification code,
 * and the title bar's right text submits the new number with that code and the login password.
 * Network callbacks and a one-second Timer post message codes to the shared handler, which updates
 * the send-code widgets and the countdown. Submitting first fetches a random prefix from the
 * server, prepends it to the password, AES-encrypts the result and Base64-encodes it, then posts
 * the update. On success the handler caches the number, sets RESULT_OK and finishes. The right
 * text stays disabled while an update is pending.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dev.libs.utils.AESUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

/**
 * 更新手机号
 */

public class MyModifyPhoneActivity extends BaseActivity implements View.OnClickListener{
	private MyTopTitleLayout titleLayout;		//标题栏
	private ClearEditText cetPhone;				//手机号
	private ClearEditText cetCode;				//验证码
	private ClearEditText cetPwd;				//登录密码
	private Button btnSendCode;					//发送验证码按钮
	private TextView tvSendCode;				//验证码发送中显示秒数
	/**
	 * Verification code stored by checkCode; updatePhoneThread sends this value, so checkCode must
	 * run before the request is built.
	 */
	String getCode;
	private Timer timer;//验证码计时器
	/**
	 * Seconds left in the resend countdown. The handler shows and decrements it, the timer thread
	 * reads it to decide when to stop, and the cancel branch resets it to 90.
	 */
	private int maxTime = 90;
	/**
	 * Rebuilt on every checkPhone call and used only inside that call.
	 */
	private  Pattern pattern;

	private  Matcher matcher;
	
	/**
	 * Captured just before the update is posted, so the success branch caches the number that was
	 * actually sent.
	 */
	private String updPhone;					//用于更新后更新UI显示
	
	private static final int UPDATE_SUCCESS = 0;	//更新用户信息成功
	private static final int SEND_CODE_SUCCESS = 1;  //发送验证码成功
	private static final int SEND_CODE_ERROR = 2;	 //发送验证码失败
	private static final int REGISTER_B_SEND_WAIT = 3;  //倒计时刷新
	private static final int REGISTER_B_SEND_CANCEL = 4; //倒计时结束
	private static final int UPDATE_ERROR = 6;	//更新用户信息失败
	/**
	 * Every UI change after a network or timer event goes through here, chosen by the message's
	 * what code; unknown codes fall to default and are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				ToastUtil.showMessageForCenterShort("修改成功");
				CacheBean.getClient().setMobileNo(updPhone);
				Intent intent = new Intent();
				MyModifyPhoneActivity.this.setResult(Activity.RESULT_OK, intent);
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				finish();
				break;
			case UPDATE_ERROR:
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				break;
			case SEND_CODE_SUCCESS:
				cetCode.setEnabled(true);
				cetCode.setClickable(true);
				cetCode.setSelected(false);
				ToastUtil.showMessageForCenterShort("验证码已发送至您的手机,请注意查收");
				btnSendCode.setVisibility(View.GONE);
				tvSendCode.setVisibility(View.VISIBLE);
				// Cancels any earlier countdown so a resent code does not leave two timers posting
				// ticks.
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				// Fires at once and then every 1000 ms. Each tick asks the handler to show and
				// decrement maxTime, so starting from 90 the label reads 90s, 89s, down to 1s, and
				// the tick that sees 0 cancels the timer and posts the cancel message.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (maxTime==0) {
							timer.cancel();
							handler.sendEmptyMessage(REGISTER_B_SEND_CANCEL);
							return;
						}
						handler.sendEmptyMessage(REGISTER_B_SEND_WAIT);
					}
				}, 0,1000);
				break;
			case SEND_CODE_ERROR:
				cetCode.setEnabled(true);
				cetCode.setClickable(true);
				cetCode.setSelected(false);
				break;
			case REGISTER_B_SEND_WAIT:
				tvSendCode.setText(maxTime+"s");
				maxTime--;
				break;
			case REGISTER_B_SEND_CANCEL:
				// Restores the full 90 seconds for the next send and swaps the label back for the
				// button.
				maxTime = 90;
				btnSendCode.setVisibility(View.VISIBLE);
				tvSendCode.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_modify_phone);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void initView() {
		cetPhone = (ClearEditText) findViewById(R.id.mdp_cet_phone);
		cetCode = (ClearEditText) findViewById(R.id.mdp_cet_code);
		cetPwd = (ClearEditText) findViewById(R.id.mdp_cet_pwd);
		btnSendCode = (Button) findViewById(R.id.mdp_btn_code);
		tvSendCode = (TextView) findViewById(R.id.mdp_btn_code_time);
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mdp_main_title);
		
		// The right text acts as the submit control on this screen.
		titleLayout.getRightText().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initData() {
		titleLayout.setTitleText("电话号码");
		// Prefills the current number and places the caret after its last digit.
		if (CacheBean.getClient().getMobileNo() != null) {
			cetPhone.setText(CacheBean.getClient().getMobileNo());
			cetPhone.setSelection(CacheBean.getClient().getMobileNo().length());
		}
	}
	
	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The title's left image and right text are matched by the title layout's ids, and the
		// send button by this screen's id.
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.mdp_btn_code:
			if (checkPhone()) {
				getCodeThread();
			}
			break;
		case R.id.my_title_right:
			updatePhoneThread();
			break;
		}
	}


	/**
	 * 更新手机号
	 */
	private void updatePhoneThread() {
		// The && short-circuits, so an invalid phone stops before checkCode runs and only that
		// field's toast appears.
		if (checkPhone() && checkCode()) {
			// Disabled so a second tap cannot start another update while this one is in flight;
			// every error path re-enables it.
			titleLayout.getRightText().setEnabled(false);
			titleLayout.getRightText().setClickable(false);
			HttpUtil.get(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// No handler message is posted when the prefix fetch fails, so the submit text
					// is re-enabled here directly.
					Log.e(ex.getMessage(), ex);
					titleLayout.getRightText().setEnabled(true);
					titleLayout.getRightText().setClickable(true);
				}
				
				@Override
				public void onSuccess(Map<String, Object> objectMap) {
					// For example, prefix "a1" and password "pw" give "a1pw", which is encrypted
					// with AppConstant.KEY_BYTES and sent as Base64.
					String prefix = objectMap.get("data").toString();		//前缀随机数
					String surepwd = prefix+cetPwd.getText().toString();	//前缀+密码

					byte[] pwdByte = AESUtils.encrypt(surepwd.getBytes(), AppConstant.KEY_BYTES);
					UserRequest phoneReq = UserRequest.updatePhone();
					updPhone = cetPhone.getText().toString();
					phoneReq.setNewMobileNo(updPhone);
					phoneReq.setPassword(Base64.encodeToString(pwdByte, Base64.DEFAULT));
					phoneReq.setUserId(UserInfo.getInstance().getUserId());
					phoneReq.setValidateCode(getCode);
					HttpUtil.post(phoneReq, new DataCallback<Map<String,Object>>() {
						
						@Override
						public void onSuccess(Map<String, Object> objectMap) {
							handler.obtainMessage(UPDATE_SUCCESS).sendToTarget();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							ToastUtil.showMessageForCenterShort(ex.getMessage());
							handler.obtainMessage(UPDATE_ERROR).sendToTarget();
						}
					});
				}
			});			
		}
	}

	/**
	 * 检查电话号码
	 */
	private boolean checkPhone() {
		boolean checkphone = false;
		String username = cetPhone.getText().toString();
		// Accepts exactly 11 digits: "13800138000" passes, while a 10-digit entry or one starting
		// with "+86" fails with the format message.
		pattern = Pattern.compile("^\\d{11}$");
		matcher = pattern.matcher(username);
		// Empty input gets its own message instead of the format message.
		if (username != null && !"".equals(username)) {
			if (!matcher.matches()) {
				ToastUtil.showMessageForCenterShort("电话号码格式不正确！");
			}else {
				checkphone = true;
			}
		}else {
			ToastUtil.showMessageForCenterShort("电话号码不能为空！");
		}
		return checkphone;
	}
	
	/**
	 * 检查登录密码和验证码
	 */
	private boolean checkCode() {
		boolean checkcode = false;
		String pwd = cetPwd.getText().toString();
		// The password is checked before the code, so an empty password hides an empty-code error.
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showMessageForCenterShort("登录密码不能为空！");
		}else {
			String code = cetCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showMessageForCenterShort("验证码不能为空！");
			}else {
				getCode = code ;
				checkcode = true ;
			}
			
		}
		return checkcode;
	}

	/**
	 * 获取验证码
	 */
	private void getCodeThread() {
		// Sends the field text unchanged; onClick runs checkPhone before calling this. The "M"
		// type value is passed through as is.
		UserRequest re = UserRequest.sendCode();
		re.setMobileNo(cetPhone.getText().toString());
		re.setVcType("M");
		HttpUtil.post(re, new DataCallback<Map<String,Object>>() {
			
			@Override
			public void onSuccess(Map<String, Object> objectMap) {
				handler.obtainMessage(SEND_CODE_SUCCESS).sendToTarget();
			}
			
			@Override
			public void onError(Throwable e, boolean arg1) {
				ToastUtil.showMessageForCenterShort(e.getMessage());
				handler.obtainMessage(SEND_CODE_ERROR).sendToTarget();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns false; any other key goes to the superclass and its
		// result is returned.
		boolean bo = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			bo = super.onKeyDown(keyCode, event);
			break;
		}
		return bo;
	}
}
