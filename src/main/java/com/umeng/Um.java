package com.umeng;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** 友盟分享: the platforms the share board lists. */
public class Um {

	public static final SHARE_MEDIA[] DISPLAY_LIST = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	/** The share SDK needs no keys set here. */
	public static void init(Context context) {
	}
}
