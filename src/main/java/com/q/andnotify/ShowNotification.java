/*
 * Receives the alarm broadcast, posts a notification with the title and content from the intent
 * extras that opens the launch intent of the given package, and lowers the stored repeat counter.
 * Once the end time in the count extra has passed, it cancels the repeating alarm by rebuilding a
 * PendingIntent that matches the one Bridge scheduled.
 */
package com.q.andnotify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.heyzap.R;

public class ShowNotification extends BroadcastReceiver {

	/**
	 * Always 0, so each firing replaces the previous notification instead of adding another.
	 */
	private int mId = 0;

	@Override
	public void onReceive(Context con, Intent intent) {
		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				con)
				.setSmallIcon(R.drawable.ail__default_image_placeholder)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setSound(sound)
				.setOngoing(false)
				.setContentIntent(
						PendingIntent
								.getActivity(
										con,
										0,
										con.getPackageManager()
												.getLaunchIntentForPackage(
														intent.getStringExtra("package")),
										PendingIntent.FLAG_CANCEL_CURRENT))
				.setAutoCancel(true);

		long lastFiring = intent.getLongExtra("count", 0);
		Log.d("count", "" + lastFiring);
		SharedPreferences sharedPref = con.getSharedPreferences(
				"com.q.andnotify.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Falls back to the repeat extra, then -1, when nothing is stored; a stored 3 becomes 2.
		editor.putInt("repeat",
				sharedPref.getInt("repeat", intent.getIntExtra("repeat", -1)) - 1);
		editor.commit();

		if (lastFiring <= System.currentTimeMillis()) {
			Log.d("count2", "ok");
			AlarmManager alarmManager = (AlarmManager) con
					.getSystemService(Context.ALARM_SERVICE);
			// Same request code 0 and matching intent as in Bridge, so cancel removes that alarm;
			// the firing that reaches the end time is still shown below.
			PendingIntent pi = PendingIntent.getBroadcast(con, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pi);

		}

		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(mId, mBuilder.build());
	}

}
