/*
 * Runs one notification refresh per delivered intent on the IntentService worker thread. request()
 * chooses the address, either the stored current-location object or the first saved address. When
 * there is no address it removes the alarm notification, and when the device is online it starts a
 * weather fetch with this service as the callback. The fields carry state across that asynchronous
 * hop: mTitle is set before the fetch, weatherEntity is filled in onSuccess, and setupNotification
 * reads both. The latch exists only when a fetch was started, and each answer counts it down.
 */
package com.ralretra.weatherwidget.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.MainActivity;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the saved address, fetches its weather and posts a notification. The fetch is
 * asynchronous, so the notification is built in onSuccess; the worker waits for that answer, so
 * the service does not stop before it.
 */
public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {
    /**
     * A fixed id means each run replaces the previous alarm notification instead of adding
     * another, and the cancel in request() removes it.
     */
    public static final int NOTIFICATION_ID_ALARM = 1100;

    private String mTitle;
    private Address mAddress = new Address();
    private WeatherEntity weatherEntity;
    /**
     * Stays null when no fetch was started; onHandleIntent waits only when it is set.
     */
    private CountDownLatch answered;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService handles queued intents one after another on the same instance, so the
        // latch is reset to stop a run without a fetch from reusing the previous run's latch.
        answered = null;
        request();
        if (answered != null) {
            try {
                // The answer comes on the main thread, at the latest after the request's timeout.
                answered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the worker thread still sees
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Expects weatherEntity and mTitle to be set already; it is called only from onSuccess, after
     * both are assigned.
     */
    private void setupNotification() {
        Intent intentNoti =new Intent(this, MainActivity.class);
        intentNoti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Currently currently = weatherEntity.getCurrently();

        // Builds the body text from the Fahrenheit reading, for example a convertFtoC result of
        // 21.6 rounds to "22°C (" followed by the localized summary and ")".
        String mSubTitle = "" + Math.round(Utils.convertFtoC(currently.getTemperature()))
                + "\u00B0C" + " (" + Utils.getTextWeather(
                currently.getSummary(), AlarmService.this)
                + ")";

        int iconDataImage = Utils.getIconWeatherDay(currently.getIcon());

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so tapping
        // opens MainActivity with this intent's flags. DEFAULT_ALL enables the default sound,
        // vibration and lights.
        Notification notification  = new NotificationCompat.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 0, intentNoti, PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentTitle(mTitle).setContentText(mSubTitle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(iconDataImage)
                .build();

        notificationManager.notify(NOTIFICATION_ID_ALARM, notification);
    }

    private void request() {

        // The stored flag decides the source: the saved current-location object, or otherwise the
        // first entry of the saved address list.
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, AlarmService.this);
        Type type = new TypeToken<Address>() {}.getType();

        // Cleared first so an address from an earlier run is never reused when neither source
        // yields one.
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, AlarmService.this);

        } else {
            if(Preference.getAndress(AlarmService.this) != null && Preference.getAndress(AlarmService.this).size() != 0){
                mAddress = Preference.getAndress(AlarmService.this).get(0);
            }
        }

        // With no address to report, any alarm notification already shown is removed.
        if(mAddress == null){
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(this);
            notificationManager.cancel(NOTIFICATION_ID_ALARM);
        }

        // An address without geometry or location cannot be fetched for; in that case no latch is
        // created and the handler returns immediately.
        if(mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null){


            mTitle = mAddress.getFormatted_address();

            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();

            // Offline runs start no fetch and leave the current notification as it is.
            if (Utils.isNetworkConnected(AlarmService.this)) {
                // The latch is created before the fetch starts, so a callback always finds it.
                answered = new CountDownLatch(1);
                GetWeatherDataHelper mGetWeatherDataHelper = new GetWeatherDataHelper(TaskType.NOTIFI_WEATHER, this);
                mGetWeatherDataHelper.getWeatherData(sLatitude, sLongitude, 0L);
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(TaskType TAG, String respones) {
        // Only NOTIFI_WEATHER answers build a notification, but any answer releases the waiting
        // worker.
        if (TAG.equals(TaskType.NOTIFI_WEATHER)) {
            weatherEntity =Utils.parseJsonData(respones);
            setupNotification();
        }
        answered.countDown();
    }

    @Override
    public void onProgress(TaskType TAG, long transfered, int progress) {

    }


    @Override
    public void onFailure(TaskType taskType, int code, String message) {

    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        // An error releases the worker without touching the notification already shown.
        answered.countDown();
    }
}
