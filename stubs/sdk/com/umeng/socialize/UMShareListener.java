/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): the members the
 * app calls. No share or sign-in service is contacted: a share reports success to its listener.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
