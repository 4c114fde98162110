/*
 * Turns an alarm broadcast into a status-bar notification, but only while the app is not running.
 * The intent extras give the title, the description, the activity class to open and the package
 * used for resource lookups. The static mAppRunning flag suppresses the notification while it is
 * set. From Honeycomb on, Notification.Builder builds the notice; on older platforms a RemoteViews
 * layout found by name is filled in, and any failure there drops the notice.
 */
package com.zennobex.android.jgxcore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

public class AlarmReceiver extends BroadcastReceiver {

    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {
    	if ( ! mAppRunning ) {
    		Bundle bundle = intent.getExtras();
    		String message = bundle.getString("message");
    		String desc = bundle.getString("desc");
    		String entry = bundle.getString("entry");
    		String resPkg = bundle.getString("package");
    		// Only message and entry are required; if either is null, nothing is posted.
    		if ( message == null || entry == null)
    			return;
    		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		Intent intentMain = new Intent().setClassName(context, entry);
    		// Tapping the notification starts the activity class named by entry, within this app's
    		// context.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentMain, 0);
    		int icon = 0;
    		try {
    			// If the lookup fails or finds nothing, the app's own icon is used.
    			icon = context.getResources().getIdentifier("icon",  "drawable", resPkg);
    		} catch ( Exception e ) {
    			e.printStackTrace();
    		}
    		if ( icon == 0 )
    			icon = context.getApplicationInfo().icon;
    		Notification notification = null;
    		boolean bRichNotificationAvail = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    		if ( bRichNotificationAvail ) {
    			notification = new Notification.Builder(context)
    				.setContentTitle(message)
    				.setContentText(desc)
    				.setSmallIcon(icon)
    				.setContentIntent(contentIntent)
    				.getNotification();
    		} else {
    			notification = new Notification();
    			notification.icon = icon;
    			notification.contentIntent = contentIntent;
    			try {
    				// These layout and view names match the ones NotificationBinding binds. If any
    				// of these calls throws, the catch sets notification to null, so nothing is
    				// posted.
    				RemoteViews contentView = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier("notification",  "layout", resPkg));
    				contentView.setImageViewResource(context.getResources().getIdentifier("notification_app_icon",  "id", resPkg), icon);
    				contentView.setTextViewText(context.getResources().getIdentifier("notification_message",  "id", resPkg), message);
    				contentView.setTextViewText(context.getResources().getIdentifier("notification_description",  "id", resPkg), desc);
    				notification.contentView = contentView;
    			} catch ( Exception e ) {
    				notification = null;
    			}
    		}
    		if ( notification != null ) {
    			// The id is the current time truncated to int, so alarms that fire in different
    			// milliseconds get separate notifications rather than replacing one another.
    			notificationManager.notify((int)System.currentTimeMillis(), notification);
    		}
    	}
    }
    
    /**
     * Read on every broadcast; while it is true, onReceive does nothing.
     */
    public static boolean mAppRunning = false;
}
