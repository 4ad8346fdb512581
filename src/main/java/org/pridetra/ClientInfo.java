package org.pridetra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.pridetra.common.utils.Log;

public class ClientInfo {

 private static PackageManager mPackageManager;
 private static ActivityManager mActivityManager;
 private static PackageInfo mPackageInfo;
 
	static {
		mPackageManager = y.app().getPackageManager();
		mActivityManager = (ActivityManager) y.app().getSystemService(Context.ACTIVITY_SERVICE);
		try {
			mPackageInfo = mPackageManager.getPackageInfo(y.app().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage(),e);
		}
	}

	public static String getAppName() {
		return mPackageInfo.applicationInfo.loadLabel(mPackageManager).toString();
	}

	public static String getAppVersionName() {
		return mPackageInfo.versionName;
	}

	public static String getAppVersionNo() {
		return String.valueOf(mPackageInfo.versionCode);
	}
	
	
	public static void memoryInfo(){
		long vmTotalMemory = Runtime.getRuntime().totalMemory();
		long vmFreeMemory = Runtime.getRuntime().freeMemory();
		long vmmaxMemory = Runtime.getRuntime().maxMemory();
		// Memory classes are reported in megabytes, hence unit mode 2 below.
		int vmlimitMemory = mActivityManager.getMemoryClass();
		int vmlargeMemory = mActivityManager.getLargeMemoryClass();
		// Low memory means the heap can grow by under 20 MB more before reaching its maximum.
		if (vmmaxMemory - vmTotalMemory < 1024* 1024 *20)
			Log.d("虚拟机是否处于低内存运行:"+true);
		else
			Log.d("虚拟机是否处于低内存运行:"+false);
		Log.d("("+handle("虚拟机内存总量低于最大内存量", 1024* 1024 *20,0)+" 时就看成低内存运行)");
		Log.d(handle("虚拟机中的内存总量", vmTotalMemory,0));
		Log.d(handle("虚拟机中的空闲内存量", vmFreeMemory,0));
		Log.d(handle("虚拟机中的最大内存量", vmmaxMemory,0));
		Log.d(handle("虚拟机可控极限堆内存量",vmlimitMemory,2));
		Log.d(handle("虚拟机不可控极限堆内存量",vmlargeMemory,2));
	}
	
	/**
	 * Mode 0 splits a byte count: 1536 gives "0M 1K 512B" and 20971520 gives "20M 0K 0B". Mode 1
	 * prints the value divided by 1024 as megabytes with the bytes left over, and mode 2 prints the
	 * value as megabytes. Any other mode returns only the label and colon.
	 */
	private static String handle(String label ,long size,int mode){
		String message=label+":";
		if (mode==0) {
			message+=size/1024/1024+"M "+size/1024%1024+"K "+size%1024+"B";
		}else if (mode==1) {
			message+=size/1024+"M 0K "+size%1024+"B";
		}else if (mode==2) {
			message+=size+"M 0K 0B";
		}
		return message;
	}
	
}
