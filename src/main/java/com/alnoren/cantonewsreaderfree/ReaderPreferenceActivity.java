/*
 * Shows the preferences from R.xml.preference and keeps the reminder alarm in line with them.
 * Every preference change either cancels the alarm through ReaderReminder, when Database reports
 * reminders off, or schedules a repeating broadcast to AlarmIntent at the stored hour interval.
 * The listener is registered in onCreate and removed in onDestroy. It is held in a field because
 * SharedPreferences keeps its listeners only weakly.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.alnoren.cantonews.data.Database;

public class ReaderPreferenceActivity extends PreferenceActivity {

	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		this.listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Runs for a change to any key, not only the reminder settings.
				if (Database.Instance(ReaderPreferenceActivity.this).hasRemindAboutReading() == false) {
					new ReaderReminder().turnOffAlarm(ReaderPreferenceActivity.this);
					return;
				}
				
				long hours = Database.Instance(ReaderPreferenceActivity.this).getHowOftenToRemind(
						ReaderPreferenceActivity.this);
				
				AlarmManager alarmManager = (AlarmManager) ReaderPreferenceActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				
				Intent intent = new Intent(ReaderPreferenceActivity.this, AlarmIntent.class);
				
				// Request code 0 and the same AlarmIntent intent match what ReaderReminder
				// cancels. Setting a repeating alarm with the same PendingIntent replaces the
				// earlier schedule.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						ReaderPreferenceActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// The interval is in hours and the first alarm fires immediately. For example, 3
				// hours gives 10,800,000 ms.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), hours * AlarmManager.INTERVAL_HOUR, pendingIntent);
			}
		};
		this.prefs.registerOnSharedPreferenceChangeListener(this.listener);

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference);
	}
	
	@Override
    protected void onDestroy() {
   	 	prefs.unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }
	
}
