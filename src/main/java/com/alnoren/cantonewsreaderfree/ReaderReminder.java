/*
 * Stops the reading reminder by rebuilding the broadcast PendingIntent for AlarmIntent, cancelling
 * it, and removing its alarm from AlarmManager.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ReaderReminder {
	
	
	public void turnOffAlarm(Context ctx) {
		 AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
    			
		 // must match the PendingIntent used when the reminder alarm was scheduled
		 Intent intent = new Intent(ctx, AlarmIntent.class);
		 PendingIntent p = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 p.cancel();
		 alarmManager.cancel(p);
	}
}
