package com.dev.yqx.common;

import android.Manifest;

/**
 * 常量. The server's address is a setting: the Java system property "yqx.server", this machine
 * by default; TestActivity can change it while the app runs.
 */
public final class AppConstant {

	/** 服务器地址, without a trailing "/" */
	public static String REQUEST_SERVER_URL = System.getProperty("yqx.server", "http://localhost:8180");

	/** 日志服务器地址 */
	public static String REQUEST_SERVER_LOG_URL = REQUEST_SERVER_URL;

	/** 获取文件唯一Id */
	public static String REQUEST_UUID_GETUUID = "/sys/getUuid";

	/** 密码加密密钥 (AES, 16 bytes), shared with the server */
	public static final byte[] KEY_BYTES = "yqx#2016@key!aes".getBytes();

	/** 定位所需权限 */
	public static final String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private AppConstant() {
	}
}
