/*
 * Holds app-wide constants and mutable static state shared by every class that reads Const:
 * preference keys in Spr, error codes in ErrorCode, refresh intervals, notification ids and hours,
 * ad sizes and ad unit ids, list view types, and fragment tags. Besides constants it keeps static
 * references to ad views, the current WeatherEntity and three publisher objects, so any code can
 * read or replace them at any time. The final fields cannot change; every non-final static field
 * starts at false, zero or null, or at the object created at class load, each time the process
 * starts.
 */
package com.ralretra.weatherwidget.weather;

import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.weather.observer.distance.PublisherDistance;
import com.ralretra.weatherwidget.weather.observer.formattime.PublisherTime;
import com.ralretra.weatherwidget.weather.observer.teamp.PublisherTemPerature;

public class Const {
    public static final String PACKAGE_NAME = "com.ralretra.weatherwidget";

    public static final String BROADCAST_ACTION_UNLOCK = "com.ralretra.weatherwidget.unlock";

    public static final boolean SHOW_ADS = true;
    public static final String DATE_TO_DISPLAY_ADS = "20/12/2016";
    public static final String SHARE_SUBJECT = "Android Weather app";
    public final static String SHARE_CONTENT = "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the same span as REFRESH_DATA_TIME_OUTSIDE_APPLICATION.
     */
    public static final int TIME_RELOAD_DATA_WEATHER = 30 * 60 * 1000;
    public static final String API_KEY = "API_KEY";

    public static final String LOCK_HOME = "LOCK_HOME";

    // Refresh data
    public static final long REFRESH_DATA_TIME = 300000; // 5 mins
    public static final long REFRESH_DATA_TIME_OUTSIDE_APPLICATION = 1800000; // 30 mins

    // Notification
    public static final int NOTIF_ID_1 = 111;
    public static final int NOTIF_ID_2 = 112;
    public static final int NOTIF_ID_3 = 113;
    public static final int NOTIF_HOUR_1 = 6;
    public static final int NOTIF_HOUR_2 = 12;
    public static final int NOTIF_HOUR_3 = 18;

    // Exit app
    public static final String EXIT_APP_PREF = "com.ralretra.weatherwidgetforecast.EXIT_APP_PREF";
    public static final String EXIT_APP_SEL = "EXIT_APP_SEL";

    /**
     * These flags and the counter are plain static fields, so they are shared by all callers and
     * not synchronized.
     */
    public static boolean isDay = false;
    public static boolean isHour = false;

    public static int countAds = 0;

    /**
     * Inner class used only as a namespace; its compile-time constant fields can be read as
     * Const.Spr.KEY_... without an instance.
     */
    public class Spr {
        public static final String KEY_SETTINGS = "KEY_SETTINGS";
        public static final String KEY_TEMPERATURE = "KEY_TEMPERATURE";
        public static final String KEY_DISTANCE = "KEY_DISTANCE";
        public static final String KEY_TIME_FORMAT = "KEY_TIME_FORMAT";
        public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";
        public static final String KEY_NOTIFICATION_SECOND = "KEY_NOTIFICATION_SECOND";
        public static final String KEY_FIRT_SETTINGS = "KEY_FIRT_SETTINGS";
        public static final String KEY_LOCK_SCREEN = "KEY_LOCK_SCREEN";
        public static final String KEY_ADDRESS_LIST_BE_CHANGED = "KEY_ADDRESS_LIST_BE_CHANGED";
        public static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
        public static final String KEY_ADD_DATABASE_WEATHER = "KEY_ADD_DATABASE_WEATHER";
        public static final String KEY_OBJECT_ADDRESS = "KEY_OBJECT_ADDRESS";
        public static final String KEY_REMEMBER = "KEY_REMEMBER";
        public static final String KEY_DAY = "KEY_DAY";
        public static final String KEY_HOURLY = "KEY_HOURLY";
        public static final String KEY_TIMEZONE = "KEY_TIMEZONE";
        public static final String KEY_POSITION_LOCATION = "KEY_POSITION_LOCATION";
        public static final String KEY_ADD_ADDRESS_SEARCH = "KEY_ADD_ADDRESS_SEARCH";
        public static final String KEY_HAS_WIDGET = "KEY_HAS_WIDGET";
        /**
         * The stored key string is "KEY_LOCATION_WIDGET", not the field name, so renaming either
         * side changes which saved value is found.
         */
        public static final String KEY_POSITION_WIDGET = "KEY_LOCATION_WIDGET";
        public static final String KEY_FORMATTED_ADDRESS = "KEY_FORMATTED_ADDRESS";

    }

    /**
     * 401 and 408 match the HTTP status codes for unauthorized and request timeout; the other
     * values are app-chosen, so each code must stay distinct.
     */
    public class ErrorCode {
        public static final int SERVERERROR = 100;
        public static final int AUTHFAILUREERROR = 401;
        public static final int NETWORKERROR = 102;
        public static final int PARSEERROR = 103;
        public static final int NOCONNECTIONERROR = 201;
        public static final int TIMEOUTERROR = 408;
    }

    public static final long DELAYED_BEFORE_LOAD_ADS = 500;

    public static final int ADS_NATIVE_WIDTH_IN_LIST = 335;

    public static final int ADS_NATIVE_HEIGHT_IN_LIST = 110;

    public static final int ADS_NATIVE_HEIGHT_IN_LIST_WEATHER = 160;

    public static final int ADS_FREQUENCY_LIST = 2;

    public static final int ADS_NATIVE_WIDTH_IN_LIST_WEATHER = 360;


    public static final int ADS_NATIVE_WIDTH_IN_HOME = 330;

    public static final int ADS_NATIVE_HEIGHT_IN_HOME = 360;

    public static final int ADS_NATIVE_WIDTH_DIALOG_EXIT = 290;

    public static final int ADS_NATIVE_HEIGHT_DIALOG_EXIT = 250;

    /**
     * The two row types must differ so a list adapter can tell item rows from ad rows.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_ADS = 1;


    public static final String ADMOB_FULLSCREEN_ID = "ca-app-pub-0000000000000000/0000000000";

    public static final String ADMOB_FULLSCREEN_ID_GIFT = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Built once at class load and reused for every ad load.
     */
    public static final AdRequest AD_REQUEST = new AdRequest.Builder().build();

    /**
     * These ad view fields start null and hold whatever view was last assigned, across all
     * screens.
     */
    public static AdView BANNER_ADS;

    public static AdView BANNER_ADS_OTHERS;

    public static NativeExpressAdView NATIVE_ADS_LIST_1;

    public static NativeExpressAdView NATIVE_ADS_LIST_2;

    public static NativeExpressAdView NATIVE_ADS_DIALOG_EXITS;

    /**
     * A single shared animation from fully opaque to 20% opacity; changing its settings affects
     * every view that runs it.
     */
    public static final AlphaAnimation ANIM_BTN_CLICKED = new AlphaAnimation(1.0F, 0.2F);

    /**
     * Null until some code assigns the current weather data.
     */
    public static WeatherEntity weatherEntity;

    /**
     * Each publisher is created once when Const loads, so every subscriber shares the same
     * instance.
     */
    public static PublisherTemPerature publisherTemPerature = new PublisherTemPerature();
    public static PublisherDistance publisherDistance = new PublisherDistance();
    public static PublisherTime publisherTimeFormat = new PublisherTime();
    /**
     * These tags are not final, so code that reassigns them changes the tag seen everywhere.
     */
    public static String TAG_WeatherListDayFragment = "WeatherListDayFragment";
    public static String TAG_WeartherListHourFragment = "WeatherListHourFragment";
    public static NativeExpressAdView NATIVE_INFO_HOME;
    public static NativeExpressAdView NATIVE_ADS_LOCK_SCREEN;

    public static NativeExpressAdView NATIVE_ADS_LOCK_SCREEN_BOTTOM;

    public static NativeExpressAdView NATIVE_ADS_HOME_SCREEN;

    public static NativeExpressAdView NATIVE_ADS_HOME_SCREEN_BOTTOM;

    public static String FEEDBACK_MAIL = "support@company.example";

    public static boolean isCheckTgLockScreen = false;

    /**
     * Starts at zero on each process start and is shared by every reader.
     */
    public static int positionLocation = 0;


}
