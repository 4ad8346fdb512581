/*
 * Keeps one shared LocationListener that turns each new device fix into address data on the app's
 * client record. onLocationChanged stores the fix in CacheBean.location and, when the network is
 * up, getLocation sends a first request built from that fix. The x and y in its answer become the
 * client's longitude and latitude, and a second request built from those coordinates fills
 * province, city, district and a location text. When no fix is cached, an IP-based request fills
 * only the location text. Provider changes and first-stage failures are reported to an optional
 * Handler as empty messages.
 */
package com.dev.yqx.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dev.yqx.CacheBean;
import com.dev.yqx.http.GeoCoderRequest;
import com.dev.yqx.utils.GeoCoderUtil;
import com.dev.yqx.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;

public class DefinedLocationListener implements LocationListener {
	// 定义全局LocationListener(全局唯一)
	private static DefinedLocationListener instance = null;

	/**
	 * Optional receiver of the empty messages; it is null when the instance was built without one,
	 * and every send checks for that.
	 */
	private Handler handler;

	private DefinedLocationListener() {

	}

	private DefinedLocationListener(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The Context argument is accepted but not stored.
	 */
	private DefinedLocationListener(Context context, Handler handler) {
		this.handler = handler;
	}

	public static DefinedLocationListener getInstance(Handler handler) {
		if (instance == null) {
			if (handler != null)
				instance = new DefinedLocationListener(handler);
			else
				instance = new DefinedLocationListener();

		}
		return instance;
	}

	public static DefinedLocationListener getInstance(Context context,
			Handler handler) {
		if (instance == null) {
			// The handler is kept only when both arguments are non-null, so a null context drops
			// the handler as well.
			if (handler != null && context != null)
				instance = new DefinedLocationListener(context, handler);
			else
				instance = new DefinedLocationListener();

		}
		return instance;
	}

	public static void releaseInstance() {
		// Clearing the field lets the next getInstance call build a fresh listener with a new
		// handler.
		instance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, so the cached location is only ever replaced by a real one.
		if (location != null) {
			CacheBean.location = location;
			if (SignalUtil.isNetworkConnected())
				getLocation();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		// The cached fix is cleared on any provider change; onLocationChanged sets it again on the
		// next fix.
		CacheBean.location = null;
		// 通知定位可用
		if (handler != null)
			handler.sendEmptyMessage(784000);

	}

	@Override
	public void onProviderDisabled(String provider) {
		CacheBean.location = null;
		// 通知定位不可用
		if (handler != null)
			handler.sendEmptyMessage(784002);
	}

	/**
	 * 获取地址位置信息
	 */
	private void getLocation() {
		if (CacheBean.location != null) {
			Callback.DataCallback<Map<String, Object>> back = new Callback.DataCallback<Map<String, Object>>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {
					// The first response carries a list under "result"; only the first entry's x
					// and y are read.
					List<Map<String, Object>> locationList = (List<Map<String, Object>>) result
							.get("result");
					String lng = String.valueOf(locationList.get(0).get("x"));
					// This truncates, not rounds, to at most six decimals: "116.4039741" becomes
					// "116.403974" and "116.4" stays.
					lng = lng.substring(0, Math.min(lng.length(), lng.indexOf(".") + 7));
					String lat = String.valueOf(locationList.get(0).get("y"));
					// Latitude is cut the same way; a value with no dot gives indexOf -1, so at
					// most its first six characters are kept.
					lat = lat.substring(0, Math.min(lat.length(), lat.indexOf(".") + 7));
					if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)) {
						CacheBean.getClient().setLocLongitude(lng);
						CacheBean.getClient().setLocLatitude(lat);
						// 通知已取得坐标
						if (handler != null)
							handler.sendEmptyMessage(784001);
					}
					// The second stage starts only after the first succeeds and looks up the same
					// lng and lat strings stored above.
					Callback.DataCallback<Map<String, Object>> call = new Callback.DataCallback<Map<String, Object>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Map<String, Object> result) {
							Map<String, Object> mapTmp = (Map<String, Object>) result
									.get("result");
							Map<String, Object> addressMap = (Map<String, Object>) mapTmp
									.get("addressComponent");
							CacheBean.getClient().setProvince(
									String.valueOf(addressMap.get("province")));
							CacheBean.getClient().setCity(
									String.valueOf(addressMap.get("city")));
							CacheBean.getClient().setDistinct(
									String.valueOf(addressMap.get("district")));
							// The location text is formatted_address followed directly by
							// sematic_description, with no separator.
							CacheBean.getClient().setLocation(
									new StringBuilder().append((String) mapTmp
											.get("formatted_address")).append(
											(String) mapTmp.get("sematic_description"))
											.toString());
						}

						// A failure in the second stage is only logged; unlike the first stage, no
						// message reaches the handler.
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.e(ex.getMessage(), ex);
						}

					};
					String wholeUrl = GeoCoderUtil.getV2RequestUrl(lat, lng);
					GeoCoderRequest request = new GeoCoderRequest(wholeUrl);
					HttpUtil.get(request, call);

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
					if (handler != null)
						handler.sendEmptyMessage(784002);
				}

		};
			String wholeUrl = GeoCoderUtil
					.initLocationRequestUrl(CacheBean.location);
			GeoCoderRequest request = new GeoCoderRequest(wholeUrl);
			HttpUtil.get(request, back);
		} else {
			// The local IP address is used when it is non-empty; otherwise SignalUtil.getIpAddress
			// supplies one.
			String ip = null;
			if (SignalUtil.getLocalIpAddress() != null
					&& !"".equals(SignalUtil.getLocalIpAddress()))
				ip = SignalUtil.getLocalIpAddress();
			else
				ip = SignalUtil.getIpAddress();
			Callback.DataCallback<Map<String, Object>> back = new Callback.DataCallback<Map<String, Object>>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> result) {

					Map<String, Object> mapTmp = (Map<String, Object>) result
							.get("content");
					try {
						// Only the location text is set in this branch; coordinates, province,
						// city and district keep their previous values.
						CacheBean
								.getClient()
								.setLocation(
										URLDecoder.decode(
												String.valueOf(mapTmp
														.get("address")),
												"unicode"));

					} catch (UnsupportedEncodingException e) {
						Log.e(e.getMessage(), e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
					if (handler != null)
						handler.sendEmptyMessage(784002);
				}

			};

			String wholeUrl = GeoCoderUtil.getIpRequestUrl(ip);
			GeoCoderRequest request = new GeoCoderRequest(wholeUrl);
			HttpUtil.get(request, back);

		}
	}
}
