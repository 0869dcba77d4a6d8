/*
 * onReceive dispatches on the action. A registration id goes to SessionManager. A non-empty
 * message first raises a counter kept in private shared preferences, then posts or replaces a
 * single notification that carries that counter. The preference key and the notification id are
 * shared with resetBadgeCount, which other code calls to zero the counter and remove the
 * notification together.
 */
package com.pribedor.placeapp.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.controls.SessionManager;

import net.sollatra.mobileintra.R;

/**
 * Push receiver. A message (com.google.android.c2dm.intent.RECEIVE, its text in the "message"
 * extra) raises the badge count and shows one notification with the text and the count of unread
 * messages; tapping it opens the app. A registration (com.google.android.c2dm.intent.REGISTRATION)
 * stores its "registration_id" as the device id that alerts are asked for with. Opening the
 * dashboard resets the count and removes the notification.
 */
public class IntentReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * Preference file that holds only the badge count; MODE_PRIVATE keeps it to this app.
	 */
	private static final String PREF_NAME = "_placeapp_pro_push";
	private static final String KEY_BADGE_COUNT = "_badge_count";
	private static final String CHANNEL_ID = "push";
	/**
	 * One fixed id, so each new message replaces the previous notification instead of stacking,
	 * and resetBadgeCount can cancel it by the same id.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// A registration broadcast without an id leaves the stored device id as it was.
			if (registrationId != null) {
				new SessionManager(context).setDeviceID(registrationId);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			String message = intent.getStringExtra("message");
			// Null or empty messages are dropped without touching the count.
			if (message != null && message.length() > 0) {
				// The count is raised and stored before the notification is built, so the shown
				// number already includes this message: with 2 stored, this shows 3.
				showNotification(context, message, increaseBadgeCount(context));
			}
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static int getBadgeCount(Context context) {
		return getPreferences(context).getInt(KEY_BADGE_COUNT, 0);
	}

	private static int increaseBadgeCount(Context context) {
		int count = getBadgeCount(context) + 1;
		// commit() writes synchronously, so the next broadcast reads the new value rather than a
		// stale one.
		getPreferences(context).edit().putInt(KEY_BADGE_COUNT, count).commit();
		return count;
	}

	public static void resetBadgeCount(Context context) {
		// Zeroes the count before cancelling, so the next message starts again at 1.
		getPreferences(context).edit().putInt(KEY_BADGE_COUNT, 0).commit();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}

	private void showNotification(Context context, String message, int count) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		// Notification channels exist only from Android O on. Creating a channel whose id already
		// exists does not reset it, so repeating this for every message is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		}

		// Opened as the launcher does, so a running app comes to the front
		Intent open = new Intent(context, SplashActivity.class);
		open.setAction(Intent.ACTION_MAIN);
		open.addCategory(Intent.CATEGORY_LAUNCHER);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every message.
		// FLAG_IMMUTABLE exists from M on, and Android 12 and later require a mutability flag.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, flags);

		// setNumber carries the badge count. Auto-cancel removes the notification on tap but
		// leaves the stored count as it is.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setNumber(count)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
