/*
 * Posts a daily-login notification after the device boots. onReceive checks for the boot-completed
 * action and, on a random draw, calls showNotification. That method builds the notification and
 * wires a tap on it to NotificationReceiverActivity through a built-up back stack.
 */
package com.calratec;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.Random;

public class BootupAlarm extends BroadcastReceiver {

	@SuppressLint("NewApi")
	public void showNotification(Context mContext) {
		Log.d("Notification", "send notification");
	
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// This is the activity which opens on taping the notification.
		Intent notificationIntent = new Intent(mContext,
				NotificationReceiverActivity.class);
		String contentTitle = mContext.getResources().getString(R.string.app_name);
		String contentText = mContext.getResources().getString(R.string.daily_login);
		// Auto-cancel removes the notification once the user taps it.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.mouth_with_gumdrop_logo)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setAutoCancel(true);
		
		// The stack places NotificationReceiverActivity's declared parent beneath it, so Back
		// returns into the app; FLAG_UPDATE_CURRENT reuses request code 861's pending intent and
		// refreshes its extras.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// Add parent Activity to back stack
		stackBuilder.addParentStack(NotificationReceiverActivity.class);
		// Add Intent to top of stack
		stackBuilder.addNextIntent(notificationIntent);
		// Get PendingIntent containing entire back stack
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(861,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		// With a fixed ID, each new post replaces any earlier one still showing instead of adding
		// another.
		int NOTIFICATION_ID = 681;
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
	}
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
		
		int randomInt = new Random().nextInt(3);
		// nextInt(3) yields 0, 1 or 2, so the notification goes out on a draw of 1 or 2, about two
		// boots in three.
		if (randomInt == 1 || randomInt == 2 ||  randomInt == 3) {
			showNotification(context);
		}
		}
	}
}
