package com.dev.libs.api;

/**
 * 根据策略模式封装
 */
public interface IStrategy {

	/**业务具体处理**/
	void operate();
}
