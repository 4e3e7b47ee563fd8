/*
 * Drives MainActivity end to end. Each test saves choices and places as the settings screen would,
 * launches home, then waits with idleUntil for the title, the cached forecast and the drawn page.
 * Only then does it check views, SharedPreferences, the DataCache singleton and the shadowed alarm
 * manager. Shown values are compared with the forecast cached for the same place, so the checks
 * cover units and rounding rather than fixed numbers. launch destroys earlier activities first,
 * and closeHome destroys the rest, so only one home is alive at a time.
 */
package com.ralretra.weatherwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.weatherwidget.activities.MyLocationActivity;
import com.ralretra.weatherwidget.database.DataCache;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.models.Location.Location;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.models.WeatherUpdate;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.ralretra.weatherwidget.weather.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: weather pages, detail lists, the drawer, leaving, and the error paths. Real
 * drawing, so the drawer and the pull-to-refresh spinner animate as the clock runs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
    /**
     * The first is the place the IP lookup gives in these runs, as the saved KEY_OBJECT_ADDRESS
     * shows; the other two are saved places.
     */
    private static final String PARIS = "Paris,France", LONDON = "London, UK", BERLIN = "Berlin, Germany";
    /**
     * Every controller this test launched, kept so closeLaunched can drive each to destroy.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    /** Each test is a fresh process: no forecast cached, no widget weather kept. */
    @Before
    public void freshProcess() throws Exception {
        Const.weatherEntity = null;
        // closeHome switches both settings back after the activities are destroyed, so other test
        // classes run with Robolectric's defaults.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // DataCache offers only push and get, so its private map is reached through reflection and
        // emptied; otherwise a forecast fetched by an earlier test would be shown without a
        // request.
        Field values = DataCache.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(DataCache.getInstance())).clear();
    }

    @After
    public void closeHome() {
        closeLaunched();
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void pagesShowTheIpPlaceThenTheSavedPlacesThenTheAdPageWithCachedAndRefreshedForecasts() {
        // Fahrenheit and kilometres on, so pages show "F" and "km/h".
        choices("true", "true");
        // In the steps below, positions 1 to 4 hold Paris, London, Berlin and the ad page, and the
        // adapter reports 6 pages in all.
        Preference.saveDataBase(app(), Arrays.asList(place(LONDON, 51.5074, -0.1278), place(BERLIN, 52.52, 13.405)));
        MainActivity main = launch();

        assertTrue(idleUntil(() -> forecastShown(main, PARIS)));
        waitMs(1500); // the pager built before the lookup answered may still be fetching
        // The lookup's place is read back through Gson as an Address.
        assertEquals(PARIS, ((Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app())).getFormatted_address());
        assertEquals(6, main.getViewpager().getAdapter().getCount());
        assertForecast(main, PARIS, "F", "km/h");
        // Kept so later steps can check by identity whether the page reused the cache or fetched
        // again.
        WeatherUpdate parisFetched = cached(PARIS);

        swipeTo(main, 2);
        assertTrue(idleUntil(() -> forecastShown(main, LONDON)));
        assertForecast(main, LONDON, "F", "km/h");
        swipeTo(main, 1);
        assertTrue(idleUntil(() -> forecastShown(main, PARIS)));
        // Swiping back inside the freshness window shows the same cached object; a refetch would
        // have pushed a new WeatherUpdate.
        assertSame(parisFetched, cached(PARIS));

        // Six minutes later a pull on the page fetches its forecast again.
        parisFetched.getWeatherData().setUpdatedTime(System.currentTimeMillis() - 6 * 60 * 1000);
        pull(main);
        // Waits on identity, because a refetch pushes a new WeatherUpdate under the same key.
        assertTrue(idleUntil(() -> cached(PARIS) != parisFetched));
        // With real animations on, the spinner stops only as the clock advances, hence the wait.
        assertTrue(idleUntil(() -> !((SwipeRefreshLayout) page(main).findViewById(R.id.swipe_refresh_layout)).isRefreshing()));
        assertForecast(main, PARIS, "F", "km/h");

        swipeTo(main, 3);
        assertTrue(idleUntil(() -> forecastShown(main, BERLIN)));
        swipeTo(main, 4);
        // Position 4 is the ad page: titled "Advertisement", with the ad view shown and the
        // weather layout hidden.
        assertTrue(idleUntil(() -> title(main).equals("Advertisement")));
        assertTrue(page(main).findViewById(R.id.ll_adsview).isShown());
        assertFalse(page(main).findViewById(R.id.ll_home_weather).isShown());
        main.showAds(); // no interstitial loaded yet: asks for one
    }

    @Test
    public void aLoneAdPageIsShownWhenTheBannerArrives() {
        choices("false", "false");
        // choices turns current location on, and this line turns it off again; with no saved
        // places the pager then starts with a single page.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        MainActivity main = launch();
        assertTrue(idleUntil(() -> main.getViewpager().getAdapter() != null && main.getViewpager().getChildCount() == 1));
        assertEquals(1, main.getViewpager().getAdapter().getCount());

        // Reaches the banner's AdListener through reflection and calls onAdLoaded by hand, and the
        // lone page turns into the ad page.
        ReflectionHelpers.<AdListener>getField(Const.BANNER_ADS, "adListener").onAdLoaded();
        assertTrue(idleUntil(() -> title(main).equals("Advertisement")));
        assertTrue(page(main).findViewById(R.id.ll_adsview).isShown());
    }

    @Test
    public void moreOrARowOpensTheFullListAndBackRestoresTheToolbar() {
        // Celsius and miles, so rows show "C" and speeds end in " mi/h".
        choices("false", "false");
        Preference.saveDataBase(app(), Arrays.asList(place(LONDON, 51.5074, -0.1278)));
        MainActivity main = launch();
        assertTrue(idleUntil(() -> forecastShown(main, PARIS)));
        // The first list ad loads, so the second is asked for.
        ReflectionHelpers.<AdListener>getField(Const.NATIVE_ADS_LIST_1, "adListener").onAdLoaded();

        page(main).findViewById(R.id.llMoreHour).performClick();
        assertTrue(idleUntil(() -> title(main).equals("Hourly")));
        ListView hours = (ListView) main.findViewById(R.id.lvHour);
        assertTrue(idleUntil(() -> hours.isShown() && hours.getChildCount() > 0));
        WeatherEntity paris = cached(PARIS).getWeatherData();
        View firstHour = hours.getChildAt(0);
        // The cache keeps Fahrenheit, and the row shows it converted with Utils.convertFtoC and
        // rounded.
        assertEquals(String.valueOf(Math.round(Utils.convertFtoC(paris.getHourly().getData().get(0).getTemperature()))),
                text(firstHour, R.id.tvTemperature));
        assertEquals("C", text(firstHour, R.id.tvTypeTemperature));
        assertTrue(text(firstHour, R.id.tvWidSpeed).endsWith(" mi/h"));
        // While a full list is open, the toolbar shows the back icon and the drawer is locked
        // closed; back brings the menu icon and the unlocked drawer back.
        assertEquals(R.drawable.ic_back, iconOf(main));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer(main).getDrawerLockMode(GravityCompat.START));
        hours.setSelection(2);
        assertTrue(idleUntil(() -> hours.getFirstVisiblePosition() == 2));
        // The row at position 2 lacks the hour's time view: it is an ad row.
        assertNull(hours.getChildAt(0).findViewById(R.id.tvTimeHour));
        // An ad row recycled for the other ad shows that one.
        BaseAdapter rows = (BaseAdapter) hours.getAdapter();
        // The view built for position 2 is passed in as the convertView for position 5, so the
        // adapter must move NATIVE_ADS_LIST_2 into the reused container.
        View recycled = rows.getView(5, rows.getView(2, null, hours), hours);
        assertSame(Const.NATIVE_ADS_LIST_2, ((ViewGroup) recycled.findViewById(R.id.ll_ads_container)).getChildAt(0));

        back(main);
        // Back closes the list and returns to the page shown before, so the title is PARIS again
        // and lvHour is gone.
        assertTrue(idleUntil(() -> title(main).equals(PARIS) && main.findViewById(R.id.lvHour) == null));
        assertEquals(R.drawable.ic_menu, iconOf(main));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer(main).getDrawerLockMode(GravityCompat.START));
        assertTrue(main.findViewById(R.id.ivLocation).isShown());

        swipeTo(main, 2);
        assertTrue(idleUntil(() -> forecastShown(main, LONDON)));
        RecyclerView days = (RecyclerView) page(main).findViewById(R.id.rvDay);
        assertTrue(idleUntil(() -> days.getChildCount() > 0));
        // A day row opens the Daily list for the place on the current page, here London.
        days.getChildAt(0).findViewById(R.id.ll_day).performClick();
        assertTrue(idleUntil(() -> title(main).equals("Daily")));
        ListView dayList = (ListView) main.findViewById(R.id.lvDay);
        assertTrue(idleUntil(() -> dayList.isShown() && dayList.getChildCount() > 0));
        DataDay today = cached(LONDON).getWeatherData().getDaily().getData().get(0);
        // Checks the first day's maximum, converted from the cached Fahrenheit value.
        assertEquals(String.valueOf(Math.round(Utils.convertFtoC(today.getTemperatureMax()))),
                text(dayList.getChildAt(0), R.id.tvMaxTemperature));
        back(main);
        assertTrue(idleUntil(() -> title(main).equals(LONDON) && main.findViewById(R.id.lvDay) == null));
        assertEquals(R.drawable.ic_menu, iconOf(main));
    }

    @Test
    public void drawerTogglesSaveTheChoiceUpdateThePagesAndArmOrCancelTheAlarms() {
        choices("false", "false");
        // Turned on before launch, to check that opening home only shows this choice.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app());
        Preference.saveDataBase(app(), Arrays.asList(place(LONDON, 51.5074, -0.1278)));
        MainActivity main = launch();
        assertTrue(idleUntil(() -> forecastShown(main, PARIS)));
        // Read before the unit toggles, to check later that cloud cover does not change with the
        // distance unit.
        String cloudCover = text(page(main), R.id.tvCloudCover);
        double dewPoint = cached(PARIS).getWeatherData().getCurrently().getDewPoint();
        // With Celsius on, the dew point is shown converted from the cached Fahrenheit value.
        assertEquals(String.valueOf(Math.round(Utils.convertFtoC(dewPoint))), text(page(main), R.id.tvDewPoint));
        // Opening home shows the saved choices without arming anything.
        assertTrue(((ToggleButton) main.findViewById(R.id.tg_notifi_second)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.tg_alarm)).isChecked());
        assertEquals(0, alarms(main).size());

        openDrawer(main);
        assertEquals("Version 1.0", text(main.getWindow().getDecorView(), R.id.tv_version));
        main.findViewById(R.id.tg_temperature_menu).performClick();
        // Stored as the string "true"; the page then shows the cached Fahrenheit values rounded
        // directly.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", app()));
        assertEquals("F", text(page(main), R.id.tvTypeTemperature));
        assertEquals(String.valueOf(Math.round(cached(PARIS).getWeatherData().getCurrently().getTemperature())),
                text(page(main), R.id.tvTemperature));
        assertEquals(String.valueOf(Math.round(dewPoint)), text(page(main), R.id.tvDewPoint));
        assertEquals(1, alarms(main).size()); // the 30-minute alarm, re-armed for the new unit
        main.findViewById(R.id.tg_distance_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DISTANCE", app()));
        assertEquals("km/h", text(page(main), R.id.tvSpeed));
        assertEquals(cloudCover, text(page(main), R.id.tvCloudCover));

        main.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app()));
        // The main notification turned on gives four alarms, and turning the second one off leaves
        // three.
        assertEquals(4, alarms(main).size());
        main.findViewById(R.id.tg_notifi_second).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", app()));
        assertEquals(3, alarms(main).size());
        for (ScheduledAlarm alarm : alarms(main)) {
            // 24 × 60 × 60 × 1000 = 86,400,000 ms, so each remaining alarm repeats once a day.
            assertEquals(24 * 60 * 60 * 1000, alarm.interval);
        }

        main.findViewById(R.id.ll_location_menu).performClick();
        // The My locations item starts MyLocationActivity and closes the drawer.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(idleUntil(() -> !drawer(main).isDrawerVisible(GravityCompat.START)));
        // Back from My locations with no change: an edge swipe opens the drawer again.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        // The RESULT_CANCELED result above stands for a return with no change.
        edgeSwipe(main);
        assertTrue(idleUntil(() -> drawer(main).isDrawerOpen(GravityCompat.START)));
        back(main);
        assertTrue(idleUntil(() -> !drawer(main).isDrawerVisible(GravityCompat.START)));

        swipeTo(main, 2);
        assertTrue(idleUntil(() -> forecastShown(main, LONDON)));
        assertForecast(main, LONDON, "F", "km/h");
        openDrawer(main);
        // From London's page, the Home item returns to the first place, PARIS, and closes the
        // drawer.
        main.findViewById(R.id.ll_home_menu).performClick();
        assertTrue(idleUntil(() -> title(main).equals(PARIS) && !drawer(main).isDrawerVisible(GravityCompat.START)));
        main.findViewById(R.id.ll_rate_menu).performClick();
        // The Rate item opens the app's store page through a market: URI built from the package
        // name.
        assertEquals("market://details?id=com.ralretra.weatherwidget", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenOffersRatingThenTheExitDialogWhoseNeverShowAgainFinishesNextTime() {
        choices("false", "false");
        MainActivity main = launch();
        assertTrue(idleUntil(() -> forecastShown(main, PARIS)));
        openDrawer(main);
        // Counted with the drawer open, so the first back is shown to close the drawer without
        // opening a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();

        back(main);
        assertTrue(idleUntil(() -> !drawer(main).isDrawerVisible(GravityCompat.START)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        back(main);
        // The second back offers rating; its negative button dismisses it.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate Weather Widget", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !rate.isShowing());

        back(main);
        // The third back shows a different dialog, the exit one. Ticking never-show-again and
        // pressing the negative button keeps the activity open.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, exit);
        assertEquals("Do you want to exit?", shadowOf(exit).getTitle().toString());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !exit.isShowing());
        assertFalse(main.isFinishing());

        back(main);
        // With never-show-again saved, back finishes the activity at once.
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineRefusedLookupAndFailedForecastKeepTheAppUsable() {
        choices("false", "false");
        Preference.saveDataBase(app(), Arrays.asList(place(LONDON, 51.5074, -0.1278)));
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection at launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = launch();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No network connection", shadowOf(dialog).getTitle().toString());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // With no forecast, home shows the default bg1 background.
        assertEquals(R.drawable.bg1, background(offline));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        // The dialog's positive button opens the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
        // A pull while offline: the message again, and the places stay reachable.
        int toasts = ShadowToast.shownToastCount();
        pull(offline);
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        // The title and the My locations item stay clickable while offline.
        assertTrue(offline.findViewById(R.id.llTitleToolbar).isClickable());
        assertTrue(offline.findViewById(R.id.ll_location_menu).isClickable());

        // Back online with a key the lookup service no longer takes: home is built from the saved places.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceHelper.saveApiKeyFindLocation(app(), "stale");
        MainActivity refused = launch();
        assertTrue(idleUntil(() -> forecastShown(refused, LONDON)));
        // Four pages with London as the only place, and no current place was saved, so
        // KEY_OBJECT_ADDRESS stays null.
        assertEquals(4, refused.getViewpager().getAdapter().getCount());
        assertNull(PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A lookup answer that is not the lookup's JSON: home stays on the saved places.
        refused.onSuccess(TaskType.CURRENT_LOCATION_IP, "<html>busy</html>");
        assertTrue(idleUntil(() -> forecastShown(refused, LONDON)));
        assertEquals(4, refused.getViewpager().getAdapter().getCount());
        assertNull(PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app()));

        // A place the service rejects: message and the default background; the next page still works.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        // A latitude of 999 lies outside -90 to 90. Current location is off, so "Nowhere" is the
        // first page.
        Preference.saveDataBase(app(), Arrays.asList(place("Nowhere", 999, 0), place(LONDON, 51.5074, -0.1278)));
        MainActivity failed = launch();
        assertTrue(idleUntil(() -> title(failed).equals("Nowhere") && "Network Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.bg1, background(failed));
        // A failed page leaves the temperature text empty.
        assertEquals("", text(page(failed), R.id.tvTemperature));
        swipeTo(failed, 2);
        assertTrue(idleUntil(() -> forecastShown(failed, LONDON)));
    }

    // ------------------------------------------------------------------ helpers

    /** The choices as SettingActivity's Done saves them. */
    private static void choices(String fahrenheit, String kilometres) {
        // The first five keys are saved as strings and the last three as booleans, matching how
        // the tests read them back.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app());
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", fahrenheit, app());
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", kilometres, app());
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", app());
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", app());
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, app());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app());
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private void closeLaunched() {
        for (ActivityController<MainActivity> controller : launched) {
            // Runs each activity through pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    private MainActivity launch() {
        closeLaunched();
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // on screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    private static View page(MainActivity main) {
        // The page is the view of the fragment that getItem gives for the pager's current
        // position.
        return ((FragmentStatePagerAdapter) main.getViewpager().getAdapter())
                .getItem(main.getViewpager().getCurrentItem()).getView();
    }

    private static WeatherUpdate cached(String place) {
        return (WeatherUpdate) DataCache.getInstance().get(place);
    }

    private static boolean forecastShown(MainActivity main, String place) {
        // True only when all hold together: the title matches, the forecast is cached, and the
        // page is drawn with a non-empty temperature and at least one hourly row.
        return title(main).equals(place) && cached(place) != null && page(main) != null
                && page(main).findViewById(R.id.tvTemperature).isShown() && !text(page(main), R.id.tvTemperature).isEmpty()
                && ((RecyclerView) page(main).findViewById(R.id.rvHour)).getChildCount() > 0;
    }

    private static void assertForecast(MainActivity main, String place, String degrees, String speed) {
        WeatherEntity weather = cached(place).getWeatherData();
        View page = page(main);
        // Compares rounded values without conversion, so this helper suits only Fahrenheit runs;
        // the Celsius checks convert with Utils.convertFtoC.
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getTemperature())), text(page, R.id.tvTemperature));
        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())), text(page, R.id.tvMinTemperature));
        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())), text(page, R.id.tvMaxTemperature));
        assertEquals(degrees, text(page, R.id.tvTypeTemperature));
        assertEquals(speed, text(page, R.id.tvSpeed));
        assertFalse(text(page, R.id.tvSummary).isEmpty());
        assertFalse(text(page, R.id.tvWind).isEmpty());
        // Humidity is a fraction shown in percent: 0.73 becomes "73 %".
        assertEquals(Math.round(weather.getCurrently().getHumidity() * 100) + " %", text(page, R.id.tvHumidity));
        assertEquals(Math.round(weather.getCurrently().getPressure()) + " mbar", text(page, R.id.tvPressure));
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getDewPoint())), text(page, R.id.tvDewPoint));
        assertTrue(text(page, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(page, R.id.tvSunset).matches("\\d\\d:\\d\\d"));
        // The hourly strip's adapter is expected to hold 48 entries.
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) page.findViewById(R.id.rvDay)).getChildCount() > 0);
        // The background is picked from the current conditions' icon through Utils.getBackground.
        assertEquals(Utils.getBackground(weather.getCurrently().getIcon()), background(main));
    }

    private static String title(MainActivity main) {
        return text(main.getWindow().getDecorView(), R.id.tvTitle);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity main) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(main.findViewById(R.id.ivHome).getBackground()).getCreatedFromResId();
    }

    private static int iconOf(MainActivity main) {
        return shadowOf(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    private static DrawerLayout drawer(MainActivity main) {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    private static List<ScheduledAlarm> alarms(MainActivity main) {
        return shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static void waitMs(long ms) {
        long until = System.currentTimeMillis() + ms;
        // Keeps the main looper running while real time passes, unlike a bare Thread.sleep.
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    private static void swipeTo(MainActivity main, int position) {
        main.getViewpager().setCurrentItem(position);
    }

    /** Taps the toolbar's menu button and waits for the drawer to open. */
    private static void openDrawer(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(idleUntil(() -> drawer(main).isDrawerOpen(GravityCompat.START)));
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The condition already holds, so this runs the main looper for a single 10 ms step.
        idleUntil(() -> true);
    }

    /** A finger drags the page down by half the screen and lets go. */
    private static void pull(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Moves from a quarter of the height to three quarters: on a 1920 px tall screen, from y
        // 480 to 1440.
        drag(root, root.getWidth() / 2f, root.getHeight() / 4f, 0, root.getHeight() / 2f);
    }

    /** A finger from the screen's left edge across half its width. */
    private static void edgeSwipe(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Starts 2 px from the left edge, inside the drawer's edge area.
        drag(root, 2, root.getHeight() / 2f, root.getWidth() / 2f, 0);
    }

    private static void drag(View root, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each covering a tenth of the distance, then the lift at 200 ms,
        // so the gesture has a steady speed.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x + step * dx / 10, y + step * dy / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
