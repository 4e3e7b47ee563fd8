/*
 * Tests the home-screen widget through Robolectric's ShadowAppWidgetManager. Each test creates a
 * widget for the provider and reads the views it gets back. Pages come from a RemoteViewsFactory
 * that the test asks WidgetService for directly. Each page is re-applied and polled with idleUntil
 * until it shows the place and fetched conditions. Expected values are computed by fetching the
 * app's own weather URL for the same point and parsing the answer with the app's Utils. Two tests
 * swap the manager's binder service for a java.lang.reflect.Proxy that records update calls, then
 * set it back to null.
 */
package com.ralretra.weatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.models.Location.Location;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.network.NetworkServices;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.widgets.WidgetService;
import com.ralretra.weatherwidget.widgets.WidgetsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
    /**
     * Must equal the formatted address the page shows, because pageShowing compares the two
     * literally.
     */
    private static final String PARIS = "Paris, France";
    private static final String REYKJAVIK = "Reykjavik, Iceland";

    @Test
    public void addedWidgetShowsTheFirstPlacesWeather() throws Exception {
        // The places are saved before the widget is created, so the very first update already
        // finds two of them.
        savePlaces();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        int id = host.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);

        View widget = host.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_left).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_right).getVisibility());
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // One page per saved place.
        assertEquals(2, factory.getCount());
        View page = pageShowing(factory, 0, PARIS);
        assertWeather(page, currently(48.8566, 2.3522));
        // matches() must cover the whole text, so "9:05" and "21:05" pass but "9:05 PM" fails.
        assertTrue(text(page, R.id.tv_date_time).matches("\\d{1,2}:\\d\\d"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(page, R.id.tv_day_widgets));
    }

    @Test
    public void nextAndPreviousStepThroughThePlacesWrapping() throws Exception {
        savePlaces();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        int id = host.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // Waits for the first fetch to finish before stepping.
        pageShowing(factory, 0, PARIS);

        View widget = host.getViewFor(id);
        // With two places, right from index 1 wraps to 0 and left from 0 wraps to 1. Each step is
        // checked by waiting for that position's fetched page.
        widget.findViewById(R.id.iv_right).performClick();
        assertWeather(pageShowing(factory, 1, REYKJAVIK), currently(64.1466, -21.9426));
        widget.findViewById(R.id.iv_right).performClick();
        pageShowing(factory, 0, PARIS);
        widget.findViewById(R.id.iv_left).performClick();
        pageShowing(factory, 1, REYKJAVIK);
    }

    @Test
    public void refreshNextAndTheirAnswersKeepTheWidgetsButtons() throws Exception {
        savePlaces();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        int id = host.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        pageShowing(factory(id), 0, PARIS);
        // A launcher: a full update replaces the widget's views, a partial one is merged into them.
        View[] shown = {host.getViewFor(id)};
        List<String> updates = new ArrayList<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Any other service method the proxy gets returns null and is ignored.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        updates.add(method.getName());
                        // updateAppWidgetProvider(provider, views): a full update is inflated into
                        // a new view that replaces the current one.
                        // partiallyUpdateAppWidgetIds(package, ids, views) is instead reapplied
                        // onto the current view.
                        shown[0] = ((RemoteViews) args[1]).apply(app(), new FrameLayout(app()));
                    } else if (method.getName().equals("partiallyUpdateAppWidgetIds")) {
                        updates.add(method.getName());
                        ((RemoteViews) args[2]).reapply(app(), shown[0]);
                    }
                    return null;
                }));
        try {
            // The counts are cumulative. A refresh adds two updates (2), a step right adds two
            // (4), and an offline refresh adds two more (6). After each pair, the buttons must
            // still carry listeners and the refresh icon must be back to ic_refresh.
            shown[0].findViewById(R.id.iv_refresh).performClick(); // its own update, then the answer's
            assertTrue(idleUntil(() -> updates.size() == 2));
            assertButtonsWork(shown[0]);
            shown[0].findViewById(R.id.iv_right).performClick();
            assertTrue(idleUntil(() -> updates.size() == 4));
            assertButtonsWork(shown[0]);
            // With no active network, the connectivity manager reports the device as offline.
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            shown[0].findViewById(R.id.iv_refresh).performClick();
            assertTrue(idleUntil(() -> updates.size() == 4 + 2));
            assertButtonsWork(shown[0]);
        } finally {
            // In finally, so the proxy is removed even when an assertion fails.
            ReflectionHelpers.setField(manager, "mService", null);
        }
    }

    @Test
    public void noPlaceShowsNoLocationUpdateBroadcastTakesNewPlacesRefreshOfflineClearsConditions() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        int id = host.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        // This view is kept and tapped again at the end, after the broadcast has rebuilt the
        // host's views.
        View widget = host.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.iv_right).getVisibility());
        assertTrue(text(widget, R.id.tv_date_time_widgets_no_location).matches("\\d{1,2}:\\d\\d"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(widget, R.id.tv_day_widgets_no_location));

        // the app's broadcast after the places change: the flipper's new factory has them, first one fetched
        savePlaces();
        // Each update is then inflated afresh rather than merged, so the flipper gets a new
        // RemoteViewsAdapter with the intent from that update.
        host.setAlwaysRecreateViewsDuringUpdate(true); // each update applied afresh in a host view, adapter included
        app().sendBroadcast(new Intent(app(), WidgetsProvider.class)
                .setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE"));
        idleUntil(() -> true);
        // The private adapter field is read by reflection. The service intent it holds is what the
        // host would send to WidgetService, so the factory built from it shows whether that intent
        // carries enough to find the places.
        RemoteViewsAdapter adapter = ReflectionHelpers.getField(host.getViewFor(id)
                .findViewById(R.id.adapter_view_flipper), "mRemoteViewsAdapter");
        Intent adapterIntent = adapter.getRemoteViewsServiceIntent();
        assertButtonsWork(host.getViewFor(id));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(adapterIntent);
        // Paired with onDestroy below. The factory() helper calls only onDataSetChanged.
        factory.onCreate();
        assertEquals(2, factory.getCount());
        assertWeather(pageShowing(factory, 0, PARIS), currently(48.8566, 2.3522));

        // a unit change and a minute tick refresh this widget, by its own id
        Set<Integer> refreshed = new HashSet<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    // notifyAppWidgetViewDataChanged(package, ids, viewId): every id in the array
                    // is recorded. Comparing with a singleton then proves that exactly this
                    // widget, and no other, was refreshed.
                    if (method.getName().equals("notifyAppWidgetViewDataChanged")) {
                        for (int refreshedId : (int[]) args[1]) {
                            refreshed.add(refreshedId);
                        }
                    }
                    return null;
                }));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app());
        Const.publisherTemPerature.notifyObservers();
        // The unit change is checked first, then the set is cleared so the minute tick is judged
        // on its own.
        assertEquals(Collections.singleton(id), refreshed);
        refreshed.clear();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleUntil(() -> true);
        // The proxy is removed before the assertion, so a failure here does not leave it
        // installed.
        ReflectionHelpers.setField(manager, "mService", null);
        assertEquals(Collections.singleton(id), refreshed);
        // Puts the unit flag back to "false" so the checks that follow read conditions as before.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app());
        factory.onDestroy();

        // refresh offline: a toast, the place kept, its conditions cleared
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        widget.findViewById(R.id.iv_refresh).performClick();
        // Waits until the offline refresh has cleared the temperature. The remaining checks show
        // that the address survives while the summary is also cleared.
        idleUntil(() -> "--".equals(text(page(factory, 0), R.id.tv_temperature)));
        assertEquals(app().getString(R.string.network), ShadowToast.getTextOfLatestToast());
        View page = page(factory, 0);
        assertEquals(PARIS, text(page, R.id.tv_address_widgets_2));
        assertEquals("--", text(page, R.id.tv_temperature));
        assertEquals("--", text(page, R.id.tv_summary_widget));
    }

    /**
     * RemoteViews click intents become ordinary click listeners once applied, so
     * hasOnClickListeners shows that the update set them.
     */
    private static void assertButtonsWork(View widget) {
        assertTrue(widget.findViewById(R.id.iv_left).hasOnClickListeners());
        assertTrue(widget.findViewById(R.id.iv_right).hasOnClickListeners());
        assertTrue(widget.findViewById(R.id.iv_refresh).hasOnClickListeners());
        assertEquals(R.drawable.ic_refresh, image(widget, R.id.iv_refresh));
    }

    /**
     * Paris is saved first and is expected at index 0. These coordinates are also the ones the
     * tests pass to currently().
     */
    private static void savePlaces() {
        Preference.addDataBase(app(), place(PARIS, 48.8566, 2.3522));
        Preference.addDataBase(app(), place(REYKJAVIK, 64.1466, -21.9426));
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** The factory WidgetService hands the host for the flipper, asked with the provider's adapter intent. */
    private static RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        // The intent's own URI is put into its data. Intent equality ignores extras, so without
        // this, intents for different widget ids would compare as equal.
        Intent intent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(android.net.Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(intent);
        // Loads the places; getCount is read only after this call.
        factory.onDataSetChanged();
        return factory;
    }

    private static View page(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applies into a new parent on every call, so each view is a snapshot; pollers must call
        // page again to see later changes.
        return factory.getViewAt(position).apply(app(), new FrameLayout(app()));
    }

    /** The page once it shows the place's fetched conditions. */
    private static View pageShowing(RemoteViewsService.RemoteViewsFactory factory, int position, String place) {
        // Both texts are read from fresh pages on every poll. The assertion after it reports the
        // case where waiting ended without a match.
        idleUntil(() -> place.equals(text(page(factory, position), R.id.tv_address_widgets_2))
                && !"--".equals(text(page(factory, position), R.id.tv_temperature)));
        View page = page(factory, position);
        assertEquals(place, text(page, R.id.tv_address_widgets_2));
        return page;
    }

    private static void assertWeather(View page, Currently now) {
        // Expected text is Math.round of Utils.convertFtoC on the raw value, printed with no
        // decimals or unit: 9.5 gives "10", -0.5 gives "0".
        assertEquals(String.valueOf(Math.round(Utils.convertFtoC(now.getTemperature()))), text(page, R.id.tv_temperature));
        assertEquals(Utils.getTextWeather(now.getSummary(), app()), text(page, R.id.tv_summary_widget));
        assertEquals(Utils.getBackGroundWidgetsWeather(now.getIcon()), image(page, R.id.iv_background_widgets));
        assertEquals(Utils.getIconWeatherMin(now.getIcon()), image(page, R.id.iv_weather_status_widgets));
    }

    private static String text(View root, int id) {
        // Throws NullPointerException if the id is absent from this tree, and ClassCastException
        // if it is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Robolectric's drawable shadow records the resource id it was loaded from, so the result
        // is compared with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the stand-in serves for that point now. */
    private static Currently currently(double lat, double lng) throws Exception {
        // Fetches the app's own weather URL for the point at assertion time and decodes it with
        // the app's Utils. The expected values therefore match the page only if the answer has not
        // changed since the app's fetch.
        try (InputStream in = new URL(NetworkServices.getWeatherData(lat, lng)).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Utils.parseJsonData(Utils.decodeBase64(body)).getCurrently();
        }
    }
}
