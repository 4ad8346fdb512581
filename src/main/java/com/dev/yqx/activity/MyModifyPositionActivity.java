/*
 * Shows the client's cached location text and lets the user refresh it or submit the stored
 * coordinates. Refresh resolves an address through geocoding requests. With a device location it
 * reverse-geocodes the coordinates, caches them trimmed to six decimals, and then fetches
 * province, city, district and address text. Without one it looks up an address by IP. Submit
 * posts the cached latitude and longitude, trimmed the same way, together with the user id. The
 * controls are disabled while a request runs, and the handler re-enables them; a successful submit
 * closes the screen.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.GeoCoderRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.GeoCoderUtil;
import com.dev.yqx.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;
import org.pridetra.common.utils.ToastUtil;

/**
 * 更新当前坐标信息
 */

public class MyModifyPositionActivity extends BaseActivity implements View.OnClickListener {
	private MyTopTitleLayout titleLayout; 		//标题栏
	private Button btnRefresh;					//刷新
	private TextView tvContent;
	
	/** 获取定位信息成功 */
	private static final int REFRESH_POSITION_SUCCESS = 0;
	/** 获取定位信息失败 */
	private static final int REFRESH_POSITION_ERROR = 1;
	
	/** 更新定位信息成功 */
	private static final int UPDATE_POSITION_SUCCESS = 2;
	/** 更新定位信息失败 */
	private static final int UPDATE_POSITION_ERROR = 3;
	/**
	 * Receives result codes from the network callbacks and re-enables the controls. A successful
	 * refresh also redraws the text from the value the callback has just cached.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_POSITION_SUCCESS:
				tvContent.setText(CacheBean.getClient().getLocation());
				ToastUtil.showMessageForCenterShort("刷新成功");
				btnRefresh.setClickable(true);
				btnRefresh.setEnabled(true);
				break;
			case REFRESH_POSITION_ERROR:
				btnRefresh.setClickable(true);
				btnRefresh.setEnabled(true);
				break;
			case UPDATE_POSITION_SUCCESS:
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				btnRefresh.setEnabled(true);
				btnRefresh.setClickable(true);
				finish();
				break;
			case UPDATE_POSITION_ERROR:
				titleLayout.getRightText().setEnabled(true);
				titleLayout.getRightText().setClickable(true);
				btnRefresh.setEnabled(true);
				btnRefresh.setClickable(true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_my_modify_position);
		
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.mdf_position_main_title);
		btnRefresh = (Button) findViewById(R.id.mdf_position_refresh);
		tvContent = (TextView) findViewById(R.id.mdf_position_content);
		
		titleLayout.setTitleText("位置信息");
		titleLayout.getRightText().setText("确定");
		titleLayout.getRightText().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initData() {
		// Shows whatever location is already cached before any refresh.
		tvContent.setText(CacheBean.getClient().getLocation());
	}

	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.my_title_right:
			updatePosition();
			break;
		case R.id.mdf_position_refresh:
			getLocation();
			break;
		}
	}
	/**
	 * 更新当前坐标信息
	 */
	private void updatePosition() {
		// Both controls are disabled up front so neither a second submit nor a refresh can start
		// mid-request; the empty-coordinate branch below restores them itself.
		titleLayout.getRightText().setEnabled(false);
		titleLayout.getRightText().setClickable(false);
		btnRefresh.setEnabled(false);
		btnRefresh.setClickable(false);
		UserRequest req = UserRequest.updatePosition();
		req.setUserId(UserInfo.getInstance().getUserId());
		String loclatitude = CacheBean.getClient().getLocLatitude();
		String locLongitude = CacheBean.getClient().getLocLongitude();
		// Both coordinates must be non-empty, or nothing is posted.
		if (!TextUtils.isEmpty(loclatitude) && !TextUtils.isEmpty(locLongitude)) {
			int latIndex = loclatitude.indexOf(".");
			int lonIndex = locLongitude.indexOf(".");
			// Keeps six digits after the point: in "39.9087654321" the point is at index 2, so
			// substring(0, 9) gives "39.908765".
			req.setLocLatitude(loclatitude.substring(0, latIndex+7));
			req.setLocLongitude(locLongitude.substring(0, lonIndex+7));
			HttpUtil.post(req, new DataCallback<Map<String,Object>>() {
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtil.showMessageForCenterShort(ex.getMessage());
					handler.sendEmptyMessage(UPDATE_POSITION_ERROR);
				}
				
				@Override
				public void onSuccess(Map<String, Object> arg0) {
					ToastUtil.showMessageForCenterShort("定位成功");
					handler.sendEmptyMessage(UPDATE_POSITION_SUCCESS);
				}
			});
		}else {
			ToastUtil.showMessageForCenterShort("当前位置信息为空");
			titleLayout.getRightText().setEnabled(true);
			titleLayout.getRightText().setClickable(true);
			btnRefresh.setClickable(true);
			btnRefresh.setEnabled(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	/**
	 * 获取定位信息
	 */
	private void getLocation() {
		// The presence of CacheBean.location selects the path. With it the coordinates are
		// reverse-geocoded; without it the address comes from an IP lookup.
		if (CacheBean.location != null) {
			btnRefresh.setClickable(false);
			btnRefresh.setEnabled(false);
			HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.initLocationRequestUrl(CacheBean.location)), new DataCallback<Map<String,Object>>() {
				
				@Override
				public void onSuccess(final Map<String, Object> obj) {
					// The first element of "result" supplies x as longitude and y as latitude.
					List<Map<String, Object>> list = (List<Map<String, Object>>) obj.get("result");
					String lng = String.valueOf(list.get(0).get("x"));	//经度
					// Trimmed to six decimals, the same way as in updatePosition.
					lng = lng.substring(0, lng.indexOf(".")+7);
					String lat = String.valueOf(list.get(0).get("y"));	//纬度
					lat = lat.substring(0, lat.indexOf(".")+7);
					// The cached coordinates are replaced only when both trimmed values are
					// non-empty, but the second request uses them either way.
					if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)) {
						CacheBean.getClient().setLocLongitude(lng);
						CacheBean.getClient().setLocLatitude(lat);
					}
					HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.getV2RequestUrl(lat, lng)), new DataCallback<Map<String,Object>>() {
						@Override
						public void onSuccess(Map<String, Object> obj) {
							Map<String, Object> listmap = (Map<String, Object>) obj.get("result");
							Map<String, Object> map = (Map<String, Object>) listmap.get("addressComponent");
							CacheBean.getClient().setProvince(String.valueOf(map.get("province")));
							CacheBean.getClient().setCity(String.valueOf(map.get("city")));
							CacheBean.getClient().setDistinct(String.valueOf(map.get("district")));
							// The displayed location is the formatted address followed directly by
							// the semantic description, with no separator.
							CacheBean.getClient().setLocation((String) listmap.get("formatted_address") +(String) listmap.get("sematic_description"));
							Log.d(" 获取位置信息 data="+CacheBean.getClient().getLocation());
							handler.obtainMessage(REFRESH_POSITION_SUCCESS).sendToTarget();
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.e(ex.getMessage(), ex);
							handler.sendEmptyMessage(REFRESH_POSITION_ERROR);
						}
					});
				}
				@Override
				public void onError(Throwable e, boolean isOnCallback) {
					Log.e(e.getMessage(), e);
					if (handler != null) {
						handler.sendEmptyMessage(REFRESH_POSITION_ERROR);
					}
				}
			});
		}else {
			// Prefers the local address from SignalUtil and falls back to getIpAddress when that
			// is null or empty.
			String ip = "";
			if (SignalUtil.getLocalIpAddress() != null && !"".equals(SignalUtil.getLocalIpAddress())) {
				ip = SignalUtil.getLocalIpAddress();
			}else {
				ip = SignalUtil.getIpAddress();
			}
			HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.getIpRequestUrl(ip)), new DataCallback<Map<String,Object>>() {
				
				@Override
				public void onSuccess(Map<String, Object> obj) {
					// Only content.address is used, URL-decoded with the "unicode" charset before
					// caching. On success this branch only caches the text and sends no handler
					// message.
					Map<String, Object> map = (Map<String, Object>) obj.get("content");
					try {
						CacheBean.getClient().setLocation(URLDecoder.decode(String.valueOf(map.get("address")), "unicode"));
					} catch (UnsupportedEncodingException e) {
						Log.e(e.getMessage(), e);
					}
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.e(ex.getMessage(), ex);
					if (handler != null) {
						handler.sendEmptyMessage(784002);
					}
				}
			});
		}
	}
}
