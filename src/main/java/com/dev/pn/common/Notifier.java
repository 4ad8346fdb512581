/*
 * Posts status-bar notifications built from a title and message, with on/off switches for the
 * notification itself, a toast, sound and vibration read from the default shared preferences.
 * notify() and the deprecated sendMsg() take the full set of push fields, while send() and the
 * deprecated sendNotification() take a ready-made Intent. Each send path checks the switches,
 * wraps the intent in a PendingIntent, builds a Notification and hands it to the
 * NotificationManager. All of them share the static Random for request codes and notification ids.
 */
package com.dev.pn.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dev.pn.activity.NotificationDetailsActivity;
import com.dev.yqx.R;

import java.util.Random;

public class Notifier {

	private static final String TAG = Notifier.class.getSimpleName();

	/**
	 * One seeded generator serves every instance; it supplies both PendingIntent request codes and
	 * notification ids, so separate posts rarely share an id.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private NotificationManager notificationManager;
	private SharedPreferences sharedPreferences;

	/**
	 * Holds the notification most recently built by send() or sendNotification(); each call
	 * overwrites it, and sendMsg() uses its own local instead.
	 */
	private Notification notification;

	private Context context;

	/**
	 * The notification service and preferences are looked up once here and reused by every send
	 * path.
	 */
	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Logs every incoming field, but only the title and message reach the posted notification.
	 */
	@SuppressWarnings("deprecation")
	public void notify(String notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri) {

		Log.d(TAG, "notify()...");

		Log.d(TAG, "notificationId=" + notificationId);
		Log.d(TAG, "notificationApiKey=" + notificationApiKey);
		Log.d(TAG, "notificationTitle=" + notificationTitle);
		Log.d(TAG, "notificationMessage=" + notificationMessage);
		Log.d(TAG, "notificationUri=" + notificationUri);
		// The intent carries no extras, so the details activity opened from this notification gets
		// no id, key or URI.
		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		sendNotification(intent, notificationTitle, notificationMessage);
	}

	/**
	 * Unlike sendNotification(), this posts nothing when notifications are off, and it leaves the
	 * defaults without DEFAULT_LIGHTS. notificationMessage must be non-null because its length is
	 * read for the ticker.
	 */
	public void send(Intent intent, String notificationTitle,
			String notificationMessage) {
		if (sharedPreferences != null && isNotificationEnabled()) {

			if (sharedPreferences != null && isNotificationToastEnabled()) {
				Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG)
						.show();
			}

			// A fresh random request code with FLAG_CANCEL_CURRENT gives each notification its own
			// PendingIntent rather than reusing an earlier one.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					random.nextInt(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// The ticker keeps the first five characters: "Hello world" becomes "Hello...", while
			// "Hi" is shown unchanged.
			notification = new Notification.Builder(context)
					.setAutoCancel(true)
					.setTicker(
							notificationMessage.length() > 5 ? notificationMessage
									.substring(0, 5) + "..."
									: notificationMessage)
					.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.notification)
					.setWhen(System.currentTimeMillis()).build();

			// The sound and vibrate switches are OR'd into the built notification's defaults, so
			// either, both or neither may be added.
			if (sharedPreferences != null && isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (sharedPreferences != null && isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// A random id makes each post a separate entry instead of replacing the previous one.
			notificationManager.notify(random.nextInt(), notification);
		} else {
			Log.w(TAG, "Notificaitons disabled.");

		}
	}

	/**
	 * Creates a notification and shows it in the Android notification bar.
	 */
	@Deprecated
	public void sendNotification(Intent intent, String notificationTitle,
			String notificationMessage) {

		// When notifications are off, only the toast is skipped: the else branch below still posts
		// a notification.
		if (sharedPreferences != null && isNotificationEnabled()) {

			if (sharedPreferences != null && isNotificationToastEnabled()) {
				Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG)
						.show();
			}

			// FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent; with a random
			// request code a match is unlikely.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(context)
					.setAutoCancel(true)
					.setTicker(
							notificationMessage.length() > 5 ? notificationMessage
									.substring(0, 5) + "..."
									: notificationMessage)
					.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.notification)
					.setWhen(System.currentTimeMillis()).getNotification();

			// Assigning, not OR-ing, resets the defaults to lights only before sound and vibrate
			// are added.
			notification.defaults = Notification.DEFAULT_LIGHTS;

			if (sharedPreferences != null && isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (sharedPreferences != null && isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notificationManager.notify(random.nextInt(), notification);
		} else {
			// After the warning, this branch builds and posts the same notification as the enabled
			// branch, just without a toast.
			Log.w(TAG, "Notificaitons disabled.");
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(context)
					.setAutoCancel(true)
					.setTicker(
							notificationMessage.length() > 5 ? notificationMessage
									.substring(0, 5) + "..."
									: notificationMessage)
					.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.notification)
					.setWhen(System.currentTimeMillis()).getNotification();

			notification.defaults = Notification.DEFAULT_LIGHTS;

			if (sharedPreferences != null && isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (sharedPreferences != null && isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notificationManager.notify(random.nextInt(), notification);
		}
	}

	/**
	 * Builds the notification through the pre-builder fields and setLatestEventInfo, and passes
	 * all five push fields to the details activity as extras.
	 */
	@Deprecated
	public void sendMsg(String notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri) {

		Log.d(TAG, "notify()...");

		Log.d(TAG, "notificationId=" + notificationId);
		Log.d(TAG, "notificationApiKey=" + notificationApiKey);
		Log.d(TAG, "notificationTitle=" + notificationTitle);
		Log.d(TAG, "notificationMessage=" + notificationMessage);
		Log.d(TAG, "notificationUri=" + notificationUri);

		if (isNotificationEnabled()) {
			if (isNotificationToastEnabled()) {
				Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG)
						.show();
			}

			@SuppressWarnings("deprecation")
			Notification notification = new Notification();
			// The icon is a resource id stored under NOTIFICATION_ICON, and it falls back to 0
			// when nothing was saved.
			notification.icon = getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = notificationMessage;

			Intent intent = new Intent(context,
					NotificationDetailsActivity.class);

			// These keys are the names under which the details activity can read back each push
			// field.
			intent.putExtra("NOTIFICATION_ID", notificationId);
			intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
			intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
			intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
			intent.putExtra("NOTIFICATION_URI", notificationUri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The PendingIntent gets a random request code and the notification a separate random
			// id.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationTitle,
					notificationMessage, contentIntent);

			notificationManager.notify(random.nextInt(), notification);
		} else {
			Log.w(TAG, "Notificaitons disabled.");
		}
	}

	private int getNotificationIcon() {
		return sharedPreferences.getInt("NOTIFICATION_ICON", 0);
	}

	/**
	 * Notifications, sound and vibration default to on when no preference is stored.
	 */
	private boolean isNotificationEnabled() {
		return sharedPreferences.getBoolean("SETTINGS_NOTIFICATION_ENABLED",
				true);
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPreferences.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPreferences.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

	private boolean isNotificationToastEnabled() {
		// The toast is the only switch that defaults to off.
		return sharedPreferences.getBoolean("SETTINGS_TOAST_ENABLED", false);
	}
}
