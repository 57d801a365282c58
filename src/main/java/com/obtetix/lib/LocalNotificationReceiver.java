/*
 * Turns an alarm broadcast scheduled by PlatformFunc into a status-bar notification that opens the
 * football activity. It reads the "userMsgType" and "alertBody" extras, shows alertBody under the
 * app name, and uses userMsgType as the notification tag.
 */
package com.obtetix.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.obtetix.pocketfootball.football;
import com.obtetix.pocketfootball_bd.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
 
		String userMsgType = intent.getStringExtra("userMsgType");
		String alertBody  = intent.getStringExtra("alertBody");

		Intent i = new Intent(context, football.class);
		// Brings an existing football activity to the front instead of starting another instance
		// on top.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle( context.getString(R.string.app_name) );
		builder.setContentText( alertBody );
		builder.setSmallIcon(R.drawable.icon);
		builder.setLargeIcon(largeIcon);
		builder.setTicker( alertBody );
		// Auto cancel removes the notification once it is tapped; DEFAULT_ALL uses the system's
		// default sound, vibration and lights.
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses tag userMsgType with id 0, so a new alert of the same type replaces the one shown,
		// while alerts of different types stay side by side.
		manager.notify(userMsgType, 0, builder.build());
	}
}
