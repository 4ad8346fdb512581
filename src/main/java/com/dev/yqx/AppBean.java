/*
 * Application subclass that sets up app-wide services at startup and offers shared helpers to the
 * rest of the app. onCreate() first runs init(), which installs a crash handler, uploads the saved
 * error log after an abnormal exit, opens the disk cache and clears WebView cookies. Only then
 * does it start the chat SDK, and only in the main process. The other members keep an activity
 * stack for a full exit, find a location and publish it through CacheBean and
 * DefinedLocationListener, read and write cached entries with an expiry, and sync the session
 * cookie into WebView.
 */
package com.dev.yqx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dev.yqx.activity.LaunchActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.dao.ClientDao;
import com.dev.yqx.http.LoggerParams;
import com.dev.yqx.http.MapResponse;
import com.dev.yqx.listener.DefinedLocationListener;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.umeng.Um;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.pridetra.ClientInfo;
import org.pridetra.common.Callback;
import org.pridetra.common.utils.FileUtil;
import org.pridetra.common.utils.IOUtil;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.db.cache.DbCache;
import org.pridetra.db.cache.DbCacheEntity;
import org.pridetra.y;

public class AppBean extends Application {

	/**
	 * Set in init(); getCache() and setCache() depend on onCreate() having run first.
	 */
	private DbCache dLruDiskCache;

	private LocationManager locMgr;

	private LocationListener locationListener;

	private Criteria criteria;

	private String provider;

	/** 活动集合 */
	private Stack<Activity> mActivityStack;

	@Override
	public void onCreate() {
		super.onCreate();
		// init() runs in every process the app starts, and the chat SDK below only in the one
		// named com.dev.yqx.
		init();
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// getAppName() returns null when the pid is not listed, and that case is treated like a
		// service process.
		if (processAppName != null
				&& processAppName.equalsIgnoreCase("com.dev.yqx")) {
			EMChat.getInstance().init(getApplicationContext());
			EaseUI.getInstance().init(getApplicationContext());
			EMChat.getInstance().setDebugMode(false);
		} else {
			Log.e("enter the service process!");
		}
	}

	/**
	 * 添加活动到活动集合
	 */
	public void addActivity(Activity activity) {
		// The stack is created on first use and again after killAllActivity() discards it.
		if (mActivityStack == null) {
			mActivityStack = new Stack<Activity>();
		}
		mActivityStack.add(activity);
	}

	/**
	 * 结束所有活动
	 */
	public void killAllActivity() {
		if (mActivityStack != null) {
			int size = mActivityStack.size();
			// Null entries are skipped; the stack is then cleared and dropped so the next
			// addActivity() starts a fresh one.
			for (int i = 0; i < size; i++) {
				if (null != mActivityStack.get(i)) {
					mActivityStack.get(i).finish();
				}
			}
			mActivityStack.clear();
			mActivityStack = null;
		}
	}

	public ClientDao getClientDao() {
		return ClientDao.getInstance();
	}

	/**
	 * 获取定位
	 * 
	 * @param handler
	 */
	public void getLocation(Handler handler) {
		// Returns silently, with no handler message, if any location permission in
		// AppConstant.PERMISSIONS_LOCATION is denied.
		for (int i = 0; i < AppConstant.PERMISSIONS_LOCATION.length; i++) {
			if (this.checkPermission(AppConstant.PERMISSIONS_LOCATION[i],
					android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED)
				return;
		}
		// provider is reset to null at the end of every pass, so the emptiness check lets the
		// lookup run again on each call.
		if (CacheBean.location == null || TextUtils.isEmpty(provider)
				|| CacheBean.location != locMgr.getLastKnownLocation(provider)) {
			if (handler != null)
				handler.sendEmptyMessage(784000);
			locMgr = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			locationListener = DefinedLocationListener.getInstance(this,
					handler);
			criteria = new Criteria();
			boolean isGps = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);// 判断GPS模块是否开启，如果开启则使用该定位模块
			boolean isNetWork = locMgr
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.d("GPS:" + isGps + " NetWork:" + isNetWork);
			// With GPS and network both on, coarse accuracy is requested, with GPS only, fine, and
			// with network only, coarse; with neither, the accuracy is left unset.
			if (isGps && isNetWork) {
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			} else if (isGps) {
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
			} else if (isNetWork) {
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			}
			// 要求海拔
			criteria.setAltitudeRequired(false);
			// 要求方向
			criteria.setBearingRequired(false);
			// 允许有花费
			criteria.setCostAllowed(true);
			// 低功耗
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 从可用的位置提供器中，匹配以上标准的最佳提供器
			provider = locMgr.getBestProvider(criteria, true);
			Log.d("最佳位置提供器:" + provider);
			if (locMgr != null) {
				// Only when nothing is cached does it take the best enabled provider's last fix
				// and register for updates every 5000 ms or 1000 m.
				if (CacheBean.location == null
						&& !TextUtils.isEmpty(provider)) {
					CacheBean.location = locMgr.getLastKnownLocation(provider);
					if (!TextUtils.isEmpty(provider)) {
						// 每5秒或1000米更新一次位置。
						locMgr.requestLocationUpdates(provider, 5000, 1000,
								locationListener);
					}
				}
				// If there is still no fix, it walks every provider, enabled or not, and asks each
				// for its last known location until one returns a fix.
				if (CacheBean.location == null) {
					List<String> providerList = locMgr.getAllProviders();
					for (String string : providerList) {
						provider = string;
						Log.d("位置提供器:" + provider);
						if (CacheBean.location == null
								&& !TextUtils.isEmpty(provider)) {
							CacheBean.location = locMgr
									.getLastKnownLocation(provider);
						} else {
							break;
						}
					}
				}
				// A fix found here is pushed straight into the listener when the client has no
				// stored location yet, without waiting for the first update.
				if (CacheBean.location != null
						&& TextUtils.isEmpty(CacheBean.getClient()
								.getLocation())) {
					locationListener.onLocationChanged(CacheBean.location);
				}
				// With a usable provider, updates are requested and 784002 is sent if no fix
				// exists yet; without one, the manager and listener are dropped.
				if (!TextUtils.isEmpty(provider)) {
					// 每5秒或1000米更新一次位置。
					locMgr.requestLocationUpdates(provider, 5000, 1000,
							locationListener);
					if (CacheBean.location == null && handler != null) {
						handler.sendEmptyMessage(784002);
					}
				} else {
					locMgr = null;
					locationListener = null;
				}
			}
			// The criteria and provider are cleared after each pass, so the next call rebuilds
			// them.
			criteria = null;
			provider = null;
			System.gc();
		}
	}

	/**
	 * 获取设备id
	 * 
	 * @return
	 */
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String str = tm.getDeviceId(); // 获取设备唯一标识 android 手机因为无SIM卡
										// 此处获得的结果为NULL
		if (TextUtils.isEmpty(str)) {
			// Falls back to ANDROID_ID when the telephony device id is null or empty, for example
			// without a SIM.
			str = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return str;
	}

	/**
	 * 获取版本号
	 * 
	 * @return String
	 */
	public String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Returns "0" when the package cannot be found.
		String version = "0";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 返回未过期的缓存，过期的缓存会被删除
	 * 
	 * @param key
	 * @return
	 */
	public DbCacheEntity getCache(String key) {
		DbCacheEntity cache = dLruDiskCache.get(key);
		// An entry that fails isTrust() is deleted and null is returned; a missing key also gives
		// null.
		if (cache != null && cache.isTrust()) {
			return dLruDiskCache.get(key);
		} else {
			if (cache != null) {
				dLruDiskCache.deleteCache(key);
			}
		}
		return null;
	}

	/**
	 * @param cache
	 * @param validityTime 有效时长（秒）
	 */
	public void setCache(DbCacheEntity cache, long validityTime) {
		// validityTime is in seconds: 600 gives an expiry of now plus 600000 ms.
		cache.setExpires(System.currentTimeMillis() + 1000 * validityTime);
		dLruDiskCache.put(cache);
	}

	public void synCookies(String url) {
		// Cookies are always cleared first, so without a session id the WebView ends up with no
		// cookies at all.
		clearCookies();
		if (CacheBean.getClient() == null
				|| TextUtils.isEmpty(CacheBean.getClient().getSessionId())) {
			return;
		}
		// The same session cookie is set for both the server URL and the given page URL, then
		// flushed with sync().
		String cookieString = "jeesite.session.id=" + CacheBean.getClient().getSessionId();
		CookieManager.getInstance().setCookie(AppConstant.REQUEST_SERVER_URL, cookieString);
		CookieManager.getInstance().setCookie(url, cookieString);
		CookieSyncManager.getInstance().sync();
	}

	public void clearCookies() {
		// createInstance() must come before CookieSyncManager.getInstance(); init() calls this at
		// startup so that later syncs find an instance.
		CookieSyncManager.createInstance(AppBean.this);
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().startSync();
	}

	/** 环信登出消息服务 */
	public void logoutHX() {
		// Logout runs asynchronously; both success and error are only logged.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.d("环信登出成功");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {

				Log.d("环信登出错误：" + message);
			}
		});
	}

	/**
	 * 清除用户数据
	 */
	public void clear() {
		// Clears the cookies and finishes every tracked activity; cached client and location are
		// left as they are.
		clearCookies();
		killAllActivity();
	}

	/**
	 * 获取进程名称
	 * 
	 * @param pID
	 * @return
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		// Scans the running processes for the given pid and returns its name, or null if it is not
		// found.
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * 初始化异常信息拦截器
	 */
	private void init() {
		// The crash handler must be registered before the status check below, which reports a
		// previous abnormal exit.
		y.Core.init(this, false);
		y.ex().init(this, LaunchActivity.class,
				new Callback.HandlerCallback<Throwable>() {
					@Override
					public void onHandle(Throwable ex) {
						try {
							int stackTraceSize = ex.getStackTrace().length;
							// The log holds the message, the separator -&&- and then stack frames;
							// sendNote() splits on that separator.
							String errorMsg = ex.getLocalizedMessage() + "-&&-";
							for (int i = 0; i < stackTraceSize; i++) {
								StackTraceElement stack = ex.getStackTrace()[i];
								errorMsg += stack.toString() + "\n";
								// Frames are added until the text reaches 254 characters, then a
								// count is appended: for 40 frames stopping at index 3 it adds "37
								// more...".
								if (errorMsg.length() >= 254) {
									errorMsg += (stackTraceSize - i)
											+ " more...\n";
									break;
								}
							}
							File log = new File(
									FileUtil.getCacheDir("log"),
									"error.log");
							// Each crash overwrites the single error.log in the cache's log
							// directory.
							IOUtil.writeStr(new FileOutputStream(log), errorMsg);
						} catch (Exception e) {
							Log.e(e.getMessage(), e);
						} finally {
							// A restart through AlarmManager is scheduled 3500 ms later only when
							// status is 0; the process is killed in every case.
							if (y.ex().getStatus() == 0) {
								Intent intent = new Intent(AppBean.this,
										LaunchActivity.class);
								PendingIntent restartIntent = PendingIntent
										.getActivity(AppBean.this, 0, intent,
												PendingIntent.FLAG_CANCEL_CURRENT);
								AlarmManager mgr = (AlarmManager) AppBean.this
										.getSystemService(Context.ALARM_SERVICE);
								mgr.set(AlarmManager.RTC,
										System.currentTimeMillis() + 3500,
										restartIntent); // 3.5秒后重启应用
							}
							// 杀死该应用进程
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}
				});
		// A nonzero status shows a toast and uploads the saved error log.
		if (y.ex().status() != 0) {
			ToastUtil.showMessageForCenterShort("有异常退出");
			sendNote();
		}
		Um.init(this);
		// The disk cache is opened after crash handling is set up, so getCache() and setCache()
		// work once onCreate() returns.
		dLruDiskCache = DbCache.getDiskCache(null);
		clearCookies();
	}

	/**
	 * 发送日志
	 */
	private void sendNote() {
		try {
			File log = new File(
					FileUtil.getCacheDir("log"),
					"error.log");
			// An empty log ends the upload; a missing file or a log without the separator throws
			// and is only logged.
			String logStr = IOUtil.readStr(new FileInputStream(log));
			if (TextUtils.isEmpty(logStr)) {
				return;
			}
			String[] errors = logStr.split("-&&-");
			LoggerParams logger = LoggerParams.loggerNote();
			String appName = ClientInfo.getAppName();
			String appVersion = "版本:" + ClientInfo.getAppVersionName() + "\n"
					+ "版本号:" + ClientInfo.getAppVersionNo();
			logger.appName = appName;
			logger.appVersion = appVersion;
			logger.devId = getDeviceId_2();
			logger.devType = "机型:" + Build.MODEL + "\n" + "SDK:"
					+ Build.VERSION.SDK_INT + "\n" + "系统版本:"
					+ Build.VERSION.RELEASE;
			logger.logLv = "E";
			// The text before -&&- becomes the message and the stack text after it the cause.
			logger.logMsg = errors[0];
			logger.logCause = errors[1];
			// The post result is ignored; only errors and cancellation are logged.
			y.http().post(logger, new Callback.CommonCallback<MapResponse>() {

				@Override
				public void onSuccess(MapResponse result) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Log.e(cex.getMessage(), cex);
				}

				@Override
				public void onFinished() {
				}
			});
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
		}
	}
}
