/*
 * Shows a settings screen of toggles for temperature, distance, time-format, lock-screen and two
 * kinds of notification options, and collects their states in a Settings object. On Done it writes
 * them to preferences, schedules or cancels the matching alarms, tells the three publishers to
 * refresh, and opens MainActivity. Once a save has stored the remember flag, onResume skips this
 * screen and forwards to MainActivity, passing on any widget position it was launched with. The
 * activity is registered with the three publishers from onCreate until onDestroy, though its own
 * observer callbacks do nothing. The first kind of notification uses three daily AlarmService
 * alarms and the second kind uses one repeating NotificationService alarm, and each is cancelled
 * by rebuilding the same PendingIntent.
 */
package com.ralretra.weatherwidget.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralretra.weatherwidget.MainActivity;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Settings;
import com.ralretra.weatherwidget.service.AlarmService;
import com.ralretra.weatherwidget.service.NotificationService;
import com.ralretra.weatherwidget.utils.NotificationUtils;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.observer.distance.UpdateDistance;
import com.ralretra.weatherwidget.weather.observer.formattime.UpdateTime;
import com.ralretra.weatherwidget.weather.observer.teamp.UpdateTemperature;

import java.util.Calendar;

public class SettingActivity extends BaseActivity implements UpdateTemperature, UpdateDistance, UpdateTime {
    /**
     * Collects each toggle's value as the user flips it, and nothing is persisted until Done is
     * tapped. A toggle that is never touched keeps whatever value new Settings() gave its field.
     */
    private Settings settings = new Settings();
    private NotificationUtils notificationsUtils;
    /**
     * Kept as a field, unlike the other toggles, so onActivityResult can uncheck it when overlay
     * permission is refused.
     */
    private ToggleButton tgLockScreenSettings;

    @Override
    protected void onResume() {
        super.onResume();
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
        // missing or null value keeps this screen. The Done handler stores "true" under this key,
        // so once settings are saved every later resume forwards straight to MainActivity.
        boolean isSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_REMEMBER, this));
        if (isSettings) {
            Intent i = new Intent(this, MainActivity.class);
            // When launched with a widget position extra, the address string and a has-widget flag
            // are passed on, so MainActivity receives what this screen was asked to show.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Const.Spr.KEY_POSITION_WIDGET)) {
                String address = getIntent().getExtras().getString(Const.Spr.KEY_POSITION_WIDGET);
                i.putExtra(Const.Spr.KEY_POSITION_WIDGET, address);
                i.putExtra(Const.Spr.KEY_HAS_WIDGET, true);
            }
            // The no-animation flag together with overridePendingTransition(0, 0) makes the hop to
            // MainActivity happen without a visible transition.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration here is paired with removal in onDestroy, so the publishers hold this
        // activity only while it exists.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        notificationsUtils = new NotificationUtils(getContext());
        tgLockScreenSettings = (ToggleButton) findViewById(R.id.tg_lock_settings);
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        ToggleButton tgDistanceSetting = (ToggleButton) findViewById(R.id.tg_distance_setting);
        ToggleButton tgTemperatureSetting = (ToggleButton) findViewById(R.id.tg_temperature_setting);
        ToggleButton tgTimeFormatSetting = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        ToggleButton tgNotificationSettings = (ToggleButton) findViewById(R.id.tg_notifi_settings);
        ToggleButton tgNotificationSecondSettings = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);
        assert tgTemperatureSetting != null;
        tgTemperatureSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperature = isChecked;
            }
        });
        assert tgDistanceSetting != null;
        tgDistanceSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDistance = isChecked;
            }
        });
        assert tgTimeFormatSetting != null;
        tgTimeFormatSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.isTimeFormat = isChecked;
            }
        });
        tgLockScreenSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the toggle without overlay permission opens the permission request, and
                // the toggle stays checked meanwhile. If the permission is still missing
                // afterwards, onActivityResult unchecks it, which runs this listener again and
                // sets isLockScreen back to false.
                if (isChecked) {
                    if (!Utils.checkOverlayPermission(SettingActivity.this)) {
                        Utils.requestOverlayPermission(SettingActivity.this);
                    }
                }
                settings.isLockScreen = isChecked;
            }
        });
        assert tgNotificationSettings != null;
        tgNotificationSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isNotifi = isChecked;
            }
        });
        tgNotificationSecondSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isNotifiSecond = isChecked;
            }
        });
        // This check runs once, at creation. With system notifications off, both notification
        // toggles stop responding to taps but keep their checked state.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotificationSettings.setClickable(true);
            tgNotificationSecondSettings.setClickable(true);
        } else {
            tgNotificationSettings.setClickable(false);
            tgNotificationSecondSettings.setClickable(false);
        }
        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                // The whole Settings object is saved, and its fields are also mirrored under
                // separate keys. Time format, distance, temperature and the first notification
                // flag are stored as the strings "true" or "false" through concatenation with "",
                // while lock screen and the second notification flag are stored as booleans.
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_FIRT_SETTINGS, true, getContext());
                PreferenceHelper.saveStringSPR(Const.Spr.KEY_REMEMBER, "true", getInstances());
                PreferenceHelper.saveObjectSPR(settings, Const.Spr.KEY_SETTINGS, getContext());
                PreferenceHelper.saveStringSPR(Const.Spr.KEY_TIME_FORMAT, settings.isTimeFormat + "", getInstances());
                PreferenceHelper.saveStringSPR(Const.Spr.KEY_DISTANCE, settings.isDistance + "", getInstances());
                PreferenceHelper.saveStringSPR(Const.Spr.KEY_TEMPERATURE, settings.isTemperature + "", getInstances());
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR(Const.Spr.KEY_NOTIFICATION, settings.isNotifi + "", getContext());
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, settings.isNotifiSecond, getContext());
                // Saved as true on every Done, whatever the toggles say.
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, true, getContext());
                // With notifications enabled, each flag either schedules or cancels its alarms, so
                // switching a toggle off removes alarms set by an earlier save. With notifications
                // disabled, nothing is scheduled or cancelled and only the toast is shown.
                if (notificationsUtils.isNotificationEnabled()) {
                    if (settings.isNotifi) {
                        startNotification();
                    } else {
                        cancelNotification();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                if (notificationsUtils.isNotificationEnabled()) {
                    if (settings.isNotifiSecond) {
                        startNotificationSecond();
                    } else {
                        cancelNotificationSecond();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                // Observers registered elsewhere are told to refresh with the new units and
                // format; this activity's own callbacks are empty.
                Const.publisherDistance.notifyObservers();
                Const.publisherTemPerature.notifyObservers();
                Const.publisherTimeFormat.notifyObservers();
                finish();
            }
        });
    }

    /**
     * Repeats every 30 minutes, starting now. It is identified by
     * request code 0 with the NotificationService intent, and cancelNotificationSecond must build
     * the same pair.
     */
    private void startNotificationSecond() {
        Intent myIntent = new Intent(getContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this intent and request code
        // before creating a new one, and setRepeating replaces an alarm whose intent matches, so
        // saving twice still leaves one schedule. Because the target component is
        // NotificationService, request code 0 here stays apart from the AlarmService alarms even
        // if a NOTIF_ID is 0.
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The start time is now, so the first delivery is due at once. RTC_WAKEUP uses wall-clock
        // time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                Const.REFRESH_DATA_TIME_OUTSIDE_APPLICATION, pendingIntent);
    }

    private void cancelNotificationSecond() {
        Intent notificationIntentSecond = new Intent(getContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes any alarm whose intent matches by filterEquals, so
        // rebuilding the same NotificationService intent is enough to find the alarm set in
        // startNotificationSecond.
        PendingIntent intent = PendingIntent.getService(getContext(), 0, notificationIntentSecond, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(intent);
    }

    /**
     * Three daily alarms at 06:00, 12:00 and 18:00. Their request codes keep their
     * PendingIntents distinct and must match those used in cancelNotification.
     */
    private void startNotification() {
        startANotif(Const.NOTIF_ID_1, Const.NOTIF_HOUR_1, 0, 0);
        startANotif(Const.NOTIF_ID_2, Const.NOTIF_HOUR_2, 0, 0);
        startANotif(Const.NOTIF_ID_3, Const.NOTIF_HOUR_3, 0, 0);
    }

    /**
     * Only hour, minute and second are set on today's date, and milliseconds keep their current
     * value. A time already past today starts tomorrow. The interval is one day.
     */
    private void startANotif(int requestCode, int hour, int min, int sec) {
        Intent myIntent = new Intent(getContext(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Example: at 14:30 with hour 12, the calendar reads 12:00 today, which is not after now,
        // so a day is added and the first alarm is 12:00 tomorrow. With hour 18 it stays at 18:00
        // today. Calendar.add also rolls over month and year at a month's end.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelNotification() {
        Intent notificationIntent = new Intent(this, AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Each request code matches one used in startNotification and the intent targets the same
        // AlarmService, so each cancel removes exactly one of the three daily alarms.
        PendingIntent intent1 = PendingIntent.getService(this, Const.NOTIF_ID_1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent1);
        PendingIntent intent2 = PendingIntent.getService(this, Const.NOTIF_ID_2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent2);
        PendingIntent intent3 = PendingIntent.getService(this, Const.NOTIF_ID_3, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the return from the overlay permission screen. If the permission is still not
        // granted, unchecking the toggle resets isLockScreen through its listener.
        if (requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) {
            if (!Utils.checkOverlayPermission(this)) {
                tgLockScreenSettings.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so this screen does nothing when the publishers fire, including from the notify
     * calls in its own Done handler.
     */
    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateTimeFormat() {

    }

    @Override
    protected synchronized void back() {
        // After the base back handling, finish() closes this screen.
        super.back();
        finish();
    }
}
