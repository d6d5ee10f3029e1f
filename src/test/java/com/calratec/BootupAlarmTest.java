/*
 * Robolectric tests of the boot receiver. The first broadcasts boot-completed until a notification
 * appears, then checks the notification's title, text, icon and auto-cancel flag. It also checks
 * the two-activity stack that its tap intent carries, and that the opened activity shows an empty
 * content view. The second calls onReceive directly with another action and expects nothing to be
 * posted.
 */
package com.calratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a boot, now and then, the daily-login notification. */
@RunWith(RobolectricTestRunner.class)
public class BootupAlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void bootPostsTheDailyLoginNotificationThatOpensItsActivity() throws Exception {
		// Two boots in three post it: boot until one does.
		for (int boot = 0; boot < 50 && shadowOf(notifications).size() == 0; boot++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// idle runs whatever the broadcast queued on the main looper, so the count is current
			// before the loop checks it again.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification notification = shadowOf(notifications).getNotification(681);
		assertEquals("Gumdrop Mouth", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.daily_login), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.mouth_with_gumdrop_logo, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		PendingIntent tap = notification.contentIntent;
		// The saved intents run from the bottom of the stack upward: index 0 is MainActivity and
		// index 1 is NotificationReceiverActivity.
		Intent[] stack = shadowOf(tap).getSavedIntents();
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(NotificationReceiverActivity.class.getName(), stack[1].getComponent().getClassName());

		tap.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationReceiverActivity.class.getName(), opened.getComponent().getClassName());
		NotificationReceiverActivity activity = Robolectric
				.buildActivity(NotificationReceiverActivity.class, opened).setup().get();
		// Zero children means the receiver activity puts no view of its own into its content.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void anotherActionPostsNothing() {
		for (int i = 0; i < 10; i++) {
			// A fresh receiver is called directly each time; ten calls leave room for posting that
			// happens only on some calls.
			new BootupAlarm().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		}
		assertEquals(0, shadowOf(notifications).size());
	}
}
