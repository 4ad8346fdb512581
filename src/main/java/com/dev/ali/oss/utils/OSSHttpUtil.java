/*
 * Sends a request when the device has a network connection and reports the outcome through a
 * single DataCallback. The framework parses the body into an OSSResponse; onSuccess reads its
 * status and errorCode entries, sends status 0 to callBack.onSuccess and sends every other status
 * to callBack.onError. Transport failures become HttpException with a user-facing message, and
 * cancellations are forwarded as errors. The boolean passed to onError is false for statuses 1, 2,
 * 8 and 9, which carry the server's message, and true in every other error case.
 */
package com.dev.ali.oss.utils;

import android.text.TextUtils;

import com.dev.ali.oss.http.OSSResponse;
import com.dev.yqx.utils.HttpUtil;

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
 * http请求工具
 */
public class OSSHttpUtil extends HttpUtil {

    public static void upload(RequestParams params, final Callback.DataCallback<Map<String, Object>> callBack) {
        if (SignalUtil.isNetworkConnected()) {
            HttpMethod method;
            // The method stored on params wins; without one the request goes out as POST.
            if (params.getMethod() != null) {
                method = params.getMethod();
            } else {
                method = HttpMethod.POST;
            }
            y.http().request(method, params, new Callback.CommonCallback<OSSResponse>() {
                @Override
                public void onSuccess(OSSResponse result) {
                    if (result != null) {
                        Log.d("result:" + result.getResult().toString());
                        Map<String, Object> data = result.getResult();
                        // Both default to 0, so a map with no status key, such as the empty-body
                        // map from the parser, counts as success.
                        int errorCode = 0;
                        int status = 0;
                        // Values pass through String.valueOf before Integer.valueOf, so a stored
                        // "8" and an integer 8 both give 8.
                        if (data.get("errorCode") != null && !TextUtils.isEmpty(String.valueOf(data.get("errorCode")))) {
                            errorCode = Integer.valueOf(String.valueOf(data.get("errorCode")));
                        }
                        if (data.get("status") != null && !TextUtils.isEmpty(String.valueOf(data.get("status")))) {
                            status = Integer.valueOf(String.valueOf(data.get("status")));
                        }
                        // Statuses 1, 2, 8 and 9 are handled the same way: status "8" with
                        // errorCode "1003" gives HttpException(1003, errorMsg). Any status not
                        // listed, such as 3, ends in the generic message with isOnCallback true.
                        switch (status) {
                            case 0://请求成功
                                callBack.onSuccess(data);
                                break;
                            case 8:
                                callBack.onError(new HttpException(errorCode, String.valueOf(data.get("errorMsg"))), false);
                                break;
                            case 9:
                                callBack.onError(new HttpException(errorCode, String.valueOf(data.get("errorMsg"))), false);
                                break;
                            case 1:
                                callBack.onError(new HttpException(errorCode, String.valueOf(data.get("errorMsg"))), false);
                                break;
                            case 2:
                                callBack.onError(new HttpException(errorCode, String.valueOf(data.get("errorMsg"))), false);
                                break;
                            default://请求失败
                                callBack.onError(new HttpException("请求失败"),true);
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex instanceof HttpException) {
                        int errorCode = ((HttpException) ex).getCode();
                        // HTTP codes are mapped by range, so 404 becomes "请求错误" and 503 becomes
                        // "服务器错误". Codes outside 300–599 keep their own message unless it is
                        // empty.
                        if (errorCode >= 300 && errorCode < 400) {
                            ((HttpException) ex).setMessage("请求重定向");
                        } else if (errorCode >= 400 && errorCode < 500) {
                            ((HttpException) ex).setMessage("请求错误");
                        } else if (errorCode >= 500 && errorCode < 600) {
                            ((HttpException) ex).setMessage("服务器错误");
                        } else if (TextUtils.isEmpty(ex.getMessage())) {
                            ((HttpException) ex).setMessage("请求失败");
                        }
                    } else if (ex instanceof SocketException) {
                        // Socket errors and every other non-HttpException are replaced, so the
                        // caller receives only HttpException from this path.
                        ex = new HttpException("当前网络状态不佳,请重试");
                    } else {
                        ex = new HttpException("请求失败");
                    }

                    callBack.onError(ex, true);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // Cancellation reaches the caller as an error that carries the
                    // CancelledException.
                    callBack.onError(cex, true);
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Without a connection the callback is called directly with NetWorkErrorException, and
            // no request is made.
            callBack.onError(new NetWorkErrorException("当前网络状态不佳,请检查网络"),true);
        }
    }
}
