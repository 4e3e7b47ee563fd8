/*
 * Builds the RemoteViews for an app widget's collection, with one item per saved address, and
 * keeps their clock and temperature text current. The constructor loads the address list and
 * registers a per-minute clock receiver. onCreate adds this factory to the shared temperature and
 * time-format publishers in Const, and onDestroy undoes all three registrations. getViewAt fills
 * each item from the shared Const.weatherEntity and keeps the built views in a field. The clock
 * receiver and the observer callbacks rewrite that object and call notifyAppWidgetViewDataChanged,
 * which makes the host fetch the items again.
 */
package com.ralretra.weatherwidget.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.observer.formattime.UpdateTime;
import com.ralretra.weatherwidget.weather.observer.teamp.UpdateTemperature;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewsFactory implements RemoteViewsService.RemoteViewsFactory, UpdateTemperature, UpdateTime {
    /**
     * Widget id from the launching intent, or INVALID_APPWIDGET_ID when the extra is absent; every
     * refresh request targets it.
     */
    private int appWidgetId;
    private Context context;
    /**
     * Decides the item count; refilled only by getListAddressFromDatabase, which runs once, from
     * the constructor.
     */
    private List<Address> listAddress = new ArrayList<>();
    /**
     * Views from the most recent getViewAt; null until then, so clock ticks and observer callbacks
     * that arrive earlier change nothing.
     */
    private RemoteViews remoteViews;

    public ViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Field initializers run before the constructor body, so receiverClock is already set here
        // although it is declared below; ACTION_TIME_TICK reaches only receivers registered in
        // code like this.
        context.registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));
        getListAddressFromDatabase();
    }

    // Refreshes the clock on every minute tick
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTimeClock();
        }
    };

    /**
     * The stored current-location address comes first when KEY_CURRENT_LOCATION is true, followed
     * by the saved addresses if Preference.getAndress returns non-null.
     */
    private void getListAddressFromDatabase() {
        listAddress.clear();
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, context);
        Type type = new TypeToken<Address>() {
        }.getType();
        Address address = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, context);
        if (isStateCurrentLocation) {
            listAddress.add(address);
        }
        if (Preference.getAndress(context) != null) {
            listAddress.addAll(Preference.getAndress(context));
        }

    }

    /**
     * Unregistering a receiver that is not registered, as on a second call, throws; the failure is
     * only logged.
     */
    public void unregisterReceiverClock() {
        try {
            context.unregisterReceiver(receiverClock);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Ignores position and fills the item from Const.weatherEntity and the current preferences, so
     * every item shows the same data; the new views also replace the field that later callbacks
     * edit.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_view);
        this.remoteViews = remoteViews;
        String typeTime = Utils.formatTimeHourDevice(Calendar.getInstance().getTimeInMillis());
        String day = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        // Both flags are stored as strings; Boolean.parseBoolean is true only for "true" in any
        // case, so a missing value selects the converted temperature and the 24-hour clock.
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, context));
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));
        if (remoteViews != null) {

            if (!isTimeFormat) {
                // H:mm leaves the hour unpadded, so 09:05 shows as 9:05, while the callbacks below
                // use HH:mm and show 09:05.
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.GONE);
            } else {
                // hh:mm counts hours 01 to 12, so 21:05 shows as 09:05, with tv_type_hour shown
                // beside it.
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_hour, typeTime);
            }
            remoteViews.setTextViewText(R.id.tv_day_widgets, day);

            // Without weather data only the clock and date are set; the address, summary,
            // temperature and images keep the layout's defaults.
            if (Const.weatherEntity != null) {

                // The host merges this fill-in intent into the collection's click template, so a
                // tap on ll_widgets carries the formatted address and KEY_HAS_WIDGET set to true.
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra(Const.Spr.KEY_POSITION_WIDGET, Const.weatherEntity.getAddressFormatted());
                fillInIntent.putExtra(Const.Spr.KEY_HAS_WIDGET, true);
                remoteViews.setOnClickFillInIntent(R.id.ll_widgets, fillInIntent);

                remoteViews.setTextViewText(R.id.tv_address_widgets_2, Const.weatherEntity.getAddressFormatted());
                if (Const.weatherEntity.getCurrently() != null) {
                    remoteViews.setTextViewText(R.id.tv_summary_widget, Utils.getTextWeather(Const.weatherEntity.getCurrently().getSummary(), context));
                    // When true the stored temperature is rounded as is; otherwise it goes through
                    // Utils.convertFtoC first. Math.round rounds half up, so 72.5 becomes "73".
                    if (isTemperature) {
                        remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Const.weatherEntity.getCurrently().getTemperature()));
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())));
                    }
                    remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(Const.weatherEntity.getCurrently().getIcon()));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(Const.weatherEntity.getCurrently().getIcon()));


                } else {
                    // With no current conditions the texts fall back to "--" and the images to
                    // what Utils returns for an empty icon name.
                    remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
                    remoteViews.setTextViewText(R.id.tv_temperature, "--");
                    remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(""));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(""));

                }

            }
        }


        return remoteViews;

    }


    @Override
    public void onCreate() {
        // Paired with the removals in onDestroy, so the publishers drop this factory when it is
        // destroyed.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }

    /**
     * Left empty, so a refresh does not reload listAddress; the item count stays as the
     * constructor loaded it.
     */
    @Override
    public void onDataSetChanged() {

    }


    @Override
    public void onDestroy() {
        unregisterReceiverClock();
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
    }

    @Override
    public int getCount() {

        // One item per address; with no addresses the collection is empty.
        return listAddress.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rewrites only the temperature text on the stored views, then asks the host to fetch the
     * adapter_view_flipper items again.
     */
    @Override
    public void updateTemperature() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, context));
        // Before the first getViewAt, or while weather data or current conditions are missing,
        // nothing is changed and no refresh is requested.
        if (remoteViews != null && Const.weatherEntity != null && Const.weatherEntity.getCurrently() != null) {
            if (isTemperature) {
                remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Const.weatherEntity.getCurrently().getTemperature()));
            } else {
                remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())));
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
        }
    }

    /**
     * Rewrites the clock on the stored views in the newly chosen format, then requests a refresh.
     */
    @Override
    public void updateTimeFormat() {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));

        if (remoteViews != null) {
            if (!isTimeFormat) {
                String time = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, time);
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.GONE);
            } else {
                String time = new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime());
                String typeTime = Utils.formatTimeHourDevice(Calendar.getInstance().getTimeInMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, time);
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_hour, typeTime);
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);

        }

    }

    /**
     * Run by receiverClock on each minute tick, with the same steps as updateTimeFormat; it does
     * nothing before the first getViewAt.
     */
    private void setTimeClock() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));

        if (remoteViews != null) {
            if (!isTimeFormat) {
                String time = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, time);
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.GONE);
            } else {
                String time = new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime());
                String typeTime = Utils.formatTimeHourDevice(Calendar.getInstance().getTimeInMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, time);
                remoteViews.setViewVisibility(R.id.tv_type_hour, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_hour, typeTime);
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);

        }

    }
}
