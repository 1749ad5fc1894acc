/*
 * Runs when its broadcast arrives and compares the reading time logged today with the daily
 * reading target, both read from the shared Database instance. Only when the reader is still short
 * of the target does showNotification re-read both values, vibrate briefly and post a notification
 * giving the minutes left. Tapping the notification opens NewsList.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.alnoren.cantonews.data.Database;

public class AlarmIntent extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getName(), " intent "+intent);
		
		
		long millisReadToday = Database.Instance(context).getMillisReadToday();
		long millisTarget = Database.Instance(context).getReadingTarget(context);
		// The comparison is strict, so a reader exactly on or past the target gets no
		// notification.
		if(millisTarget>millisReadToday)
			showNotification(context);
	}
	
	
	private static void showNotification(Context context){

		// Any exception raised while reading the database or using the system services is printed
		// and dropped, so the receiver itself never throws.
		try {
		
		long millisReadToday = Database.Instance(context).getMillisReadToday();
		long millisTarget = Database.Instance(context).getReadingTarget(context);
		long diff = millisTarget - millisReadToday;
		// Integer division truncates to whole minutes: 1,800,000 ms target minus 1,050,000 ms read
		// gives 750,000 ms, then 750 s, then 12 min.
		diff = diff / 1000 / 60;
		
		Notification notification = new Notification(R.drawable.ic_launcher, "Still "+diff+"min left to read", System.currentTimeMillis());  
		// The notification is removed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, NewsList.class);  
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Vibrate for 500 milliseconds
		v.vibrate(500);  
		  
		notification.setLatestEventInfo(context, "Read more!", "Still "+diff + "min left to read", pendingIntent);  

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		  
		// The fixed id 0 makes each alarm replace the previous notification instead of adding
		// another.
		manager.notify(0, notification);  } catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
