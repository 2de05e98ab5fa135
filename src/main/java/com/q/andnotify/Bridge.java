/*
 * Schedules a repeating broadcast to ShowNotification through AlarmManager and keeps the
 * notification parameters in a private preferences file that the receiver also updates. A context
 * must be set with setContext or setRebootContext before showMessage or Notify, since both use it.
 * Every constructor call overwrites the static instance, and instance() creates one only when none
 * exists.
 */
package com.q.andnotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class Bridge {

	private Context context;
	private PendingIntent pendingIntent;
	/**
	 * Package whose launch intent the notification opens; setRebootContext lets a caller give it
	 * directly instead of taking it from the context.
	 */
	private String packName = "";
	public static Bridge instance = null;

	public Bridge() {
		instance = this;
	}

	public static Bridge instance() {
		if (instance == null) {
			instance = new Bridge();
		}
		return instance;
	}

	public void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void setContext(Context ctx) {
		context = ctx;
		packName = ctx.getPackageName();
	}

	public void setRebootContext(Context ctx, String pkg) {
		context = ctx;
		packName = pkg;
	}

	// title and content show in notification bar
	// time = time to wait for the notification
	// interval = time for each repeat
	// repeat = number of time to repeat
	public void Notify(String title, String content, int time, long interval,
			int repeat) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, time);

		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.q.andnotify.prefs", Context.MODE_PRIVATE);

		Log.d("testpref", "testpref " + sharedPref.getInt("repeat", -1));

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("package", packName);
		editor.putString("title", title);
		editor.putString("content", content);
		editor.putInt("time", time);
		editor.putLong("interval", interval);
		editor.putInt("repeat", repeat);
		editor.commit();

		Intent myIntent = new Intent(context, ShowNotification.class);
		myIntent.putExtra("package", packName);
		myIntent.putExtra("title", title);
		myIntent.putExtra("content", content);
		// End time after which the receiver cancels the alarm; time counts seconds and interval
		// milliseconds, so with time 10, interval 60000 and repeat 3 it is the first firing plus
		// 180000 ms.
		myIntent.putExtra("count", calendar.getTimeInMillis() + repeat
				* interval);
		myIntent.putExtra("repeat", repeat);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call replaces
		// the earlier alarm and its extras.
		pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), interval, pendingIntent);
	}

}
