/*
 * Paged activity loader: set page number and size, then loadData delivers the response map to the
 * callback.
 */
package com.dev.yqx.model;

import java.util.Map;

import org.pridetra.common.Callback;

/**
 * Description：活动 <br/>
 */
public interface ActModel {

	int getPageNo();

	void setPageNo(int pageNo);

	int getPageSize();

	void setPageSize(int pageSize);

	void loadData(Callback.DataCallback<Map<String, Object>> callable);
}
