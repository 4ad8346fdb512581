package com.dev.yqx.utils;

import android.text.TextUtils;

import com.dev.yqx.CacheBean;
import com.dev.yqx.http.MapResponse;

import java.net.SocketException;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;
import org.pridetra.ex.HttpException;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.http.HttpMethod;
import org.pridetra.http.RequestParams;
import org.pridetra.y;

/**
 * http请求工具: status 0 goes to onSuccess with the whole answer, any other status to onError
 * (as OSSHttpUtil does). The session travels as the jeesite.session.id cookie.
 */
public class HttpUtil {

	public static void get(RequestParams params, Callback.DataCallback<Map<String, Object>> callBack) {
		send(HttpMethod.GET, params, callBack);
	}

	public static void post(RequestParams params, Callback.DataCallback<Map<String, Object>> callBack) {
		send(HttpMethod.POST, params, callBack);
	}

	private static void send(HttpMethod method, RequestParams params,
			final Callback.DataCallback<Map<String, Object>> callBack) {
		if (!SignalUtil.isNetworkConnected()) {
			callBack.onError(new NetWorkErrorException("当前网络状态不佳,请检查网络"), true);
			return;
		}
		String sessionId = CacheBean.getClient().getSessionId();
		if (!TextUtils.isEmpty(sessionId))
			params.addHeader("Cookie", "jeesite.session.id=" + sessionId);
		y.http().request(method, params, new Callback.CommonCallback<MapResponse>() {
			@Override
			public void onSuccess(MapResponse result) {
				Map<String, Object> data = result.getResult();
				switch (String.valueOf(data.get("status"))) {
				case "0":
					callBack.onSuccess(data);
					break;
				case "1":
				case "2":
				case "8":
				case "9":
					int errorCode = 0;
					if (data.get("errorCode") != null)
						errorCode = Integer.parseInt(String.valueOf(data.get("errorCode")));
					callBack.onError(new HttpException(errorCode, String.valueOf(data.get("errorMsg"))), false);
					break;
				default:
					callBack.onError(new HttpException("请求失败"), true);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage(), ex);
				if (ex instanceof HttpException) {
					int code = ((HttpException) ex).getCode();
					if (code >= 300 && code < 400)
						((HttpException) ex).setMessage("请求重定向");
					else if (code >= 400 && code < 500)
						((HttpException) ex).setMessage("请求错误");
					else if (code >= 500)
						((HttpException) ex).setMessage("服务器错误");
				} else if (ex instanceof SocketException) {
					ex = new HttpException("当前网络状态不佳,请重试");
				} else {
					ex = new HttpException("请求失败");
				}
				callBack.onError(ex, true);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				callBack.onError(cex, true);
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
