/*
 * Tests the first-run settings screen. Done saves the toggles as string and boolean preferences,
 * schedules the notification alarms and opens home. When the setup is done late in the evening,
 * each daily alarm falls within one interval ahead. A remembered setup sends a widget's launch
 * straight to home, keeping the place extra.
 */
package com.ralretra.weatherwidget;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.ToggleButton;

import com.ralretra.weatherwidget.activities.SettingActivity;
import com.ralretra.weatherwidget.database.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

    @Test
    public void doneSavesTheChoicesSchedulesTheAlarmsAndOpensHome() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) activity.findViewById(R.id.tg_temperature_setting)).performClick();
        ((ToggleButton) activity.findViewById(R.id.tg_notifi_settings)).performClick();
        ((ToggleButton) activity.findViewById(R.id.tg_notifi_second_settings)).performClick();
        activity.findViewById(R.id.tvDone).performClick();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", activity));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DISTANCE", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", activity));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", activity));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", activity));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Four alarms are expected: three daily ones and one repeating every half hour.
        assertEquals(4, alarms.size());
        int[] hours = new int[4];
        for (int i = 0; i < 4; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarms.get(i).triggerAtTime);
            // An interval of 30 * 60 * 1000 = 1,800,000 ms marks the half-hour alarm as -1; daily
            // alarms map to their hour, so after sorting the check does not depend on the order of
            // scheduling.
            hours[i] = alarms.get(i).interval == 30 * 60 * 1000 ? -1 : calendar.get(Calendar.HOUR_OF_DAY);
        }
        java.util.Arrays.sort(hours);
        assertEquals("[-1, 6, 12, 18]", java.util.Arrays.toString(hours));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneInTheEveningArmsEachDailyAlarmForItsNextTime() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now past 20:00, after all three daily times.
        int offset = 20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ((ToggleButton) activity.findViewById(R.id.tg_notifi_settings)).performClick();
            activity.findViewById(R.id.tvDone).performClick();

            long now = System.currentTimeMillis();
            List<ShadowAlarmManager.ScheduledAlarm> alarms =
                    shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
            // Only the notification toggle was flipped, so the half-hour alarm of the first test
            // is absent.
            assertEquals(3, alarms.size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                // Every trigger lies after now and at most one interval ahead, so times already
                // past today must be moved forward, not scheduled in the past.
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + alarm.interval);
            }
        } finally {
            // The default zone is restored even on failure, so other tests run in the zone they
            // started with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void laterLaunchesForwardToHomeWithTheWidgetsPlace() {
        // With KEY_REMEMBER set to "true", the screen forwards to home as soon as it is set up,
        // without a tap on Done.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app());
        Intent fromWidget = new Intent(app(), SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", "Paris, France");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, fromWidget).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Paris, France", started.getStringExtra("KEY_LOCATION_WIDGET"));
        // KEY_HAS_WIDGET is expected to be true whenever the launch carries the widget's place.
        assertTrue(started.getBooleanExtra("KEY_HAS_WIDGET", false));
    }
}
