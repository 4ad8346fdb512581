/*
 * Combines an uncaught-exception handler with setup and status methods, so one object receives
 * uncaught throwables from threads and is configured through its three init overloads.
 */
package org.pridetra;

import android.content.Context;

import org.pridetra.common.Callback;

public interface ExceptionManager extends Thread.UncaughtExceptionHandler{
	
		public void init(Context context);
		public void init(Context context, Class<?> targetActivity);
		public void init(Context context, Class<?> targetActivity,final Callback.HandlerCallback<Throwable> errorCallBack);
		public int  status();
		public void setStatus(int set);
		public int  getStatus();
		
	
}
