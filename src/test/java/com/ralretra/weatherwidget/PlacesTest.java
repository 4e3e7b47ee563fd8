/*
 * Drives the app's place handling end to end under Robolectric: GPS fixes becoming the stored
 * address and home title, the permission and GPS-settings prompts, fallbacks when a fix cannot be
 * named, deleting and picking saved places, and adding places through search. Most tests begin
 * with home(), which finishes the first-run settings screen and opens the home activity. From
 * there the test steers services and activities by hand: start() builds the next service the app
 * requested, open() and backTo() play out each start-for-result round trip, and settle() drains
 * the main looper between steps. Checks read both the visible views and the stored preferences, so
 * an update that reaches only one side fails.
 */
package com.ralretra.weatherwidget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.activities.MyLocationActivity;
import com.ralretra.weatherwidget.activities.SearchLocationActivity;
import com.ralretra.weatherwidget.activities.SettingActivity;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.GeoPlace;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.service.FetchAddressIntentService;
import com.ralretra.weatherwidget.service.LocationService;
import com.ralretra.weatherwidget.service.NotificationService;
import com.ralretra.weatherwidget.utils.PlaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app() and idleUntil come from AppTest; every idleUntil result here is asserted, so a state the
 * app never reaches fails the test.
 */
public class PlacesTest extends AppTest {

    /**
     * A fix at 37.78,-122.41 must reach three places: the home title, the stored
     * KEY_OBJECT_ADDRESS with exactly those coordinates (delta 0), and the location service
     * stopping itself.
     */
    @Test
    public void gpsFixNamesTheCurrentPlaceAndRebuildsThePager() {
        LocationManager gps = gpsOn();
        // home() runs after gpsOn() so the activity starts with permission granted and GPS on;
        // without them it asks for permission instead, as the next test shows.
        MainActivity main = home();
        // The service is built before the fix is simulated so its location request is already
        // registered when the fix arrives.
        LocationService service = start(LocationService.class);
        shadowOf(gps).simulateLocation(fix(37.78, -122.41));

        assertTrue(idleUntil(() -> "San Francisco, USA".contentEquals(title(main))));
        Address stored = stored();
        assertEquals("San Francisco, USA", stored.getFormatted_address());
        assertEquals(37.78, stored.getGeometry().getLocation().getLat(), 0);
        assertEquals(-122.41, stored.getGeometry().getLocation().getLng(), 0);
        // isStoppedBySelf is true only if the service called stopSelf after delivering the place.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * With no permission, home asks for fine location only and starts no service; once granted
     * with GPS off it shows the settings prompt instead. The positive button opens the
     * location-source settings, and coming back from there with GPS enabled shows the detecting
     * dialog and requests the location service.
     */
    @Test
    public void withoutPermissionTheAppAsksAndWithGpsOffItOffersTheSettings() {
        LocationManager gps = app().getSystemService(LocationManager.class);
        // GPS is switched off before home() so that granting permission leads to the settings
        // prompt rather than to detection.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        assertFalse(started(LocationService.class));

        // Both steps are needed: the shadow grant makes later permission checks pass, while the
        // callback is what drives the activity onward.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_gps_settings), shadowOf(prompt).getTitle().toString());
        assertFalse(started(LocationService.class));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() lets the click's work run before the started activity is read from the queue.
        settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled before the result is delivered; the detecting dialog is still expected
        // even though the result code is RESULT_CANCELED.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.alert_detecting_data), loadingText());
        // start() asserts that the location service was requested; the built service itself is not
        // used further.
        start(LocationService.class);
    }

    /**
     * In the first round the fix at 91,10 gets no name: the service stops itself, a broadcast with
     * the location-service action goes out, and the stored place and title stay as home() left
     * them. In the second round a GeoPlace saved for those coordinates supplies the name after a
     * tap on the location icon, and the detecting dialog is dismissed.
     */
    @Test
    public void whenGeocodingFailsTheFixIsNamedFromAPlaceSavedEarlierOrTheStoredPlaceStays() {
        LocationManager gps = gpsOn();
        MainActivity main = home();
        // The stand-in and the geocoder reject these coordinates and nothing is saved for them yet.
        LocationService first = start(LocationService.class);
        shadowOf(gps).simulateLocation(fix(91, 10));
        // The fix makes the app request FetchAddressIntentService; start() waits for that request
        // and runs the service.
        start(FetchAddressIntentService.class);
        assertTrue(idleUntil(() -> shadowOf(first).isStoppedBySelf()));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(
                i -> "com.ralretra.weatherwidget.location.service".equals(i.getAction())));
        assertEquals("Paris,France", stored().getFormatted_address());
        assertEquals("Paris,France", title(main).toString());

        GeoPlace saved = new GeoPlace();
        // Coordinates are stored as the strings "91" and "10", the same texts that getPlace is
        // queried with below.
        saved.latitude = "91";
        saved.longitude = "10";
        saved.full_address_name = "North Pole";
        PlaceUtils.savePlace(app(), saved);
        // The tap waits until getPlace finds the saved place, so the second detection cannot run
        // ahead of the save.
        assertTrue(idleUntil(() -> PlaceUtils.getPlace(app(), "91", "10") != null));
        main.findViewById(R.id.ivLocation).performClick();
        // The dialog is kept so its dismissal can be checked after the name arrives.
        Dialog detecting = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_detecting_data), loadingText());
        start(LocationService.class);
        shadowOf(gps).simulateLocation(fix(91, 10));
        start(FetchAddressIntentService.class);

        assertTrue(idleUntil(() -> "North Pole".contentEquals(title(main))));
        assertEquals("North Pole", stored().getFormatted_address());
        assertEquals(91, stored().getGeometry().getLocation().getLat(), 0);
        assertFalse(detecting.isShowing());
    }

    /**
     * Three saved places; deleting the middle one through edit mode and its confirmation removes
     * it from both the list and the stored addresses. Back on home the drawer is unlocked, and
     * pager page 3 shows Tokyo.
     */
    @Test
    public void deletingAPlaceAsksFirstAndTheHomePagerFollows() {
        Preference.saveDataBase(app(), Arrays.asList(place("London, UK", 51.5, -0.13),
                place("Berlin, Germany", 52.52, 13.4), place("Tokyo, Japan", 35.68, 139.65)));
        MainActivity main = home();
        MyLocationActivity places = open(main, R.id.llTitleToolbar, MyLocationActivity.class);
        assertEquals(Arrays.asList("London, UK", "Berlin, Germany", "Tokyo, Japan"), rows(places, R.id.rv_my_location));

        // Edit mode is turned on first; delete() then taps the delete icon inside a row.
        places.findViewById(R.id.iv_edit_location).performClick();
        delete(places, 1);
        assertEquals(Arrays.asList("London, UK", "Tokyo, Japan"), rows(places, R.id.rv_my_location));
        // names() renders the stored list in List.toString form, hence the brackets and the comma
        // separators.
        assertEquals("[London, UK, Tokyo, Japan]", names(Preference.getAndress(app())));

        // The list activity is still open, so backTo presses back before passing its result to
        // home.
        backTo(main, places);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        main.getViewpager().setCurrentItem(3);
        assertTrue(idleUntil(() -> "Tokyo, Japan".contentEquals(title(main))));
    }

    /**
     * Turning current location off stores false, broadcasts the widget update action and requests
     * NotificationService. Tapping a row finishes the list, and its result rebuilds the home pager
     * to five pages showing Berlin. A list emptied of both places then refuses back and shows a
     * toast.
     */
    @Test
    public void placesListRulesToggleRowTapAndRefusedBack() {
        Preference.saveDataBase(app(), Arrays.asList(place("London, UK", 51.5, -0.13), place("Berlin, Germany", 52.52, 13.4)));
        MainActivity main = home();
        // The second-notification flag is switched on before the toggle, and the test then expects
        // NotificationService to be requested.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app());
        MyLocationActivity places = open(main, R.id.llTitleToolbar, MyLocationActivity.class);
        places.findViewById(R.id.tg_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app()));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(
                i -> "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE".equals(i.getAction())));
        start(NotificationService.class);

        row(places, R.id.rv_my_location, "Berlin, Germany").performClick();
        assertTrue(places.isFinishing());
        // The finished list's result intent is delivered to home together with the request home
        // made when it opened the list.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals(5, main.getViewpager().getAdapter().getCount());
        assertTrue(idleUntil(() -> "Berlin, Germany".contentEquals(title(main))));

        // A fresh list is built directly, without home, so its back press is judged on its own.
        MyLocationActivity again = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        again.findViewById(R.id.iv_edit_location).performClick();
        // Index 0 is used twice because the remaining row moves up to position 0 after the first
        // delete.
        delete(again, 0);
        delete(again, 0);
        assertEquals(0, rows(again, R.id.rv_my_location).size());
        pressBack(again);
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Typing "san" shows two rows in a fixed order. Tapping San Diego finishes search and stores
     * it as the only address, and the list shows it once the result is passed back.
     */
    @Test
    public void searchFindsTwoPlacesAndAddsTheOneTapped() {
        MainActivity main = home();
        MyLocationActivity places = open(main, R.id.llTitleToolbar, MyLocationActivity.class);
        SearchLocationActivity search = open(places, R.id.ll_add_location, SearchLocationActivity.class);
        type(search, "san");
        // Rows are polled until exactly two are shown; only then is their order checked.
        assertTrue(idleUntil(() -> rows(search, R.id.lv_search_location).size() == 2));
        assertEquals(Arrays.asList("San Francisco, USA", "San Diego, USA"), rows(search, R.id.lv_search_location));

        row(search, R.id.lv_search_location, "San Diego, USA").performClick();
        assertTrue(search.isFinishing());
        assertEquals("[San Diego, USA]", names(Preference.getAndress(app())));
        backTo(places, search);
        assertEquals(Arrays.asList("San Diego, USA"), rows(places, R.id.rv_my_location));
    }

    /**
     * San Francisco is already stored. A query with no results empties the list, and the close
     * icon clears the text on its first tap and finishes with RESULT_CANCELED only on its second.
     * Picking the already stored address also finishes with RESULT_CANCELED and leaves a single
     * stored address.
     */
    @Test
    public void searchWithNoResultOrAnAddressAlreadySavedAddsNothing() {
        Preference.saveDataBase(app(), Arrays.asList(place("San Francisco, USA", 37.77, -122.42)));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(search, "san");
        assertTrue(idleUntil(() -> rows(search, R.id.lv_search_location).size() == 2));
        type(search, "zzzz");
        assertTrue(idleUntil(() -> rows(search, R.id.lv_search_location).isEmpty()));
        search.findViewById(R.id.iv_close).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.et_search_location)).getText().toString());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.iv_close).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());

        SearchLocationActivity again = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(again, "san");
        assertTrue(idleUntil(() -> rows(again, R.id.lv_search_location).size() == 2));
        row(again, R.id.lv_search_location, "San Francisco, USA").performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("[San Francisco, USA]", names(Preference.getAndress(app())));
    }

    /** First-run settings done (current location on), then home as Done opens it, on the IP lookup's place. */
    private static MainActivity home() {
        // Done queues the intent for MainActivity; building home from that intent keeps whatever
        // extras the settings screen put on it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> "Paris,France".contentEquals(title(main))));
        return main;
    }

    private static CharSequence title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText();
    }

    /**
     * Reads the loading text of the most recent dialog; it assumes such a dialog exists and holds
     * that view.
     */
    private static String loadingText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_Loadding_Location)).getText().toString();
    }

    private static LocationManager gpsOn() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The manager is returned so tests can feed it fixes through its shadow.
        LocationManager gps = app().getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Address stored() {
        // The anonymous TypeToken subclass keeps the full Address type for Gson; the read gives
        // null when nothing has been stored.
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), app());
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        // Fully qualified because the simple name Location already refers to
        // android.location.Location in this file.
        address.setGeometry(new Geometry(new com.ralretra.weatherwidget.models.Location.Location(lat, lng)));
        return address;
    }

    private static String names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        return names.toString();
    }

    /** Starts the next service the app asks for, the way Android would. */
    private static <T extends Service> T start(Class<T> type) {
        Intent[] found = new Intent[1];
        assertTrue("no start of " + type.getSimpleName(), idleUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }));
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
    }

    /**
     * Consumes queued requests up to and including the first match, or all of them when none
     * matches, so a later start() sees only what remains.
     */
    private static boolean started(Class<? extends Service> type) {
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view that starts an activity for its result, and opens that activity. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        settle();
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return opened;
    }

    /**
     * Row taps finish the activity themselves, so back is pressed only when it is still open. Its
     * result code and intent then go to the caller, matched with the oldest activity the caller
     * started.
     */
    private static void backTo(Activity caller, Activity done) {
        if (!done.isFinishing()) {
            pressBack(done);
        }
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** Runs the main looper for a second of its clock: layout, item animations, posted work. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search_location)).setText(text);
    }

    /**
     * index counts the list's child views as laid out, so settle() runs first to finish layout and
     * earlier removals. The dialog title is checked before confirming, so a different dialog
     * cannot be accepted by mistake.
     */
    private static void delete(Activity places, int index) {
        settle();
        ((ViewGroup) ((ViewGroup) places.findViewById(R.id.rv_my_location)).getChildAt(index))
                .findViewById(R.id.ivDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(places.getString(R.string.dialog_delete_address), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Each row's first child is read as its text; rows that are attached but not shown are
     * skipped.
     */
    private static List<String> rows(Activity activity, int listId) {
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown()) {
                texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Unlike rows(), hidden rows are not skipped; a missing text fails with an AssertionError
     * naming it.
     */
    private static View row(Activity activity, int listId, String text) {
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) ((ViewGroup) row).getChildAt(0)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
