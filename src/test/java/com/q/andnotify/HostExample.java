/*
 * Acts as a host app in one test: it builds MainActivity, sets the bridge context, shows a toast,
 * and schedules a notification from system properties with defaults. It then fires each scheduled
 * alarm at its real trigger time. After each firing it prints the posted title, text and target
 * activity, and whether an alarm is still scheduled. The loop stops once no alarm is left.
 */
package com.q.andnotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The host app's part, run in Robolectric: README's Start tells how. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bridge bridge = Bridge.instance();
		// When a package property is given, the notification opens that package through
		// setRebootContext instead of this app.
		String pkg = System.getProperty("package");
		if (pkg == null) {
			bridge.setContext(activity);
		} else {
			bridge.setRebootContext(activity, pkg);
		}
		bridge.showMessage(System.getProperty("message", "Hi"));
		bridge.Notify(System.getProperty("title", "Dinner"), System.getProperty("content", "Table at eight"),
				Integer.getInteger("time", 1), Long.getLong("interval", 1000), Integer.getInteger("repeat", 2));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int firing = 1; alarms.peekNextScheduledAlarm() != null; firing++) {
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			// The test waits in wall-clock time until each trigger. Math.max keeps the sleep at
			// zero when the trigger has already passed.
			Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()));
			alarms.fireAlarm(alarm);
			// Posting happens on the main looper, so idle it before reading notification 0.
			shadowOf(Looper.getMainLooper()).idle();
			Notification posted = shadowOf(notifications).getNotification(0);
			System.out.println("firing " + firing + ": " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens "
					+ shadowOf(posted.contentIntent).getSavedIntent().getComponent().flattenToShortString()
					+ (alarms.peekNextScheduledAlarm() == null ? ", alarm cancelled" : ", alarm stands"));
		}
	}
}
