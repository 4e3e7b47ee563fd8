/*
 * Drives the lock-screen feature end to end under Robolectric. Each test turns the setting on,
 * runs ServiceLockScreen from the start intent it leaves queued, and sends screen-on broadcasts.
 * It then builds the LockScreen service that intent asks for and finds the view it adds through
 * the shadow window manager. The shadow application queues started and stopped service intents, so
 * helpers consume that queue in order: startedService skips unrelated intents, while show and
 * drainStartedServices empty it so later lookups see only new starts. The lockScreen field carries
 * the last LockScreen controller built by show, so a test can destroy it afterwards.
 */
package com.ralretra.weatherwidget;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.weatherwidget.activities.SettingActivity;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.models.Location.Location;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.service.LockScreen;
import com.ralretra.weatherwidget.service.ServiceLockScreen;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.UnlockBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather lock screen: switched on, armed by ServiceLockScreen, shown over other apps on
 * screen-on, unlocked with the unlock bar; calls, boot and its own menu.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest extends AppTest {
    /**
     * Replaced by show() each time a LockScreen is built; the boot-and-call test destroys it after
     * the ringing call stops the service.
     */
    private ServiceController<LockScreen> lockScreen;

    /**
     * Runs before every test, so the overlay permission is granted before any service here is
     * built.
     */
    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void lockOnThenScreenOnShowsTheWeatherOverOtherApps() {
        // First run: Done opens home, which finds the current place by IP lookup.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Done queues MainActivity as the next started activity, and the next line builds home
        // from that queued intent.
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Fails unless idleUntil reports that a non-empty address was saved before it gave up.
        assertTrue(idleUntil(() -> !PreferenceHelper.getStringKey("KEY_OBJECT_ADDRESS", app()).isEmpty()));
        // Empties the started-service queue, so the startedService call below sees only what the
        // lock icon starts.
        drainStartedServices();
        // The lock icon on home switches the lock screen on.
        main.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app()));
        // arm asserts the intent is non-null itself, so a missing start fails with a message
        // instead of building a service from null.
        arm(startedService(ServiceLockScreen.class));

        View lock = screenOn();
        // Filled temperature text is taken as the sign that the forecast arrived and was bound to
        // the page.
        assertTrue(idleUntil(() -> text(lock, R.id.tv_temperature_lock).length() > 0));
        assertTrue(find(lock, R.id.tv_address_lock).isShown());
        assertEquals("Paris,France", text(lock, R.id.tv_address_lock));
        assertEquals("Paris,France", text(lock, R.id.tv_name_lock));
        assertEquals("c", text(lock, R.id.tv_type_temperate_lock));
        Currently now = ((WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app())).getCurrently();
        // The dew point is expected after the same Fahrenheit-to-Celsius conversion and rounding;
        // a converted 9.6 would show as 10.
        assertEquals(String.valueOf(Math.round(Utils.convertFtoC(now.getDewPoint()))), text(lock, R.id.tvDewPointLock));
        assertTrue(text(lock, R.id.tv_summary_lock).length() > 0);
        assertTrue(text(lock, R.id.tv_time_hour_lock).length() > 0);
    }

    @Test
    public void draggingTheUnlockBarToItsEndRemovesTheLockScreen() {
        // No home screen here: the place and the switch go straight into preferences, and the
        // arming intent is built by hand.
        saveParisAndLockOn();
        arm(new Intent(app(), ServiceLockScreen.class));
        View lock = screenOn();
        assertTrue(idleUntil(() -> text(lock, R.id.tv_temperature_lock).length() > 0));
        UnlockBar bar = (UnlockBar) find(lock, R.id.iv_unlock);
        // Wider than tall shows a horizontal layout, which drag relies on because it presses half
        // a height in from the left edge.
        assertTrue(bar.isShown() && bar.getWidth() > bar.getHeight());

        // Let go half way: still locked.
        drag(bar, bar.getWidth() / 2f);
        // With a bar 600 wide, releasing at 300 must leave the window holding the view pager
        // attached.
        assertNotNull(lockView());
        // Dragged to the end: unlocked, and none of its windows stays.
        drag(bar, bar.getWidth());
        assertNull(lockView());
        // Checks every window added through the window manager, not only the one holding the
        // pager.
        assertTrue(windows().getViews().isEmpty());

        // The next screen-on shows the place from the saved forecast at once; rate leaves it too.
        View again = screenOn();
        // Asserted without waiting for a fetch, so the address must already be on the view as soon
        // as the service is built.
        assertEquals("Paris,France", text(again, R.id.tv_address_lock));
        find(again, R.id.iv_rate_details_lock).performClick();
        assertNull(lockView());
        // The rate icon both removes the lock view and starts an activity, whose data URI is
        // checked here.
        assertEquals("market://details?id=com.ralretra.weatherwidget",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void bootCallsAndTheSettingDecideWhetherItShows() {
        // Boot with the setting on, no saved place or forecast: armed, and the empty pages show.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        // idleUntil with a condition that is true at once serves only to let the queued broadcast
        // work run.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> true);
        Intent armed = startedService(ServiceLockScreen.class);
        assertNotNull("boot left the lock screen unarmed", armed);
        // Kept in a controller, unlike in arm, so the test can destroy the arming service at the
        // end.
        ServiceController<ServiceLockScreen> arming =
                Robolectric.buildService(ServiceLockScreen.class, armed).create().startCommand(0, 1);
        View empty = show();
        // One second of main-looper time, so any delayed binding has run before the fields are
        // checked to be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(empty, R.id.tv_address_lock));
        assertEquals("", text(empty, R.id.tv_temperature_lock));
        assertTrue(find(empty, R.id.iv_unlock).isShown());

        // A ringing call stops it, and screen-on does not bring it back while it rings.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(
                Collections.singletonList(running(LockScreen.class)));
        // LockScreen has just been listed as a running service on the activity manager shadow; the
        // call state is then set to ringing on the telephony shadow and also announced by
        // broadcast.
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idleUntil(() -> true);
        // The first stop queued after show drained the queue must be the one for LockScreen.
        assertEquals(LockScreen.class.getName(), stoppedService().getComponent().getClassName());
        lockScreen.destroy(); // as the system does with a stopped service
        assertNull(lockView());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleUntil(() -> true);
        // startedService returns null once the queue runs out without a LockScreen start.
        assertNull(startedService(LockScreen.class));

        // Call over: the lock screen's own menu switches it off and stops the arming service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call state is back to idle before this screen-on, and the LockScreen it starts must
        // appear again.
        View lock = screenOn();
        find(lock, R.id.iv_setting_lock).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The menu's toggle alone must switch the setting off and stop the arming service; Done
        // then closes the menu and the lock view.
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app()));
        assertEquals(ServiceLockScreen.class.getName(), stoppedService().getComponent().getClassName());
        menu.findViewById(R.id.tvDoneLock).performClick();
        assertNull(lockView());
        // Screen-on with the setting off starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleUntil(() -> true);
        assertNull(startedService(LockScreen.class));
        // The arming service built in this test is destroyed last.
        arming.destroy();
    }

    /**
     * Writes the Paris address with current location and the lock setting both on, the state the
     * first test reaches through the UI.
     */
    private static void saveParisAndLockOn() {
        Address paris = new Address();
        paris.setFormatted_address("Paris,France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", app());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
    }

    /**
     * Builds ServiceLockScreen from the given intent and runs create and one start command; the
     * controller is not kept.
     */
    private static void arm(Intent armIntent) {
        assertNotNull("ServiceLockScreen was not started", armIntent);
        Robolectric.buildService(ServiceLockScreen.class, armIntent).create().startCommand(0, 1);
    }

    /** The screen goes on; the LockScreen it starts adds its windows. */
    private View screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleUntil(() -> true);
        return show();
    }

    /**
     * Builds LockScreen from its queued start intent, then discards every queued stop and start.
     * Later stoppedService and startedService calls therefore see only what happens after this
     * point. Fails unless a window holding the view pager is attached.
     */
    private View show() {
        Intent lockIntent = startedService(LockScreen.class);
        assertNotNull("LockScreen was not started", lockIntent);
        lockScreen = Robolectric.buildService(LockScreen.class, lockIntent).create().startCommand(0, 1);
        // The empty body just consumes stop intents until the queue returns null.
        while (shadowOf(app()).getNextStoppedService() != null) {
        }
        drainStartedServices();
        View lock = lockView();
        assertNotNull("no lock view attached", lock);
        return lock;
    }

    /** A finger on the thumb, slid along the bar to toX and lifted, as the window gets it. */
    private static void drag(View bar, float toX) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        View window = bar.getRootView();
        // y is the vertical middle of the bar in window coordinates.
        float y = at[1] + bar.getHeight() / 2f;
        // x is half the bar's height in from its left edge: a bar at 40 with height 80 starts the
        // touch at 80.
        float x = at[0] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 20 ms apart cover the way in equal steps: from 80 to an end at 640 they reach
        // 220, 360, 500 and 640.
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x + (at[0] + toX - x) * i / 4, y, 0));
        }
        // The lift comes 100 ms after the press, at the point the last move reached.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        // Lets the reaction to the release run before the caller checks the windows.
        idleUntil(() -> true);
    }

    /**
     * A RunningServiceInfo with only its component set to the given service class.
     */
    private static ActivityManager.RunningServiceInfo running(Class<? extends Service> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), service);
        return info;
    }

    /**
     * Consumes queued start intents until one targets the class. Skipped intents are lost, so a
     * later call cannot find them, and null means the queue ran out.
     */
    private static Intent startedService(Class<? extends Service> service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Consumes one queued stop intent per call, and returns null when none is left.
     */
    private static Intent stoppedService() {
        return shadowOf(app()).getNextStoppedService();
    }

    private static void drainStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
        }
    }

    /**
     * The window manager's shadow lists the root views added to it.
     */
    private static ShadowWindowManagerImpl windows() {
        return Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Returns the first attached root that contains the view pager, or null when none does.
     */
    private static View lockView() {
        for (View view : windows().getViews()) {
            if (view.findViewById(R.id.viewpager_lock_screen) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns "" when the id is absent, so a missing field reads as empty; a view that is found
     * must be a TextView or the cast throws.
     */
    private static String text(View root, int id) {
        View view = find(root, id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself before its children in order, returning the
     * first match.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
