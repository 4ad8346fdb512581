package org.pridetra.ex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.pridetra.ExceptionManager;
import org.pridetra.common.Callback;

/**
 * Catches the exceptions that no thread handles. It records that the app ended by one, so that the
 * next start can tell (status), then hands the exception to the callback, or starts the target
 * screen again when there is no callback.
 */
public final class ExceptionManagerImpl implements ExceptionManager {

	private static final String PREFS = "pridetra_ex";
	private static final String KEY_STATUS = "status";

	private Context context;
	private Class<?> targetActivity;
	private Callback.HandlerCallback<Throwable> errorCallBack;
	private int status;

	@Override
	public void init(Context context) {
		init(context, null, null);
	}

	@Override
	public void init(Context context, Class<?> targetActivity) {
		init(context, targetActivity, null);
	}

	@Override
	public void init(Context context, Class<?> targetActivity, Callback.HandlerCallback<Throwable> errorCallBack) {
		this.context = context.getApplicationContext();
		this.targetActivity = targetActivity;
		this.errorCallBack = errorCallBack;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 1 when the previous run ended by an uncaught exception, else 0; reading it clears it. */
	@Override
	public int status() {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int last = sp.getInt(KEY_STATUS, 0);
		sp.edit().remove(KEY_STATUS).commit();
		return last;
	}

	/** 0, the default, lets the crash callback restart the app. */
	@Override
	public void setStatus(int set) {
		status = set;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATUS, 1).commit();
		if (errorCallBack != null) {
			errorCallBack.onHandle(ex);
		} else if (targetActivity != null) {
			Intent intent = new Intent(context, targetActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
