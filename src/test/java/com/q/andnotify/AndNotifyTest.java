/*
 * Robolectric tests that drive the Bridge singleton through setContext or setRebootContext and
 * then Notify. They check four things: the saved preferences, the single RTC_WAKEUP repeating
 * alarm, the notification posted when that alarm fires, and the repeat count that falls until the
 * alarm is cancelled. notifyDinner schedules a notification, and fire triggers the next scheduled
 * alarm. posted then runs pending main-looper work and reads the notification with id 0.
 */
package com.q.andnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndNotifyTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test reads its own alarm shadow.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private SharedPreferences prefs() {
		// The file name must match the one Bridge writes to, because
		// notifySavesAndSetsOneRepeatingAlarm compares every stored key.
		return app.getSharedPreferences("com.q.andnotify.prefs", Context.MODE_PRIVATE);
	}

	private void notifyDinner(int time, int repeat) {
		Bridge.instance().setContext(app);
		Bridge.instance().Notify("Dinner", "Table", time, 60000, repeat);
	}

	private Notification posted() {
		// Idling the looper lets the broadcast that fire delivers post its notification before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private Notification fire() {
		// This needs an alarm to be scheduled, so call it only after a Notify.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		return posted();
	}

	@Test
	public void mainActivityShowsActivityMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(activity).getContentView() instanceof FrameLayout);
	}

	@Test
	public void showMessageShowsToast() {
		Bridge.instance().setContext(app);
		Bridge.instance().showMessage("Hi");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notifySavesAndSetsOneRepeatingAlarm() {
		long before = System.currentTimeMillis();
		notifyDinner(10, 3);
		// The map must match exactly: time is stored as an int, interval as a long, and there are
		// no extra keys.
		assertEquals(Map.of("package", "com.q.andnotify", "title", "Dinner", "content", "Table", "time", 10,
				"interval", 60000L, "repeat", 3), prefs().getAll());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
		// A time of 10 gives a trigger about 10000 ms after the call, within a tolerance of 1000
		// ms.
		assertEquals(before + 10000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		// A second Notify replaces the alarm rather than adding one, and the alarm now carries the
		// new title.
		Bridge.instance().Notify("Lunch", "Table", 10, 60000, 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("Lunch", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void firingPostsNotification() {
		notifyDinner(10, 3);
		Notification posted = fire();
		assertEquals("Dinner", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Table", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(new ComponentName(app, MainActivity.class),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent());
		fire();
		// Two firings take repeat from 3 to 1, so each firing lowers the stored count by one.
		assertEquals(1, prefs().getInt("repeat", 0));
	}

	@Test
	public void rebootContextPackageIsSavedAndOpened() throws Exception {
		ComponentName other = new ComponentName("com.other", "com.other.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity lets the package manager resolve a launch intent for the
		// other package.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		Bridge.instance().setRebootContext(app, "com.other");
		Bridge.instance().Notify("Dinner", "Table", 10, 60000, 3);
		assertEquals("com.other", prefs().getString("package", null));
		assertEquals(other, shadowOf(fire().contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void alarmCancelledOnceLastFiringPassed() {
		notifyDinner(10, 3);
		fire();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// a broadcast without count
		app.sendBroadcast(new Intent(app, ShowNotification.class).putExtra("package", "com.q.andnotify")
				.putExtra("title", "Now"));
		// Even without a count, the broadcast posts its title and cancels the standing alarm.
		assertEquals("Now", posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(0, alarms.getScheduledAlarms().size());
		// With a repeat of 0, the first firing cancels the alarm.
		notifyDinner(0, 0);
		fire();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
