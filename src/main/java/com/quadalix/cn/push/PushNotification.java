package com.quadalix.cn.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quadalix.crm.R;

/**
 * Shows a message as a system notification while the app is in the background; a tap opens the
 * app.
 */
public class PushNotification {

	private static final String CHANNEL_ID = "crm_push";

	private NotificationManager mManager;

	public PushNotification(Context context) {
		this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * time is in seconds. A notice with the same notifyId replaces the earlier one; number is the
	 * count shown with it (0 shows none).
	 */
	public void infoNotify(Context context, String text, int time, int notifyId, int number) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			mManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(text);
		builder.setWhen(time * 1000L);
		builder.setAutoCancel(true);
		if (number > 0) {
			builder.setNumber(number);
		}

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent, flags));
		}

		mManager.notify(notifyId, builder.build());
	}
}
