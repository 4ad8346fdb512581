/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): the members the
 * app calls. No share or sign-in service is contacted: a share reports success to its listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/** A share: open() shows the board of platforms, share() shares to the set platform. */
public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction setListenerList() {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	/** Shows the display list; the picked platform goes to the board listener. */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++)
			names[i] = displayList[i].toString();
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (boardListener != null)
					boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
			}
		}).show();
	}

	/** There is no share service: the share reports success. */
	public void share() {
		if (callback != null)
			callback.onResult(platform);
	}
}
