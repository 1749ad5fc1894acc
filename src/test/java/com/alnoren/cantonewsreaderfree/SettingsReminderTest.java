/*
 * Checks the three ways settings and the study reminder are reached and driven. Settings open from
 * the features dialog's button and from the list's menu. In the settings screen, checking the
 * reminder schedules a repeating alarm to AlarmIntent at the chosen frequency, and unchecking
 * cancels it. AlarmIntent itself notifies and vibrates only while today's reading time is below
 * the target.
 */
package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.alnoren.cantonews.data.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class SettingsReminderTest extends AppTestBase {

	/**
	 * Reduces a started or saved intent to the class name of the activity or receiver it opens.
	 */
	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void settingsOpenFromTheListMenuAndTheFeaturesDialog() {
		NewsList list = launch();
		ShadowDialog.getShownDialogs().get(0).findViewById(R.id.goToSettingsButton).performClick();
		assertEquals(ReaderPreferenceActivity.class.getName(), opened(shadowOf(list).getNextStartedActivity()));

		shadowOf(list).clickMenuItem(R.id.action_settings);
		assertEquals(ReaderPreferenceActivity.class.getName(), opened(shadowOf(list).getNextStartedActivity()));
	}

	@Test
	public void aChangeSchedulesTheReminderAndTurningItOffCancelsIt() {
		ReaderPreferenceActivity settings = Robolectric.buildActivity(ReaderPreferenceActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		CheckBoxPreference remind = (CheckBoxPreference) settings.findPreference("study_time_target_remind");
		ListPreference frequency = (ListPreference) settings.findPreference("remind_frequency");

		// With the reminder off, changing the frequency schedules nothing.
		frequency.setValue("3");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Checking the reminder schedules the alarm at the frequency already chosen: "3" gives 3 ×
		// 60 × 60 × 1000 = 10,800,000 ms.
		remind.setChecked(true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(3 * 60 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmIntent.class.getName(), opened(shadowOf(alarm.operation).getSavedIntent()));

		remind.setChecked(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void reminderNotifiesAndVibratesOnlyWhileBelowTheTarget() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Five minutes read; the ticker below expects 15 minutes left, so the target is 20
		// minutes.
		Database.Instance(context).setMillisReadToday(5 * 60 * 1000);

		new AlarmIntent().onReceive(context, new Intent(context, AlarmIntent.class));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Still 15min left to read", notification.tickerText);
		assertEquals(NewsList.class.getName(), opened(shadowOf(notification.contentIntent).getSavedIntent()));
		// The reminder also vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		notifications.cancelAll();
		// At the 20-minute target nothing is posted.
		Database.Instance(context).setMillisReadToday(20 * 60 * 1000);
		new AlarmIntent().onReceive(context, new Intent(context, AlarmIntent.class));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

}
