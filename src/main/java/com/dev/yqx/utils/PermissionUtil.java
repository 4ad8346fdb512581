package com.dev.yqx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dev.yqx.common.AppConstant;

/** 权限检查 */
public class PermissionUtil {

	/** Whether every location permission is granted. */
	public static boolean checkLocation(Context context) {
		for (String permission : AppConstant.PERMISSIONS_LOCATION) {
			if (context.checkPermission(permission, android.os.Process.myPid(),
					android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}
