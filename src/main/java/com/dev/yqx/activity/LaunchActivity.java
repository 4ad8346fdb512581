/*
 * Runs the launch sequence: first-run users are sent to the guide screen, and everyone else goes
 * through a version check, an optional silent re-login, and then the main screen. Control moves
 * through asynchronous HTTP callbacks. Each callback ends by posting a message to the handler or
 * by calling the next step, so navigation always happens on the handler's thread. The shared sp
 * field is repointed by each step, and autoLogin relies on login having left it on the user-info
 * preferences.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dev.libs.utils.AESUtils;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MainRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.utils.HttpUtil;
import com.dev.yqx.utils.SPUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;
import org.pridetra.common.utils.ToastUtil;

/**启动页入口，处理应用初始化工作
 * 用于初始化应用 和必要的服务 及首次进入的用户引导
 * 进入初始化页面 先检测是否是第一次进入 若是，则进入引导页
 * 若不是则调用服务器接口检测版本信息 检测结束后按需自动登录 然后进入主页面
 */
public class LaunchActivity extends BaseActivity {
	/** APP引导页码 */
	private final int ACTIVITY_GUIDE = 0;
	/** APP主页码 */
	private final int ACTIVITY_MAIN = 1;
	/** 版本检测 */
	private final int VERSION_CHECK = 2;
    /** 应用更新提示 */
    private boolean isUpdate = false;
    /** 应用更新地址 */
    private String downloadAddr = null;
    /** 应用更新提示信息 */
    private String popMessage = null;
    /**
     * Holds the "isMemory" flag, first from the address preferences and later from the user-info
     * preferences; only the value "yes" changes behaviour.
     */
    private String isMemory = "";
    /**
     * Reassigned by initGuide, initClient and login, so whichever ran last decides which
     * preference file autoLogin reads.
     */
    private SharedPreferences sp = null;
    /** 登录帐号名 */
    private String userName = "";
    /** 登录密码 */
    private String passWord = "";
    /** 聊天密钥 */
    private String imPassword = "";
    /** 背景图 */
    private ImageView mImgBg;
    /**
     * Created while the activity is constructed, so it uses the main looper; background threads
     * and HTTP callbacks post here to start activities and show toasts on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case ACTIVITY_MAIN:
				{
					intent = new Intent();
					intent.setClass(LaunchActivity.this, MainActivity.class);
					// The update extras are attached only for a forced update ("3") that also
					// supplied a non-empty download address.
					if(isUpdate && !TextUtils.isEmpty(downloadAddr)) {
						intent.putExtra("isUpdate", true);
						intent.putExtra("downloadAddr", downloadAddr);
						intent.putExtra("popMessage", popMessage);
					}
					startActivity(intent);
					finish();
				}
				break;
			case ACTIVITY_GUIDE:
				intent = new Intent(LaunchActivity.this,GuideActivity.class);
				startActivity(intent);
				finish();
				break;
			case VERSION_CHECK:
				try {
					Map<String, Object> result = (Map<String, Object>) msg.obj;
					// A failed request posts VERSION_CHECK with no object, so a null result skips
					// straight to the finally block.
					if(result != null && result.containsKey("data") && result.get("data") != null) {
						Map<String, Object> data = (Map<String, Object>) result.get("data");
						String flag =  (String) data.get("flag");   //1：为最新版本,2：提示有更新,3：强制更新
						// A missing flag makes the string switch throw a NullPointerException,
						// which the catch logs before login still runs.
						switch (flag) {
						case "1":
							if(data.containsKey("versionNo") && data.get("versionNo") != null)
								CacheBean.getClient().setVersionNo((String) data.get("versionNo"));
							else
								CacheBean.getClient().setVersionNo(appBean.getVersionName());
							break;
						case "2":
							if(data.containsKey("versionNo") && data.get("versionNo") != null)
								CacheBean.getClient().setVersionNo((String) data.get("versionNo"));
							else
								CacheBean.getClient().setVersionNo(appBean.getVersionName());
							ToastUtil.showMessageForCenterLong("有新版本啦,可以进入个人中心更新哦~!");
							break;
						case "3":
							if(data.containsKey("versionNo") && data.get("versionNo") != null)
								CacheBean.getClient().setVersionNo((String) data.get("versionNo"));
							else
								CacheBean.getClient().setVersionNo(appBean.getVersionName());
							if(data.containsKey("downloadAddr") && data.get("downloadAddr") != null)
								downloadAddr = (String) data.get("downloadAddr");
							if(data.containsKey("popMessage") && data.get("popMessage") != null) 
								popMessage = (String) data.get("popMessage");
							isUpdate = true;
							break;
						// Reads "errorMsg" from the outer result, not from the data map.
						case "4":
							ToastUtil.showMessageForCenterShort((String)result.get("errorMsg"));
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					Log.d(e.getMessage(), e);
				} finally {
					// In the finally block so the launch always continues to login, whatever the
					// response held or threw.
					login();
				}
				break;
			}
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean res = true;
    	// Back is handed to exitBy2Click and reported as not consumed; every other key uses the
    	// default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		exitBy2Click(null);
    		res = false;
    	} else
    		res = super.onKeyDown(keyCode, event);
    	return res;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Detaching the drawable's callback and clearing both image and background releases the splash
     * bitmap's reference to this view.
     */
    @Override
    protected void onClear() {
        Drawable d = mImgBg.getDrawable();
        if (d != null)
            d.setCallback(null);
        mImgBg.setImageDrawable(null);
        mImgBg.setBackgroundDrawable(null);
    }

    @Override
    protected void initView() {
        mImgBg = (ImageView) findViewById(R.id.launch_bg);
    }

    @Override
    protected void initData() {
    	// Resets the stored "errorCode" to 1 on every launch.
    	SPUtil.put(this, "errorCode", 1);
        // Runs first so the cached client exists before the version-check handler and login write
        // to CacheBean.getClient().
        initClient();
        // When the guide message has been posted, the splash image and version check are skipped,
        // and the guide screen is started once onCreate returns.
        if(!initGuide()) {
			mImgBg.setImageResource(R.drawable.splash);
			versionCheck();
        }
    }

    @Override
    protected void initListener() {
    	
    }
    
    private Intent intent;

    /**
     * Posts ACTIVITY_MAIN from a new thread. The actual navigation still happens in the handler on
     * the main thread.
     */
    private void loadAnimation(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(ACTIVITY_MAIN).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    private boolean initGuide() {
    	boolean res = false;
        sp =  this.getSharedPreferences("getClientInfo", Context.MODE_PRIVATE);
        // A missing key defaults to "no", so a fresh install counts as a first run.
        String hasApp = sp.getString("hasApp", "no");
        if(hasApp.equals("no")) {
        	handler.obtainMessage(ACTIVITY_GUIDE).sendToTarget();
        	res = true;
        }
        return res;
    }
    
    private void initClient() {
        sp =  this.getSharedPreferences("getAddr", Context.MODE_PRIVATE);
        isMemory = sp.getString("isMemory", "");
        // When the server address was remembered, it replaces the request URL, and an absent
        // "sevAddr" yields an empty string.
        if(isMemory.equals("yes")) {
        	AppConstant.REQUEST_SERVER_URL = sp.getString("sevAddr", "");
        }
        CacheBean.setClient(appBean.getClientDao().get());
        appBean.getLocation(null);
    }
    
    private void login() {
        // With no network, the remembered-login steps are skipped and the main screen opens
        // directly.
        if(!SignalUtil.isNetworkConnected()){
            loadAnimation();
        } else {
            sp =  this.getSharedPreferences("getUserInfo", Context.MODE_PRIVATE);
            isMemory = sp.getString("isMemory", "");
            CacheBean.getClient().setFilters(sp.getString("filters", ""));
            // For a remembered login, the session is first logged out, and autoLogin then runs
            // from the logout callback using the sp set just above.
            if(isMemory.equals("yes")) {
                logout();
            } else {
                loadAnimation();
            }
        }
    }

    private void versionCheck() {
        MainRequest check = MainRequest.checkVer();
        check.setVersionNo(appBean.getVersionName());
        check.setClientPlatform("2");
        check.setSysId("S");
        HttpUtil.post(check, new DataCallback<Map<String,Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(VERSION_CHECK, result).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // Posting with no object still drives the handler to login, so a failed check
                // never stalls the launch.
                handler.obtainMessage(VERSION_CHECK).sendToTarget();
            }
        });
    }

    /** 退出当前登录 */
    public void logout() {
    	// The chat session is ended before the server logout is sent.
    	appBean.logoutHX();
    	UserRequest logout = UserRequest.logout();
    	HttpUtil.post(logout, new DataCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> response) {
				// Only a successful logout leads to auto-login. On failure the user reaches the
				// main screen logged out.
				autoLogin();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				loadAnimation();
			}
		});
    }
    
    private void autoLogin() {
        this.userName = sp.getString("userName", "");
        String sealedPwd = sp.getString("pwdCipher", "");
        // The stored password is Base64 text of AES ciphertext; an empty value skips decryption
        // and ends in loadAnimation below.
        this.passWord = TextUtils.isEmpty(sealedPwd) ? "" : AESUtils.decrypt(Base64.decode(sealedPwd, Base64.DEFAULT), AppConstant.KEY_BYTES);
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
        	HttpUtil.post(UserRequest.getRandomCode(), new DataCallback<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> result) {
					if(result != null) {
			        	UserRequest login = UserRequest.login();
			        	login.setUsername(userName);
	    				// The server's random code is prepended to the plain password before
	    				// encryption; for example, code "ab12" and password "pw" give the
	    				// plaintext "ab12pw".
	    				String pwd = result.get("data") + passWord;
	    				login.setPassword(Base64.encodeToString(AESUtils.encrypt(pwd.getBytes(), AppConstant.KEY_BYTES),  Base64.DEFAULT));
						login.setAppFlag("S");
						login.setClientType("A");
			        	HttpUtil.post(login, new DataCallback<Map<String, Object>>() {
							@Override
							public void onSuccess(Map<String, Object> response) {
								{
									// From here on, response refers to the inner data map, not the
									// whole reply.
									response = (Map<String, Object>) response.get("data");
							    	// String.valueOf turns a missing sessionId into the text
							    	// "null" rather than failing.
							    	CacheBean.getClient().setSessionId(String.valueOf(response.get("sessionId")));
							    	if(response.containsKey("userName") && response.get("userName") != null)
							    		CacheBean.getClient().setName(response.get("userName").toString());
							    	if(response.containsKey("userId") && response.get("userId") != null)
							    		CacheBean.getClient().setUserId(response.get("userId").toString());
							    	if(response.containsKey("imPassword") && response.get("imPassword") != null) {
							    		imPassword = String.valueOf(response.get("imPassword"));
							    		CacheBean.getClient().setImPassword(String.valueOf(response.get("imPassword")));
							    	}
							    	// The client is marked logged in before the user-info request,
							    	// so a failure there leaves the login state set.
							    	CacheBean.getClient().setStatus(BaseVFragment.STATUS_LOGIN_TRUE);
							    	Log.d(CacheBean.getClient().getUserId() + ":登录成功");
							    	// The chat login runs asynchronously and does not hold back
							    	// navigation to the main screen.
							    	loginHXThread();
							        UserRequest user = UserRequest.getUserInfo();
							        user.setUserId(CacheBean.getClient().getUserId());
							        HttpUtil.post(user, new DataCallback<Map<String, Object>>() {
										@Override
										public void onSuccess(Map<String, Object> response) {
											try {
												Map<String, Object> map = (Map<String, Object>) response.get("data");
												// The previous UserInfo singleton is released before
												// the new one is registered. If mapping fails, the
												// error is logged and no instance is registered.
												UserInfo.releaseInstance();
												UserInfo.registerInstance(JsonUtil.mapToObject(map, UserInfo.class));
											} catch (Exception e) {
												Log.e(e.getMessage(), e);
											}
											// Reached after both a successful and a failed
											// mapping, so the main screen always opens.
											loadAnimation();
										}
										
										@Override
										public void onError(Throwable ex, boolean isOnCallback) {
											ToastUtil.showMessageForCenterShort(ex.getMessage());
											Log.e(ex.getMessage(), ex);
											loadAnimation();
										}
									});
								}
							}
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								ToastUtil.showMessageForCenterShort(ex.getMessage());
								Log.e(ex.getMessage(), ex);
								loadAnimation();
							}
						});
					} else
						loadAnimation();
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
					loadAnimation();
				}
			});
        } else 
            loadAnimation();
    }

    private void loginHXThread() {
		// imPassword is set only when the login response carried one; otherwise no chat login is
		// attempted.
		if(imPassword != null && !TextUtils.isEmpty(imPassword)) {
			final String userName = CacheBean.getClient().getUserId();/**登录环信账号*/
			/**登录 环信密钥 */
			String password = AESUtils.decrypt(Base64.decode(imPassword, Base64.DEFAULT),  AppConstant.KEY_BYTES);
			EMChatManager.getInstance().login(userName, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					//登录成功加载所有群和会话
					EMGroupManager.getInstance().loadAllGroups();
    				// Groups and conversations are loaded only after a successful chat login.
    				EMChatManager.getInstance().loadAllConversations();
					//聊天自动登陆
					EMChat.getInstance().setAutoLogin(true);
					Log.d("登陆聊天服务器成功");
				}
				@Override
				public void onError(int code, String message) {
					// Chat login failures are only logged and do not affect the app's login state.
					Log.d(message);
				}
				@Override
				public void onProgress(int progress, String status) {
					Log.d(status);
				}
			});
		}
    }
 
}
