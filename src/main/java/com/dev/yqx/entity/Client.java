/*
 * Holds the logged-in person's session, account, chat and location data as plain fields with
 * accessors. Two methods do more than get or set: setFilters also writes the value to the
 * getUserInfo shared preferences, and isTrust reads no field but asks PermissionUtil about
 * location permission.
 */
package com.dev.yqx.entity;

import android.content.Context;

import com.dev.yqx.utils.PermissionUtil;

import org.pridetra.y;

/** 当前登录人员信息, kept in CacheBean. */
public class Client {
	/** 用户标识 */
	private String userId;
	/** 登录状态: 0 未登录, 1 已登录 */
	private int status;
	/** 会话标识, sent as the jeesite.session.id cookie */
	private String sessionId;
	/** 用户名称 (the server's userName) */
	private String name;
	/** 登录帐号 */
	private String username;
	/** 登录密码 */
	private String password;
	/** 聊天密钥 (Base64 of AES) */
	private String imPassword;
	/** 头像 */
	private String avatarUid;
	/** 手机号 */
	private String mobileNo;
	/** 首页筛选条件 (JSON) */
	private String filters;
	/** 首次进入时选的兴趣标签 */
	private String filterTag;
	/** 版本号 */
	private String versionNo;
	/** 经度 */
	private String locLongitude;
	/** 纬度 */
	private String locLatitude;
	/** 当前地址 */
	private String location;
	/** 省 */
	private String province;
	/** 市 */
	private String city;
	/** 区 (district) */
	private String distinct;

	/** 是否有安全验证: whether the app may look up this client's location. */
	public boolean isTrust() {
		// The answer comes from PermissionUtil.checkLocation and reads no field of this client, so
		// it can change when the app's permissions change without any setter being called.
		return PermissionUtil.checkLocation(y.app());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getStatus() {
		// The base screens compare this with BaseVFragment.STATUS_LOGIN_TRUE and
		// STATUS_LOGIN_FALSE.
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImPassword() {
		return imPassword;
	}

	public void setImPassword(String imPassword) {
		// Expects the Base64 text that BaseActivity.loginHXThread decodes and then decrypts.
		this.imPassword = imPassword;
	}

	public String getAvatarUid() {
		return avatarUid;
	}

	public void setAvatarUid(String avatarUid) {
		this.avatarUid = avatarUid;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getFilters() {
		return filters;
	}

	/** Kept in the getUserInfo preference too, which LaunchActivity and LoginActivity read at start. */
	public void setFilters(String filters) {
		this.filters = filters;
		// The field is set before the preference is written, and apply writes in the background,
		// so readers of this object see the new value first; passing null removes the "filters"
		// key.
		y.app().getSharedPreferences("getUserInfo", Context.MODE_PRIVATE).edit().putString("filters", filters).apply();
	}

	public String getFilterTag() {
		return filterTag;
	}

	public void setFilterTag(String filterTag) {
		this.filterTag = filterTag;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getLocLongitude() {
		return locLongitude;
	}

	public void setLocLongitude(String locLongitude) {
		this.locLongitude = locLongitude;
	}

	public String getLocLatitude() {
		return locLatitude;
	}

	public void setLocLatitude(String locLatitude) {
		this.locLatitude = locLatitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistinct(String distinct) {
		this.distinct = distinct;
	}
}
