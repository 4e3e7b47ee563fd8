/*
 * Tests two kinds of notification: AlarmService's daily one and NotificationService's lasting
 * temperature one. Tests save a place and switch features on through SettingActivity's toggles and
 * Done. They then fire the matching alarm from the alarm manager shadow, run the service its
 * PendingIntent starts, and wait for the notification manager shadow to hold the result. Expected
 * values come from fetching the same weather URL the app builds and parsing it with the app's
 * Utils, so assertions follow whatever forecast is served. The third test changes connectivity and
 * preferences between firings to check when posted notifications stay, go or are cancelled.
 */
package com.ralretra.weatherwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.weatherwidget.activities.SettingActivity;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.models.Location.Location;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.network.NetworkServices;
import com.ralretra.weatherwidget.service.AlarmService;
import com.ralretra.weatherwidget.service.NotificationService;
import com.ralretra.weatherwidget.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    @Test
    public void dailyAlarmPostsTheCurrentPlacesWeather() throws Exception {
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_settings)).performClick();
        // Done saves the toggles; fire below throws unless an AlarmService alarm with request code
        // 111 is then scheduled.
        settings.findViewById(R.id.tvDone).performClick();

        Service service = fire(AlarmService.class, 111);
        // Must come before posted, which runs the main looper and so lets the fetch answer and the
        // service stop.
        assertRunsUntilAnswered(service);
        Notification n = posted(AlarmService.NOTIFICATION_ID_ALARM);
        assertTrue(idleUntil(() -> shadowOf(service).isStoppedBySelf()));
        Currently now = currently(48.8566, 2.3522);
        assertEquals("Paris, France", n.extras.getString(Notification.EXTRA_TITLE));
        // The expected text is the rounded Celsius temperature, a degree sign and the summary in
        // brackets; a converted 18.4 gives "18°C (" plus the summary plus ")".
        assertEquals(Math.round(Utils.convertFtoC(now.getTemperature())) + "\u00B0C ("
                + Utils.getTextWeather(now.getSummary(), app()) + ")", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Utils.getIconWeatherDay(now.getIcon()), n.getSmallIcon().getResId());
        // The content intent, saved in the PendingIntent shadow, must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void temperatureAlarmPostsTheLastingNotificationInTheChosenUnit() throws Exception {
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.tg_temperature_setting)).performClick();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_second_settings)).performClick();
        // After the unit toggle the expected text is in Fahrenheit: the served value rounded with
        // no conversion.
        settings.findViewById(R.id.tvDone).performClick();

        Service service = fire(NotificationService.class, 0);
        assertRunsUntilAnswered(service);
        Notification n = posted(NotificationService.NOTIFICATION_ID);
        assertTrue(idleUntil(() -> shadowOf(service).isStoppedBySelf()));
        Currently now = currently(48.8566, 2.3522);
        // The RemoteViews are applied into a throwaway parent so the custom layout's views can be
        // read.
        View shown = n.contentView.apply(app(), new FrameLayout(app()));
        // A served 64.6 gives 65, used both for the text and for iconLevel.
        long degrees = Math.round(now.getTemperature());
        assertEquals(degrees + "\u00B0F (" + Utils.getTextWeather(now.getSummary(), app()) + ")", text(shown, R.id.tv_temperature_second));
        assertEquals("Paris, France", text(shown, R.id.tv_address_second));
        // Two-digit hours and minutes, such as 09:05.
        assertTrue(text(shown, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));
        assertEquals(Utils.getIconWeatherDay(now.getIcon()), image(shown, R.id.iv_large_weather));
        assertEquals(Utils.getIconWeatherMin(now.getIcon()), image(shown, R.id.iv_small_weather));
        assertEquals(R.drawable.temp_image_f, n.getSmallIcon().getResId());
        // The icon level equals the rounded degrees; set on the same level drawable, it must
        // select a current drawable.
        assertEquals(degrees, n.iconLevel);
        Drawable level = app().getDrawable(R.drawable.temp_image_f);
        level.setLevel(n.iconLevel);
        assertNotNull(level.getCurrent());
        // FLAG_NO_CLEAR must be set in the flags.
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
    }

    @Test
    public void offlineKeepsThePostedOnesNoPlaceRemovesThemTheDrawerTurnsThemOff() throws Exception {
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_settings)).performClick();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_second_settings)).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        // The home intent queued by Done is kept to build MainActivity in the last step.
        Intent home = shadowOf(settings).getNextStartedActivity();
        fire(AlarmService.class, 112);
        fire(NotificationService.class, 0);
        Notification daily = posted(AlarmService.NOTIFICATION_ID_ALARM);
        Notification temperature = posted(NotificationService.NOTIFICATION_ID);

        // offline: nothing is fetched, the posted notifications stay as they were
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // A null active network makes the device offline for the firings that follow.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The place changes, so any new fetch would change the title; assertSame then proves the
        // very same Notification objects are still the posted ones.
        PreferenceHelper.saveObjectSPR(place("Reykjavik, Iceland", 64.1466, -21.9426), "KEY_OBJECT_ADDRESS", app());
        fire(AlarmService.class, 113);
        fire(NotificationService.class, 0);
        settle();
        assertSame(daily, notifications().getNotification(AlarmService.NOTIFICATION_ID_ALARM));
        assertSame(temperature, notifications().getNotification(NotificationService.NOTIFICATION_ID));
        // Back online as a connected Wi-Fi network, so in the next step only the missing place
        // differs.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // no place (current location off, none saved): both are removed
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        fire(AlarmService.class, 111);
        fire(NotificationService.class, 0);
        settle();
        assertNull(notifications().getNotification(AlarmService.NOTIFICATION_ID_ALARM));
        assertNull(notifications().getNotification(NotificationService.NOTIFICATION_ID));

        // the drawer's toggles off: the alarms are cancelled and the temperature notification removed
        Preference.addDataBase(app(), place("Paris, France", 48.8566, 2.3522));
        fire(NotificationService.class, 0);
        posted(NotificationService.NOTIFICATION_ID);
        // Home is built from the intent Done queued earlier.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((ToggleButton) main.findViewById(R.id.tg_alarm)).performClick();
        ((ToggleButton) main.findViewById(R.id.tg_notifi_second)).performClick();
        // After both drawer toggles, no alarm of any kind may be left scheduled.
        assertTrue(shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertNull(notifications().getNotification(NotificationService.NOTIFICATION_ID));
    }

    /**
     * Builds an Address holding a formatted name and a point.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Fires the scheduled alarm with that request code and runs the service it starts. */
    private static Service fire(Class<? extends Service> service, int requestCode) throws Exception {
        // An alarm matches on both its request code and the service class in its saved intent; the
        // first match is sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (shadowOf(operation).getRequestCode() == requestCode
                    && service.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                operation.send();
                // Sending queues a start intent on the shadow application, and the service is
                // built from that intent with create and one start command.
                Intent started = shadowOf(app()).getNextStartedService();
                return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
            }
        }
        // Thrown when no scheduled alarm matches both the request code and the service.
        throw new AssertionError("no alarm " + requestCode + " for " + service.getSimpleName());
    }

    /** The service's worker waits for the fetch, whose answer comes only when the main looper runs. */
    private static void assertRunsUntilAnswered(Service service) throws InterruptedException {
        // Half a second of real time for the worker thread before checking that it has not stopped
        // itself.
        Thread.sleep(500);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** Lets the services' worker threads and the main looper run for a second. */
    private static void settle() {
        // A wall-clock deadline makes the condition true only after one second has passed.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, to compare with the icon
     * ids from Utils.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Waits until a notification with the id is posted, and fails with a message naming the id if
     * none appears.
     */
    private static Notification posted(int id) {
        idleUntil(() -> notifications().getNotification(id) != null);
        Notification n = notifications().getNotification(id);
        assertNotNull("notification " + id + " posted", n);
        return n;
    }

    /** What the stand-in serves for that point now. */
    private static Currently currently(double lat, double lng) throws Exception {
        // Fetches the URL the app builds for the point, then decodes and parses the body with the
        // same Utils calls, so the expected values match the served data.
        try (InputStream in = new URL(NetworkServices.getWeatherData(lat, lng)).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Utils.parseJsonData(Utils.decodeBase64(body)).getCurrently();
        }
    }
}
