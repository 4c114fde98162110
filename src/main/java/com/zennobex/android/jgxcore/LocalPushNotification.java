/*
 * Turns the engine's notification requests into RTC_WAKEUP alarms, one per type, each a broadcast
 * to AlarmReceiver carrying the title, the text, the activity class and the package. The set of
 * scheduled types is kept in shared preferences, where cancelAllLocal reads it.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/*
 * Schedules the engine's local notifications as alarms that AlarmReceiver turns into notifications.
 * The types scheduled are kept in the preferences, so that cancelAllLocal also finds those of an
 * earlier run.
 */
public class LocalPushNotification
{
	private static final String PREFS_NAME = "local_push";
	private static final String PREF_TYPES = "types";
	
	private Activity mActivity = null;
	private AlarmManager mAlarmManager = null;
	
	public LocalPushNotification(Activity activity)
	{
		mActivity = activity;
		mAlarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void scheduleLocal(int year, int month, int day, int hour, int minute, int second, String title, String content, String type, String extra)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// month is 1-based here and 0-based in Calendar, so month 1 is January. clear() first
		// zeroes the milliseconds, and the time is taken in the default time zone.
		calendar.set(year, month - 1, day, hour, minute, second);
		schedule(calendar.getTimeInMillis(), title, content, type, extra);
	}
	
	public void scheduleLocal(int h, String title, String content, String type, String extra)
	{
		// INTERVAL_HOUR is a long, so the product doesn't overflow int; h = 2 fires 7,200,000 ms
		// from now.
		schedule(System.currentTimeMillis() + h * AlarmManager.INTERVAL_HOUR, title, content, type, extra);
	}
	
	public void cancelLocal(String type)
	{
		Set<String> types = getTypes();
		types.remove(type);
		saveTypes(types);
		cancel(type);
	}
	
	public void cancelAllLocal()
	{
		for (String type : getTypes()) {
			cancel(type);
		}
		saveTypes(new HashSet<String>());
	}
	
	/*
	 Local operations
	 */
	
	private void schedule(long time, String title, String content, String type, String extra)
	{
		Intent intent = getAlarmIntent(type);
		intent.putExtra("message", title);
		intent.putExtra("desc", content);
		intent.putExtra("entry", mActivity.getClass().getName());
		intent.putExtra("package", mActivity.getPackageName());
		// Intents of one type have equal data and request code 0, so scheduling a type again
		// replaces its earlier alarm, and FLAG_UPDATE_CURRENT updates the extras.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Set<String> types = getTypes();
		types.add(type);
		saveTypes(types);
	}
	
	private void cancel(String type)
	{
		// FLAG_NO_CREATE returns null when no matching pending intent exists, so an unknown type
		// is a no-op.
		PendingIntent pending = PendingIntent.getBroadcast(mActivity, 0, getAlarmIntent(type), PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			mAlarmManager.cancel(pending);
			pending.cancel();
		}
	}
	
	// the alarm of a type is told apart by its data
	private Intent getAlarmIntent(String type)
	{
		return new Intent(mActivity, AlarmReceiver.class).setData(Uri.fromParts("localpush", type, null));
	}
	
	private Set<String> getTypes()
	{
		SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Copied because the set returned by getStringSet must not be modified in place.
		return new HashSet<String>(prefs.getStringSet(PREF_TYPES, new HashSet<String>()));
	}
	
	private void saveTypes(Set<String> types)
	{
		mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putStringSet(PREF_TYPES, types).commit();
	}
}
