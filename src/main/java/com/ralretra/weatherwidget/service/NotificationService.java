/*
 * Runs on the IntentService worker thread. onHandleIntent calls request, which picks an address;
 * when a fetch is sent, the worker blocks on a one-shot latch until a result callback releases it
 * or 30 seconds pass. onSuccess parses the response and hands it to customNotification, which
 * posts the temperature notification or cancels it according to preferences. mAddress, mTitle and
 * answered are shared between the worker and the callbacks, so request sets them before any fetch
 * is sent.
 */
package com.ralretra.weatherwidget.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.MainActivity;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.network.GetWeatherDataHelper;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the weather for the chosen address and posts a persistent temperature notification under
 * NOTIFICATION_ID. The worker waits for the fetch's answer, so the service does not stop before it.
 */
public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {
    public static final int NOTIFICATION_ID = 1122;
    private Address mAddress = new Address();
    private String mTitle;
    /**
     * Null means no fetch was sent for this intent; otherwise it is a count of one that onSuccess
     * or onError releases. onFailure and onErrorResponse do not release it, so those outcomes end
     * the wait only at the timeout.
     */
    private CountDownLatch answered;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cleared first so that a latch from an earlier intent is not awaited again.
        answered = null;
        request();
        if (answered != null) {
            try {
                // The answer comes on the main thread, at the latest after the request's timeout.
                answered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }


    public void request() {
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        Type typeAddress = new TypeToken<Address>() {
        }.getType();
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, typeAddress, this);
        } else if (Preference.getAndress(this) != null && Preference.getAndress(this).size() > 0) {
            mAddress = Preference.getAndress(this).get(0);
        }
        // Without any address the current notification is removed, so it does not keep showing an
        // old place.
        if (mAddress == null) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
        if (mAddress != null
                && mAddress.getGeometry() != null
                && mAddress.getGeometry().getLocation() != null) {
            mTitle = mAddress.getFormatted_address();
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            // When offline, answered stays null, so onHandleIntent returns at once and the
            // existing notification is left as it is.
            if (Utils.isNetworkConnected(this)) {
                answered = new CountDownLatch(1);
                new GetWeatherDataHelper(TaskType.NOTIFI_TEMP_WEATHER, this).getWeatherData(sLatitude, sLongitude, -1);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void customNotification(WeatherEntity weatherEntity) {
        // With the KEY_NOTIFICATION_SECOND preference off, the notification is cancelled instead
        // of posted.
        boolean isViewTemperatureNoti = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, this);
        if (isViewTemperatureNoti) {
            // A response that failed to parse leaves the current notification as it is.
            if (weatherEntity == null
                    || weatherEntity.getCurrently() == null) {
                return;
            }
            Currently mCurrently = weatherEntity.getCurrently();
            // The unit preference is stored as a string: "true" in any letter case selects
            // Fahrenheit, and anything else, including a missing value, selects Celsius.
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, this));
            String temperatureText;
            int temperature;
            if (isTemperature) {//Fahrenheit
                // Rounded to the nearest degree, so 72.6 becomes 73. The text keeps the signed
                // value.
                temperature = (int) Math.round(mCurrently.getTemperature());
                temperatureText = temperature + "°F" + " " + "(" + Utils.getTextWeather(mCurrently.getSummary(), this) + ")";
                //Convert to - to +
                if (-130 <= temperature && temperature <= -1) {
                    temperature = 140 - temperature;
                }
            } else {//Celsius
                temperature = (int) Math.round(Utils.convertFtoC(mCurrently.getTemperature()));
                temperatureText = temperature + "°C" + " " + "(" + Utils.getTextWeather(mCurrently.getSummary(), this) + ")";
                //Convert to - to +
                if (-60 <= temperature && temperature <= -1) {
                    temperature = 60 - temperature;
                }
            }
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent redirect = new Intent(this, MainActivity.class);
            redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0, redirect, 0);
            Notification.Builder builder = new Notification.Builder(this);
            if (isTemperature) {
                // The second argument is the level of the small icon's level-list drawable, so the
                // mapped temperature picks the picture.
                builder.setSmallIcon(R.drawable.temp_image_f, temperature);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, temperature);
            }
            builder.setAutoCancel(true);
            builder.setContentIntent(intent);
            builder.setContent(remoteViews);
            builder.setOngoing(true);
            // A 24-hour clock time such as 14:05 is shown in the layout.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String time = dateFormat.format(Calendar.getInstance().getTime());
            remoteViews.setTextViewText(R.id.tv_temperature_second, temperatureText);
            remoteViews.setTextViewText(R.id.tv_address_second, mTitle);
            remoteViews.setImageViewResource(R.id.iv_large_weather, Utils.getIconWeatherDay(mCurrently.getIcon()));
            remoteViews.setImageViewResource(R.id.iv_small_weather, Utils.getIconWeatherMin(mCurrently.getIcon()));
            remoteViews.setTextViewText(R.id.tv_time_system, time);
            Notification notification = builder.build();
            // This assignment replaces the flags set by the builder with FLAG_NO_CLEAR alone.
            notification.flags = Notification.FLAG_NO_CLEAR;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onProgress(TaskType TAG, long transfered, int progress) {

    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        // Only NOTIFI_TEMP_WEATHER results update the notification, but any success releases the
        // worker.
        if (TAG.equals(TaskType.NOTIFI_TEMP_WEATHER)) {
            WeatherEntity weatherEntity = Utils.parseJsonData(response);
            customNotification(weatherEntity);
        }
        // answered is non-null here because the latch is created just before the only fetch this
        // class sends.
        answered.countDown();
    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String message) {

    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        answered.countDown();
    }

}
