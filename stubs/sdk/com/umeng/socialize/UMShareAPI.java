/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): the members the
 * app calls. No share or sign-in service is contacted: a share reports success to its listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	/** No platform app is started, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** There is no sign-in service: the authorization completes with no data. */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onComplete(platform, 0, new HashMap<String, String>());
	}
}
