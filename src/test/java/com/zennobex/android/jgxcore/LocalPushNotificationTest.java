/*
 * Schedules local notifications through JNIApp, checks them in Robolectric's alarm manager, then
 * hands their saved intents to AlarmReceiver. Alarms are keyed by the string after the content, so
 * scheduling an existing key replaces its alarm and cancelLocal removes only that key's alarm. The
 * intent carries the title as "message" and the content as "desc", along with the entry activity
 * and the package the receiver uses.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvetro.kingofficial.R;
import com.zennobex.android.IG2Platform.JSMainActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationTest {
	private List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void alarmsAreSetReplacedAndCancelled() throws Exception {
		JSMainActivity activity = Engine.launch().get();
		JNIApp app = activity.mMainApp;
		app.scheduleLocalByDate(2030, 1, 2, 3, 4, 5, "Old", "old", "daily", "");
		app.scheduleLocalByDate(2030, 1, 2, 3, 4, 5, "Title", "Content", "daily", "");
		app.scheduleLocalByInterval(2, "Back", "Come back", "weekly", "");
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(activity);
		// Three calls leave two alarms, because the second "daily" replaced the first.
		assertEquals(2, alarms.size());

		Calendar date = Calendar.getInstance();
		// clear() zeroes the milliseconds so the trigger time can match exactly. Month 1 maps to
		// JANUARY, so months are 1-based.
		date.clear();
		date.set(2030, Calendar.JANUARY, 2, 3, 4, 5);
		// The test does not rely on the order of the alarms: the daily one is picked by its
		// trigger time.
		ShadowAlarmManager.ScheduledAlarm daily = alarms.get(0).getTriggerAtMs() == date.getTimeInMillis() ? alarms.get(0) : alarms.get(1);
		ShadowAlarmManager.ScheduledAlarm weekly = daily == alarms.get(0) ? alarms.get(1) : alarms.get(0);
		assertEquals(date.getTimeInMillis(), daily.getTriggerAtMs());
		// An interval of 2 triggers 2 × 3600000 ms after now, so intervals count in hours. Exact
		// equality needs Robolectric's clock not to move in between.
		assertEquals(ShadowSystem.currentTimeMillis() + 2 * 3600000L, weekly.getTriggerAtMs());
		Intent intent = intentOf(daily);
		assertEquals("Title", intent.getStringExtra("message"));
		assertEquals("Content", intent.getStringExtra("desc"));
		assertEquals(JSMainActivity.class.getName(), intent.getStringExtra("entry"));
		assertEquals("com.zennobex.android.IG2Platform", intent.getStringExtra("package"));
		assertEquals("Come back", intentOf(weekly).getStringExtra("desc"));

		// Cancelling "daily" leaves only the weekly alarm, titled "Back".
		app.cancelLocal("daily");
		assertEquals(1, alarms(activity).size());
		assertEquals("Back", intentOf(alarms(activity).get(0)).getStringExtra("message"));

		// a later run cancels what an earlier run scheduled
		Engine.launch().get().mMainApp.cancelAllLocal();
		assertTrue(alarms(activity).isEmpty());
	}

	@Test
	public void receiverNotifiesOnlyWhileTheAppIsNotRunning() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JSMainActivity activity = controller.get();
		activity.mMainApp.scheduleLocalByInterval(1, "Title", "Content", "daily", "");
		Intent intent = intentOf(alarms(activity).get(0));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// While the window has focus the app counts as running, so the receiver posts nothing.
		controller.windowFocusChanged(true);
		new AlarmReceiver().onReceive(activity, intent);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		controller.windowFocusChanged(false);
		for (String required : new String[] {"message", "entry"}) {
			// Copying the intent means removing an extra leaves the original whole. Intents
			// lacking "message" or "entry" are dropped without a notification.
			Intent lacking = new Intent(intent);
			lacking.removeExtra(required);
			new AlarmReceiver().onReceive(activity, lacking);
		}
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		new AlarmReceiver().onReceive(activity, intent);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Title", shadowOf(notifications.get(0)).getContentTitle());
		assertEquals("Content", shadowOf(notifications.get(0)).getContentText());

		// without the package extra the notification still gets the app's icon
		Intent unpackaged = new Intent(intent);
		unpackaged.removeExtra("package");
		new AlarmReceiver().onReceive(activity, unpackaged);
		// The loop covers both notifications, including the one built from the intent without
		// "package".
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			assertEquals(R.drawable.icon, notification.icon);
		}
	}
}
