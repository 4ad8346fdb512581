/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): the members the
 * app calls. No share or sign-in service is contacted: a share reports success to its listener.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** The picture of a share: a drawable or an address. */
public class UMImage {
	private final String source;

	public UMImage(Context context, int drawableRes) {
		source = "res:" + drawableRes;
	}

	public UMImage(Context context, String url) {
		source = url;
	}

	@Override
	public String toString() {
		return source;
	}
}
