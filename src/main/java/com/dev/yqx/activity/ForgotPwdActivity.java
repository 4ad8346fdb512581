/*
 * Lets a user reset a forgotten password by proving ownership of a phone number with a code sent
 * by SMS. The send-code button checks the phone number and posts a code request. A reply starts a
 * one-second countdown that swaps the button for a seconds label until it runs out. The reset
 * button checks the phone, code and both password fields, then chains two requests: a GET for a
 * prefix, then a POST with the phone, the stored code and the prefixed, AES-encrypted,
 * Base64-encoded password. Network callbacks and the timer only post message codes, and the
 * handler performs every widget change.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.utils.AESUtils;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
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
 * 忘记密码重置
 */
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 新密码
	 */
	private ClearEditText pwdCet,surePwdCet;
	/**
	 * 手机
	 */
	private ClearEditText phoneCet;
	/**
	 * 验证码
	 */
	private ClearEditText codeCet;
	/**
	 * Set by checkCode and read later inside resetPwdThread's callback, so the reset path must
	 * validate the code before the request is built.
	 */
	private String getCode;//验证码
	/**
	 * 重置
	 */
	private Button editBtn,sendCodeBtn;
	
	/**
	 * 时间
	 */
	private TextView sendCodeTv;
	//点击输入框以外的区域关闭键盘
	private LinearLayout mainLayout;
	
	/**
	 * 获取验证码成功
	 */
	private static final int SEND_CODE_SUCCESS = 0x001;
	/**
	 * Message codes for the handler; each must be distinct so the switch in handleMessage can
	 * route it.
	 */
	private static final int SEND_CODE_ERROR = 0x002;
	private static final int REGISTER_B_SEND_WAIT = 0x003;
	private static final int REGISTER_B_SEND_CANCEL = 0x004;
	private static final int RESET_SUCCESS = 0x000;
	private static final int RESET_ERROR = 0x005;
	/**
	 * 正则表达式校验
	 */
	private Pattern pattern;
	private Matcher matcher;
	//自定义标题栏部分
	private MyTopTitleLayout titleLayout;
	
	private Timer timer;
	/**
	 * Seconds left in the resend countdown. The handler shows it and decrements it on each tick,
	 * and it is put back to 90 when the countdown ends.
	 */
	private int maxTime = 90;
	/**
	 * 前缀值
	 */
	private String prefix;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up widgets, and initView must run before
		// initData and initListener dereference them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_pwd);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.fgt_title);
		pwdCet = (ClearEditText) findViewById(R.id.fgt_cet_pwd);
		surePwdCet = (ClearEditText) findViewById(R.id.fgt_cet_surepwd);
		phoneCet = (ClearEditText) findViewById(R.id.fgt_cet_phone);
		codeCet = (ClearEditText) findViewById(R.id.fgt_cet_code);
		editBtn = (Button) findViewById(R.id.fgt_btn_edit);
		sendCodeBtn = (Button) findViewById(R.id.fgt_btn_code);
		sendCodeTv = (TextView) findViewById(R.id.fgt_btn_code_time);
		mainLayout = (LinearLayout) findViewById(R.id.fgt_ll_top);
	}
	@Override
	protected void initData() {
		titleLayout.setTitleText("忘记密码");
	}
	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		editBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
	}
	/**
	 * 事件监听
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by the clicked view's id; the back arrow, background layout and both buttons
		// are the registered sources.
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.fgt_ll_top:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Tapping outside the inputs closes the soft keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.fgt_btn_code:
			//手机验证
			if (!checkPhone())
				return;
			//获取验证码
			getCodeThread();
			break;
		// Checks run in order phone, code, passwords, and each returns early, so only the first
		// failure's toast is shown; checkCode also stores the code that the reset request sends.
		case R.id.fgt_btn_edit:
			//手机验证
			if (!checkPhone())
				return;
			//验证码验证
			if (!checkCode())
				return;
			//密码验证
			if (!checkSurePwd())
				return;
			//重置密码
			resetPwdThread();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 密码验证
	 * @return
	 */
	private boolean checkPwd() {
		String pwd = pwdCet.getText().toString();
		String http = "[\\w\\d]{1,16}";
		pattern = Pattern.compile(http);
		matcher = pattern.matcher(pwd);
		if (pwd != null && !"".equals(pwd)) {
			// An empty field gets its own message; otherwise lengths 6 through 16 pass, so "abc12"
			// (5 characters) is rejected.
			if(pwd.length() < 6 || pwd.length() > 16){
				ToastUtil.showMessageForCenterShort("密码必须是6~16位以内的字符");
				return false;
			}
		} else {
			ToastUtil.showMessageForCenterShort("密码不能为空！");
			return false;
		}
		return true;
	}
	/**
	 * 确认密码验证
	 * @return
	 */
	private boolean checkSurePwd() {
		String pwd = pwdCet.getText().toString();
		String surepwd = surePwdCet.getText().toString();
		// The new password is validated first, and then the confirmation must be non-empty and
		// equal to it exactly.
		if(!checkPwd()){
			return false;
		}
		if (surepwd != null && !"".equals(surepwd)) {
			if(!surepwd.equals(pwd)){
				ToastUtil.showMessageForCenterShort("两次密码不一致！");
				return false;
			}
		} else {
			ToastUtil.showMessageForCenterShort("确认密码不能为空！");
			return false;
		}
		return true;
	}
	/**
	 * 手机格式检验输入
	 * @return true/false
	 */
	private boolean checkPhone(){
		String phone = phoneCet.getText().toString();
		// matches() needs the whole string to fit, so only exactly eleven digits pass; ten digits
		// or any space or plus sign fails.
		String regex = "^\\d{11}$";  
		pattern = Pattern.compile(regex);  
		matcher = pattern.matcher(phone);
		if (phone != null && !"".equals(phone)) {
			if (!matcher.matches()) {
				ToastUtil.showMessageForCenterShort("电话号码格式不正确！");
				return false;
			}
		} else {
			ToastUtil.showMessageForCenterShort("电话号码不能为空！");
			return false;
		}
		return true;
	}
	/**
	 * 验证码验证
	 * @return
	 */
	private boolean checkCode(){
		String code = codeCet.getText().toString();
		if (code != null && !"".equals(code)) {
			getCode = code;
		} else {
			ToastUtil.showMessageForCenterShort("验证码不能为空！");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取验证码
	 */
	private void getCodeThread(){
		// Builds the code request from the raw phone field text with type "P", which is passed
		// as-is.
		UserRequest request = UserRequest.sendCode();
		request.setMobileNo(phoneCet.getText().toString());
		request.setVcType("P");
		HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> m) {
				// Callbacks only post a message code, leaving all widget changes to the handler.
				handler.obtainMessage(SEND_CODE_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnFailure) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				handler.obtainMessage(SEND_CODE_ERROR).sendToTarget();
			}
		});
	}
	
	/**
	 * 重置密码
	 */
	private void resetPwdThread(){
		// The loading dialog cannot be dismissed while the two chained requests run; the handler
		// closes it on RESET_SUCCESS or RESET_ERROR.
		showLoading();
		setDialogCancelable(false);
		// The reset POST is only sent from this GET's success callback, so a failed prefix fetch
		// ends the attempt with RESET_ERROR.
		HttpUtil.get(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnFailure) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				Log.e(ex.getMessage(), ex);
				handler.sendEmptyMessage(RESET_ERROR);
			}

			@Override
			public void onSuccess(Map<String, Object> data) {
				// The prefix from the "data" entry is prepended to the confirmed password, so
				// prefix "ab" and password "secret1" are encrypted as "absecret1".
				prefix = data.get("data").toString();
				String surepwd = prefix + surePwdCet.getText().toString();
				// The encrypted bytes are sent as Base64.DEFAULT text, which Android wraps with
				// line breaks.
				byte[] byteResult = AESUtils.encrypt(surepwd.getBytes(), AppConstant.KEY_BYTES);
				
				UserRequest request = UserRequest.resetPassword();
				request.setMobileNo(phoneCet.getText().toString());
				request.setValidateCode(getCode);
				request.setPassword(Base64.encodeToString(byteResult, Base64.DEFAULT));
				HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
					@Override
					public void onError(Throwable ex, boolean isOnFailure) {
						ToastUtil.showMessageForCenterShort(ex.getMessage());
						Log.e(ex.getMessage(), ex);
						handler.sendEmptyMessage(RESET_ERROR);
					}

					@Override
					public void onSuccess(Map<String, Object> m) {
						handler.obtainMessage(RESET_SUCCESS).sendToTarget();
					}
				});
			}
		});
	}
	
	/**
	 * Created with the default constructor while the activity is built, so handleMessage runs on
	 * that thread's looper; timer ticks and network replies reach the views only through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_CODE_SUCCESS:
				codeCet.setEnabled(true);
				codeCet.setClickable(true);
				ToastUtil.showMessageForCenterShort("验证码已发送至您的手机,请注意查收");
				sendCodeBtn.setVisibility(View.GONE);
				sendCodeTv.setVisibility(View.VISIBLE);
				// A second answer replaces the running countdown rather than adding one.
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				// Delay 0 and period 1000 make the first tick fire at once. From 90 the label
				// reads 90s, 89s and so on down to 1s. When a tick sees 0 it resets the count,
				// cancels the timer and posts REGISTER_B_SEND_CANCEL.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(maxTime == 0){
							maxTime = 90;
							timer.cancel();
							handler.sendEmptyMessage(REGISTER_B_SEND_CANCEL);
							return;
						}
						handler.sendEmptyMessage(REGISTER_B_SEND_WAIT);
					}
				}, 0, 1000);
				break;
			case SEND_CODE_ERROR:
				// On a failed send the code field is still enabled, so a code received earlier can
				// be typed in.
				codeCet.setEnabled(true);
				codeCet.setClickable(true);
				break;
			case REGISTER_B_SEND_WAIT:
				sendCodeTv.setText(maxTime + "s");
				maxTime--;
				break;
			case REGISTER_B_SEND_CANCEL:
				// Restores the send button and hides the label so a new code can be requested.
				maxTime = 90;
				sendCodeBtn.setVisibility(View.VISIBLE);
				sendCodeTv.setVisibility(View.GONE);
				break;
			case RESET_SUCCESS:
				ToastUtil.showMessageForCenterShort("修改成功！");
				// The screen closes after a successful reset, and the loading dialog is then
				// closed.
				finish();
				closeLoading();
				break;
			case RESET_ERROR:
				closeLoading();
				break;
			default:
				break;
			}
		};
	};
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen directly and reports the key as not consumed.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	

}
