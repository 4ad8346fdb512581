package com.dev.libs.api;

/**
 * 网络请求重试
 */
public interface RetryNetwork {
	/**网络错误**/
	void netError();

	/**重试动作**/
	void retry();
}
