/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): the members the
 * app calls. No share or sign-in service is contacted: a share reports success to its listener.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** One entry of the share board. */
public class SnsPlatform {
	public final SHARE_MEDIA mPlatform;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
	}
}
