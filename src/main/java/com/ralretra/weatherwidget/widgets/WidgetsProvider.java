/*
 * Drives a home-screen widget that flips through weather for a list of addresses: the current
 * location when that setting is on, then the saved places. onUpdate and ACTION_UPDATE build full
 * RemoteViews for each widget id, binding the flipper to WidgetService and wiring the next,
 * previous and refresh buttons back to this receiver as broadcasts, which onReceive turns into
 * partial updates. request picks the address at a position and asks GetWeatherDataHelper for its
 * weather, with this object as the callback. The callbacks write into the static
 * Const.weatherEntity and call notifyAppWidgetViewDataChanged so the flipper reloads its items.
 * The selected index lives in the static Const.positionLocation, which outlives any one receiver
 * instance.
 */
package com.ralretra.weatherwidget.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.activities.SettingActivity;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.network.GetWeatherDataHelper;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetsProvider extends AppWidgetProvider implements RequestCallback, Response.ErrorListener {
    int[] appWidgetIds;
    /**
     * RemoteViews being built for the current action; each path replaces it with a fresh one, so a
     * partial update carries only the changes made after that.
     */
    private RemoteViews widget;
    /**
     * Rebuilt from preferences by getListAddressFromApp before each use, so an index into it is
     * only valid right after a rebuild.
     */
    private List<Address> listAddress = new ArrayList<>();
    /**
     * Set by request and read by the network callbacks, which copy addressFormatted into the
     * shared weather entity.
     */
    private Address mAddress;
    private String addressFormatted;
    /**
     * Assigned in onReceive and used by the asynchronous callbacks, which receive no context of
     * their own.
     */
    private Context context;
    /**
     * Becomes true only in onUpdate. While it is true, the offline and failure paths skip
     * upDateWidgetNetworkDisConnected, so a widget being set up is not redrawn with empty weather.
     */
    private boolean isCreateWidget;

    /**
     * Fills listAddress in display order, so index 0 is the current-location address whenever that
     * setting is on. For example, with the setting on and two saved places, the list holds three
     * entries.
     */
    private void getListAddressFromApp(Context context) {
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, context);
        Type type = new TypeToken<Address>() {
        }.getType();
        listAddress.clear();
        // Add current location address
        Address address = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, context);
        // The stored current-location object is added only when the setting is on; it is read
        // either way.
        if (isStateCurrentLocation) {
            listAddress.add(address);
        }

        //Add saved place address
        ArrayList<Address> addresses = Preference.getAndress(context);
        // A null saved list leaves only the current-location entry, or nothing.
        if (addresses != null) {
            listAddress.addAll(addresses);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Get all ids
        this.appWidgetIds = appWidgetIds;
        isCreateWidget = true;

        getListAddressFromApp(context);

        Log.e(getClass().getSimpleName(), "onUpdate: ");
        // Each widget id gets its own RemoteViews, adapter intent and activity template, then a
        // full update.
        for (int i = 0; i < appWidgetIds.length; i++) {

            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            widget.setRemoteAdapter(R.id.adapter_view_flipper, adapterIntent(context, appWidgetIds[i]));
            setClickIntents(context, widget, appWidgetIds[i]);

            int sizeListAddress = listAddress.size();
            // request runs once per widget id and always for position 0, which also resets
            // Const.positionLocation to 0.
            if (sizeListAddress > 0) {
                request(context, 0);
                widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
            } else {
                widget.setViewVisibility(R.id.rl_widgets, View.GONE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);

                // With no address, the fallback panel shows the current time and date instead, for
                // example "9:05" and "03-07-2024".
                String time = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
                String day = (new SimpleDateFormat("dd-MM-yyyy")).format(Calendar.getInstance().getTime());
                widget.setTextViewText(R.id.tv_day_widgets_no_location, day);
                widget.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
            }
            // The arrows only make sense with at least two addresses to flip between.
            if (sizeListAddress > 1) {
                widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
                widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
            } else {
                widget.setViewVisibility(R.id.iv_left, View.GONE);
                widget.setViewVisibility(R.id.iv_right, View.GONE);
            }
            widget.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);

            // A full update replaces all earlier views, which is why the adapter and click intents
            // are set again on every pass.
            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /** The buttons' actions and the pages' tap, which opens the app; a full update needs them. */
    private void setClickIntents(Context context, RemoteViews widget, int appWidgetId) {
        // Set button
        PendingIntent pendingIntentNext = getPendingSelfIntent(context, ACTION_NEXT);
        PendingIntent pendingIntentPrevious = getPendingSelfIntent(context, ACTION_PREVIOUS);
        PendingIntent pendingIntentRefresh = getPendingSelfIntent(context, ACTION_REFRESH);
        widget.setOnClickPendingIntent(R.id.iv_right, pendingIntentNext);
        widget.setOnClickPendingIntent(R.id.iv_left, pendingIntentPrevious);
        widget.setOnClickPendingIntent(R.id.iv_refresh, pendingIntentRefresh);

        Intent startActivityIntent = new Intent(context, SettingActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The widget id as request code keeps each widget's activity PendingIntent distinct.
        PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, appWidgetId, startActivityIntent, 0);
        widget.setPendingIntentTemplate(R.id.adapter_view_flipper, startActivityPendingIntent);
    }

    /** The intent that binds one widget's flipper to its own ViewsFactory. */
    private static Intent adapterIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so putting the intent's own URI in the data makes each
        // widget id's intent distinct and gives each widget its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // All three buttons share request code 0; their different actions keep the PendingIntents
        // apart.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Broadcast actions matched in onReceive; they only need to agree with the intents built by
     * getPendingSelfIntent.
     */
    private static final String ACTION_NEXT = "tohsoft.com.widgetsexample.intent.action.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "tohsoft.com.widgetsexample.intent.action.ACTION_PREVIEW";
    private static final String ACTION_REFRESH = "tohsoft.com.widgetsexample.intent.action.ACTION_REFRESH";
    private static final String ACTION_UPDATE = "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts first, so onUpdate may already
        // have run by the time the custom actions below are checked.
        super.onReceive(context, intent);
        this.context = context;

        getListAddressFromApp(context);

        // A fresh RemoteViews per broadcast, shared by whichever handler below matches.
        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetsProvider.class);

        String action = intent.getAction();
        Log.e(this.getClass().getSimpleName(), "action: " + action);
        // Next and previous are ignored when there are no addresses, since the wrap-around
        // arithmetic needs a non-empty list.
        if (action.equals(ACTION_NEXT) && listAddress.size() > 0) { //Next
            pushWidgetNext(context, widget);
        }
        if (action.equals(ACTION_PREVIOUS) && listAddress.size() > 0) {    //Previous
            pushWidgetPrevious(context, widget);
        }
        if (action.equals(ACTION_REFRESH)) { // refresh
            // The animated icon stays until onSuccess or upDateWidgetNetworkDisConnected puts back
            // ic_refresh. Only the icon changes: the update is partial, as are the others here
            // but ACTION_UPDATE's.
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_animation_refresh);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), widget);
            refreshLocationWidget(context);
        }
        if (action.equals(ACTION_UPDATE)) {
            updateWidgets(context);
        }
    }

    /**
     * Full rebuild for all widgets of this provider, mirroring onUpdate but driven by the
     * ACTION_UPDATE broadcast.
     */
    private void updateWidgets(Context context) {
        // update new list address
        getListAddressFromApp(context);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        if (listAddress.size() > 0) {
            // Returns to the first address whenever the list may have changed.
            Const.positionLocation = 0;
            request(context, 0);
            widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);

        } else {
            widget.setViewVisibility(R.id.rl_widgets, View.GONE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);

            String time = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
            String day = (new SimpleDateFormat("dd-MM-yyyy")).format(Calendar.getInstance().getTime());
            widget.setTextViewText(R.id.tv_day_widgets_no_location, day);
            widget.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
        }
        if (listAddress.size() > 1) {
            widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
            widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
        } else {
            widget.setViewVisibility(R.id.iv_left, View.GONE);
            widget.setViewVisibility(R.id.iv_right, View.GONE);
        }
        // Adapter and click intents are reattached per id because updateAppWidget replaces the
        // whole view tree.
        for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class))) {
            widget.setRemoteAdapter(R.id.adapter_view_flipper, adapterIntent(context, id));
            setClickIntents(context, widget, id);
            manager.updateAppWidget(id, widget);
        }
    }

    /**
     * Advances the shared index with wrap-around, fetches weather for the new address and flips
     * every widget's flipper forward.
     */
    public void pushWidgetNext(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int noOfAddress = listAddress.size();

        // With 3 addresses the index goes 0 to 1 to 2 and then back to 0.
        if (Const.positionLocation < noOfAddress - 1) {
            Const.positionLocation++;
        } else if (Const.positionLocation == noOfAddress - 1) {
            Const.positionLocation = 0;
        }
        request(context, Const.positionLocation);
        // The flipper is moved with a partial update, so the other views keep their state.
        remoteViews.showNext(R.id.adapter_view_flipper);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), remoteViews);
    }

    public void pushWidgetPrevious(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // With 3 addresses the index goes 0 to 2, then 2 to 1 to 0.
        if (Const.positionLocation > 0) {
            Const.positionLocation--;
        } else if (Const.positionLocation == 0) {
            Const.positionLocation = listAddress.size() - 1;
        }
        request(context, Const.positionLocation);
        remoteViews.showPrevious(R.id.adapter_view_flipper);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), remoteViews);
    }

    private void refreshLocationWidget(Context context) {
        request(context, Const.positionLocation);
    }

    private void request(Context context, int position) {
        // Rereads the list so the bounds check below uses the current addresses, not those loaded
        // when the action arrived.
        getListAddressFromApp(context);

        // No address at this position (empty or shrunk list)
        if (position < 0 || position >= listAddress.size()) {
            return;
        }

        // The position is stored before the null checks, so a broken address entry still becomes
        // the selected one.
        Const.positionLocation = position;
        mAddress = listAddress.get(position);

        // An entry without coordinates, such as a missing stored current location, is skipped
        // without a request or a redraw.
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            return;
        }

        addressFormatted = mAddress.getFormatted_address();
        double sLongitude = mAddress.getGeometry().getLocation().getLng();
        double sLatitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(context)) {
            long lastUpdated = 0;
            // Coordinates are compared as strings with the cached entity; only when both match is
            // its update time passed on, otherwise 0.
            if (Const.weatherEntity != null && String.valueOf(sLongitude).equals(Const.weatherEntity.getLongitude()) && String.valueOf(sLatitude).equals(Const.weatherEntity.getLatitude())) {
                lastUpdated = Const.weatherEntity.getUpdatedTime();
            }
            // The result comes back on onSuccess, onFailure or onError with this provider as the
            // RequestCallback.
            new GetWeatherDataHelper(TaskType.WIDGET_WEATHER, this).getWeatherDataOutsideApplication(sLatitude, sLongitude, lastUpdated);
        } else {
            Toast.makeText(context, context.getString(R.string.network), Toast.LENGTH_LONG).show();
            // Offline during onUpdate only shows the toast; afterwards the widget is also redrawn
            // without weather and the refresh icon is restored.
            if (!isCreateWidget) {
                upDateWidgetNetworkDisConnected(context);
            }
        }

    }

    /**
     * Shows the selected address with no current conditions and stops the refresh animation in
     * every widget.
     */
    private void upDateWidgetNetworkDisConnected(Context context) {
        if (Const.weatherEntity == null) {
            Const.weatherEntity = new WeatherEntity();
        }
        Const.weatherEntity.setAddressFormatted(addressFormatted);
        // Clearing the current conditions keeps old weather from showing under the newly selected
        // address.
        Const.weatherEntity.setCurrently(null);

        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        // Makes the flipper's factory reload its items from the updated shared entity.
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        widget.setImageViewResource(R.id.iv_refresh,
                R.drawable.ic_refresh);
        manager.partiallyUpdateAppWidget(appWidgetIds, widget);
    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        // Responses for other task types are ignored.
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {
            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
            // Only the address and the current conditions are copied into the shared entity; if
            // parsing returns null, the previous entity stays as it was.
            WeatherEntity weatherEntity = Utils.parseJsonData(response);
            if (weatherEntity != null) {
                if (Const.weatherEntity == null) {
                    Const.weatherEntity = new WeatherEntity();
                }
                Const.weatherEntity.setAddressFormatted(addressFormatted);
                Const.weatherEntity.setCurrently(weatherEntity.getCurrently());
            }
            // The flipper is refreshed and the icon reset even when parsing failed, so the
            // animation always stops here.
            manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
            widget.setImageViewResource(R.id.iv_refresh,
                    R.drawable.ic_refresh);
            manager.partiallyUpdateAppWidget(appWidgetIds, widget);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors get the same offline redraw as onFailure and onError, again skipped while
        // isCreateWidget is true.
        if (!isCreateWidget) {
            upDateWidgetNetworkDisConnected(context);
        }
    }

    @Override
    public void onProgress(TaskType TAG, long transfered, int progress) {

    }

    @Override
    public void onFailure(TaskType TAG, int code, String msg) {
        // A failed weather request clears the current conditions and restores the refresh icon,
        // unless the widget is being created.
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget) {
                upDateWidgetNetworkDisConnected(context);
            }
        }
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget) {
                upDateWidgetNetworkDisConnected(context);
            }
        }
    }
}
