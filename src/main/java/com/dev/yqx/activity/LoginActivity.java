/*
 * Login screen that pre-fills the last saved account and decrypted password, checks the two
 * fields, and signs in through three chained HTTP calls: fetch a random code, post the login with
 * the code and password encrypted together, then fetch the user profile. Each step's outcome is
 * written into the shared CacheBean client and UserInfo singleton. The final success or any error
 * is posted to the Handler, which re-enables the button, closes the loading dialog and, on
 * success, saves the credentials and finishes with RESULT_OK. The chat-server login started
 * mid-chain also closes the dialog from its own callback. A successful return from registration
 * starts the same chain using the cached credentials instead of the input fields.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.libs.utils.AESUtils;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.fragment.MyFragment;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 去注册请求码
	 */
	private static final int REQUEST_CODE_REGISTER = 0;

	/**
	 * 账号登录成功
	 */
	private static final int LOGIN_SUCCESS = 1;
	/**
	 * 账号登录错误
	 */
	private static final int LOGIN_ERROR = 2;
	private ClearEditText userName, userPwd;
	private Button btnLogin;
	private TextView register;
	private LinearLayout topLayout;
	private SharedPreferences sp = null;
	private CircleImageView civHeadimage;

	private TextView tvName;
	/**
	 * 登录结果处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// The credentials are saved only here, after the whole chain has succeeded, so a
				// failed attempt leaves the earlier saved account in place.
				rememberLoginInfo();
				// 刷新"我"fragmnet
				MyFragment.getInstance().loadData();
				// The button was disabled before the request started, and both outcomes enable it
				// again.
				btnLogin.setClickable(true);
				btnLogin.setEnabled(true);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				closeLoading();
				finish();
				break;
			case LOGIN_ERROR:
				btnLogin.setClickable(true);
				btnLogin.setEnabled(true);
				closeLoading();
				break;
			default:
				break;
			}
		}
	};

	private TextView tvFgtPwd;
	private MyTopTitleLayout titleLayout;

	/**
	 * 按下键盘回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key reports RESULT_OK, the same code as the title back image and a
			// successful login. Returning false is fine here because finish() has already been
			// called.
			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题返回
		case R.id.my_title_image:
			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.login_ll_top:
			// A tap on the top area hides the soft keyboard; imm comes from the base activity.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.login_fgt_pwd:// 忘记密码
			intent = new Intent();
			intent.setClass(this, ForgotPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn: // 登录
			if (checkLoginInfo()) {
				// Disabling the button blocks repeat taps while the request chain runs, which
				// would otherwise start parallel logins.
				btnLogin.setClickable(false);
				btnLogin.setEnabled(false);
				// Flag 0 makes the chain read the account and password from the input fields.
				login(0);
			}
			break;
		case R.id.login_tv_rgs:// 去注册
			intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);

		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		register = (TextView) findViewById(R.id.login_tv_rgs);
		tvFgtPwd = (TextView) findViewById(R.id.login_fgt_pwd);
		tvName = (TextView) findViewById(R.id.login_tv_name);

		userName = (ClearEditText) findViewById(R.id.login_cet_name);
		userPwd = (ClearEditText) findViewById(R.id.login_cet_pwd);
		btnLogin = (Button) findViewById(R.id.login_btn);
		topLayout = (LinearLayout) findViewById(R.id.login_ll_top);

		civHeadimage = (CircleImageView) findViewById(R.id.login_civ_headimage);

		titleLayout = (MyTopTitleLayout) findViewById(R.id.login_main_title);

	}

	@Override
	protected void initData() {
		// An empty display name falls back to the user id, so the header always shows one of the
		// two.
		String name = CacheBean.getClient().getName();
		if (TextUtils.isEmpty(name)) {
			name = CacheBean.getClient().getUserId();
		}
		tvName.setText(name);
		// 头像：有则加载，无则显示默认图
		String uid = CacheBean.getClient().getAvatarUid();
		if (!TextUtils.isEmpty(uid)) {
			// When an avatar uid is cached, the image is loaded from the URL built from it;
			// otherwise the bundled default photo is shown.
			y.image().displayImage(FileRequest.parserImageUrl(uid), civHeadimage);
		} else {
			civHeadimage.setImageResource(R.drawable.my_photo);
		}
		// These are the same preferences that rememberLoginInfo writes, and the login callback
		// reads "filters" from them. This is why sp has to be set before login can run.
		sp = getSharedPreferences("getUserInfo", MODE_PRIVATE);
		userName.setText(sp.getString("userName", ""));
		String sealedPwd = sp.getString("pwdCipher", "");
		// The stored value is Base64 of AES ciphertext, so it is decoded and then decrypted with
		// the app key. A missing entry becomes "" and leaves the password field empty.
		userPwd.setText(TextUtils.isEmpty(sealedPwd) ? "" : AESUtils.decrypt(Base64.decode(sealedPwd, Base64.DEFAULT), AppConstant.KEY_BYTES));
	}

	@Override
	protected void initListener() {
		register.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvFgtPwd.setOnClickListener(this);
		topLayout.setOnClickListener(this);

		titleLayout.getLeftImage().setOnClickListener(this);
	}

	/**
	 * 检查用户名和密码是否已填写
	 */
	private boolean checkLoginInfo() {
		boolean flag = false;
		// toString() on the editor text never returns null, so only the empty test matters. The
		// name is checked before the password, and focus moves to the first empty field.
		String str = userName.getText().toString();
		if (str == null || "".equals(str)) {
			ToastUtil.showMessageForCenterShort("用户名不能为空");
			userName.requestFocus();
			return false;
		} else {
			flag = true;
		}
		str = userPwd.getText().toString();
		if (str == null || "".equals(str)) {
			ToastUtil.showMessageForCenterShort("密码不能为空");
			userPwd.requestFocus();
			return false;
		}
		return flag;
	}

	/**
	 * 登录：先获取随机码，再提交加密后的密码，成功后获取用户信息
	 * 
	 * @param flag 1 使用缓存的账号密码，否则使用输入框中的账号密码
	 */
	private void login(final int flag) {
		showLoading();
		setDialogCancelable(false);

		HttpUtil.post(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// A null result from the random-code request stops the chain here, and no handler
				// message is sent.
				if (result != null) {
					UserRequest login = UserRequest.login();
					// Only the login request gets the 15 000 ms connect timeout; the other two
					// requests keep their defaults.
					login.setConnectTimeout(15 * 1000);

					String uName;
					String uPwd;

					if (flag == 1) {
						uName = CacheBean.getClient().getUsername();
						uPwd = CacheBean.getClient().getPassword();
					} else {
						uName = userName.getText().toString();
						uPwd = userPwd.getText().toString();
					}
					login.setUsername(uName);
					// The server's random code is put in front of the plain password before
					// encryption. For example, code "ab12" and password "pw" give "ab12pw", which
					// is AES-encrypted and then Base64-encoded.
					String pwd = result.get("data") + uPwd;
					login.setPassword(Base64.encodeToString(AESUtils.encrypt(pwd.getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
					login.setAppFlag("S");
					login.setClientType("A");
					HttpUtil.post(login, new DataCallback<Map<String, Object>>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Map<String, Object> response) {
							// "data" holds the login result map that the session fields below are
							// read from.
							Map<String, Object> data = (Map<String, Object>) response.get("data");
							// 返回成功
							String uName;
							String uPwd;

							// The credentials are read again when the response arrives and copied
							// into CacheBean. With flag 0 they reflect what the fields hold at
							// that moment.
							if (flag == 1) {
								uName = CacheBean.getClient().getUsername();
								uPwd = CacheBean.getClient().getPassword();
							} else {
								uName = userName.getText().toString();
								uPwd = userPwd.getText().toString();
							}
							CacheBean.getClient().setUsername(uName);
							CacheBean.getClient().setPassword(uPwd);
							// Name, user id and IM password are overwritten only when present, so
							// missing keys keep the earlier cached values. sessionId is always
							// set, and String.valueOf turns a missing key into the text "null".
							if (data.containsKey("userName") && data.get("userName") != null) {
								CacheBean.getClient().setName(String.valueOf(data.get("userName")));
							}
							CacheBean.getClient().setSessionId(String.valueOf(data.get("sessionId")));
							if (data.containsKey("userId") && data.get("userId") != null) {
								CacheBean.getClient().setUserId(String.valueOf(data.get("userId")));
							}
							if (data.containsKey("imPassword") && data.get("imPassword") != null) {
								CacheBean.getClient().setImPassword(String.valueOf(data.get("imPassword")));
							}
							CacheBean.getClient().setFilters(sp.getString("filters", ""));
							CacheBean.getClient().setStatus(BaseVFragment.STATUS_LOGIN_TRUE);
							org.pridetra.common.utils.Log.d(CacheBean.getClient().getUserId() + ":登录成功");

							// This call has to come after the user id and IM password are stored,
							// because loginHXThread reads both from CacheBean.
							loginHXThread();// 登陆环信聊天服务器
							// 获取用户信息
							UserRequest user = UserRequest.getUserInfo();
							user.setUserId(CacheBean.getClient().getUserId());
							HttpUtil.post(user, new DataCallback<Map<String, Object>>() {

								@Override
								public void onSuccess(Map<String, Object> response) {
									Map<String, Object> map = (Map<String, Object>) response.get("data");
									// The UserInfo singleton is released before the new profile
									// mapped from the response is registered, which replaces the
									// old one.
									UserInfo.releaseInstance();
									UserInfo.registerInstance(JsonUtil.mapToObject(map, UserInfo.class));
									// Setting the avatar uid to "" when it is absent makes
									// initData show the default photo next time.
									if (map.containsKey("avatarUid") && map.get("avatarUid") != null) {
										CacheBean.getClient().setAvatarUid(map.get("avatarUid").toString());
									} else {
										CacheBean.getClient().setAvatarUid("");
									}
									// This result is set from the callback, and the handler later
									// sets RESULT_OK again before finishing.
									setResult(6);
									handler.obtainMessage(LoginActivity.LOGIN_SUCCESS).sendToTarget();
								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									ToastUtil.showMessageForCenterShort(ex.getMessage());
									org.pridetra.common.utils.Log.e(ex.getMessage());
									handler.obtainMessage(LoginActivity.LOGIN_ERROR).sendToTarget();
								}
							});

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							ToastUtil.showMessageForCenterShort(ex.getMessage());
							org.pridetra.common.utils.Log.e(ex.getMessage());
							handler.obtainMessage(LoginActivity.LOGIN_ERROR).sendToTarget();
						}
					});
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any failure at any of the three stages shows the message as a toast and sends
				// LOGIN_ERROR, which only re-enables the button and closes the dialog.
				org.pridetra.common.utils.Log.e(ex.getMessage(), ex);
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				handler.obtainMessage(LoginActivity.LOGIN_ERROR).sendToTarget();
			}
		});
	}

	/**
	 * 
	 * 接收注册界面回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_REGISTER: // 用户注册返回
			if (resultCode == RESULT_OK) {
				// Flag 1 logs in with the username and password held in CacheBean rather than the
				// input fields.
				login(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 环信服务器登陆（异步）
	 * 
	 */
	private void loginHXThread() {
		String userName = CacheBean.getClient().getUserId();
		// The cached IM password is stored as Base64 AES ciphertext, so it is decoded and
		// decrypted with the same app key used for the login password.
		String password = AESUtils.decrypt(Base64.decode(CacheBean.getClient().getImPassword(), Base64.DEFAULT), AppConstant.KEY_BYTES);
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				// The chat nickname is the login username, or the user id when the username is
				// null.
				String nickName = CacheBean.getClient().getUsername() == null ? CacheBean.getClient().getUserId() : CacheBean.getClient()
						.getUsername();
				EMChatManager.getInstance().updateCurrentUserNick(nickName);
				org.pridetra.common.utils.Log.d("登陆聊天服务器成功！");
				// All three chat callbacks close the loading dialog, including progress updates,
				// so the dialog can close before the profile request finishes.
				closeLoading();
			}

			@Override
			public void onError(int code, String message) {
				closeLoading();
				org.pridetra.common.utils.Log.d(message);
			}

			@Override
			public void onProgress(int progress, String status) {
				closeLoading();
				org.pridetra.common.utils.Log.d(status);
			}
		});
	}

	private void rememberLoginInfo() {
		if (sp == null) {
			sp = getSharedPreferences("getUserInfo", MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = sp.edit();
		// 记住登录信息: the account that was logged in with, typed or registered; the password is
		// kept encrypted, and an earlier plain copy is dropped
		editor.putString("userName", CacheBean.getClient().getUsername());
		editor.putString("pwdCipher", Base64.encodeToString(AESUtils.encrypt(CacheBean.getClient().getPassword().getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
		editor.remove("passWord");
		editor.putString("isMemory", "yes");

		// commit() writes synchronously on the calling thread. Its result is not checked.
		editor.commit();
	}
}
